/*
 * Keeps the signed-in user's session in the SDK's MMKV store and drives login, silent login, token
 * refresh, logout and profile requests through AccountApi with RxJava, delivering most results on
 * the Android main thread. The static save, update and clear methods write the session keys, and
 * the instance getters and checks read them back, so each getter reflects the latest write.
 * isTokenExpired, isNeedRefreshToken and canRefreshToken feed checkRefreshToken, which either
 * retries an unfinished silent login or refreshes the token and reports the outcome through
 * EventBus and a package-scoped broadcast. Successful logins and logouts call
 * actionsForLoginLogout to restart push and mark the policy services as not synced. Subclasses
 * supply the login and profile view classes and may add a platform logout step that runs before
 * the server logout.
 */
package com.lenovo.smartedu.core.account;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lenovo.smartedu.common.IPushCommand;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IAdminService;
import com.lenovo.smartedu.common.iprovider.IAppPolicyService;
import com.lenovo.smartedu.common.iprovider.IDevicePolicyService;
import com.lenovo.smartedu.common.iprovider.IPushService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.iprovider.IWallpaperPolicyService;
import com.lenovo.smartedu.common.utils.DeviceUtil;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.account.api.AccountApi;
import com.lenovo.smartedu.core.account.model.Avatar;
import com.lenovo.smartedu.core.account.model.LoginRequest;
import com.lenovo.smartedu.core.account.model.LoginRequestV2;
import com.lenovo.smartedu.core.account.model.LoginResponse;
import com.lenovo.smartedu.core.account.model.LoginResponseV2;
import com.lenovo.smartedu.core.account.model.RefreshTokenRequest;
import com.lenovo.smartedu.core.account.model.RefreshTokenResponse;
import com.lenovo.smartedu.core.account.model.UpdateMyPasswordRequest;
import com.lenovo.smartedu.core.account.model.UpdateMyPasswordRequestV2;
import com.lenovo.smartedu.core.account.model.UpdatePrivacyRequest;
import com.lenovo.smartedu.core.account.model.UserInfo;
import com.lenovo.smartedu.core.account.model.UserPolicy;
import com.lenovo.smartedu.core.account.service.AccountManagerService;
import com.lenovo.smartedu.core.apiclient.ApiClient;
import com.lenovo.smartedu.core.apiclient.ApiResponse;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户管理
 */
public abstract class BaseUserManager implements IUserService {

    /**
     * Broadcast action sent by notifyRefreshTokenResult when the stored token had already expired
     * and the refresh attempt failed; the intent is limited to this app's own package.
     */
    public static final String ACTION_REFRESH_TOKEN_FAILURE = "com.lenovo.smartedu.action.REFRESH_TOKEN_FAILURE";

    /**
     * MMKV keys under which the session is persisted; the save, update and clear methods write
     * them and the getters read them back, so renaming a key leaves data saved under the old name
     * unreadable.
     */
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_ACCOUNT = "userAccount";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_ROLE = "userRole";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_EXPIRED = "expired";
    private static final String KEY_PRIVACY_APPROVE = "privacy_approve";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_SCHOOL_ID = "schoolId";
    private static final String KEY_CREATE_TIME = "creatTime";
    private static final String KEY_REFRESH_EXPIRE = "refreshExpire";
    /**
     * Key of the flag that records whether the last silent login finished successfully;
     * silentLogin writes false before its request, and saveLoginResponse, saveLoginResponseV2 and
     * clearLoginResponse set it back to true.
     */
    private static final String SILENT_LOGIN_RESULT = "SILENT_LOGIN_RESULT";

    /**
     * Keeps refreshToken from starting a second request while one is in flight; refreshToken sets
     * it before its need check and clears it on each of its exit paths.
     */
    static boolean isRefreshToken = false;
    /**
     * Role value that isStudent compares the stored role against.
     */
    private static final int ROLE_STUDENT = 1;
    static final String TAG = Logger.getTag();
    /**
     * Cached result of useMDM; null means not yet computed, and once set it is kept for the life
     * of this instance.
     */
    private Boolean useMDM = null;

    public BaseUserManager() {
    }

