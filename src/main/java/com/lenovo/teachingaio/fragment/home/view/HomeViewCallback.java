/*
 * Receiving side of HomePresenter's two background queries, both called on the worker thread.
 */
package com.lenovo.teachingaio.fragment.home.view;

import com.lenovo.teachingaio.base.BaseViewCallback;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.LessonItem;

import java.util.List;

public interface HomeViewCallback extends BaseViewCallback {
    /**
     * Receives CloudUtil's result unchanged, which may be null.
     */
    void onGetLessonFilter(LessonFilter lessonFilter);

    /**
     * From HomePresenter the list is never null but may be empty.
     */
    void onGetLessonDetailInfos(List<LessonItem> lessonItems, boolean isRefresh);
}
