/*
 * Reads version list files of comma-separated path, size, MD5 and status lines and works out which
 * remote entries still need downloading. Call initDiffList with the remote list, then take the
 * head of the diff list and call removeItemFromDiffList until isDiffListEmpty, then
 * saveFullListFile. allList is the shared result: getDiffFileList seeds it with local entries,
 * each removal merges the finished item in, and saving writes and empties it.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class BaseFileData {

	/**
	 * Null until initDiffList runs, and null again when neither list file exists; each reader here
	 * treats null like an empty list.
	 */
	protected ArrayList<FileDetailInfo> diffFileList = null;
	protected ArrayList<FileDetailInfo> allList = new ArrayList<FileDetailInfo>();

	protected String mPath = "";
	protected String mURL = "";
	protected ArrayList<String> urlList = new ArrayList<String>();

	public String getPath() {
		return mPath;
	}

	public void setURL(String url) {
		mURL = url;
	}
	
	public void addUrl(String url) {
		urlList.add(url);
	}
	
	public int getUrlNum() {
		return urlList.size();
	}

	public String getUrl(int index) {
		return index < urlList.size() ? urlList.get(index) : "";
	}

	public void clearUrl() {
		urlList.clear();
	}

	/// 对比本地版本文件和下载的远程版本文件, 得到需要更新的列表
	public void initDiffList(File remoteFile) {
		diffFileList = getDiffFileList(new File(mPath), remoteFile);
	}
	
	public String getDiffFileMD5() {
		return (diffFileList == null || diffFileList.size() == 0) ? "" : diffFileList.get(0).getMd5().trim();
	}
	
	public FileDetailInfo getInfoFromDiffList(int index) {
		return (diffFileList == null || diffFileList.size() <= index) ? null : diffFileList.get(index);
	}

	// 将更新列表的下标0对象移除
	public void removeItemFromDiffList() {
		// Call once the head item is handled: its size, both MD5s and status overwrite the allList
		// entry with the same path, or it is appended, and then it leaves the pending list.
		if (diffFileList == null || diffFileList.size() <= 0) {
			return;
		}

		FileDetailInfo info = getInfoFromDiffList(0);
		if (info != null) {
			boolean isInAllList = false;
			for (int i = 0; i < allList.size(); i++) {
				if (info.getPath().equals(allList.get(i).getPath())) {
					isInAllList = true;
					allList.get(i).setBeforeEncryptMd5(
							info.getBeforeEncryptMd5());
					allList.get(i).setMd5(info.getMd5());
					allList.get(i).setSize(info.getSize());
					allList.get(i).setStatus(info.getStatus());
					break;
				}
			}
			if (!isInAllList) {
				allList.add(info);
			}
		}
		diffFileList.remove(0);
	}
	

	public boolean isDiffListEmpty() {
		return (diffFileList == null || diffFileList.size() == 0);
	}

	// 计算需要下载的文件的总大小
	public long calcDownSumSize() {
		// Adds up in a long so the total of many sizes does not wrap; null entries are skipped.
		long sumSize = 0;
		if (diffFileList != null) {
			Tools.log("diffFileList size = " + diffFileList.size());
			if (diffFileList.size() > 0) {
				for (int i = 0; i < diffFileList.size(); i++) {
					if (diffFileList.get(i) != null)
						sumSize = sumSize + diffFileList.get(i).getSize();
				}
			}
		}
		return sumSize;
	}

	public FileDetailInfo getInfoFromDiffList() {
		return (diffFileList == null || diffFileList.size() <= 0) ? null : diffFileList.get(0);
	}

	/**
	 * 保存完整的版本文件列表
	 */
	public void saveFullListFile(File destFile) {
		try {
			FileWriter fw = new FileWriter(destFile);
			BufferedWriter bw = new BufferedWriter(fw);

			for (int i = 0; i < allList.size(); i++) {
				FileDetailInfo detail = allList.get(i);
				// Keeps the path from its first '/' on, so res/img/a.png is written as /img/a.png;
				// a path with no '/' makes substring throw, the catch logs it and allList is not
				// cleared.
				String path = detail.getPath().substring(detail.getPath().indexOf('/'));
				// The MD5 column gets the before-encryption MD5, which readFile later loads into
				// both MD5 fields.
				String str = path + "," + detail.getSize() + "," + detail.getBeforeEncryptMd5() + "," + detail.getStatus() + "\r\n";
				bw.write(str);
				bw.flush();
			}

			bw.close();
			fw.close();

			allList.clear();
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
	}

	private ArrayList<FileDetailInfo> readFile(File file) {
		ArrayList<FileDetailInfo> fileDetailInfoList = new ArrayList<FileDetailInfo>();
		if (file.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));

				while (true) {
					String line = br.readLine();
					// Reading stops at end of file or at the first blank line; anything after a
					// blank line is ignored.
					if (line == null || line.equals("")) {
						break;
					}
					String[] strArray = line.split(",");

					FileDetailInfo fileDetailInfo = new FileDetailInfo();
					// Lines with four or more fields become entries; a non-numeric size or status
					// throws, ending the read with the entries gathered so far.
					if (strArray.length > 3) {

						String t = strArray[0].replace("\\", "/");
						fileDetailInfo.setPath(t.trim());
						fileDetailInfo.setSize(Integer.parseInt(strArray[1].trim()));
						fileDetailInfo.setMd5(strArray[2].trim());
						fileDetailInfo.setOldMd5("");
						fileDetailInfo.setBeforeEncryptMd5(strArray[2].trim());
						fileDetailInfo.setStatus(Integer.parseInt(strArray[3].trim()));

						fileDetailInfoList.add(fileDetailInfo);

					} else if (strArray.length == 3
							&& strArray[0].contains("Contrast")) {
						String path = strArray[0].replace("\\", "/");
						path = path.substring(0, path.indexOf("_")) + ".zip";
						for (int i = 0; i < fileDetailInfoList.size(); i++) {
							if (fileDetailInfoList.get(i).getPath()
									.equals(path)) {
								fileDetailInfoList.get(i)
										.setBeforeEncryptMd5(
												strArray[2].trim());
							}
						}

					}
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileDetailInfoList;
	}

	/**
	 * 对比本地和服务器的版本文件，返回需要更新的文件
	 */
	public ArrayList<FileDetailInfo> getDiffFileList(File localFile,
			File remoteFile) {

		ArrayList<FileDetailInfo> remoteFileList = null;

		// Without a local list every nonzero remote entry is pending and allList is left as it
		// was; with neither file the result is null.
		if (!localFile.exists()) {

			if (!remoteFile.exists()) {
				return remoteFileList;
			} else {
				remoteFileList = getFileList(remoteFile);
			}

		} else {
			allList.clear();
			ArrayList<FileDetailInfo> localFileList = readFile(localFile);
			remoteFileList = readFile(remoteFile);
			ArrayList<FileDetailInfo> deList = new ArrayList<FileDetailInfo>();

			for (int i = 0; i < remoteFileList.size(); i++) {
				if (remoteFileList.get(i).getSize() == 0) {
					deList.add(remoteFileList.get(i));
				}
			}

			for (int i = 0; i < localFileList.size(); i++) {
				FileDetailInfo clientFile = localFileList.get(i);
				for (int j = 0; j < remoteFileList.size(); j++) {
					FileDetailInfo serverFile = remoteFileList.get(j);
					// On a matching path the local before-encryption MD5 becomes the remote
					// entry's old MD5, and the entry is dropped when either MD5 pair matches after
					// trimming; local a.png,10,m1,0 against remote a.png,12,m2,0 stays pending
					// with old MD5 m1.
					if (clientFile.getPath().equals(serverFile.getPath())) {
						serverFile.setOldMd5(clientFile.getBeforeEncryptMd5());
						if (clientFile.getMd5().trim().equals(serverFile.getMd5().trim())) {
							deList.add(serverFile);
						}else if(clientFile.getBeforeEncryptMd5().trim().equals(serverFile.getBeforeEncryptMd5().trim())){
							deList.add(serverFile);
						}
						break;
					}
				}

				// Local zero-size entries stay out of allList, so they are not written back.
				if (clientFile.getSize() != 0) {
					allList.add(clientFile);
				}
			}

			remoteFileList.removeAll(deList);

			deList.clear();
			localFileList.clear();
		}

		return remoteFileList;
	}

	protected ArrayList<FileDetailInfo> getFileList(File remoteFile) {
		ArrayList<FileDetailInfo> remoteFileList = null;

		if (!remoteFile.exists()) {
			return remoteFileList;
		} else {
			remoteFileList = readFile(remoteFile);
			ArrayList<FileDetailInfo> deList = new ArrayList<FileDetailInfo>();

			for (int i = 0; i < remoteFileList.size(); i++) {
				if (remoteFileList.get(i).getSize() == 0) {
					deList.add(remoteFileList.get(i));
				}
			}

			remoteFileList.removeAll(deList);
			deList.clear();
		}

		return remoteFileList;
	}
}