    /**
     * Stores the session from a silent-login response, where the token fields sit on the user
     * object, and marks the silent login as succeeded. A null topic set is stored as an empty set,
     * so a later getTopics returns that empty set rather than its default.
     */
    public static void saveLoginResponse(final ApiResponse<LoginResponse> response) {
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ID, response.data.user.userId);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ACCOUNT, response.data.user.userAccount);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_NAME, response.data.user.userName);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ROLE, response.data.user.role);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_TOKEN, response.data.user.token);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_REFRESH_TOKEN, response.data.user.refreshToken);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_AVATAR, response.data.user.avatar);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_EXPIRED, response.data.user.expired);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_PRIVACY_APPROVE, response.data.user.privacyApprove);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_TOPICS, response.data.user.topics == null ? new HashSet<String>() : response.data.user.topics);
        setSilentLoginResult(true);
    }

    /**
     * Stores the session from a password login: user fields come from data.user and token fields
     * from data.tokenInfo, so both must be non-null, which login checks before calling.
     * userType.ordinal() is called directly, so the caller must set userType first; login copies
     * it from the request.
     */
    public static void saveLoginResponseV2(final ApiResponse<LoginResponseV2> response) {
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ID, response.data.user.userId);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ACCOUNT, response.data.user.account);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_NAME, response.data.user.userName);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ROLE, response.data.user.role);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_AVATAR, response.data.user.avatar);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_PRIVACY_APPROVE, response.data.user.privacyApprove);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_TYPE, response.data.user.userType.ordinal());
        checkAndSaveSchoolIdIfChanged(response.data.user.schoolId);

        SmartEduSDK.getInstance().getMMKV().encode(KEY_TOKEN, response.data.tokenInfo.token);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_REFRESH_TOKEN, response.data.tokenInfo.refreshToken);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_CREATE_TIME, response.data.tokenInfo.creatTime);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_EXPIRED, response.data.tokenInfo.tokenExpire);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_REFRESH_EXPIRE, response.data.tokenInfo.refreshExpire);
        // Topics and push settings are updated only when the response carries an MQTT config;
        // otherwise the topics stored by the previous session stay in place.
        if (response.data.mqttClientConfig != null) {
            SmartEduSDK.getInstance().getMMKV().encode(KEY_TOPICS, response.data.mqttClientConfig.topics == null ? new HashSet<String>() : response.data.mqttClientConfig.topics);
            IPushService pushService = SmartEduSDK.getInstance().navigation(IPushService.class);
            if (pushService != null) {
                // Hands the broker, user name and access word to the push service so it connects
                // with this login's credentials; skipped when no push service is registered.
                pushService.updatePushConfig(response.data.mqttClientConfig.broker, response.data.mqttClientConfig.userName, response.data.mqttClientConfig.accessWord);
            }
        }
        // Marking success here stops checkRefreshToken from re-running a silent login after a
        // password login.
        setSilentLoginResult(true);
    }

    /**
     * Applies a refresh-token response: replaces the token, refresh token and the three timestamps
     * read by isTokenExpired, isNeedRefreshToken and canRefreshToken, leaving the user fields
     * untouched.
     */
    public static void updateRefreshToken(final ApiResponse<RefreshTokenResponse> response) {
        SmartEduSDK.getInstance().getMMKV().encode(KEY_TOKEN, response.data.token);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_REFRESH_TOKEN, response.data.refreshToken);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_EXPIRED, response.data.tokenExpire);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_CREATE_TIME, response.data.creatTime);
        SmartEduSDK.getInstance().getMMKV().encode(KEY_REFRESH_EXPIRE, response.data.refreshExpire);
    }

    /**
     * Resets the session to logged-out values: strings to empty, user type to PLATFORM and topics
     * to an empty set. Privacy approval, school id, token create time and refresh expiry are not
     * reset. The silent-login flag becomes true, so checkRefreshToken will not silently log the
     * cleared user back in.
     */
    public static void clearLoginResponse() {
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ID, "");
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ACCOUNT, "");
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_NAME, "");
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ROLE, "");
        SmartEduSDK.getInstance().getMMKV().encode(KEY_TOKEN, "");
        SmartEduSDK.getInstance().getMMKV().encode(KEY_REFRESH_TOKEN, "");
        SmartEduSDK.getInstance().getMMKV().encode(KEY_AVATAR, "");
        SmartEduSDK.getInstance().getMMKV().encode(KEY_EXPIRED, "");
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_TYPE, LoginResponseV2.UserType.PLATFORM.ordinal());
        SmartEduSDK.getInstance().getMMKV().encode(KEY_TOPICS, new HashSet<String>());
        setSilentLoginResult(true);
    }

    /**
     * Saves the school id and broadcasts SCHOOL_CHANGED only when it differs from the stored
     * value, which defaults to 0. Example: stored 0 and new 12 saves and broadcasts; a later login
     * with 12 does nothing. clearLoginResponse leaves this key alone, so logging out and back in
     * to the same school sends no broadcast.
     */
    static void checkAndSaveSchoolIdIfChanged(int schoolId) {
        int oldSchoolId = SmartEduSDK.getInstance().getMMKV().decodeInt(KEY_SCHOOL_ID, 0);
        if (oldSchoolId != schoolId) {
            SmartEduSDK.getInstance().getMMKV().encode(KEY_SCHOOL_ID, schoolId);
            SmartEduSDK.getInstance().getContext().sendBroadcast(new Intent("com.lenovo.smartedu.action.SCHOOL_CHANGED"));
        }
    }

    /**
     * Writes only the local flag; updatePrivacy calls this first and then reports the choice to
     * the server.
     */
    public static void updatePrivacyApproveState(boolean privaceApprove) {
        SmartEduSDK.getInstance().getMMKV().encode(KEY_PRIVACY_APPROVE, privaceApprove);
    }

    static void setSilentLoginResult(boolean result) {
        SmartEduSDK.getInstance().getMMKV().encode(SILENT_LOGIN_RESULT, result);
    }

    /**
     * Defaults to true, so a device that never attempted a silent login is treated as not needing
     * a retry.
     */
    static boolean isSilentLoginSuccess() {
        return SmartEduSDK.getInstance().getMMKV().decodeBool(SILENT_LOGIN_RESULT, true);
    }

    @Override
    public String getUserId() {
        return SmartEduSDK.getInstance().getMMKV().decodeString(KEY_USER_ID, "");
    }

    @Override
    public String getUserName() {
        return SmartEduSDK.getInstance().getMMKV().decodeString(KEY_USER_NAME, "");
    }

    @Override
    public String getUserAccount() {
        return SmartEduSDK.getInstance().getMMKV().decodeString(KEY_USER_ACCOUNT, "");
    }

    /**
     * Returns 0 when no role was stored, which isStudent treats as not a student.
     */
    @Override
    public int getUserRole() {
        return SmartEduSDK.getInstance().getMMKV().decodeInt(KEY_USER_ROLE, 0);
    }

    @Override
    public boolean isStudent() {
        return getUserRole() == ROLE_STUDENT;
    }

    @Override
    public String getAvatar() {
        return SmartEduSDK.getInstance().getMMKV().decodeString(KEY_AVATAR, "");
    }

    /**
     * Changes only the locally stored URL without contacting the server; updateAvatar is the path
     * that updates the server first and then stores the URL.
     */
    @Override
    public void setAvatar(String avatarUrl) {
        SmartEduSDK.getInstance().getMMKV().encode(KEY_AVATAR, avatarUrl);

    }

    @Override
    public String getToken() {
        return SmartEduSDK.getInstance().getMMKV().decodeString(KEY_TOKEN, "");
    }

    /**
     * Read by refreshToken to build its request and by canRefreshToken; empty after
     * clearLoginResponse.
     */
    public static String getRefreshToken() {
        return SmartEduSDK.getInstance().getMMKV().decodeString(KEY_REFRESH_TOKEN, "");
    }

    /**
     * Compared directly with System.currentTimeMillis(), so it is treated as epoch milliseconds; 0
     * when nothing was stored.
     */
    public static long getTokenExpiredTime() {
        return SmartEduSDK.getInstance().getMMKV().decodeLong(KEY_EXPIRED, 0);
    }

    public static long getRefreshTokenExpiredTime() {
        return SmartEduSDK.getInstance().getMMKV().decodeLong(KEY_REFRESH_EXPIRE, 0);
    }

    /**
     * Creation time of the current token; isNeedRefreshToken uses it to work out the token's
     * lifetime, and execUserPolicy compares it with a policy's time.
     */
    public static long getTokenCreateTime() {
        return SmartEduSDK.getInstance().getMMKV().decodeLong(KEY_CREATE_TIME, 0);
    }

    /**
     * 获取订阅topic
     */
    @Override
    public Set<String> getTopics() {
        // When nothing is stored the result is Collections.emptySet(), which cannot be modified,
        // so callers should copy before adding topics.
        return SmartEduSDK.getInstance().getMMKV().decodeStringSet(KEY_TOPICS, Collections.emptySet());
    }

    @Override
    public boolean isUserLogin() {
        // A user counts as logged in only while privacy is approved and the token has more than 10
        // seconds left; because isPrivacyApproved defaults to true, a device with no stored flag
        // reduces this to the token check.
        return isPrivacyApproved() && !isTokenExpired();
    }

    @Override
    public boolean isPrivacyApproved() {
        return SmartEduSDK.getInstance().getMMKV().decodeBool(KEY_PRIVACY_APPROVE, true);
    }

    /**
     * Reports the token as expired when it is empty or has 10 seconds or less to live. Example:
     * expiry at now + 8000 ms leaves 8000, not above 10000, so true; expiry at now + 60000 gives
     * false.
     */
    @Override
    public boolean isTokenExpired() {
        if (!TextUtils.isEmpty(getToken())) {
            long tokenExpiredTime = getTokenExpiredTime();
            if (tokenExpiredTime - System.currentTimeMillis() > 10000L) {
                return false;
            }
            Logger.d(TAG, ("isTokenExpired tokenExpiredTime:" + tokenExpiredTime + " left:" + (tokenExpiredTime - System.currentTimeMillis())));
        } else {
            Logger.d(TAG, "Token is empty!!!");
        }
        return true;
    }

    /**
     * With a valid session, routes through execUserPolicy so the server logout runs; without one
     * there is nothing to end on the server, so it clears local data, reruns the login/logout
     * actions and posts the "logout" event directly.
     */
    @Override
    public void logout() {
        Logger.d(TAG, "logout");
        if (isUserLogin()) {
            UserPolicy userPolicy = new UserPolicy();
            userPolicy.name = "logout";
            // Stamped with the current time, so getTokenCreateTime() < time holds for any token
            // created earlier and execUserPolicy goes on to log out.
            userPolicy.time = System.currentTimeMillis();
            execUserPolicy(userPolicy);
        } else {
            Logger.d(TAG, "logout isUserLogin:FALSE");
            clearLoginResponse();
            actionsForLoginLogout();
            EventBus.getDefault().post("logout");
        }
    }

    /**
     * Returns true once less than half of the token's lifetime remains. Example: created at 0 and
     * expiring at 7,200,000 gives a half of 3,600,000; at now = 4,000,000 the remaining 3,200,000
     * is below it, so a refresh is due. With both timestamps at 0 the remaining time is negative
     * and the result is true.
     */
    static boolean isNeedRefreshToken() {
        long tokenExpiredTime = getTokenExpiredTime();
        Logger.d(TAG, ("isNeedRefreshToken tokenExpiredTime:" + tokenExpiredTime + " left:" + (tokenExpiredTime - System.currentTimeMillis())));
        if (tokenExpiredTime - System.currentTimeMillis() < (getTokenExpiredTime() - getTokenCreateTime()) / 2) {
            Logger.d(TAG, "isNeedRefreshToken:true");
            return true;
        }
        Logger.d(TAG, "isNeedRefreshToken:false");
        return false;
    }

    /**
     * Refresh is possible only with a non-empty refresh token, a stored token expiry above 0 and a
     * refresh token that stays valid for more than 600000 ms, ten minutes. Example: refresh expiry
     * at now + 300000 fails the last test and the result is false.
     */
    public static boolean canRefreshToken() {
        String refreshToken = getRefreshToken();
        long tokenExpiredTime = getTokenExpiredTime();
        Logger.d(TAG, ("canRefreshToken hasRefreshToken:" + !TextUtils.isEmpty(refreshToken) + " tokenExpiredTime:" + tokenExpiredTime));
        if (!TextUtils.isEmpty(refreshToken) && tokenExpiredTime > 0 && getRefreshTokenExpiredTime() - System.currentTimeMillis() > 600000L) {
            Logger.d(TAG, "canRefreshToken:true");
            return true;
        } else {
            Logger.d(TAG, "canRefreshToken:false");
            return false;
        }
    }

    /**
     * Push commands become a UserPolicy and are handled like the local logout; in execUserPolicy
     * only the "concurrentLogin" and "logout" names have any effect.
     */
    @Override
    public void execPolicy(IPushCommand pushCommand) {
        final UserPolicy userPolicy = UserPolicy.fromPushCommand(pushCommand);
        execUserPolicy(userPolicy);
    }

    /**
     * Clears local session data only, with no server call and no push or policy resync, unlike
     * logout.
     */
    @Override
    public void clear() {
        clearLoginResponse();
    }

    /**
     * Password login in two requests: fetch a random key/value pair, encode the password with the
     * value, then send the login together with the key. onLoginStart runs synchronously and any
     * registered admin session is logged out before the request; success or error arrives later on
     * the main thread.
     */
    public static Disposable login(LoginRequestV2 loginRequest, LoginCallback callback) {
        Logger.d(TAG, "login LoginRequestV2,LoginCallback");
        if (callback != null) {
            callback.onLoginStart();
        }
        IAdminService iAdminService = SmartEduSDK.getInstance().navigation(IAdminService.class);
        if (iAdminService != null) {
            iAdminService.logout();
        }
        return ApiClient.getApi(AccountApi.class).getAuthRndCode().flatMap(rndCodeResponse -> {
            // All four checks must pass; otherwise the throw below turns the missing random code
            // into an error that the error consumer reports with code Integer.MIN_VALUE.
            if (rndCodeResponse.isSuccess() && rndCodeResponse.data != null && !TextUtils.isEmpty(rndCodeResponse.data.rndKey) && !TextUtils.isEmpty(rndCodeResponse.data.rndValue)) {
                loginRequest.encodeAccessWord(rndCodeResponse.data.rndValue);
                // The plain path runs only when both captcha and captchaId are empty; if either is
                // set the captcha endpoints are used.
                if (TextUtils.isEmpty(loginRequest.captcha) && TextUtils.isEmpty(loginRequest.captchaId)) {
                    // Login without captcha
                    if (AccountApi.API_TYPE == ApiClient.API_SPACE_TYPE) {
                        // On the space API type, the Anhui provincial platform user type goes to
                        // the V3 OAuth endpoint and every other type to the APD endpoint; other
                        // API types use authLogin.
                        if (loginRequest.userType == LoginResponseV2.UserType.ANHUI_PROVICE_PLATFORM) {
                            return ApiClient.getApi(AccountApi.class).oauthLoginV3(rndCodeResponse.data.rndKey, loginRequest);
                        }
                        return ApiClient.getApi(AccountApi.class).oauthLoginAPD(rndCodeResponse.data.rndKey, loginRequest);
                    }
                    return ApiClient.getApi(AccountApi.class).authLogin(rndCodeResponse.data.rndKey, loginRequest);
                } else {
                    // Login with captcha
                    return AccountApi.API_TYPE == ApiClient.API_SPACE_TYPE ? ApiClient.getApi(AccountApi.class).oauthLoginAPD(rndCodeResponse.data.rndKey, loginRequest) : ApiClient.getApi(AccountApi.class).oauthLoginWitchCaptcha(rndCodeResponse.data.rndKey, loginRequest);
                }
            }
            // Thrown inside flatMap so RxJava delivers it to the error consumer; the message is
            // the registered user service's hint followed directly by "code=" and the server code.
            throw new Exception(SmartEduSDK.getInstance().navigation(IUserService.class).getFailToGetRandomCodeHint() + "code=" + rndCodeResponse.code);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loginResponse -> {
            // A success code alone is not enough: user and tokenInfo must both be present because
            // saveLoginResponseV2 reads from both.
            if (loginResponse.isSuccess() && loginResponse.data != null && loginResponse.data.user != null && loginResponse.data.tokenInfo != null) {
                // The server's user type is replaced with the type the caller logged in as, so
                // getUserType and isPasswordModifiable follow the chosen login path.
                loginResponse.data.user.userType = loginRequest.userType;
                saveLoginResponseV2(loginResponse);
                actionsForLoginLogout();
                if (callback != null) {
                    // A login without privacy approval still stores the session, but isUserLogin
                    // reports false until updatePrivacy(true) records approval.
                    if (loginResponse.data.user.privacyApprove) {
                        callback.onLoginSuccess();
                    } else {
                        callback.onLoginSuccessWithoutApprovingPrivacy();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onLoginError(loginResponse.code, ApiClient.getErrorMessage(AccountApi.API_TYPE, loginResponse.code, loginResponse.msg));
                }
            }
            // The log entry is named "auth/login" when captcha or captchaId is empty and
            // "auth/login-ap" otherwise, with the account and the response code.
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), TextUtils.isEmpty(loginRequest.captcha) || TextUtils.isEmpty(loginRequest.captchaId) ? "auth/login" : "auth/login-ap", loginRequest.account, String.valueOf(loginResponse.code));
        }, e -> {
            e.printStackTrace();
            final String msg = ApiClient.getExceptionMessage(e);
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", TextUtils.isEmpty(loginRequest.captcha) || TextUtils.isEmpty(loginRequest.captchaId) ? "auth/login" : "auth/login-ap", loginRequest.account, msg);
            if (callback != null) {
                // Integer.MIN_VALUE marks an exception, such as a network or random-code failure,
                // as opposed to a code returned by the server.
                callback.onLoginError(Integer.MIN_VALUE, msg);
            }
        });
    }

    /**
     * Restarts push, marks app and device policies as not synced and starts a device-policy sync.
     * The wallpaper policy is marked only when a user is logged in, which after a logout is false
     * because the cleared token counts as expired.
     */
    static void actionsForLoginLogout() {
        IPushService pushService = SmartEduSDK.getInstance().navigation(IPushService.class);
        if (pushService != null) {
            pushService.startPush(true);
        }
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        if (userService != null && userService.isUserLogin()) {
            IWallpaperPolicyService wallpaperPolicyService = SmartEduSDK.getInstance().navigation(IWallpaperPolicyService.class);
            if (wallpaperPolicyService != null) {
                wallpaperPolicyService.setNotSynced();
            }
        }

        IAppPolicyService appPolicyService = SmartEduSDK.getInstance().navigation(IAppPolicyService.class);
        if (appPolicyService != null) {
            appPolicyService.setNotSynced();
        }

        IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
        if (devicePolicyService != null) {
            devicePolicyService.setNotSynced();
            devicePolicyService.startSyncDevicePolicy();
        }
    }

    /**
     * Ends the session on the server after the subclass's logout3rdPartyPlatform step, using
     * logoutV3 on the space API type. Local data is cleared and onLogoutSuccess is called whether
     * the request succeeds or fails, so a failed request still ends the local session;
     * onLogoutError is not called here.
     */
    public static Disposable logout(LogoutCallback callback) {
        if (callback != null) {
            callback.onLogoutStart();
        }
        // The registered user service must be a BaseUserManager, since it is cast and its
        // logout3rdPartyPlatform is called right away.
        BaseUserManager userService = (BaseUserManager) SmartEduSDK.getInstance().navigation(IUserService.class);
        return userService.logout3rdPartyPlatform().flatMap(logout -> AccountApi.API_TYPE == ApiClient.API_SPACE_TYPE ? ApiClient.getApi(AccountApi.class).logoutV3() : ApiClient.getApi(AccountApi.class).logout()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            // User id and name are read before clearLoginResponse empties them, so the log entry
            // still names the user who logged out.
            String userId = "";
            String userName = "";
            if (userService != null) {
                userId = userService.getUserId();
                userName = userService.getUserName();
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "auth/logout", userId, userName, String.valueOf(response.code));
            clearLoginResponse();
            actionsForLoginLogout();
            if (callback != null) {
                callback.onLogoutSuccess();
            }
        }, e -> {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            String userId = "";
            String userName = "";
            if (userService != null) {
                userId = userService.getUserId();
                userName = userService.getUserName();
            }
            String msg = ApiClient.getExceptionMessage(e);
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "auth/logout", userId, userName, msg);
            clearLoginResponse();
            actionsForLoginLogout();
            if (callback != null) {
                callback.onLogoutSuccess();
            }
        });
    }

    /**
     * Returns null without a request when a refresh is already running or isNeedRefreshToken says
     * none is due. The response is handled on an io thread, since there is no observeOn. Tokens
     * are saved only if a user id is still stored, so a refresh that completes after logout does
     * not bring tokens back.
     */
    static Disposable refreshToken() {
        if (isRefreshToken) {
            return null;
        }
        isRefreshToken = true;
        if (!isNeedRefreshToken()) {
            isRefreshToken = false;
            return null;
        }
        RefreshTokenRequest request = new RefreshTokenRequest();
        request.refreshToken = getRefreshToken();
        return (AccountApi.API_TYPE == ApiClient.API_SPACE_TYPE ? ApiClient.getApi(AccountApi.class).refreshTokenV3(request) : ApiClient.getApi(AccountApi.class).refreshToken(request)).subscribeOn(Schedulers.io()).subscribe(response -> {
            isRefreshToken = false;
            final IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "auth/ref-token", String.valueOf(response.code));
            if (userService != null && !TextUtils.isEmpty(userService.getUserId())) {
                // Read before updateRefreshToken, so it tells whether the old token had already
                // expired, which notifyRefreshTokenResult needs to decide on the failure
                // broadcast.
                boolean isOldTokenExpired = SmartEduSDK.getInstance().navigation(IUserService.class).isTokenExpired();
                if (response.isSuccess()) {
                    updateRefreshToken(response);
                    EventBus.getDefault().post("refresh_token_success");
                }
                notifyRefreshTokenResult(isOldTokenExpired, response.isSuccess());
            }
        }, e -> {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            isRefreshToken = false;
            boolean isOldTokenExpired = SmartEduSDK.getInstance().navigation(IUserService.class).isTokenExpired();
            notifyRefreshTokenResult(isOldTokenExpired, false);
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "auth/ref-token", ApiClient.getExceptionMessage(e));
        });
    }

    /**
     * Posts a success or failure event in every case; the ACTION_REFRESH_TOKEN_FAILURE broadcast
     * is sent only when the old token had expired and the refresh failed. Example: old token still
     * valid and refresh failed gives only the event, since the current token still works.
     */
    static void notifyRefreshTokenResult(boolean isOldTokenExpired, boolean refreshTokenSuccess) {
        Logger.d(TAG, ("isOldTokenExpired:" + isOldTokenExpired + " refreshTokenSuccess:" + refreshTokenSuccess));
        EventBus.getDefault().post(refreshTokenSuccess ? "refresh_token_success" : "refresh_token_failure");
        if (isOldTokenExpired && !refreshTokenSuccess) {
            Intent intent = new Intent(ACTION_REFRESH_TOKEN_FAILURE);
            intent.setPackage(SmartEduSDK.getInstance().getContext().getPackageName());
            SmartEduSDK.getInstance().getContext().sendBroadcast(intent);
        }
    }

    /**
     * Acts only on "concurrentLogin" and "logout", compared case-insensitively. A logout runs only
     * when a user is logged in and the current token was created before the policy time. Example:
     * token created at 5000 and a policy stamped 4000 is ignored, so a command older than the
     * latest login does not end the newer session.
     */
    public static void execUserPolicy(UserPolicy userPolicy) {
        Logger.d(TAG, "execUserPolicy:" + userPolicy.name);
        //强制退出
        if ("concurrentLogin".equalsIgnoreCase(userPolicy.name) || "logout".equalsIgnoreCase(userPolicy.name)) {
            final IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
            Logger.d(TAG, ("getTokenCreateTime:" + getTokenCreateTime() + " userPolicy.time:" + userPolicy.time));
            if (userService != null && userService.isUserLogin() && getTokenCreateTime() < userPolicy.time) {
                logout(new LogoutCallback() {
                    @Override
                    public void onLogoutStart() {
                        Logger.d(TAG, "onLogoutStart");
                    }

                    @Override
                    public void onLogoutSuccess() {
                        // Posts the "logout" event and passes a true logout result to
                        // AccountManagerService.
                        Logger.d(TAG, "onLogoutSuccess");
                        EventBus.getDefault().post("logout");
                        AccountManagerService.startServiceForLogoutResult(SmartEduSDK.getInstance().getContext(), true);
                    }

                    @Override
                    public void onLogoutError(String msg) {
                        Logger.d(TAG, ("onLogoutError:" + msg));
                    }
                });
            }
        }
    }

    /**
     * If the previous silent login did not succeed, retries it with the stored user id and this
     * device's id and skips the refresh. Otherwise it starts AccountManagerService and refreshes
     * when a logged-in token is past half its life or an expired token can still be refreshed.
     */
    @Override
    public void checkRefreshToken() {
        if (!isSilentLoginSuccess()) {
            String userId = SmartEduSDK.getInstance().getMMKV().decodeString(KEY_USER_ID, "");
            if (!TextUtils.isEmpty(userId)) {
                silentLogin(userId, SmartEduSDK.getInstance().getDeviceId(), null);
            }
            return;
        }
        Intent service = new Intent(SmartEduSDK.getInstance().getContext(), AccountManagerService.class);
        SmartEduSDK.getInstance().getContext().startService(service);
        // The second condition covers a token that has already expired, which the isUserLogin test
        // in the first condition excludes.
        if ((isUserLogin() && isNeedRefreshToken()) || (isTokenExpired() && canRefreshToken())) {
            refreshToken();
        }
    }

    /**
     * Password change with the same random-code handshake as login: the request is encoded with
     * the random value and sent with the random key.
     */
    public static Disposable modifyUserPassword(UpdateMyPasswordRequestV2 updateMyPasswordRequest, ModifyUserPasswordCallback callback) {
        if (callback != null) {
            callback.onModifyUserPasswordStart();
        }
        return ApiClient.getApi(AccountApi.class).getAuthRndCode().flatMap(rndCodeResponse -> {
            if (rndCodeResponse.isSuccess() && rndCodeResponse.data != null && !TextUtils.isEmpty(rndCodeResponse.data.rndKey) && !TextUtils.isEmpty(rndCodeResponse.data.rndValue)) {
                updateMyPasswordRequest.encode(rndCodeResponse.data.rndValue);
                return ApiClient.getApi(AccountApi.class).updateMyPass(rndCodeResponse.data.rndKey, updateMyPasswordRequest);
            }
            throw new Exception(SmartEduSDK.getInstance().navigation(IUserService.class).getFailToGetRandomCodeHint() + "code=" + rndCodeResponse.code);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(updatePasswordResult -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "auth/update-my-pass", String.valueOf(updatePasswordResult.code));
            // Code 1024 is reported through onModifyUserPasswordSuccess, the same as a response
            // where isSuccess() is true.
            if (!updatePasswordResult.isSuccess() && updatePasswordResult.code != 1024) {
                if (callback != null) {
                    callback.onModifyUserPasswordError(ApiClient.getErrorMessage(AccountApi.API_TYPE, updatePasswordResult.code, updatePasswordResult.msg));
                }
            } else {
                if (callback != null) {
                    callback.onModifyUserPasswordSuccess();
                }
            }
        }, e -> {
            final String msg = ApiClient.getExceptionMessage(e);
            if (callback != null) {
                callback.onModifyUserPasswordError(msg);
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "auth/update-my-pass", msg);
        });
    }

    /**
     * Direct password change without random-code encoding, sent to the user endpoint; results are
     * handled like the encoded variant, including code 1024 counting as success.
     */
    public static Disposable modifyUserPassword(UpdateMyPasswordRequest updateMyPasswordRequest, ModifyUserPasswordCallback callback) {
        if (callback != null) {
            callback.onModifyUserPasswordStart();
        }
        return ApiClient.getApi(AccountApi.class).updateMyPass(updateMyPasswordRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(updatePasswordResult -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "user/update-my-pass", String.valueOf(updatePasswordResult.code));
            if (!updatePasswordResult.isSuccess() && updatePasswordResult.code != 1024) {
                if (callback != null) {
                    callback.onModifyUserPasswordError(ApiClient.getErrorMessage(AccountApi.API_TYPE, updatePasswordResult.code, updatePasswordResult.msg));
                }
            } else {
                if (callback != null) {
                    callback.onModifyUserPasswordSuccess();
                }
            }
        }, e -> {
            final String msg = ApiClient.getExceptionMessage(e);
            if (callback != null) {
                callback.onModifyUserPasswordError(msg);
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "user/update-my-pass", msg);
        });
    }

    /**
     * The callback is used without a null check, so callers must pass one; results and errors
     * arrive on the main thread.
     */
    public static Disposable getAvatars(final GetAvatarsCallback callback) {
        return ApiClient.getApi(AccountApi.class).getAvatars().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(pageableListApiResponse -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "user/get-avatars", String.valueOf(pageableListApiResponse.code));
            if (pageableListApiResponse.isSuccess() && pageableListApiResponse.data != null) {
                callback.onGetAvatarsResult(pageableListApiResponse.data);
            } else {
                callback.onGetAvatarsError(ApiClient.getErrorMessage(AccountApi.API_TYPE, pageableListApiResponse.code, pageableListApiResponse.msg));
            }
        }, e -> {
            final String msg = ApiClient.getExceptionMessage(e);
            callback.onGetAvatarsError(msg);
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "user/get-avatars", msg);
        });
    }

    /**
     * The stored avatar is replaced only after the server accepts the new URL; on failure or
     * exception the old value stays.
     */
    public static Disposable updateAvatar(String avatarUrl, final UpdateAvatarCallback callback) {
        if (callback != null) {
            callback.onUpdateAvatarStart();
        }
        Avatar avatar = new Avatar();
        avatar.avatarUrl = avatarUrl;
        return ApiClient.getApi(AccountApi.class).updateMyAvatar(avatar).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "user/default-avatar", String.valueOf(response.code));
            if (response.isSuccess()) {
                SmartEduSDK.getInstance().getMMKV().encode(KEY_AVATAR, avatarUrl);
                if (callback != null) {
                    callback.onUpdateAvatarSuccess();
                }
            } else if (callback != null) {
                callback.onUpdateAvatarError(ApiClient.getErrorMessage(AccountApi.API_TYPE, response.code, response.msg));
            }
        }, e -> {
            final String msg = ApiClient.getExceptionMessage(e);
            if (callback != null) {
                callback.onUpdateAvatarError(msg);
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "user/default-avatar", msg);
        });
    }

    /**
     * Server errors pass the response code; exceptions pass ApiResponse.ERROR_UNKNOWN_CODE, so
     * callers can tell the two apart.
     */
    public static Disposable getUserInfo(GetUserInfoCallback callback) {
        Logger.d(TAG, "getUserInfo");
        if (callback != null) {
            callback.onGetUserInfoStart();
        }
        return ApiClient.getApi(AccountApi.class).getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(userInfoApiResponse -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "user/get", String.valueOf(userInfoApiResponse.code));
            if (callback != null) {
                if (userInfoApiResponse.isSuccess() && userInfoApiResponse.data != null) {
                    callback.onGetUserInfo(userInfoApiResponse.data);
                } else {
                    callback.onGetUserInfoError(userInfoApiResponse.code, ApiClient.getErrorMessage(AccountApi.API_TYPE, userInfoApiResponse.code, userInfoApiResponse.msg));
                }
            }
        }, e -> {
            final String msg = ApiClient.getExceptionMessage(e);
            if (callback != null) {
                callback.onGetUserInfoError(ApiResponse.ERROR_UNKNOWN_CODE, msg);
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "user/get", msg);
        });
    }

    /**
     * Same flow as getUserInfo but against the student info endpoint, reporting through the same
     * callback type.
     */
    public static Disposable getStudentInfo(GetUserInfoCallback callback) {
        Logger.d(TAG, "getStudentInfo");
        if (callback != null) {
            callback.onGetUserInfoStart();
        }
        return ApiClient.getApi(AccountApi.class).getStudentInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(userInfoApiResponse -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "student/get-info", String.valueOf(userInfoApiResponse.code));
            if (callback != null) {
                if (userInfoApiResponse.isSuccess() && userInfoApiResponse.data != null) {
                    callback.onGetUserInfo(userInfoApiResponse.data);
                } else {
                    callback.onGetUserInfoError(userInfoApiResponse.code, ApiClient.getErrorMessage(AccountApi.API_TYPE, userInfoApiResponse.code, userInfoApiResponse.msg));
                }
            }
        }, e -> {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            final String msg = ApiClient.getExceptionMessage(e);
            if (callback != null) {
                callback.onGetUserInfoError(ApiResponse.ERROR_UNKNOWN_CODE, msg);
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "student/get-info", msg);
        });
    }

    /**
     * Nothing is written locally on success, so the stored name and avatar change only through the
     * login and avatar paths.
     */
    public static Disposable updateUserInfo(UserInfo userInfo, final UpdateUserInfoCallback callback) {
        if (callback != null) {
            callback.onUpdateUserInfoStart();
        }
        return ApiClient.getApi(AccountApi.class).updateUserInfo(userInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "user/update", String.valueOf(response.code));
            if (callback != null) {
                if (response.isSuccess()) {
                    callback.onUpdateUserInfoSuccess();
                } else {
                    callback.onUpdateUserInfoError(ApiClient.getErrorMessage(AccountApi.API_TYPE, response.code, response.msg));
                }
            }
        }, e -> {
            final String msg = ApiClient.getExceptionMessage(e);
            if (callback != null) {
                callback.onUpdateUserInfoError(msg);
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "user/update", msg);
        });
    }

    /**
     * Wipes the current session before the request, so while silent login runs getToken is empty
     * and isUserLogin is false until the response is saved.
     */
    @Override
    public void silentLogin(String userId, String deviceId, SilentLoginCallback callback) {
        LoginRequest request = new LoginRequest();
        request.userId = userId;
        request.deviceId = deviceId;
        request.deviceType = ApiClient.getDeviceType();
        clearLoginResponse();
        silentLogin(request, callback);
    }

    /**
     * Runs the full server logout with a callback that only logs each stage.
     */
    @Override
    public void silentLogout() {
        logout(new LogoutCallback() {
            @Override
            public void onLogoutStart() {
                Logger.d(TAG, "silentLogout onLogoutStart");
            }

            @Override
            public void onLogoutSuccess() {
                Logger.d(TAG, "silentLogout onLogoutSuccess");
            }

            @Override
            public void onLogoutError(String msg) {
                Logger.d(TAG, ("silentLogout onLogoutError:" + msg));
            }
        });
    }

    /**
     * Stores the user id and sets the silent-login flag to false before the request, so
     * checkRefreshToken retries with that id if the request fails or never completes;
     * saveLoginResponse sets the flag back to true on success.
     */
    static Disposable silentLogin(LoginRequest loginRequest, SilentLoginCallback callback) {
        SmartEduSDK.getInstance().getMMKV().encode(KEY_USER_ID, loginRequest.userId);
        SmartEduSDK.getInstance().getMMKV().encode(SILENT_LOGIN_RESULT, false);
        return ApiClient.getApi(AccountApi.class).silentLogin(loginRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(loginResponse -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "user/silent-login", String.valueOf(loginResponse.code));
            if (loginResponse.isSuccess() && loginResponse.data != null && loginResponse.data.user != null) {
                // The account field is replaced with the request's userName before saving, so
                // getUserAccount returns that value.
                loginResponse.data.user.userAccount = loginRequest.userName;
                saveLoginResponse(loginResponse);
                actionsForLoginLogout();
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }, e -> {
            if (callback != null) {
                callback.onResult(false);
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "user/silent-login", loginRequest.userName, ApiClient.getExceptionMessage(e));
        });
    }

    @Override
    public boolean updateEnvironment() {
        return false;
    }

    /**
     * Computed once: true only when this app resolves as a home launcher and DeviceUtil reports
     * MDM as available; the MDM check runs only for launcher apps.
     */
    @Override
    public boolean useMDM() {
        if (useMDM == null) {
            useMDM = isLauncher();
            if (useMDM) {
                useMDM = DeviceUtil.isMdmAvailable();
            }
        }
        return useMDM;
    }

    /**
     * Queries this package for activities matching ACTION_MAIN with both the HOME and LAUNCHER
     * categories; the app counts as a launcher when the first match has a non-empty activity class
     * name.
     */
    private boolean isLauncher() {
        final String packageName = SmartEduSDK.getInstance().getContext().getPackageName();
        PackageManager packageManager = SmartEduSDK.getInstance().getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfoList.size() == 0) {
            Logger.d(TAG, ("NO LAUNCHER FOUND FOR " + packageName));
            return false;
        }
        ActivityInfo activityInfo = resolveInfoList.get(0).activityInfo;
        if (activityInfo == null || TextUtils.isEmpty(activityInfo.name)) {
            Logger.d(TAG, ("NO LAUNCHER CLASS FOUND FOR " + packageName));
            return false;
        }
        return true;
    }

    /**
     * The local approval state changes immediately and is not rolled back if the server update
     * fails; the request runs on io and only logs its outcome.
     */
    public static void updatePrivacy(boolean approve) {
        updatePrivacyApproveState(approve);
        ApiClient.getApi(AccountApi.class).updatePrivacy(new UpdatePrivacyRequest(approve)).subscribeOn(Schedulers.io()).subscribe(response -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "privacy/update", String.valueOf(approve), String.valueOf(response.code));
        }, e -> {
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "privacy/update", String.valueOf(approve), ApiClient.getExceptionMessage(e));
        });
    }

    /**
     * Only PLATFORM users may change passwords; since getUserType defaults to PLATFORM, a device
     * with no stored type allows it.
     */
    @Override
    public boolean isPasswordModifiable() {
        return getUserType() == LoginResponseV2.UserType.PLATFORM.ordinal();
    }

    @Override
    public int getUserType() {
        return SmartEduSDK.getInstance().getMMKV().decodeInt(KEY_USER_TYPE, LoginResponseV2.UserType.PLATFORM.ordinal());
    }

    /**
     * Runs before the server logout; the default emits true at once so the chain continues. If a
     * subclass emits an error, logout takes its error path, which still clears local data.
     */
    public Observable<Boolean> logout3rdPartyPlatform() {
        return Observable.just(true);
    }

    /**
     * Subclasses provide the login and profile view classes.
     */
    public abstract Class getLoginViewClassName();

    public abstract Class getProfileViewClassName();

    /**
     * Logs a snapshot of the stored session, with token presence logged as booleans rather than
     * the token values themselves.
     */
    @Override
    public void showUserDetail() {
        Logger.d(TAG, "showUserDetail:");
        Logger.d(TAG, ("getUserId:" + getUserId()));
        Logger.d(TAG, ("getUserAccount:" + getUserAccount()));
        Logger.d(TAG, ("getUserName:" + getUserName()));
        Logger.d(TAG, ("getAvatar:" + getAvatar()));
        Logger.d(TAG, ("hasToken:" + !TextUtils.isEmpty(getToken())));
        Logger.d(TAG, ("getTokenExpiredTime:" + getTokenExpiredTime()));
        Logger.d(TAG, ("hasRefreshToken:" + !TextUtils.isEmpty(getRefreshToken())));
        Logger.d(TAG, ("getUserRole:" + getUserRole()));
    }

    /**
     * generateBitmap runs inside map on the io thread, before results switch to the main thread;
     * the callback gets onSuccess only when both captchaId and bitmap are non-null and onFailure
     * otherwise.
     */
    public void getCaptcha(GetCaptchaCallback callback) {
        ApiClient.getApi(AccountApi.class).getAuthCaptcha().subscribeOn(Schedulers.io()).map(captchaApiResponse -> {
            if (captchaApiResponse != null && captchaApiResponse.isSuccess() && captchaApiResponse.data != null) {
                captchaApiResponse.data.generateBitmap();
            }
            return captchaApiResponse;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(captchaApiResponse -> {
            String captchaId = null;
            Bitmap bitmap = null;
            if (captchaApiResponse != null && captchaApiResponse.isSuccess() && captchaApiResponse.data != null) {
                captchaId = captchaApiResponse.data.captchaId;
                bitmap = captchaApiResponse.data.bitmap;
            }
            if (callback != null) {
                if (captchaId != null && bitmap != null) {
                    callback.onSuccess(captchaId, bitmap);
                } else {
                    callback.onFailure();
                }
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "auth/captcha", String.valueOf(captchaApiResponse.code));
        }, e -> {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onFailure();
            }
            SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(), "exception", "auth/captcha", ApiClient.getExceptionMessage(e));
        });
    }

    /**
     * Prefix of the exception message thrown when the random code cannot be fetched in login and
     * modifyUserPassword; subclasses may override it to change the text.
     */
    @Override
    public String getFailToGetRandomCodeHint() {
        return "获取随机码失败!";
    }

    /**
     * onLoginSuccessWithoutApprovingPrivacy is called instead of onLoginSuccess when the server
     * reports no privacy approval; onLoginError gets Integer.MIN_VALUE for exceptions.
     */
    public interface LoginCallback {
        void onLoginStart();

        void onLoginSuccess();

        void onLoginSuccessWithoutApprovingPrivacy();

        void onLoginError(int code, String msg);
    }

    /**
     * onLogoutStart is called synchronously before any request is sent.
     */
    public interface LogoutCallback {
        void onLogoutStart();

        void onLogoutSuccess();

        void onLogoutError(String msg);
    }

    public interface ModifyUserPasswordCallback {
        void onModifyUserPasswordStart();

        void onModifyUserPasswordSuccess();

        void onModifyUserPasswordError(String msg);
    }

    public interface GetAvatarsCallback {
        void onGetAvatarsResult(List<Avatar> avatarList);

        void onGetAvatarsError(String msg);
    }

    public interface UpdateAvatarCallback {
        void onUpdateAvatarStart();

        void onUpdateAvatarSuccess();

        void onUpdateAvatarError(String msg);
    }

    public interface GetUserInfoCallback {
        void onGetUserInfoStart();

        void onGetUserInfo(UserInfo userInfo);

        void onGetUserInfoError(int code, String msg);
    }

    public interface UpdateUserInfoCallback {
        void onUpdateUserInfoStart();

        void onUpdateUserInfoSuccess();

        void onUpdateUserInfoError(String msg);
    }

    /**
     * onFailure carries no cause; the reason is recorded only in the log entry.
     */
    public interface GetCaptchaCallback {
        void onSuccess(String captchaId, Bitmap bitmap);

        void onFailure();
    }
}
