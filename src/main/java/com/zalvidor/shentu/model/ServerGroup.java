/*
 * Holds one server group's id, name, app id, location and notice, plus two four-slot arrays of
 * edition content and edition MD5 strings that callers address by index.
 */
package com.zalvidor.shentu.model;

public class ServerGroup {

    private int id;
    private String name;
    private String appID;
    private int location;
    private String notice;
    /**
     * Both edition arrays have a fixed length of 4, so valid indices are 0 to 3, and every slot
     * starts as null.
     */
    private String[] editionContent = new String[4];
    private String[] editionMd5 = new String[4];

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * No bounds check is done here or in the other three edition accessors, so an index outside
     * 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public void setEditionContent(int index, String content){
        this.editionContent[index] = content;
    }

    public String getEditionContent(int index){
        return this.editionContent[index];
    }

    public void setEditionMd5(int index, String content){
        this.editionMd5[index] = content;
    }

    public String getEditionMd5(int index){
        return this.editionMd5[index];
    }

}
