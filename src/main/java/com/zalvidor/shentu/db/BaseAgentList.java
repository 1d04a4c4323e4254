/*
 * Persists a list of Agent records as an XML file in the app's writable directory, one item
 * element per agent. The constructor loads the file named by the subclass. saveXml writes the
 * whole in-memory list back, so edits made through subclasses reach disk only after saveXml.
 * Attribute names map one to one between load and save, with AbleNew stored as "1" or "0".
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存在可写目录下的代理列表, 属性与 AgentList.xml 的 item 相同
 */
public class BaseAgentList {
	protected ArrayList<Agent> mArrayList = new ArrayList<Agent>();
	private String mFileName;

	protected BaseAgentList(String fileName) {
		mFileName = fileName;
		for (Map<String, String> item : XmlStore.read(getFile(), "item")) {
			Agent agent = new Agent();
			agent.setID(item.get("GroupID"));
			agent.setName(item.get("GroupName"));
			agent.setStartTime(item.get("StartTime"));
			agent.setGroupDir(item.get("GroupDir"));
			agent.setOemUrl(item.get("OEMUrl"));
			agent.setDesc(item.get("GameDesc"));
			agent.setBrief(item.get("Byname"));
			// Any value other than exactly "1", including a missing attribute, loads as not new.
			agent.setIsNew("1".equals(item.get("AbleNew")));
			mArrayList.add(agent);
		}
	}

	private File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/" + mFileName);
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes affect what saveXml writes.
	 */
	public ArrayList<Agent> getArrayList() {
		return mArrayList;
	}

	protected int indexOf(Agent agent) {
		for (int i = 0; i < mArrayList.size(); i++) {
			// Matches by ID alone, so entries with equal IDs count as the same agent. A stored
			// entry's ID must be non-null.
			if (mArrayList.get(i).getID().equals(agent.getID())) {
				return i;
			}
		}
		return -1;
	}

	public boolean saveXml() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Agent agent : mArrayList) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("GroupID", agent.getID());
			item.put("GroupName", agent.getName());
			item.put("StartTime", agent.getStartTime());
			item.put("GroupDir", agent.getGroupDir());
			item.put("OEMUrl", agent.getOemUrl());
			item.put("GameDesc", agent.getDesc());
			item.put("Byname", agent.getBrief());
			item.put("AbleNew", agent.getIsNew() ? "1" : "0");
			items.add(item);
		}
		return XmlStore.write(getFile(), "AgentList", new String[]{"item"}, items);
	}
}
