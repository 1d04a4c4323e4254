/*
 * Lazily built singleton holding the installed app's version name and code, plus the latest client
 * version and APK URL parsed from a downloaded XML file. The version name and code are read once
 * from the package manager. If that lookup fails, the exception is logged and the fields keep
 * their defaults of "" and 0.
 */
package com.zalvidor.shentu.db;

import android.content.pm.PackageInfo;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class AppInfo {
	private static AppInfo instance = null;

	private String versionName = "";
	private int clientVersion = 0;
	// 服务器上最新客户端的版本号和下载地址
	private int remoteClientVersion = 0;
	private String apkUrl = "";
	private String oemUrl = "";

	private AppInfo() {
		try {
			PackageInfo info = MainApplication.getInstance().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			clientVersion = info.versionCode;
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
	}

	public static AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	public String getPackageName() {
		return MainApplication.getInstance().getPackageName();
	}

	public String getVersionName() {
		return versionName;
	}

	public int getClientVersion() {
		return clientVersion;
	}

	/// 客户端版本文件: <client verCode="" apkUrl=""/>
	public boolean parseRemoteVersion(File file) {
		ArrayList<Map<String, String>> items = XmlStore.read(file, "client");
		// No <client> element found: the stored remote version and URL stay as they were.
		if (items.isEmpty()) {
			return false;
		}
		try {
			// Only the first <client> element counts. A missing or non-numeric verCode throws, so
			// the method logs and returns false, leaving both the remote version and apkUrl
			// unchanged.
			remoteClientVersion = Integer.parseInt(items.get(0).get("verCode"));
			apkUrl = items.get(0).get("apkUrl");
			return true;
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return false;
		}
	}

	public int getRemoteClientVersion() {
		return remoteClientVersion;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getOemUrl() {
		return oemUrl;
	}

	public void setOemUrl(String url) {
		oemUrl = url;
	}
}
