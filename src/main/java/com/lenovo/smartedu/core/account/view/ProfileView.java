/*
 * Profile panel on top of BaseProfileView: it names layout_profile as its layout and, in
 * initViews, wires the logout button to UserManager.logout. The avatar, logout-visibility and
 * user-info callbacks have empty bodies, so those events change nothing in this view.
 */
package com.lenovo.smartedu.core.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lenovo.smartedu.accountuizhkt.R;
import com.lenovo.smartedu.core.account.BaseUserManager;
import com.lenovo.smartedu.core.account.UserManager;
import com.lenovo.smartedu.core.account.model.UserInfo;

public class ProfileView extends BaseProfileView {

    Button logoutButton;

    public ProfileView(Context context) {
        super(context);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // login_button_logout must exist in the inflated layout, or findViewById returns null and
        // the next line throws.
        logoutButton = findViewById(R.id.login_button_logout);
        // Every LogoutCallback handler is empty, so the start, success and error of a logout leave
        // this view as it is.
        logoutButton.setOnClickListener(v -> UserManager.logout(new BaseUserManager.LogoutCallback() {
            @Override
            public void onLogoutStart() {
            }

            @Override
            public void onLogoutSuccess() {

            }

            @Override
            public void onLogoutError(String message) {

            }
        }));
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_profile;
    }

    @Override
    protected void loadAvatar() {

    }

    @Override
    public void showLogoutButton(boolean visibility) {

    }

    @Override
    public void onGetUserInfoStart() {

    }

    @Override
    public void onGetUserInfo(UserInfo userInfo) {

    }

    @Override
    public void onGetUserInfoError(int errorCode, String message) {

    }
}
