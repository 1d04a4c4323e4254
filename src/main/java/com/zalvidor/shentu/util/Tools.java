/*
 * Logging helpers write to Logcat under one tag only when Constants.IS_DEBUG_MODE is set. Two
 * string helpers split a semicolon-separated address list and turn full-width characters into
 * their half-width forms.
 */
package com.zalvidor.shentu.util;

import android.util.Log;

import com.zalvidor.shentu.constants.Constants;

import java.util.ArrayList;

public class Tools {
	private static final String TAG = "shentu";

	public static void log(String msg) {
		if (Constants.IS_DEBUG_MODE) {
			Log.d(TAG, msg);
		}
	}

	public static void printExceptionInfo(Exception e) {
		if (Constants.IS_DEBUG_MODE) {
			Log.e(TAG, "exception", e);
		}
	}

	/// 把 ";" 分隔的多个地址拆分到列表
	public static void splitUrlToList(String urls, ArrayList<String> list) {
		if (urls == null) {
			return;
		}
		// Entries are trimmed and blank ones dropped, and results are appended without clearing
		// the list. For example, "a.com; ;b.com;" adds "a.com" and "b.com".
		for (String url : urls.split(";")) {
			if (!url.trim().isEmpty()) {
				list.add(url.trim());
			}
		}
	}

	/// 全角字符转半角, 避免列表中文字排版错乱
	public static String StringFilter(String str) {
		if (str == null) {
			return "";
		}
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 lies outside the block below, so it is mapped to a
			// plain space separately.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// 65248 is 0xFEE0, the offset from full-width U+FF01–U+FF5E to ASCII 0x21–0x7E.
				// For example, U+FF21 becomes 'A'.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c).trim();
	}
}
