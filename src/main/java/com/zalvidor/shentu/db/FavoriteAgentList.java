/*
 * Favourites list stored in FavoriteAgentList.xml. addAgent skips an agent whose ID is already
 * present, and removeAgent deletes the entry with a matching ID. Changes persist only after
 * saveXml.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.model.Agent;

/**
 * 我的收藏
 */
public class FavoriteAgentList extends BaseAgentList {
	private static FavoriteAgentList instance = null;

	private FavoriteAgentList() {
		super("FavoriteAgentList.xml");
	}

	public static FavoriteAgentList getInstance() {
		if (instance == null) {
			instance = new FavoriteAgentList();
		}
		return instance;
	}

	public boolean isSaved(Agent agent) {
		return indexOf(agent) != -1;
	}

	public void addAgent(Agent agent) {
		if (!isSaved(agent)) {
			mArrayList.add(agent);
		}
	}

	public void removeAgent(Agent agent) {
		int index = indexOf(agent);
		if (index != -1) {
			mArrayList.remove(index);
		}
	}
}
