/*
 * Plain Serializable data object for one chapter, an int id and a name, so it can travel in a
 * Bundle or Intent extra.
 */
package com.lenovo.teachingaio.fragment.home.bean;

import java.io.Serializable;

/**
 * 章节，字段名即云端JSON的键
 */
public class Chapter implements Serializable {
    private int chapterId;
    private String name;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
