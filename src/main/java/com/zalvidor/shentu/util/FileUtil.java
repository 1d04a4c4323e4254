/*
 * createFile first makes any missing parent directories through createDir, then makes the file.
 * Both report failure as null, and only createFile catches exceptions, logging them through Tools.
 */
package com.zalvidor.shentu.util;

import java.io.File;

public class FileUtil {

	/// 创建目录(含上级目录), 失败返回null
	public static File createDir(String path) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// A path that already exists as a regular file also gives null.
		return dir.isDirectory() ? dir : null;
	}

	/// 创建文件(含上级目录), 失败返回null
	public static File createFile(String path) {
		File file = new File(path);
		try {
			File parent = file.getParentFile();
			if (parent != null && createDir(parent.getPath()) == null) {
				return null;
			}
			// An existing file is returned untouched, not emptied.
			if (!file.exists() && !file.createNewFile()) {
				return null;
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return null;
		}
		return file;
	}
}
