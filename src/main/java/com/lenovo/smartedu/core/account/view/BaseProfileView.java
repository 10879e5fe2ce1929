/*
 * Base for a profile view that loads user info through BaseUserManager, choosing the student or
 * the general request, and receives results via GetUserInfoCallback. While attached it listens on
 * the default EventBus for string messages that reload the background, avatar or user info. Logout
 * is delegated to BaseUserManager and its progress is relayed as show_loading, logout and
 * hide_loading strings on the bus.
 */
package com.lenovo.smartedu.core.account.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.smartedu.common.BaseView;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.account.BaseUserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseProfileView extends BaseView implements BaseUserManager.GetUserInfoCallback {
    static final String TAG = Logger.getTag();

    public BaseProfileView(Context context) {
        super(context);
    }

    public BaseProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        // Empty hook here; it also reruns when WALLPAPER_DESKTOP_CHANGED arrives.
        loadBackground();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, matching the unregister on detach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    protected int defaultBackgroundResource() {
        return 0;
    }

    protected void loadBackground() {

    }

    /**
     * On success, logout is posted before hide_loading; on error only hide_loading is posted, so
     * the loading shown at start is cleared on both paths.
     */
    protected void logout() {
        addSubscribe(BaseUserManager.logout(new BaseUserManager.LogoutCallback() {
            @Override
            public void onLogoutStart() {
                Logger.d(TAG, "onLogoutStart");
                // 显示loading
                EventBus.getDefault().post("show_loading");
            }

            @Override
            public void onLogoutSuccess() {
                Logger.d(TAG, "onLogoutSuccess");
                EventBus.getDefault().post("logout");
                // 隐藏loading
                EventBus.getDefault().post("hide_loading");
            }

            @Override
            public void onLogoutError(String error) {
                Logger.d(TAG, "onLogoutError:" + error);
                // 隐藏loading
                EventBus.getDefault().post("hide_loading");
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(String message) {
        // Every string is logged, but only the three listed messages trigger a reload; others are
        // ignored.
        Logger.d(TAG, "onEventBusMessage:" + message);
        if ("WALLPAPER_DESKTOP_CHANGED".equals(message)) {
            loadBackground();
        } else if ("BUS_AVATAR_CHANGED".equals(message)) {
            loadAvatar();
        } else if ("BUS_USERINFO_CHANGED".equals(message)) {
            loadUserInfo();
        }
    }

    protected void loadUserInfo() {
        Logger.d(TAG, "loadUserInfo");
        // The navigation result is used without a null check, so IUserService must be available
        // when this runs.
        if(SmartEduSDK.getInstance().navigation(IUserService.class).isStudent())
            addSubscribe(BaseUserManager.getStudentInfo(this));
        else
            addSubscribe(BaseUserManager.getUserInfo(this));
    }

    protected abstract void loadAvatar();

    public abstract void showLogoutButton(boolean show);

    /**
     * Returns false by default; subclasses may override.
     */
    public boolean onBackKeyDown() {
        return false;
    }
}
