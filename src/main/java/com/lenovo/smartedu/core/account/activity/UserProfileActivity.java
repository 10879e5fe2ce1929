/*
 * Hosts the login and profile screens in one activity and switches between them in response to
 * string events on the default EventBus. The view classes come from the registered user service;
 * they are built reflectively, start hidden and are stacked in the root view, so visibility alone
 * decides which one shows. Lifecycle callbacks re-check login state and send a logged-out user to
 * the login view. There, with device management on, the back, home and recent keys are locked
 * until login succeeds. After a successful login the activity finishes, or first asks for app
 * usage permission when that optional module is present and reports the permission missing.
 */
package com.lenovo.smartedu.core.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lenovo.smartedu.common.BaseActivity;
import com.lenovo.smartedu.common.LoadingView;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IDevicePolicyService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.common.utils.SoftKeyboardUtils;
import com.lenovo.smartedu.core.account.BaseUserManager;
import com.lenovo.smartedu.core.account.service.AccountManagerService;
import com.lenovo.smartedu.core.account.view.BaseLoginView;
import com.lenovo.smartedu.core.account.view.BaseProfileView;
import com.lenovo.smartedu.core.apiclient.EnvironmentSettingManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileActivity extends BaseActivity {
    static final String TAG = Logger.getTag();

    protected BaseLoginView loginView;

    protected LoadingView loadingView;

    protected BaseProfileView userProfileView;

    /**
     * Gates the key lock in showLoginView, so keys are only forbidden while this screen is in the
     * foreground.
     */
    boolean isResumed = false;
    /**
     * Set when login succeeded but the permission request had to be started; the next resume then
     * requests it again or finishes. This class only ever sets it, never clears it.
     */
    boolean loginSuccessButNotHaveAppUsagePermission = false;

    @Override
    protected void init() {
        super.init();
        // Must pair with the unregister in onDestroy; every message handled by onEventBusMessage
        // arrives through this registration.
        EventBus.getDefault().register(this);
        showVersion(getIntent());
        // forceLogin clears the stored user, so the later login check sees a logged-out user and
        // shows the login view.
        handleForceLogin(getIntent());
    }

    @Override
    protected void initViews() {
        super.initViews();
        Logger.d(TAG,"initViews:" + (rootView == null));
        if(rootView != null){
            addLoginView();
            addProfileView();
        }
        Intent intent = getIntent();
        // Both extras default to false when absent; without a login view these settings are only
        // logged.
        if(intent != null && loginView != null){

            boolean apVersion = intent.getBooleanExtra("ap_version", false);
            loginView.setApVersion(apVersion);

            boolean hideAnhuiLogin = intent.getBooleanExtra("hide_anhui_login", false);
            loginView.setHideAnhuiLogin(hideAnhuiLogin);
        }else{
            Logger.d(TAG,"intent:" + intent + " loginView:" + loginView);
        }
    }

    void addLoginView(){
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        if(userService instanceof BaseUserManager){
            try {
                Class loginViewClz = ((BaseUserManager)userService).getLoginViewClassName();
                // A constructor taking a single Context is required; if it is absent or
                // construction fails, the exception is printed and loginView stays null.
                Constructor constructor = loginViewClz.getConstructor(Context.class);
                constructor.setAccessible(true);
                loginView = (BaseLoginView)constructor.newInstance(this);
                loginView.setVisibility(View.GONE);
                // Added hidden; showLoginView or showProfileView makes it visible later.
                rootView.addView(loginView);
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    void addProfileView(){
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        Logger.d(TAG,""+ userService.getClass());
        if(userService instanceof BaseUserManager){
            try {
                Class userProfileViewClz = ((BaseUserManager)userService).getProfileViewClassName();
                Constructor constructor = userProfileViewClz.getConstructor(Context.class);
                constructor.setAccessible(true);
                userProfileView = (BaseProfileView) constructor.newInstance(this);
                userProfileView.setVisibility(View.GONE);
                rootView.addView(userProfileView);
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                if(Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            handleForceLogin(intent);
            // A new intent re-runs the login check and forwards the outcome as an event, so the
            // same handler as a fresh start decides which view shows.
            boolean isUserLogin = SmartEduSDK.getInstance().navigation(IUserService.class).isUserLogin();
            if(!isUserLogin){
                EventBus.getDefault().post("login");
            }else{
                EventBus.getDefault().post("show_profile");
            }
        }
        showVersion(intent);
    }

    void handleForceLogin(Intent intent){
        if(intent != null && intent.getBooleanExtra("forceLogin", false)) {
            IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
            if(userService != null){
                userService.clear();
            }
        }
    }

    void showVersion(Intent intent){
        String versionInfo = null;
        if(intent != null) {
            versionInfo = intent.getStringExtra("versionInfo");
        }
        // Without a versionInfo extra the label becomes the SDK version name plus "-" and the
        // environment name, unless that name is empty or "88" in any letter case; for example,
        // version X in environment dev shows "X-dev". With no login view nothing is displayed.
        if(TextUtils.isEmpty(versionInfo)) {
            versionInfo = SmartEduSDK.getInstance().getVersionName();
            String envName = EnvironmentSettingManager.getEnvName();
            if(!TextUtils.isEmpty(envName) && !"88".equalsIgnoreCase(envName)) {
                versionInfo += "-" + envName;
            }
        }
        if(loginView != null) {
            loginView.showVersion(versionInfo);
        }
    }

    protected void hideActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
    }

    protected void showActionBar(){
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
        // The navigation bar is re-enabled on every resume when device management is on, before
        // the login check runs.
        if(useMDM() && devicePolicyService != null) {
            devicePolicyService.allowNavigationBar();
        }
        boolean isUserLogin = SmartEduSDK.getInstance().navigation(IUserService.class).isUserLogin();
        if(!isUserLogin) {
            EventBus.getDefault().post("login");
        }else{
            // A logged-in user gets all three keys back.
            if(useMDM() && devicePolicyService != null) {
                devicePolicyService.allowBackKey();
                devicePolicyService.allowHomeKey();
                devicePolicyService.allowRecentKey();
            }
            showMainView();
            if(loginSuccessButNotHaveAppUsagePermission) {
                // Only the exact UserProfileActivity class, on Lollipop or later and still lacking
                // the permission, asks again. Subclasses, older devices, or a user who has since
                // granted it finish instead.
                if(getClass() == UserProfileActivity.class && !hasAppUsagePermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    requestAppUsagePermission();
                }else {
                    finish();
                }
            }
        }
    }

    boolean hasAppUsagePermission() {
        // Below Lollipop, or when the AppUsageUtil class is not in the app, the permission counts
        // as granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && needCheckAppUsagePermission()) {
            return checkAppUsagePermission();
        }
        return true;
    }

    static boolean needCheckAppUsagePermission() {
        try {
            Class.forName("com.lenovo.smartedu.core.app.utils.AppUsageUtil");
            return true;
        } catch (ClassNotFoundException e) {
        }
        return false;
    }

    static boolean checkAppUsagePermission() {
        // Starts as true, so any reflection failure reports the permission as granted and the user
        // is never asked.
        boolean checkAppUsagePermission = true;
        try {
            Class AppUsageUtil = Class.forName("com.lenovo.smartedu.core.app.utils.AppUsageUtil");
            Method method = AppUsageUtil.getDeclaredMethod("checkAppUsagePermission", new Class<?>[]{Context.class});
            checkAppUsagePermission = (boolean)method.invoke(AppUsageUtil, SmartEduSDK.getInstance().getContext());
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return checkAppUsagePermission;
    }

    static void requestAppUsagePermission() {
        try {
            Class AppUsageUtil = Class.forName("com.lenovo.smartedu.core.app.utils.AppUsageUtil");
            Method method = AppUsageUtil.getDeclaredMethod("requestAppUsagePermission", new Class<?>[]{Context.class});
            // Every reflection failure is swallowed, so the permission screen may simply not
            // appear.
            method.invoke(AppUsageUtil, SmartEduSDK.getInstance().getContext());
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
        // Leaving the screen re-enables only the back key; home and recent keys keep their current
        // state.
        if(useMDM() && devicePolicyService != null) {
            devicePolicyService.allowBackKey();
        }
        // Cleared before any later login event can arrive, so showLoginView will not lock keys
        // while paused.
        isResumed = false;
        if(SoftKeyboardUtils.isSoftShowing(this)) {
            SoftKeyboardUtils.hideSoftKeyboard(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected ViewGroup contentView() {
        // A FrameLayout overlays its children, which is why the views are toggled by visibility
        // rather than added and removed.
        return new FrameLayout(this);
    }

    /**
     * ThreadMode.MAIN delivers each message on the UI thread, so the view calls here run there;
     * unrecognised strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(String msg) {
        Logger.d(TAG, "onSceneChanged:" + msg);
        if("show_loading".equals(msg)){
            showLoading();
        }else if("hide_loading".equals(msg)){
            hideLoading();
        }else if("login".equals(msg)){
            showLoginView();
        }else if("login_success".equals(msg) || "refresh_token_success".equals(msg)) {
            // Both a login and a token refresh notify AccountManagerService with true; the key
            // unlock and finishing happen only if the login view is the one showing.
            AccountManagerService.startServiceForLoginResult(this, true);
            if(loginView.getVisibility() == View.VISIBLE) {
                IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
                if(useMDM() && devicePolicyService != null) {
                    devicePolicyService.allowBackKey();
                    devicePolicyService.allowHomeKey();
                    devicePolicyService.allowRecentKey();
                }
                // A token refresh leaves the screen open; only an actual login finishes it or
                // starts the permission request.
                if("login_success".equals(msg)) {
                    if(hasAppUsagePermission()) {
                        finish();
                    }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        loginSuccessButNotHaveAppUsagePermission = true;
                        requestAppUsagePermission();
                    }
                }
            }
        }else if("show_profile".equals(msg)){
            showProfileView();
        }else if("logout".equals(msg)) {
            showLoginView();
        }else if("BUS_USERINFO_BACK".equals(msg)) {
            onBack();
        }
    }

    public void showLoading() {
        if(loadingView != null) {
            loadingView.show();
        }
    }

    public void hideLoading() {
        if(loadingView != null) {
            loadingView.hide();
        }
    }

    public void showProfileView(){
        hideLoading();
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        // A missing service or logged-out user falls back to the login view and leaves the profile
        // view as it was.
        if(userService == null || !userService.isUserLogin()) {
            loginView.show();
        }else {
            showActionBar();
            loginView.hide();
            userProfileView.show();
        }
    }

    public void showLoginView(){
        hideActionBar();
        loginView.show();
        userProfileView.hide();
        hideLoading();
        IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
        // Keys are locked only while resumed; onResume gives them back once the user is logged in.
        if(useMDM() && isResumed && devicePolicyService != null) {
            devicePolicyService.forbidBackKey();
            devicePolicyService.forbidHomeKey();
            devicePolicyService.forbidRecentKey();
        }
    }

    protected void showMainView() {
        // Skips showProfileView, and its hideLoading call, on every resume once the profile is
        // already visible.
        if(userProfileView.getVisibility() != View.VISIBLE) {
            showProfileView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The profile view gets the first chance at the back key; if it consumes the key the
            // activity stays, otherwise default handling runs.
            if(userProfileView.getVisibility() == View.VISIBLE && userProfileView.onBackKeyDown()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Triggered by the BUS_USERINFO_BACK event: it applies the same profile-first rule as the back
     * key, but finishes directly when the profile view does not consume it.
     */
    void onBack(){
        if(userProfileView.getVisibility() == View.VISIBLE && userProfileView.onBackKeyDown()) {
            return;
        }

        finish();
    }

    protected boolean useMDM() {
        // Without a user service, device management is treated as off.
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        if(userService != null) {
            return userService.useMDM();
        }
        return false;
    }
}
