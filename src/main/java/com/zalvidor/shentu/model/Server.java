/*
 * Holds one game server entry as a plain bean: the nine-argument constructor fills its identity,
 * display and flag fields, while the jump fields and the user resource id are only filled later
 * through setters.
 */
package com.zalvidor.shentu.model;

public class Server {
    /**
     * Leaves every field at its default (0, false or null) for setter-based filling.
     */
    public Server(){}

    /**
     * Each argument goes to the field of the same meaning, with isRecomend feeding isRecommend;
     * the jump fields and userResourceId keep their defaults, 0 or null, until set.
     */
    public Server(int ipId, int areaId, int groupId, String name, String resType, String clientNo,
                  boolean isNew, boolean isRecomend, int status) {
        this.ipID = ipId;
        this.areaID = areaId;
        this.name = name;
        this.groupID = groupId;
        this.resType = resType;
        this.clientNo = clientNo;
        this.isNew = isNew;
        this.isRecommend = isRecomend;
        this.status = status;
    }

    private int ipID;
    private int areaID;
    private int groupID;
    private String resType;
    private String name;
    private String clientNo;
    private boolean isNew;
    private boolean isRecommend;
    /**
     * Raw integer status; this class gives its values no meaning.
     */
    private int status;
    private String userResourceId;
    /**
     * Jump target fields, filled only through their setters and 0 or null until then.
     */
    private int jumpIpID;
    private String jumpName;
    private int jumpAreaID;

    public int getIpId() {
        return ipID;
    }

    public void setIpId(int ipId) {
        this.ipID = ipId;
    }

    public int getAreaId() {
        return areaID;
    }

    public void setAreaId(int areaId) {
        this.areaID = areaId;
    }

    public int getGroupId() {
        return groupID;
    }

    public void setGroupId(int groupId) {
        this.groupID = groupId;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientNo() {
        return clientNo;
    }

    public void setClientNo(String clientNo) {
        this.clientNo = clientNo;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Reads and writes the isRecommend field despite the different accessor spelling.
     */
    public boolean getIsRecommand() {
        return isRecommend;
    }

    public void setIsRecommand(boolean isRecommand) {
        this.isRecommend = isRecommand;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * userResourceId has no constructor argument, so this setter is its only source.
     */
    public void setUserResourceId(String id){
        this.userResourceId = id;
    }

    public String getUserResourceId(){
        return this.userResourceId;
    }

    public void setJumpIpID(int ipID){
        this.jumpIpID = ipID;
    }

    public int getJumpIpID(){
        return this.jumpIpID;
    }

    public void setJumpName(String name){
        this.jumpName = name;
    }

    public String getJumpName(){
        return this.jumpName;
    }

    public void setJumpAreaID(int areaID){
        this.jumpAreaID = areaID;
    }

    public int getJumpAreaID(){
        return this.jumpAreaID;
    }
}
