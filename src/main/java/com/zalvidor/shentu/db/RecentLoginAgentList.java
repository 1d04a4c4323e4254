/*
 * Most-recently-used agent list in RecentLoginAgentList.xml. addAgent drops any entry with the
 * same ID and inserts the agent at the front, so re-adding an agent moves it to the top instead of
 * duplicating it.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.model.Agent;

/**
 * 最近登录的代理, 最近的在最前
 */
public class RecentLoginAgentList extends BaseAgentList {
	private static RecentLoginAgentList instance = null;

	private RecentLoginAgentList() {
		super("RecentLoginAgentList.xml");
	}

	public static RecentLoginAgentList getInstance() {
		if (instance == null) {
			instance = new RecentLoginAgentList();
		}
		return instance;
	}

	public void addAgent(Agent agent) {
		int index = indexOf(agent);
		if (index != -1) {
			mArrayList.remove(index);
		}
		mArrayList.add(0, agent);
	}
}
