/*
 * Plain data holder for one agent entry, with string fields and three boolean flags. No field is
 * validated: every string starts as null and each boolean as false until set. BaseAgentList saves
 * only ID, name, start time, group dir, OEM URL, description, brief and the new flag. Start date,
 * start hour and the test and hot flags live only in memory. ID is what the agent lists use to
 * find and deduplicate agents, so it should be set before an agent is added to one.
 */
package com.zalvidor.shentu.model;

public class Agent {
    private String ID;
    private String name;
    private String startTime;
    private String startDate;
    private String startHour;
    private String groupDir;
    private String oemUrl;
    private String desc;
    private String brief;
    private boolean isNew;
    private boolean isTest;
    private boolean isHot;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getGroupDir() {
        return groupDir;
    }

    public void setGroupDir(String groupDir) {
        this.groupDir = groupDir;
    }

    public String getOemUrl() {
        return oemUrl;
    }

    public void setOemUrl(String oemUrl) {
        this.oemUrl = oemUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean getIsTest() {
        return isTest;
    }

    public void setIsTest(boolean isTest) {
        this.isTest = isTest;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }
}
