/*
 * Plain data holder for one resource file: its path, an int size, current and previous MD5, an MD5
 * taken before encryption, and an integer status. Fields start as null or 0 and are neither
 * validated nor interpreted here; their meaning comes from the code that fills and reads them.
 */
package com.zalvidor.shentu.model;

public class FileDetailInfo {
    private String path;
    private int size;
    private String md5;
    private String oldMd5;
    private String beforeEncryptMd5;
    private int status;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getOldMd5() {
        return oldMd5;
    }

    public void setOldMd5(String oldMd5) {
        this.oldMd5 = oldMd5;
    }

    public String getBeforeEncryptMd5() {
        return beforeEncryptMd5;
    }

    public void setBeforeEncryptMd5(String beforeEncryptMd5) {
        this.beforeEncryptMd5 = beforeEncryptMd5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
