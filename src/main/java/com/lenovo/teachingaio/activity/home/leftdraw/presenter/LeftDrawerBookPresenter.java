/*
 * Loads the user's textbooks from the cloud on a new thread and hands the list to the view
 * callback.
 */
package com.lenovo.teachingaio.activity.home.leftdraw.presenter;

import com.lenovo.teachingaio.activity.home.leftdraw.view.LeftDrawerBookViewCallback;
import com.lenovo.teachingaio.base.BasePresenter;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;

import java.util.List;

public class LeftDrawerBookPresenter extends BasePresenter {
    private LeftDrawerBookViewCallback mView;

    public LeftDrawerBookPresenter(LeftDrawerBookViewCallback callback) {
        mView = callback;
    }

    public void getBooks() {
        // The token is read on the caller's thread before the worker starts.
        String userToken = GlobalData.getInstance().getUserToken();
        new Thread(() -> {
            List<Textbook> textbooks = CloudUtil.queryLessonsTextbooks(userToken);
            // Runs on the worker thread, so the callback must move any UI work to the main thread.
            mView.onGetBooks(textbooks);
        }).start();
    }


}
