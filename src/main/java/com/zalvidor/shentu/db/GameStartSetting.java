/*
 * Holds game start settings as a flat key/value map persisted as one setting element in
 * GameStartSetting.xml. parse reloads the map from disk, the setters change entries in memory, and
 * save writes the whole map back as a single element.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏启动设置: 地图格子宽度和包名
 */
public class GameStartSetting {
	private static GameStartSetting instance = null;
	private Map<String, String> values = new LinkedHashMap<String, String>();

	public static GameStartSetting getInstance() {
		if (instance == null) {
			instance = new GameStartSetting();
		}
		return instance;
	}

	public File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/GameStartSetting.xml");
	}

	public void parse() {
		values.clear();
		// Attributes from every setting element are merged in file order, so a key repeated in a
		// later element overwrites the earlier value.
		for (Map<String, String> item : XmlStore.read(getFile(), "setting")) {
			values.putAll(item);
		}
	}

	public void setGridWidth(int width) {
		values.put("GridWidth", String.valueOf(width));
	}

	public void setPackageName(String packageName) {
		values.put("PackageName", packageName);
	}

	/**
	 * Keys loaded by parse but not set again are written back unchanged.
	 */
	public boolean save() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		items.add(values);
		return XmlStore.write(getFile(), "GameStartSetting", new String[]{"setting"}, items);
	}
}
