/*
 * Parses a downloaded server-list XML into memory: platform info, server groups, servers, IP
 * entries and group styles, each read as the attribute maps of one element type. parse clears the
 * previous state first and must run before the lookups. Test servers are kept apart from normal
 * ones. They appear in group listings and area lookups only while showTestServer is on, which
 * parse resets to off. Lookups are linear scans that return the first match.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.model.ServerIP;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理的区服列表: 平台信息(mapinfo), 版本(group), 区服(server), 区服IP(ip), 版本样式(groupstyle)
 */
public class OEMServerList {
	private static OEMServerList instance = null;

	private Map<String, String> mapInfo = new HashMap<String, String>();
	private ArrayList<ServerGroup> serverGroups = new ArrayList<ServerGroup>();
	private ArrayList<Server> servers = new ArrayList<Server>();
	private ArrayList<Server> testServers = new ArrayList<Server>();
	private ArrayList<ServerIP> serverIps = new ArrayList<ServerIP>();
	private ArrayList<Map<String, String>> groupStyles = new ArrayList<Map<String, String>>();
	private boolean showTestServer = false;

	private OEMServerList() {
	}

	public static OEMServerList getInstance() {
		if (instance == null) {
			instance = new OEMServerList();
		}
		return instance;
	}

	public String getPath() {
		return MainApplication.getInstance().getWritablePath() + "/temp/OEMServerList.xml";
	}

	/**
	 * Missing or non-numeric attributes become 0; for example, a server without jumpipid gets jump
	 * IP ID 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/// 解析下载的列表, 没有任何区服时返回false
	public boolean parse(File file) {
		mapInfo.clear();
		serverGroups.clear();
		servers.clear();
		testServers.clear();
		serverIps.clear();
		showTestServer = false;

		ArrayList<Map<String, String>> infos = XmlStore.read(file, "mapinfo");
		if (!infos.isEmpty()) {
			// Only the first mapinfo element is kept.
			mapInfo.putAll(infos.get(0));
		}
		// Replaced with the list from this file instead of being cleared, so it always reflects
		// the latest parsed file.
		groupStyles = XmlStore.read(file, "groupstyle");
		for (Map<String, String> ip : XmlStore.read(file, "ip")) {
			serverIps.add(new ServerIP(toInt(ip.get("id")), ip.get("ipports")));
		}
		for (Map<String, String> g : XmlStore.read(file, "group")) {
			ServerGroup group = new ServerGroup();
			group.setId(toInt(g.get("id")));
			group.setName(g.get("name"));
			group.setAppID(g.get("appid"));
			group.setLocation(toInt(g.get("location")));
			group.setNotice(g.get("notice"));
			// Each group has four edition slots, 0 to 3, read from attributes edition0..edition3
			// and editionmd50..editionmd53.
			for (int i = 0; i < 4; i++) {
				group.setEditionContent(i, g.get("edition" + i));
				group.setEditionMd5(i, g.get("editionmd5" + i));
			}
			serverGroups.add(group);
		}
		for (Map<String, String> s : XmlStore.read(file, "server")) {
			Server server = new Server(toInt(s.get("ipid")), toInt(s.get("areaid")), toInt(s.get("groupid")),
					s.get("name"), s.get("res"), s.get("clientno"), "1".equals(s.get("new")),
					"1".equals(s.get("recommend")), toInt(s.get("status")));
			// A missing userresourceid becomes "", while other missing text attributes stay null.
			server.setUserResourceId(s.get("userresourceid") == null ? "" : s.get("userresourceid"));
			server.setJumpIpID(toInt(s.get("jumpipid")));
			server.setJumpName(s.get("jumpname"));
			server.setJumpAreaID(toInt(s.get("jumpareaid")));
			// test="1" routes a server to testServers; any other value, or no value, makes it a
			// normal server.
			if ("1".equals(s.get("test"))) {
				testServers.add(server);
			} else {
				servers.add(server);
			}
		}
		// True when at least one server of either kind was found, even if every one is a test
		// server.
		return !servers.isEmpty() || !testServers.isEmpty();
	}

	public String getMapInfo(String key) {
		return mapInfo.get(key);
	}

	public String getGroupStyleData(String style, String key) {
		for (Map<String, String> groupStyle : groupStyles) {
			// Returns the requested attribute of the first groupstyle whose style matches; null if
			// no style matches or the key is absent.
			if (style.equals(groupStyle.get("style"))) {
				return groupStyle.get(key);
			}
		}
		return null;
	}

	public ArrayList<ServerGroup> getServerGroups() {
		return serverGroups;
	}

	public boolean getShowTestServer() {
		return showTestServer;
	}

	public void setShowTestServer(boolean show) {
		showTestServer = show;
	}

	/// 当前可见的区服: 测试服只在打开测试开关时出现
	private ArrayList<Server> visibleServers() {
		// Normal servers come first and test servers after, so getServerById prefers a normal
		// server when both share an area ID.
		ArrayList<Server> list = new ArrayList<Server>(servers);
		if (showTestServer) {
			list.addAll(testServers);
		}
		return list;
	}

	public List<Server> getServerListByGroupIndex(int index) {
		// An out-of-range index returns null rather than an empty list; a valid group with no
		// visible servers returns an empty list.
		if (index < 0 || index >= serverGroups.size()) {
			return null;
		}
		int groupId = serverGroups.get(index).getId();
		List<Server> list = new ArrayList<Server>();
		for (Server server : visibleServers()) {
			if (server.getGroupId() == groupId) {
				list.add(server);
			}
		}
		return list;
	}

	public Server getServerById(int areaId) {
		for (Server server : visibleServers()) {
			if (server.getAreaId() == areaId) {
				return server;
			}
		}
		return null;
	}

	public boolean isTestServer(int areaId) {
		// Checks test servers whether or not the showTestServer switch is on.
		for (Server server : testServers) {
			if (server.getAreaId() == areaId) {
				return true;
			}
		}
		return false;
	}

	public ServerIP getServerIpById(int ipId) {
		for (ServerIP ip : serverIps) {
			if (ip.getId() == ipId) {
				return ip;
			}
		}
		return null;
	}
}
