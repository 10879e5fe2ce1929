/*
 * Loads the signed-in teacher's profile, using the token held in GlobalData, and passes the result
 * to the user view callback.
 */
package com.lenovo.teachingaio.fragment.user.presenter;

import com.lenovo.teachingaio.base.BasePresenter;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.fragment.user.view.UserViewCallback;
import com.lenovo.teachingaio.model.TeacherUserInfo;

public class UserPresenter extends BasePresenter {

    private UserViewCallback mView;

    public UserPresenter(UserViewCallback view) {
        super();
        mView = view;
    }

    /**
     * 获取用户信息
     */
    public void getUserData() {
        // The query runs on a new plain thread on each call, so onGetUserInfo is invoked off the
        // main thread, and the view has to switch threads itself before it touches any UI.
        new Thread(() -> {
            TeacherUserInfo info = CloudUtil.queryTeacherUserInfo(GlobalData.getInstance().getUserToken());
            mView.onGetUserInfo(info);
        }).start();
    }

}
