/*
 * Singleton whose inherited path is reset on every getInstance call to filelist.txt under the
 * current official resource directory, so a changed global path takes effect on the next access.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.constants.GlobalStatus;

/**
 * 官方(基础)资源的版本列表, 保存在官方资源目录下
 */
public class OfficialFileData extends BaseFileData {
	private static OfficialFileData instance = null;

	public static OfficialFileData getInstance() {
		if (instance == null) {
			instance = new OfficialFileData();
		}
		instance.mPath = GlobalStatus.sOfficialResourcePath + "/filelist.txt";
		return instance;
	}
}
