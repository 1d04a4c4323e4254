/*
 * Keeps recently used servers as attribute maps loaded from and saved to
 * RecentLoginServerList.xml, newest at index 0. Entries are found by ServerID, or by ServerID plus
 * ServerName. Callers get an index from getServerIndex and pass it to AdjustIndexToFirst or
 * deleteMap. addMap prepends without checking for an existing entry, so avoiding duplicates relies
 * on updateMap and the index methods. Nothing reaches disk until saveXml.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近登录的区服, 最近的在最前
 */
public class RecentLoginServerList {
	private static RecentLoginServerList instance = null;
	private ArrayList<Map<String, String>> mArrayList;

	private RecentLoginServerList() {
		mArrayList = XmlStore.read(getFile(), "item");
	}

	public static RecentLoginServerList getInstance() {
		if (instance == null) {
			instance = new RecentLoginServerList();
		}
		return instance;
	}

	private File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/RecentLoginServerList.xml");
	}

	public ArrayList<Map<String, String>> getArrayList() {
		return mArrayList;
	}

	public int getServerIndex(String serverID) {
		for (int i = 0; i < mArrayList.size(); i++) {
			// serverID is the receiver of equals, so it must be non-null; a stored entry without
			// ServerID simply does not match.
			if (serverID.equals(mArrayList.get(i).get("ServerID"))) {
				return i;
			}
		}
		return -1;
	}

	public int getServerIndex(String serverID, String serverName) {
		for (int i = 0; i < mArrayList.size(); i++) {
			if (serverID.equals(mArrayList.get(i).get("ServerID"))
					&& serverName.equals(mArrayList.get(i).get("ServerName"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The LinkedHashMap keeps the keys in this insertion order for anything that iterates the map.
	 */
	private Map<String, String> toMap(String gameID, String groupName, String serverIndex, String portalMainURL,
			String portalSubURL, String serverID, String serverName, String res, String groupAppID) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("GameID", gameID);
		map.put("GroupName", groupName);
		map.put("ServerIndex", serverIndex);
		map.put("PortalMainURL", portalMainURL);
		map.put("PortalSubURL", portalSubURL);
		map.put("ServerID", serverID);
		map.put("ServerName", serverName);
		map.put("Res", res);
		map.put("GroupAppID", groupAppID);
		return map;
	}

	public void addMap(String gameID, String groupName, String serverIndex, String portalMainURL,
			String portalSubURL, String serverID, String serverName, String res, String groupAppID) {
		mArrayList.add(0, toMap(gameID, groupName, serverIndex, portalMainURL, portalSubURL, serverID,
				serverName, res, groupAppID));
	}

	public void updateMap(String gameID, String groupName, String serverIndex, String portalMainURL,
			String portalSubURL, String serverID, String serverName, String res, String groupAppID) {
		// Matches on both ID and name. With no match nothing is added, so a server not yet listed
		// needs addMap.
		int index = getServerIndex(serverID, serverName);
		if (index != -1) {
			mArrayList.set(index, toMap(gameID, groupName, serverIndex, portalMainURL, portalSubURL, serverID,
					serverName, res, groupAppID));
		}
	}

	public void AdjustIndexToFirst(int index) {
		// remove returns the element, which is re-inserted at 0; for example, [A,B,C] with index 2
		// becomes [C,A,B]. An out-of-range index throws IndexOutOfBoundsException.
		mArrayList.add(0, mArrayList.remove(index));
	}

	public void deleteMap(int index) {
		mArrayList.remove(index);
	}

	public boolean saveXml() {
		return XmlStore.write(getFile(), "RecentLoginServerList", new String[]{"item"}, mArrayList);
	}
}
