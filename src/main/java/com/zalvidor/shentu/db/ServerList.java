/*
 * Maintains ServerList.xml in the writable directory, which holds three element kinds. Value
 * elements hold key/value pairs; server and jump elements each hold one info string. parseXml
 * loads all three from disk, the setters and changeMapValue replace them in memory, and saveXml
 * rewrites the whole file from the current state.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏读取的区服配置: 区服 "名称|ip|端口|区号", 跳转区服, 以及 m_* 配置项
 */
public class ServerList {
	private static ServerList instance = null;

	private Map<String, String> values = new LinkedHashMap<String, String>();
	private ArrayList<String> serverInfos = new ArrayList<String>();
	private ArrayList<String> jumpServerInfos = new ArrayList<String>();

	private ServerList() {
	}

	public static ServerList getInstance() {
		if (instance == null) {
			instance = new ServerList();
		}
		return instance;
	}

	public File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/ServerList.xml");
	}

	public void parseXml() {
		values.clear();
		for (Map<String, String> item : XmlStore.read(getFile(), "value")) {
			// A key repeated in the file keeps its last value but stays at the position where it
			// first appeared.
			values.put(item.get("key"), item.get("value"));
		}
		serverInfos = readInfos("server");
		jumpServerInfos = readInfos("jump");
	}

	private ArrayList<String> readInfos(String tag) {
		ArrayList<String> infos = new ArrayList<String>();
		// Each call goes back to the file through XmlStore.read, so parseXml reads it once per
		// element kind.
		for (Map<String, String> item : XmlStore.read(getFile(), tag)) {
			infos.add(item.get("info"));
		}
		return infos;
	}

	private static List<Map<String, String>> toItems(List<String> infos) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (String info : infos) {
			items.add(Collections.singletonMap("info", info));
		}
		return items;
	}

	/**
	 * Leaves the key/value entries intact; only the server and jump lists are emptied.
	 */
	public void clear() {
		serverInfos.clear();
		jumpServerInfos.clear();
	}

	/**
	 * Stores the caller's list itself, so the caller's later changes show up in the next save, and
	 * clear() also empties the caller's list.
	 */
	public void setServerInfos(ArrayList<String> infos) {
		serverInfos = infos;
	}

	public void setJumpServerInfos(ArrayList<String> infos) {
		jumpServerInfos = infos;
	}

	public void changeMapValue(String key, String value) {
		values.put(key, value);
	}

	public boolean saveXml() {
		List<Map<String, String>> valueItems = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("key", entry.getKey());
			item.put("value", entry.getValue());
			valueItems.add(item);
		}
		return XmlStore.write(getFile(), "ServerList", new String[]{"value", "server", "jump"},
				valueItems, toItems(serverInfos), toItems(jumpServerInfos));
	}
}
