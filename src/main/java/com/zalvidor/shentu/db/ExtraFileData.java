/*
 * Singleton that points the inherited mPath at filelist.txt inside whichever extra-resource
 * directory setExtraPath last received.
 */
package com.zalvidor.shentu.db;

/**
 * 区服额外资源的版本列表, 保存在该区服的额外资源目录下
 */
public class ExtraFileData extends BaseFileData {
	private static ExtraFileData instance = null;

	public static ExtraFileData getInstance() {
		if (instance == null) {
			instance = new ExtraFileData();
		}
		return instance;
	}

	public void setExtraPath(String extraPath) {
		mPath = extraPath + "/filelist.txt";
	}
}
