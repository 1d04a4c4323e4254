/*
 * Extracts zip archives to disk, either synchronously from a file path or on a new thread from a
 * stream with the outcome posted to a Handler. Name lists tell callers which archives to skip and
 * which to extract without a folder of their own. Both extractors walk entries in order, creating
 * folders for directory entries and copying file entries through a 1 MiB buffer. Both route every
 * entry name through entryPath, so nothing lands outside the target folder.
 */
package com.zalvidor.shentu.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
	/**
	 * Exact, case-sensitive names for which isNeedUnzip returns false.
	 */
	private static final String[] FILE_NOT_NEED_UNZIP = {
			"map.zip", "map45.zip",
			"map60.zip", "map61.zip", "GUILayout.zip", "GUIScript.zip",
			"tex.zip" };

	private static final String[] NOT_CREATE_DIR = { "resource",
			"resource2", "resource3", "resource4" };

	/**
	 * 
	 * @param srcFile
	 *            要解压的文件(绝对路径)
	 * @param outputDirectory
	 *            解压文件存放的目录
	 * @param isCreateZipDir
	 *            是否以srcFile名定义解压文件存放的目录
	 * @return 返回是否解压成功
	 */
	public static boolean unZip(String srcFile, String outputDirectory,
			boolean isCreateZipDir) {

		boolean result = false;
		// 新建解压目录
		File newPathFile = FileUtil.createDir(outputDirectory);
		if (newPathFile == null) {
			return result;
		}

		try (InputStream inputStream = new FileInputStream(srcFile);
				ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			byte[] buffer = new byte[4096 * 256];

			// 如果isCreateZipDir为真,根据压缩包名生成解压文件夹
			if (zipEntry != null && !zipEntry.isDirectory()) {
				// srcFile must contain a slash and a dot after it, or substring throws and the
				// method returns false. For example, "/sdcard/res/ui.zip" gives "/ui", so with
				// isCreateZipDir the folder "/data/out" becomes "/data/out/ui". The folder is only
				// added when the first entry is a file.
				String targetFile = srcFile.substring(srcFile.lastIndexOf("/"));
				String targetFileName = targetFile.substring(0,
						targetFile.lastIndexOf("."));
				if (isCreateZipDir) {
					outputDirectory = outputDirectory + targetFileName;
					newPathFile = FileUtil.createDir(outputDirectory);
					if (newPathFile == null) {
						return result;
					}
				}
			}

			while (zipEntry != null) {
				if (!zipEntry.isDirectory()) {
					String fileName = zipEntry.getName();
					newPathFile = FileUtil.createFile(entryPath(outputDirectory,
							fileName));
					// 写压缩包里的文件
					try (FileOutputStream fileOutputStream = new FileOutputStream(
							newPathFile)) {
						int count;
						// ZipInputStream.read returns -1 at the end of the current entry, so each
						// pass of the outer loop copies exactly one entry.
						while ((count = zipInputStream.read(buffer)) > 0) {
							fileOutputStream.write(buffer, 0, count);
						}
					}
				} else {
					FileUtil.createDir(entryPath(outputDirectory,
							zipEntry.getName()));
				}

				zipEntry = zipInputStream.getNextEntry();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 在后台线程中将输入流解压到指定目录，完成后通过handler发送消息(what=1, obj=fileName)，失败时what=0。
	 * 
	 * @param inputStream
	 *            zip数据输入流
	 * @param outputDirectory
	 *            解压文件夹存放的路径
	 * @param fileName
	 *            文件名，随完成消息一起发送
	 * @param handler
	 *            接收完成消息的Handler
	 * @return 是否已开始解压
	 */
	public static boolean unZip(final InputStream inputStream,
			final String outputDirectory, final String fileName,
			final Handler handler) {

		boolean unZipResult = false;
		// 创建解压目标目录
		File file = FileUtil.createDir(outputDirectory);
		if (file == null || inputStream == null)
			return unZipResult;
		// Returns true as soon as the thread starts, and the real outcome arrives later as a
		// message, so handler must not be null. Closing inZip also closes the caller's stream.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try (ZipInputStream inZip = new ZipInputStream(inputStream)) {
					ZipEntry zipEntry = inZip.getNextEntry();
					byte[] buffer = new byte[4096 * 256];

					while (zipEntry != null) {
						if (!zipEntry.isDirectory()) {
							File outFile = FileUtil.createFile(entryPath(outputDirectory, zipEntry.getName()));
							try (FileOutputStream fos = new FileOutputStream(outFile)) {
								int len = 0;
								while ((len = inZip.read(buffer)) > 0) {
									fos.write(buffer, 0, len);
								}
							}
						} else {
							FileUtil.createDir(entryPath(outputDirectory, zipEntry.getName()));
						}

						zipEntry = inZip.getNextEntry();
					}
					Message msg = new Message();
					msg.obj = fileName;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Tools.printExceptionInfo(e);
					Message msg = new Message();
					msg.obj = fileName;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();
		unZipResult = true;
		return unZipResult;
	}

	/// 压缩包内的文件须留在解压目录之内
	private static String entryPath(String outputDirectory, String entryName)
			throws IOException {
		// Compares canonical paths, so entries such as "../x" are resolved first. For example,
		// with "/data/out", "../x" becomes "/data/x" and throws. The added separator keeps
		// "/data/outside" from matching "/data/out".
		File file = new File(outputDirectory, entryName);
		if (!file.getCanonicalPath().startsWith(
				new File(outputDirectory).getCanonicalPath() + File.separator)) {
			throw new IOException("zip entry outside " + outputDirectory + ": "
					+ entryName);
		}
		return file.getPath();
	}

	/**
	 * 判断该文件是否需要解压缩
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static boolean isNeedUnzip(String fileName) {
		for (int i = 0; i < FILE_NOT_NEED_UNZIP.length; i++) {
			if (fileName.equals(FILE_NOT_NEED_UNZIP[i]))
				return false;
		}
		return true;
	}

	/**
	 * 判断是否需要创建与压缩文件名称相同的文件夹
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isCreateDir(String fileName) {

		for (int i = 0; i < NOT_CREATE_DIR.length; i++) {
			if (fileName.equals(NOT_CREATE_DIR[i])) {
				return false;
			}
		}
		return true;
	}
}
