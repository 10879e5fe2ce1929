/*
 * Holds the textbook and chapter pair shown on the home screen, as HomePresenter delivers it
 * through onGetLessonFilter; being Serializable lets it be put into a Bundle or Intent.
 */
package com.lenovo.teachingaio.fragment.home.bean;

import java.io.Serializable;

/**
 * 当前编辑、需要展示的教材、章节
 */

public class LessonFilter implements Serializable {
    private Textbook textbook;
    private Chapter chapter;

    public Textbook getTextbook() {
        return textbook;
    }

    public void setTextbook(Textbook textbook) {
        this.textbook = textbook;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }
}
