/*
 * Keeps one shared set of agents read from an XML list, split into seven groups by how each start
 * time relates to the current clock. parseXml turns each item element into an Agent, classifyAgent
 * appends it to a group, and each group is then sorted; callers read a group through
 * getArrayList(int) or search the one chosen by curGroupIndex. Start times use the fixed-width
 * yyyy-MM-dd HH:mm:ss form, so plain string comparison, used for ordering, agrees with time order.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AgentList {
	// 数据库的静态单例
	private static AgentList single = null;
	/**
	 * Filled by insertToCommList, kept newest first with one entry per ID; parseXml clears it.
	 */
	private ArrayList<Agent> mArrayList;
	/**
	 * Filled by insertToOverTimeList in the same newest-first, one-per-ID order.
	 */
	private ArrayList<Agent> mOverTimeList;
	private final int oneHourMillis = 1000 * 60 * 60;
	/**
	 * Chooses the group getAgentByGameID searches; it must be 0 to 6 or agentGroupList.get throws.
	 */
	public int curGroupIndex = 0;
	/// 代理分类数据
	private ArrayList<ArrayList<Agent>> agentGroupList;
	/**
	 * Once true, parseXml returns at once without rereading any file; it becomes true only after a
	 * parse ends without an exception.
	 */
	private boolean isParsed = false;
	
	private AgentList() {
		mArrayList = new ArrayList<Agent>();
		mOverTimeList = new ArrayList<Agent>();
		agentGroupList = new ArrayList<ArrayList<Agent>>();
		// Seven groups, indexed 0 to 6 to match the branches in classifyAgent; the outer list
		// never changes size after this.
		for (int i = 0; i < 7; ++i) {
			agentGroupList.add(new ArrayList<Agent>());
		}
	}
	
	public static AgentList getInstance() {
		if (single == null) {
			single = new AgentList();
		}
		return single;
	}
	/// 获取对应索引的列表 找不到就返回null
	public ArrayList<Agent> getArrayList(int index) {
		return index < agentGroupList.size() ? agentGroupList.get(index) : null;
	}
	public ArrayList<Agent> getArrayList(){
		return mArrayList;
	}
	public Agent getAgentByGameID(String gameID) {
		ArrayList<Agent> agentList = agentGroupList.get(curGroupIndex);
		if (null != agentList) {
			for (int i = 0; i < agentList.size(); i++) {
				String agentID = agentList.get(i).getID();
				// Null-safe comparison: a null gameID matches an agent whose ID is also null, and
				// the first match in list order wins.
				if (gameID == null ? agentID == null : gameID.equals(agentID)) {
					return agentList.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns true only when the start time parses and lies strictly in the future; an unparseable
	 * time is logged and counts as not in the future.
	 */
	private boolean checkDate(Agent agent) {
		boolean isOverCurDate = false;
		// 目标代理的开启时间
		String startTime = agent.getStartTime();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = format.parse(startTime);
			if (startDate != null) {
				long sTime = startDate.getTime();
				long curTime = System.currentTimeMillis();
				if (sTime > curTime) {
					isOverCurDate = true;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isOverCurDate;
	}
	
	/**
	 * Replaces any entry with the same ID, keeping whichever start time is later, then inserts so
	 * mArrayList stays in descending start-time order.
	 */
	private void insertToCommList(Agent agent) {
		int index = -1; // 当前列表匹配的下标
		for (int i = 0; i < mArrayList.size(); i++) {
			Agent tmpAgent = mArrayList.get(i);
			if (tmpAgent.getID().equals(agent.getID())) {
				index = i;
				// A result above zero means the existing entry starts later, so the new agent
				// takes over its start time, date and hour.
				int result = tmpAgent.getStartTime().compareTo(
						agent.getStartTime());
				if (result > 0) {
					agent.setStartTime(tmpAgent.getStartTime());
					agent.setStartDate(tmpAgent.getStartDate());
					agent.setStartHour(tmpAgent.getStartHour());
				}
				break;
			}
		}
		if (index >= 0) {
			mArrayList.remove(index);
		}
		// Insert before the first entry that starts earlier, or at the end if none does: times
		// [10:00, 08:00] plus a new 09:00 give index 1 and [10:00, 09:00, 08:00]; equal times go
		// after existing ones.
		index = mArrayList.size();
		for (int i = 0; i < mArrayList.size(); i++) {
			Agent tmpAgent = mArrayList.get(i);
			int result = tmpAgent.getStartTime().compareTo(agent.getStartTime());
			if (result < 0) {
				index = i;
				break;
			}
		}
		// 检测时间,两天之内的都算做最近
		checkHot(agent);
		mArrayList.add(index, agent);
	}
	
	private void insertToOverTimeList(Agent agent) {
		int index = -1; // 当前列表匹配的下标
		for (int i = 0; i < mOverTimeList.size(); i++) {
			Agent tmpAgent = mOverTimeList.get(i);
			if (tmpAgent.getID().equals(agent.getID())) {
				index = i;
				int result = tmpAgent.getStartTime().compareTo(
						agent.getStartTime());
				if (result > 0) {
					agent.setStartTime(tmpAgent.getStartTime());
					agent.setStartDate(tmpAgent.getStartDate());
					agent.setStartHour(tmpAgent.getStartHour());
				}
				break;
			}
		}
		if (index >= 0) {
			mOverTimeList.remove(index);
		}
		index = mOverTimeList.size();
		for (int i = 0; i < mOverTimeList.size(); i++) {
			Agent tmpAgent = mOverTimeList.get(i);
			int result = tmpAgent.getStartTime().compareTo(agent.getStartTime());
			if (result < 0) {
				index = i;
				break;
			}
		}
		mOverTimeList.add(index, agent);
	}
	
	/**
	 * Routes an agent by start time: future ones go to mOverTimeList, past or unparseable ones to
	 * mArrayList.
	 */
	private void insertToList(Agent agent) {
		boolean isOverCurDate = checkDate(agent);
		boolean hasSameAgent = false;
		for (int i = 0; i < mArrayList.size(); i++) {
			Agent tmpAgent = mArrayList.get(i);
			// A duplicate counts only for a future agent whose ID already sits in mArrayList; such
			// an agent is then added to neither list.
			if (tmpAgent.getID().equals(agent.getID()) && isOverCurDate) {
				hasSameAgent = true;
				break;
			}
		}
		
		// 未开服
		if (!hasSameAgent) {
			if (isOverCurDate) {
				insertToOverTimeList(agent);
			} else {
				insertToCommList(agent);
			}
		}
	}
	
	/**
	 * Marks the agent hot when its start is at most 48 hours ago or at most 17,280,000 ms ahead;
	 * it never clears the flag, and an unparseable time leaves it unchanged.
	 */
	private void checkHot(Agent agent) {
		// 目标代理的开启时间
		String startTime = agent.getStartTime();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = format.parse(startTime);
			if (startDate != null) {
				long sTime = startDate.getTime();
				long curTime = System.currentTimeMillis();
				if ((sTime + 2 * 24 * oneHourMillis >= curTime)
						&& (sTime - 17280000L <= curTime)) {
					agent.setIsHot(true);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public String getPath() {
		return MainApplication.getInstance().getWritablePath() + "/temp/AgentList.xml";
	}
	/// 代理分类，一共可以分为七类
	public void classifyAgent(Agent agent) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = format.parse(agent.getStartTime());
			if (startDate != null) {
				long agentTime = startDate.getTime();
				long curTime = System.currentTimeMillis();
				// Today's local midnight as an epoch instant: adding the raw offset gives local
				// clock time, integer division drops the part of the day, and subtracting the
				// offset shifts back. With offset +8 h at local 02:00, truncation removes 2 h and
				// the result is local 00:00; daylight saving is not part of getRawOffset.
				long zeroMillis = ((curTime + TimeZone.getDefault().getRawOffset()) / (24 * oneHourMillis)) * (24 * oneHourMillis) - TimeZone.getDefault().getRawOffset();
				long twelveMillis = zeroMillis +  (24 * oneHourMillis) - 1;
				// 0 刚开服 开服后半小时内
				if (agentTime < curTime && agentTime > curTime - (1000 * 60 * 30)) {
					agent.setIsHot(true);
					agentGroupList.get(0).add(agent);
				}
				// 1 即将开服 开服前一小时
				else if (agentTime > curTime && agentTime < curTime + oneHourMillis) {
					agent.setIsHot(true);
					agentGroupList.get(1).add(agent);
				}
				// 2 已开服 开服后半小时到三小时
				else if (agentTime < curTime - (1000 * 60 * 30) && agentTime > curTime - (3 * oneHourMillis)) {
					agent.setIsHot(true);
					agentGroupList.get(2).add(agent);
				}
				// 3 即将维护 当前一小时后到当天结束
				else if (agentTime > curTime + oneHourMillis && agentTime < twelveMillis) {
					agent.setIsHot(true);
					agentGroupList.get(3).add(agent);
				}
				// 4 开服较早
				else if (agentTime > zeroMillis && agentTime < curTime - (3 * oneHourMillis)) {
					agent.setIsHot(true);
					agentGroupList.get(4).add(agent);
				}
				// 5 将开服 当前时间后的12点
				else if (agentTime > twelveMillis) {
					agentGroupList.get(5).add(agent);
				}
				// 6 0点之前
				else if (agentTime < zeroMillis) {
					agentGroupList.get(6).add(agent);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/// 打印对应列表
	private void printList(String desc, ArrayList<Agent> list) {
		Tools.log("**** " + desc + "******");
		for (int i = 0; i < list.size(); i++) {
			Tools.log("id = " + list.get(i).getID() + " name = " + list.get(i).getName() + " startTime = " + list.get(i).getStartTime() + " byname = " + list.get(i).getBrief());
		}
	}
	
	/**
	 * Oldest first by string comparison of start times; Collections.sort is stable, so equal times
	 * keep their parse order.
	 */
	private void sortListAsce(ArrayList<Agent> list) {
		Collections.sort(list, new Comparator<Agent>() {
			public int compare(Agent o1, Agent o2) {
				return o1.getStartTime().compareTo(o2.getStartTime());
			}
		});
	}
	
	private void sortListDesc(ArrayList<Agent> list) {
		Collections.sort(list, new Comparator<Agent>() {
			public int compare(Agent o1, Agent o2) {
				return o2.getStartTime().compareTo(o1.getStartTime());
			}
		});
	}
	
	public boolean parseXml(File file) {
		// Only the first successful call reads a file; later calls ignore the argument and return
		// true.
		if (!isParsed) {
			try (InputStream inputStream = new FileInputStream(file)) {
				XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
				xmlFactoty.setNamespaceAware(true);
				XmlPullParser xmlParser = xmlFactoty.newPullParser();
				xmlParser.setInput(inputStream, "UTF-8");
				
				int evenType = xmlParser.getEventType();
				// Clearing first lets a retry after a failed parse start from empty groups instead
				// of adding the same items twice.
				mArrayList.clear();
				for (ArrayList<Agent> group : agentGroupList) {
					group.clear();
				}
				
				while(evenType != XmlPullParser.END_DOCUMENT) {
					switch (evenType) {
						case XmlPullParser.START_TAG:
							String tag = xmlParser.getName();
							// Each item element becomes one Agent; absent attributes come back as
							// null, and the two flags are set only for the exact value "1".
							if(tag.equals("item")) {
								Agent agent = new Agent();
								String groupID = xmlParser.getAttributeValue(null, "GroupID");
								agent.setID(groupID);
								String groupName = xmlParser.getAttributeValue(null, "GroupName");
								agent.setName(groupName);
								String startTime = xmlParser.getAttributeValue(null, "StartTime");
								agent.setStartTime(startTime);
								String groupDir = xmlParser.getAttributeValue(null, "GroupDir");
								agent.setGroupDir(groupDir);
								String oemUrl = xmlParser.getAttributeValue(null, "OEMUrl");
								agent.setOemUrl(oemUrl);
								String desc = xmlParser.getAttributeValue(null, "GameDesc");
								agent.setDesc(desc);
								String brief = xmlParser.getAttributeValue(null, "Byname");
								agent.setBrief(brief);
								String isNew = xmlParser.getAttributeValue(null, "AbleNew");
								if ("1".equals(isNew)) {
									agent.setIsNew(true);
								}
								agent.setIsTest("1".equals(xmlParser.getAttributeValue(null, "IsTest")));
								classifyAgent(agent);
							}
							break;
						default:
							break;
					}
					evenType = xmlParser.next();
				}
				
					isParsed = true;
				
			} catch (IOException e) {
				Tools.printExceptionInfo(e);
				Tools.log("agent list io exception");
			} catch (XmlPullParserException e) {
				Tools.log("agent list xml pull parser exception");
				Tools.printExceptionInfo(e);
			} catch (Exception e) {
				Tools.printExceptionInfo(e);
				Tools.log("agent list exception");
			}
			
			// 排序开服状态的代理列表
			sortListDesc(agentGroupList.get(0));
			// 排序即将开服的代理列表
			sortListAsce(agentGroupList.get(1));
			// 排序即已开服的代理列表
			sortListDesc(agentGroupList.get(2));
			// 排序即将维护的代理列表
			sortListAsce(agentGroupList.get(3));
			// 排序开服较早的代理列表
			sortListDesc(agentGroupList.get(4));
			// 排序将开服的代理列表
			sortListAsce(agentGroupList.get(5));
			// 排序0点之前的代理列表
			sortListDesc(agentGroupList.get(6));
		}
		
		// False means parsing threw; the groups may then hold the items read before the error,
		// already sorted, and the next call clears them and retries.
		return isParsed;
	}
}
