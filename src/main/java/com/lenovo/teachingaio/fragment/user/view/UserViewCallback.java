/*
 * Contract through which UserPresenter hands the fetched teacher profile to the view, calling it
 * on a worker thread.
 */
package com.lenovo.teachingaio.fragment.user.view;

import com.lenovo.teachingaio.base.BaseViewCallback;
import com.lenovo.teachingaio.model.TeacherUserInfo;

public interface UserViewCallback extends BaseViewCallback {
    void onGetUserInfo(TeacherUserInfo result);
}
