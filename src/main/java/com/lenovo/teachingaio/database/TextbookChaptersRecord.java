/*
 * Plain data holder for one cached chapters text of a textbook, created and read back through
 * SmartDBManager.
 */
package com.lenovo.teachingaio.database;

public class TextbookChaptersRecord {

    /**
     * SmartDBManager creates records with a null id, leaving the key for the database to assign on
     * insert.
     */
    private Long id;
    private int bookId;
    /**
     * Write time in epoch milliseconds; SmartDBManager deletes the row when it reads it more than
     * 14 days after this time.
     */
    private long lastUpdateTime;
    private String chaptersContent;

    public TextbookChaptersRecord() {
    }

    public TextbookChaptersRecord(Long id, int bookId, long lastUpdateTime, String chaptersContent) {
        this.id = id;
        this.bookId = bookId;
        this.lastUpdateTime = lastUpdateTime;
        this.chaptersContent = chaptersContent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getChaptersContent() {
        return chaptersContent;
    }

    public void setChaptersContent(String chaptersContent) {
        this.chaptersContent = chaptersContent;
    }

}
