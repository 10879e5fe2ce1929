/*
 * Carries HomePresenter results back into TabHomeFragment on the UI thread, writing its
 * package-visible fields directly. Each callback is dropped when the fragment has no activity or
 * the activity is finishing. A lesson filter is applied only while disconnected. Lesson details
 * either go to the PC or fill the local list, depending on isSendPC and the connection. Errors are
 * ignored.
 */
package com.lenovo.teachingaio.fragment.home;

import android.view.View;

import com.google.gson.Gson;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.connection.AssistantMessage;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.LessonItem;
import com.lenovo.teachingaio.fragment.home.view.HomeViewCallback;

import java.util.List;

class TabHomeViewCallback implements HomeViewCallback {
    final TabHomeFragment fragment;

    TabHomeViewCallback(TabHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetLessonFilter(final LessonFilter lessonFilter) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(() -> {
                // While connected, the chapter result is dropped entirely, so mLessonFilter and
                // the list keep what was set while connected.
                if (!fragment.mAssistantManager.isConnected()) {
                    fragment.mLessonFilter = lessonFilter;
                    if (lessonFilter != null && lessonFilter.getChapter() != null) {
                        fragment.tv_newchapter.setText(lessonFilter.getChapter().getName());
                        // Request lesson details of the chapter
                        fragment.mHomePresenter.getLessonDetailInfo(lessonFilter.getChapter().getChapterId(), false);
                    }else{
                        fragment.mRecycleHomeLessons.setVisibility(View.GONE);
                        fragment.mLlHomeTipsNoLesson.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onGetLessonDetailInfos(final List<LessonItem> lessonItemList, final boolean isSendPC) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(() -> {
                if ( lessonItemList != null && lessonItemList.size() > 0) {
                    // With isSendPC and a live connection, the filter is sent to the PC, and the
                    // list and tip are made INVISIBLE instead of filled. Otherwise a null entry is
                    // appended to the received list before display; for example, 5 items become 6.
                    if (isSendPC && fragment.mAssistantManager.isConnected()) {
                        SmartLogger.info("AssistantManager", "Send "
                                + "SELECT_LESSON_ANDROID: " + new Gson().toJson(fragment.mLessonFilter));
                        fragment.mAssistantManager.sendAssistantMessage(AssistantMessage.ID_SELECT_LESSON_ANDROID, fragment.mLessonFilter);
                        fragment.mRecycleHomeLessons.setVisibility(View.INVISIBLE);
                        fragment.mLlHomeTipsNoLesson.setVisibility(View.INVISIBLE);
                    } else {
                        lessonItemList.add(null);
                        fragment.mAdapter.refreshList(lessonItemList);
                        fragment.mRecycleHomeLessons.setVisibility(View.VISIBLE);
                        fragment.mLlHomeTipsNoLesson.setVisibility(View.GONE);
                    }
                } else {
                    // A null or empty list shows the no-lesson tip.
                    fragment.mRecycleHomeLessons.setVisibility(View.GONE);
                    fragment.mLlHomeTipsNoLesson.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onError(String tips) {
    }
}
