/*
 * Renders the password login screen and the second login path through an external H5 platform.
 * setLoginEvent() wires the login button: a throttled click may first switch the server
 * environment from an ":env" account suffix, then calls login(). login() runs checkInput() and
 * hands a LoginRequestV2 to BaseUserManager, which reports back through the onLogin* callbacks.
 * Those callbacks update the shared loginProgressHint, and can reveal or refresh the captcha that
 * checkInput() then requires. The H5 path goes through a reflective listener proxy and
 * LoginHandler, which builds an openId-based request from the platform's JSON result.
 */
package com.lenovo.smartedu.core.account.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxCompoundButton;
import com.lenovo.smartedu.accountuizhkt.R;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.DeviceUtil;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.common.utils.SoftKeyboardUtils;
import com.lenovo.smartedu.core.account.BaseUserManager;
import com.lenovo.smartedu.core.account.UserManager;
import com.lenovo.smartedu.core.account.api.SmartClassApi;
import com.lenovo.smartedu.core.account.model.AnhuiLoginResult;
import com.lenovo.smartedu.core.account.model.EnvConfig;
import com.lenovo.smartedu.core.account.model.LoginRequestV2;
import com.lenovo.smartedu.core.account.model.LoginResponseV2;
import com.lenovo.smartedu.core.account.utils.EnvConfigUtil;
import com.lenovo.smartedu.core.account.utils.IflytekEduOauthUtil;
import com.lenovo.smartedu.core.apiclient.ApiClient;
import com.lenovo.smartedu.core.apiclient.EnvironmentSettingManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class LoginView extends BaseLoginView {

    /**
     * Key under which setApVersion() stores its flag in the SDK's MMKV store.
     */
    public static final String IS_AP_VERSION = "IS_AP_VERSION";

    CheckBox cbCheck;
    TextView tvAgreement;
    EditText mCaptcha;
    ImageView mCaptchaImg;
    LinearLayout mLoginCaptchaLayout;
    TextView loginProgressHint;
    TextView txtVersion;
    ToggleButton loginPasswordToggle;
    TextView txtLoginAnhuiPlatform;

    RelativeLayout rlCheckAgreement;

    /**
     * Timestamp in ms of the previous tap on txtVersion; with clickTimes it detects five quick
     * taps in a row.
     */
    long lastClickTime = 0;
    short clickTimes = 0;

    /**
     * Created in init(); receives the delayed H5 login result posted from the listener proxy in
     * loginWithH5().
     */
    LoginHandler loginHandler;

    /**
     * Id of the captcha image now shown, set by getCaptcha(); null after a failed fetch, which
     * makes checkInput() refuse login while the captcha row is visible.
     */
    String mCaptchaId;

    public LoginView(Context context) {
        super(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_login;
    }

    @Override
    protected int defaultBackgroundResource() {
        return R.drawable.login_bg;
    }

    @Override
    protected void init() {
        super.init();

        // The no-argument Handler constructor binds to the looper of the thread running init().
        loginHandler = new LoginHandler(this);

        addSubscribe(RxCompoundButton.checkedChanges(loginPasswordToggle)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isChecked -> {
                    // Toggle checked shows the password in plain text; unchecked masks it again.
                    mPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                    // Changing the transformation method resets the cursor, so it is moved back to
                    // the end of the text.
                    mPassword.setSelection(mPassword.getText().toString().length());
                }, ex -> {
                    if (Logger.DEBUG) ex.printStackTrace();
                }));
    }

    @Override
    protected void initViews() {
        mUserName = findViewById(R.id.login_input_account);
        mPassword = findViewById(R.id.login_input_password);
        btnLogin = findViewById(R.id.login_button_login);
        loginProgressHint = findViewById(R.id.login_progress_hint);
        loginPasswordToggle = findViewById(R.id.login_password_toggle);
        txtVersion = findViewById(R.id.txt_version);
        txtLoginAnhuiPlatform = findViewById(R.id.login_anhui_platform);

        mCaptcha = findViewById(R.id.login_input_captcha);
        mCaptchaImg = findViewById(R.id.login_img_captcha);
        mLoginCaptchaLayout = findViewById(R.id.login_captcha_layout);

        initCheckAgreementView();

        // throttleFirst keeps only the first click in each 2000 ms window, so a double tap starts
        // one H5 login, not two.
        addSubscribe(RxView.clicks(txtLoginAnhuiPlatform)
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clicked -> {
                    loginWithH5();
                }, ex -> {
                    if (Logger.DEBUG) ex.printStackTrace();
                }));

        findViewById(R.id.login_txt_osc).setOnClickListener((v) -> {
            gotoPrivacyOscAndAgreement(2);
        });

        // Tapping the captcha image fetches a new one. It is throttled to one request per 2 s, and
        // any error upstream becomes false, so the stream keeps living.
        addSubscribe(RxView.clicks(mCaptchaImg)
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .map(param -> true)
                .onErrorResumeNext(Observable.just(false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clicked -> {
                    getCaptcha();
                }, ex -> {
                    if (Logger.DEBUG) ex.printStackTrace();
                }));

        addSubscribe(RxView.clicks(txtVersion)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(param -> {
                    // A gap over 1000 ms starts a new run. Taps at 0, 400, 900, 1300 and 1700 ms
                    // count 1 to 5, and the fifth flips Logger.DEBUG. A pause of 1.2 s anywhere
                    // resets the count to 1.
                    if ((System.currentTimeMillis() - lastClickTime) > 1000) {
                        clickTimes = 1;
                    } else {
                        clickTimes++;
                    }
                    lastClickTime = System.currentTimeMillis();
                    if (clickTimes >= 5) {
                        Logger.DEBUG = !Logger.DEBUG;
                        showDebugState();
                        // Reset so the next five quick taps flip the flag back.
                        clickTimes = 0;
                    }
                }, ex -> {
                    if (Logger.DEBUG) ex.printStackTrace();
                }));
    }

    private void initCheckAgreementView(){
        rlCheckAgreement = findViewById(R.id.rl_check_agreement);
        cbCheck = findViewById(R.id.cb_check);
        tvAgreement = findViewById(R.id.tv_agreement);

        String agreement = getContext().getString(R.string.agreement);
        String privacy = getContext().getString(R.string.privacy);
        String child = getContext().getString(R.string.children_rule);

        // Fills the three names into the prompt template. Each name must then be found in the
        // result, because its index is the start of its clickable span.
        String allAgreement = getContext().getString(R.string.read_login_agreement_prompt, agreement, privacy, child);

        // lastIndexOf picks the final occurrence, so the span lands on the inserted name even if
        // the same word also appears earlier in the template text.
        int agreeIndex = allAgreement.lastIndexOf(agreement);
        int privacyIndex = allAgreement.lastIndexOf(privacy);
        int childIndex = allAgreement.lastIndexOf(child);

        SpannableString ss = new SpannableString(allAgreement);
        // The key passed on to the HTML page is 3 for the agreement, 1 for privacy and 4 for the
        // children rule. The separate open-source link uses 2.
        ss.setSpan(new AgreementClickableSpan(){
            @Override
            public void onClick(View widget) {
                gotoPrivacyOscAndAgreement(3);
            }
        }, agreeIndex, agreeIndex + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new AgreementClickableSpan(){

            @Override
            public void onClick(View widget) {
                gotoPrivacyOscAndAgreement(1);
            }
        }, privacyIndex, privacyIndex + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new AgreementClickableSpan(){

            @Override
            public void onClick(View widget) {
                gotoPrivacyOscAndAgreement(4);
            }
        }, childIndex, childIndex + child.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgreement.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void show() {
        super.show();
    }

    void getCaptcha() {
        // The old answer is cleared because it belongs to the image being replaced.
        mCaptcha.setText("");
        BaseUserManager userManager = (BaseUserManager) SmartEduSDK.getInstance().navigation(IUserService.class);
        userManager.getCaptcha(new BaseUserManager.GetCaptchaCallback() {
            @Override
            public void onSuccess(String captchaId, Bitmap bitmap) {
                mCaptchaId = captchaId;
                mCaptchaImg.setImageBitmap(bitmap);
                mCaptchaImg.setScaleType(ImageView.ScaleType.FIT_XY);
                mCaptchaImg.setBackgroundResource(0);
                CharSequence sequence = loginProgressHint.getText();
                // The hint is cleared only when it still shows the captcha-fetch error, so a login
                // error shown there stays visible.
                if (sequence != null && sequence.equals(getResources().getString(R.string.login_get_captcha_error))) {
                    loginProgressHint.setVisibility(INVISIBLE);
                    loginProgressHint.setText("");
                }

            }

            @Override
            public void onFailure() {
                // Dropping the id blocks submission until a later tap on the refresh image
                // succeeds.
                mCaptchaId = null;
                mCaptchaImg.setImageResource(R.drawable.ic_captcha_refresh);
                mCaptchaImg.setScaleType(ImageView.ScaleType.CENTER);
                mCaptchaImg.setBackgroundResource(R.color.login_no_captcha_bg_color);
                loginProgressHint.setVisibility(VISIBLE);
                loginProgressHint.setText(R.string.login_get_captcha_error);
            }
        });
    }

    void gotoPrivacyOscAndAgreement(final int key) {

        Intent intent = new Intent();
        // Explicit component in another package. The page to show is chosen by the
        // INTENT_HTML_TYPE extra.
        intent.setClassName("com.lenovo.teachingaio", "com.lenovo.teachingaio.activity.about.AboutHtmlActivity");
        intent.putExtra("INTENT_HTML_TYPE", key);

        getContext().startActivity(intent);
    }

    void showDebugState() {
        if (Logger.DEBUG) {
            android.util.Log.d(TAG, "open DebugState");
        } else {
            android.util.Log.d(TAG, "close DebugState");
        }
    }

    @Override
    public void login() {

        try {

            if (!checkInput()) {
                return;
            }

            // Any previously stored login response is cleared before the new attempt.
            BaseUserManager.clearLoginResponse();

            LoginRequestV2 requestV2 = new LoginRequestV2();
            requestV2.account = mUserName.getText().toString().trim();
            // Strips the environment suffix that setLoginEvent() already handled: "teacher01:dev"
            // becomes "teacher01". indexOf > 0 means a colon in first position is kept.
            if (requestV2.account.indexOf(":") > 0) {//去掉账号后的环境名
                requestV2.account = requestV2.account.substring(0, requestV2.account.indexOf(":"));
            }
            // Unlike the account, the password is sent untrimmed, so leading or trailing spaces
            // count.
            requestV2.originAccessWord = mPassword.getText().toString();
            requestV2.deviceId = DeviceUtil.getDeviceID(getContext());
            requestV2.deviceType = ApiClient.getDeviceType();
            requestV2.userType = LoginResponseV2.UserType.PLATFORM;
            requestV2.captcha = mCaptcha.getText().toString().trim();
            // Null when no captcha has been fetched; checkInput() only demands it while the
            // captcha row is visible.
            requestV2.captchaId = mCaptchaId;

            // The callbacks to this view come from BaseUserManager.login. The returned Disposable
            // is registered so it is tied to this view's subscriptions.
            Disposable disposable = BaseUserManager.login(requestV2, this);
            addSubscribe(disposable);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginStart() {
        loginProgressHint.setVisibility(VISIBLE);
        loginProgressHint.setText(R.string.login_progress_loading);
    }

    @Override
    public void onLoginSuccess() {
        // The plain string event "login_success" is the signal other subscribers wait for. The
        // same string is posted by PrivacyApproveDialog.
        EventBus.getDefault().post("login_success");
        loginProgressHint.setVisibility(INVISIBLE);
        // Only the password is cleared; the account stays filled in for the next login.
        mPassword.setText("");
    }

    @Override
    public void onLoginSuccessWithoutApprovingPrivacy() {
        loginProgressHint.setVisibility(INVISIBLE);

        // Same steps as the agree button in PrivacyApproveDialog: updatePrivacy(true), the
        // "login_success" event, then check().
        UserManager.updatePrivacy(true);

        EventBus.getDefault().post("login_success");

        SmartEduSDK.getInstance().check();
    }

    @Override
    public void onLoginError(int code, String msg) {
        // Wrong password: clear it, and if a captcha is already on screen, replace it, because the
        // old one was used by this attempt.
        if (code == LOGIN_ERROR_ACCOUNT_PASSWORD_MISMATCH_CODE) {
            mPassword.setText("");
            if (mLoginCaptchaLayout.getVisibility() == View.VISIBLE) {
                getCaptcha();
            }
        }

        // The server asks for a captcha: show the row for the first time and fetch an image.
        // checkInput() then enforces both captcha fields.
        if (code == LOGIN_ERROR_CODE_SHOW_CAPTCHA_CODE) {
            mLoginCaptchaLayout.setVisibility(View.VISIBLE);
            mPassword.setText("");
            getCaptcha();
        }

        // Captcha mismatch: the server message goes into the hint below, and a fresh image is
        // loaded.
        if (code == LOGIN_ERROR_CODE_MISMATCH_CODE) {
            getCaptcha();
        }
        // Runs for every error code, with the server message filled into the error template.
        loginProgressHint.setText(getContext().getString(R.string.login_progress_error, msg));
        loginProgressHint.setVisibility(VISIBLE);

        // After any failed login the third-party platform session is also logged out. The result
        // is only logged.
        BaseUserManager userManager = (BaseUserManager) SmartEduSDK.getInstance().navigation(IUserService.class);
        if (userManager != null){
            addSubscribe(userManager.logout3rdPartyPlatform()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    Logger.d(TAG, "logout3rdPartyPlatform res:" + aBoolean);
                }, ex -> {
                    if (Logger.DEBUG) ex.printStackTrace();
                })
            );
        }

    }

    @Override
    protected boolean checkInput() {

        //隐藏键盘
        SoftKeyboardUtils.hideSoftKeyboard((Activity) getContext());

        // Checks run in a fixed order and stop at the first failure: account, password, captcha
        // id, captcha text, agreement checkbox. Each failure writes its own hint.
        String userName = mUserName.getText().toString().trim();
        Logger.d(TAG, "checkInput userName:" + userName);

        if (userName.length() == 0) {
            loginProgressHint.setVisibility(VISIBLE);
            loginProgressHint.setText(R.string.login_input_account_no_input);
            return false;
        }
        if (mPassword.getText().toString().length() == 0) {
            loginProgressHint.setVisibility(VISIBLE);
            loginProgressHint.setText(R.string.login_input_password_no_input);
            return false;
        }

        // The captcha fields are only checked once onLoginError() has made the captcha row
        // visible.
        if (mLoginCaptchaLayout.getVisibility() == View.VISIBLE) {
            // A missing id means no image was loaded (for example after a failed fetch), so typed
            // text alone is not enough.
            if (TextUtils.isEmpty(mCaptchaId)) {
                loginProgressHint.setVisibility(VISIBLE);
                loginProgressHint.setText(R.string.login_input_no_captcha);
                return false;
            }
            if (mCaptcha.getText().toString().length() == 0) {
                loginProgressHint.setVisibility(VISIBLE);
                loginProgressHint.setText(R.string.login_input_captcha_no_input);
                return false;
            }
        }

        // Checked last, so the shake animation on the agreement row plays only when everything
        // else is filled in.
        if(! cbCheck.isChecked()){
            loginProgressHint.setVisibility(VISIBLE);
            loginProgressHint.setText(R.string.agree_agreement_prompt);
            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            rlCheckAgreement.startAnimation(shakeAnimation);
            return false;
        }

        return true;
    }

    @Override
    public void showVersion(String version) {
        txtVersion.setText(version);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SoftKeyboardUtils.hideSoftKeyboard((Activity) getContext());
        // Returning true consumes every touch that reaches this view, and each touch hides the
        // soft keyboard, whatever the context is. The context must be an Activity or the cast
        // throws.
        return true;
    }

    @Override
    protected void setLoginEvent() {
        // Click pipeline: an optional environment switch first, then login() on the main thread.
        // The throttle allows at most one click per 1000 ms.
        addSubscribe(RxView.clicks(btnLogin).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(v -> {
                    String accountName = mUserName.getText().toString().trim();
                    // A suffix is acted on only when the colon is neither first nor last.
                    // "teacher01:dev" fetches the config for "dev"; "teacher01:" skips straight to
                    // true. With "a:b:c", split gives "b".
                    if (accountName.indexOf(":") > 0 && accountName.indexOf(":") != accountName.length() - 1) {
                        //账号后缀 ":环境名" 用于切换环境
                        String envName = accountName.split(":")[1];
                        SmartClassApi smartClassApi = ApiClient.getApi(SmartClassApi.class);
                        return smartClassApi.getEnvConfig(envName)
                                .subscribeOn(Schedulers.io())
                                .map(o -> {
                                    // Only a successful, valid config is kept, stamped with the
                                    // typed name, and saved. Any other answer or a network error
                                    // gives false, and login is skipped.
                                    if (o != null && o.isSuccess() && o.data != null && o.data.isValid()) {
                                        o.data.name = envName;
                                        EnvConfigUtil.saveEnvConfig(o.data);
                                        return true;
                                    }
                                    return false;
                                })
                                .onErrorResumeNext(Observable.just(false));
                    }
                    return Observable.just(true);
                })
                .map(b -> {
                    // On true, the saved config is applied. This also covers a config saved by an
                    // earlier switch when no suffix was typed. An invalid stored config gives
                    // false; no stored config keeps true.
                    if (b) {
                        EnvConfig envConfig = EnvConfigUtil.getEnvConfig();
                        if (envConfig != null) {
                            return envConfig.isValid() ? updateEnvUrls(envConfig) : false;
                        }
                    }
                    return b;
                })
                .onErrorResumeNext(Observable.just(false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // false shows the environment-switch error and does not log in. true goes on
                    // to login(), which runs its own input checks.
                    if (!ret) {
                        loginProgressHint.setVisibility(VISIBLE);
                        loginProgressHint.setText(getContext().getString(R.string.login_progress_error, getContext().getResources().getString(R.string.fail_to_switch_env)));
                    } else {
                        login();
                    }
                }, throwable -> {
                    if (Logger.DEBUG) throwable.printStackTrace();
                }));
    }

    @Override
    public void setHideAnhuiLogin(boolean hide) {
        Logger.d(TAG, "setHideAnhuiLogin:" + hide);
        // Hidden when the caller asks for it or when the platform reports H5 login as unavailable.
        if (hide || !IflytekEduOauthUtil.isAnhuiProvincePlatformAvaible()) {
            txtLoginAnhuiPlatform.setVisibility(View.INVISIBLE);
        } else {
            txtLoginAnhuiPlatform.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setApVersion(boolean isAp) {
        Logger.d(TAG, "setApVersion:" + isAp);
        // The flag is persisted before the visibility is updated.
        SmartEduSDK.getInstance().getMMKV().encode(IS_AP_VERSION, isAp);
        if (isAp || !IflytekEduOauthUtil.isAnhuiProvincePlatformAvaible()) {
            txtLoginAnhuiPlatform.setVisibility(View.INVISIBLE);
        } else {
            txtLoginAnhuiPlatform.setVisibility(View.VISIBLE);
        }
    }

    boolean updateEnvUrls(EnvConfig config) {
        // The second argument is true only when the config has a non-empty name that differs from
        // the current environment. A config whose name matches the active one gives false.
        boolean ret = EnvConfigUtil.updateEnvUrls(config, !TextUtils.isEmpty(config.name) && !config.name.equals(EnvironmentSettingManager.getEnvName()));
        if (ret) {
            // Posted because this can run on the io scheduler, and showVersion() touches a view.
            post(this::updateVersion);
        }
        return ret;
    }

    void updateVersion() {
        String evnName = EnvironmentSettingManager.getEnvName();
        // An empty environment name or "88" shows the bare version. Otherwise it is appended, so
        // "2.1.0" with "dev" shows "2.1.0-dev".
        if (TextUtils.isEmpty(evnName) || "88".equalsIgnoreCase(evnName)) {
            showVersion(SmartEduSDK.getInstance().getVersionName());
        } else {
            showVersion(SmartEduSDK.getInstance().getVersionName() + "-" + evnName);
        }
    }

    void loginWithH5() {
        loginProgressHint.setText("");

        // The OAuth instance is registered with the manifest app key before the login page is
        // opened.
        IflytekEduOauthUtil.registInstance(getContext().getApplicationContext(), getAnhuiPlatformAppKey(), "http://open.ahjygl.gov.cn", "1");

        try {
            Object eduOauth = IflytekEduOauthUtil.getEduOauth();
            if (eduOauth != null) {
                Class iUIListener = Class.forName("com.iflytek.oauth.IUIListener");
                // The listener interface is loaded by name and implemented with a dynamic proxy,
                // so this code does not reference that class at compile time. Only onLoginComplete
                // and onError are handled; every call returns null.
                Object uiListener = Proxy.newProxyInstance(iUIListener.getClassLoader(), new Class[]{iUIListener}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("onLoginComplete".equals(method.getName())) {

                            Logger.d(TAG, "loginWithH5 onLoginComplete:" + args[0]);

                            // Any pending result is removed first, so several completions within
                            // 100 ms collapse into the last one, which LoginHandler processes.
                            loginHandler.removeMessages(1);
                            Message message = loginHandler.obtainMessage();
                            message.what = 1;
                            message.obj = args[0];
                            loginHandler.sendMessageDelayed(message, 100);
                        } else if ("onError".equals(method.getName())) {//onLoginFailed
                            Logger.d(TAG, "loginWithH5 onLoginFailed:" + args[0]);
                            loginProgressHint.setVisibility(VISIBLE);
                            loginProgressHint.setText(getContext().getString(R.string.login_progress_error, getContext().getString(R.string.anhui_platform_hint) + args[0]));
                        }
                        return null;
                    }
                });
                // The context must be an Activity because the H5 login is opened from it.
                IflytekEduOauthUtil.loginH5(eduOauth, (Activity) getContext(), uiListener);
            } else {
                Logger.d(TAG, "eduOauth is null");
            }
        } catch (Throwable e) {
            // Any reflection or setup failure, including a missing listener class, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    String getAnhuiPlatformAppKey() {
        String appkey = null;
        try {
            // Reads the ANHUI_PLATFORM_APPKEY meta-data entry from the app's own manifest, using
            // the SDK context.
            ApplicationInfo applicationInfo = SmartEduSDK.getInstance().getContext().getPackageManager().getApplicationInfo(SmartEduSDK.getInstance().getContext().getPackageName(), android.content.pm.PackageManager.GET_META_DATA);

            appkey = applicationInfo.metaData.getString("ANHUI_PLATFORM_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DEBUG) e.printStackTrace();
        }

        // Both a missing entry and an empty entry fall back to the fixed key below.
        if (TextUtils.isEmpty(appkey)) {
            appkey = "YOUR_ANHUI_PLATFORM_APPKEY";
        }

        return appkey;
    }

    /**
     * Turns the raw H5 login JSON into a platform login. It is static and holds the view through a
     * SoftReference, so a queued message does not keep the view strongly reachable. If the view
     * has been collected, the message is dropped.
     */
    static class LoginHandler extends Handler {
        SoftReference<LoginView> loginViewSoftReference;

        public LoginHandler(LoginView loginView) {
            loginViewSoftReference = new SoftReference<>(loginView);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj is the first argument of onLoginComplete, expected to be a JSON string;
                // any other type fails the cast and lands in the catch below.
                String login = (String) msg.obj;

                Logger.d(TAG, "loginWithH5 onLoginComplete login:" + login);

                LoginView loginView = loginViewSoftReference.get();

                if (loginView != null) {

                    Object eduOauth = IflytekEduOauthUtil.getEduOauth();
                    String account = eduOauth != null ? IflytekEduOauthUtil.getEduOauthLoginName(eduOauth) : null;
                    // Both the platform login name and the JSON payload must be non-empty, or the
                    // login stops with an error hint.
                    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(login)) {
                        loginView.loginProgressHint.setVisibility(VISIBLE);
                        loginView.loginProgressHint.setText(loginView.getContext().getString(R.string.login_progress_error, "无法获取安徽省平台账户"));
                        return;
                    }


                    // The data field of the parsed result is used as the openId; a missing or
                    // empty value stops the login.
                    AnhuiLoginResult anhuiLoginResult = new Gson().fromJson(login, AnhuiLoginResult.class);

                    if (anhuiLoginResult == null || TextUtils.isEmpty(anhuiLoginResult.data)) {
                        loginView.loginProgressHint.setVisibility(VISIBLE);
                        loginView.loginProgressHint.setText(loginView.getContext().getString(R.string.login_progress_error, "无法获取安徽省平台账户OpenID"));
                        return;
                    }

                    // No account or password here: the openId and the platform user type identify
                    // the user.
                    LoginRequestV2 requestV2 = new LoginRequestV2();
                    requestV2.openId = anhuiLoginResult.data;
                    requestV2.deviceId = DeviceUtil.getDeviceID(loginView.getContext());
                    requestV2.deviceType = ApiClient.getDeviceType();
                    requestV2.userType = LoginResponseV2.UserType.ANHUI_PROVICE_PLATFORM;

                    // Goes through UserManager.login, while the password path uses
                    // BaseUserManager.login. Results come back through the same onLogin*
                    // callbacks.
                    Disposable disposable = UserManager.login(requestV2, loginView);
                    loginView.addSubscribe(disposable);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
