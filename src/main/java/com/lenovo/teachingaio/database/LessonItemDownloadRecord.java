/*
 * Plain data object for one downloaded lesson file, with an empty constructor and one taking every
 * field, plus a getter and setter for each field.
 */
package com.lenovo.teachingaio.database;

/**
 * One downloaded lesson file, keyed by url and lastUpdateTime. lastUsedTime is epoch ms of the
 * last open, used for SmartDBManager's 30-day cleanup.
 */
public class LessonItemDownloadRecord {

    /**
     * Long rather than long so a record that has not been stored yet can have no id.
     */
    private Long id;
    private String url;
    private long lastUpdateTime;
    private String localPath;
    private long lastUsedTime;

    public LessonItemDownloadRecord() {
    }

    /**
     * lastUpdateTime and lastUsedTime are both long, so swapping them here would still compile;
     * keep this argument order.
     */
    public LessonItemDownloadRecord(Long id, String url, long lastUpdateTime, String localPath, long lastUsedTime) {
        this.id = id;
        this.url = url;
        this.lastUpdateTime = lastUpdateTime;
        this.localPath = localPath;
        this.lastUsedTime = lastUsedTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

}
