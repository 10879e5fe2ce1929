/*
 * Flat row model for one lesson resource: HomePresenter fills only the fields that fit each kind
 * of source entry and leaves the rest at their defaults, null for strings and 0 for numbers.
 */
package com.lenovo.teachingaio.fragment.home.bean;

/**
 * 课程条目：文档、素材、微课、试卷、链接等
 */

public class LessonItem {
    /**
     * itemType = 0; material文档；
     * itemType = 1; document文档；
     * itemType = 2; 微课；
     * itemType = 3; default作为标题；
     * itemType = 4; 试卷；
     * itemType = 5; url链接；
     * itemType = 6; nobook链接；
     */
    private int itemType;
    private String itemTitle;
    private String itemFileExt;
    /**
     * Set only for web and nobook link rows; file-backed rows use itemFilePath instead.
     */
    private String itemUrl;
    /**
     * Holds the entry's download URL for documents, materials and micro lessons, not a local file
     * path.
     */
    private String itemFilePath;
    /**
     * Copied from the source entry; stays 0 for papers, links and the question header row.
     */
    private long itemUpdateTime;
    /**
     * Set only for paper rows, widened from the source's int paper id.
     */
    private long itemPaperId;

    public long getItemPaperId() {
        return itemPaperId;
    }

    public void setItemPaperId(long itemPaperId) {
        this.itemPaperId = itemPaperId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemFileExt() {
        return itemFileExt;
    }

    public void setItemFileExt(String itemFileExt) {
        this.itemFileExt = itemFileExt;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getItemFilePath() {
        return itemFilePath;
    }

    public void setItemFilePath(String itemFilePath) {
        this.itemFilePath = itemFilePath;
    }

    public long getItemUpdateTime() {
        return itemUpdateTime;
    }

    public void setItemUpdateTime(long itemUpdateTime) {
        this.itemUpdateTime = itemUpdateTime;
    }
}
