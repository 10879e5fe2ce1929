/*
 * Base for a login screen view: clicks on the login button are throttled, filtered through the
 * checkInput hook, and then turned into a platform login request built from the username and
 * password fields, which BaseUserManager sends and reports back through the LoginCallback methods.
 * btnLogin must be assigned before init runs, because init enables it and subscribes to its
 * clicks. While attached, the view listens on the default EventBus so a wallpaper-change string
 * reloads the background. Helper methods open the Wi-Fi settings, open an admin screen found by
 * reflection, or post a string asking for the environment settings view.
 */
package com.lenovo.smartedu.core.account.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

import com.jakewharton.rxbinding3.view.RxView;
import com.lenovo.smartedu.common.BaseView;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IDevicePolicyService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.DeviceUtil;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.account.BaseUserManager;
import com.lenovo.smartedu.core.account.model.LoginRequestV2;
import com.lenovo.smartedu.core.account.model.LoginResponseV2;
import com.lenovo.smartedu.core.apiclient.ApiClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLoginView extends BaseView implements BaseUserManager.LoginCallback {
    static final String TAG = Logger.getTag();
    public static final int LOGIN_ERROR_CODE_SHOW_CAPTCHA_CODE = 310;
    public static final int LOGIN_ERROR_CODE_MISMATCH_CODE = 1003;
    public static final int LOGIN_ERROR_ACCOUNT_PASSWORD_MISMATCH_CODE = 1007;

    /**
     * Supplied by subclasses; login reads the two fields and setLoginEvent subscribes to the
     * button.
     */
    protected EditText mUserName;
    protected EditText mPassword;
    protected Button btnLogin;

    public BaseLoginView(Context context) {
        super(context);
    }

    public BaseLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        // loadBackground runs before the click subscription, and the button is enabled so it
        // starts clickable.
        super.init();
        loadBackground();
        btnLogin.setEnabled(true);
        setLoginEvent();
    }

    /**
     * throttleFirst lets the first click through and drops the rest within one second, so rapid
     * taps start at most one login per second. Clicks for which checkInput returns false are
     * dropped; the others map to true and call login on the main thread. If checkInput throws,
     * onErrorResumeNext switches the stream to a single false, which the subscriber ignores.
     */
    protected void setLoginEvent() {
        // 防止连续点击
        addSubscribe(RxView.clicks(btnLogin)
                .throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Unit>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull Unit unit) throws Exception {
                        return checkInput();
                    }
                }).map(new Function<Unit, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Unit unit) throws Exception {
                        return true;
                    }
                })
                .onErrorResumeNext(Observable.just(false))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            BaseLoginView.this.login();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        // The error consumer prints only when Logger.DEBUG is set; otherwise
                        // errors pass silently.
                        if (Logger.DEBUG) {
                            t.printStackTrace();
                        }
                    }
                }));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, matching the unregister in onDetachedFromWindow.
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

    /**
     * Empty hook; called from init and again when WALLPAPER_LOGIN_CHANGED arrives on the bus.
     */
    protected void loadBackground() {

    }

    /**
     * Gate for the click stream: false drops the click without starting a login. Always true here.
     */
    protected boolean checkInput() {
        return true;
    }

    public void login() {
        try {
            // Any stored login response is cleared before the new request is built.
            BaseUserManager.clearLoginResponse();
            LoginRequestV2 request = new LoginRequestV2();
            request.account = mUserName.getText().toString().trim();
            // 去掉账号中冒号及其后面的部分
            if (request.account.indexOf(":") > 0) {
                // Cut happens only when the colon is not the first character: "alice:x" becomes
                // "alice", while ":x" stays ":x".
                request.account = request.account.substring(0, request.account.indexOf(":"));
            }
            // The password is taken untrimmed, so spaces are sent as typed.
            request.originAccessWord = mPassword.getText().toString();
            request.deviceId = DeviceUtil.getDeviceID(getContext());
            request.deviceType = ApiClient.getDeviceType();
            request.userType = LoginResponseV2.UserType.PLATFORM;
            // The subscription is tracked through addSubscribe, and this view gets the result as
            // the LoginCallback; any exception while building the request is printed and
            // swallowed.
            addSubscribe(BaseUserManager.login(request, this));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public abstract void showVersion(String version);

    /**
     * Looks up the admin activity class by name at runtime and calls its declared start(Context)
     * method; the caught reflection failures are ignored, so nothing happens if that class or
     * method can't be found.
     */
    protected void gotoSuperAdmin() {
        try {
            Class<?> cls = Class.forName("com.lenovo.smartedu.superadmin.AdminActivity");
            Method method = cls.getDeclaredMethod("start", Context.class);
            method.setAccessible(true);
            method.invoke(cls, getContext());
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        }
    }

    protected void showEnvironSettingView() {
        // Posts a plain string event for another bus subscriber to act on.
        EventBus.getDefault().post("show_environment_setting");
    }

    protected void gotoWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        getContext().startActivity(intent);
        // Either service may be null, hence the checks; home and recent keys are blocked only when
        // the user service reports MDM use.
        IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);

        // mdm设备，进系统设置，屏蔽home键
        if (userService != null && userService.useMDM() && devicePolicyService != null) {
            devicePolicyService.forbidHomeKey();
            devicePolicyService.forbidRecentKey();
        }
    }

    /**
     * Delivered on the main thread; only the WALLPAPER_LOGIN_CHANGED string reloads the
     * background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(String message) {
        if ("WALLPAPER_LOGIN_CHANGED".equals(message)) {
            loadBackground();
        }
    }

    /**
     * A login without privacy approval is handled the same as a full success.
     */
    @Override
    public void onLoginSuccessWithoutApprovingPrivacy() {
        onLoginSuccess();
    }

    /**
     * No-op hooks that subclasses can override.
     */
    public void setHideAnhuiLogin(boolean hide) {
    }

    public void setApVersion(boolean isAPUpgrade) {
    }
}
