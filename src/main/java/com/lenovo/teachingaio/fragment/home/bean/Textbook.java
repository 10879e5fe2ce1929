/*
 * Serializable data object for one textbook with a getter and setter per field, so it can be put
 * into a Bundle or Intent extra.
 */
package com.lenovo.teachingaio.fragment.home.bean;

import java.io.Serializable;

/**
 * 教材，字段名即云端JSON的键
 */
public class Textbook implements Serializable {
    /**
     * bookId is an int and textbookId a String, kept as separate fields; bookId has the same int
     * type as the BOOK_ID column in TextbookChaptersRecordDao.
     */
    private int bookId;
    private String bookName;
    private String stageName;
    private String subjectName;
    private String versionName;
    private String textbookId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(String textbookId) {
        this.textbookId = textbookId;
    }
}
