/*
 * Returns the MD5 of a file's bytes or of a string's UTF-8 bytes, hex-encoded by bytesToHexString.
 * Any exception is logged and gives "", which the resource and library checks treat as a mismatch.
 */
package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import com.zalvidor.shentu.sdk.bangcle.BangcleCallBack;

public class MD5Util {

	public static String getFileMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			try (InputStream in = new FileInputStream(file)) {
				byte[] buffer = new byte[8192];
				int len;
				// Reads in 8 KB chunks, so large resource files are never held in memory whole.
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			}
			return BangcleCallBack.bytesToHexString(digest.digest());
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return "";
		}
	}

	/**
	 * The same digest for text, encoded as UTF-8 so the result does not depend on the platform
	 * charset.
	 */
	public static String getStrMD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return BangcleCallBack.bytesToHexString(digest.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return "";
		}
	}

}
