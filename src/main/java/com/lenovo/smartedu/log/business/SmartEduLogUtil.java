/*
 * Client side of the log queue. log builds an ACTION_ADD_LOG intent carrying an event name,
 * optional string params, the caller's package and the current user id and name. It then starts
 * the log service by explicit component in the caller's own package. LogIntentService reads the
 * same PARAM_ keys back, so a key changed here must change there too. isOpenLog is the shared
 * switch the service checks before handling any intent.
 */
package com.lenovo.smartedu.log.business;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IUserService;

public class SmartEduLogUtil {

    public static final String ACTION_ADD_LOG = "com.lenovo.smartedu.action.ADD_LOG";
    public static final String PARAM_EVENT = "event";
    public static final String PARAM_PKG = "package";
    public static final String PARAM_PARAMS = "params";
    public static final String PARAM_USERID = "userid";
    public static final String PARAM_USERNAME = "username";


    public static final String EVENT_EXCEPTION = "exception";
    public static final String EVENT_INVALID_TOKEN = "InvalidToken";
    public static final String EVENT_NETWORK = "network";

    /**
     * log pairs this class name with the caller's package name, so the service must be declared in
     * that same app.
     */
    static final String LOG_SERVICE_CLASS = "com.lenovo.smartedu.core.log.service.LogIntentService";

    public static boolean isOpenLog = false;//日志开关是否打开，逻辑为本地UI控制

    /**
     * 通过日志服务添加一条日志
     *
     * @param event  日志类型
     * @param params 日志内容
     */
    public static void log(@NonNull Context context, @NonNull String event, @Nullable String... params) {
        Intent logIntent = new Intent();

        logIntent.setAction(ACTION_ADD_LOG);
        logIntent.putExtra(PARAM_PKG, context.getPackageName());
        logIntent.putExtra(PARAM_EVENT, event);
        // User id and name are looked up in the calling process when log runs, not when the
        // service later handles the intent.
        logIntent.putExtra(PARAM_USERID, getUserId());
        logIntent.putExtra(PARAM_USERNAME, getUserName());

        // Null or empty params add no extra, and the service then reads a null array for
        // PARAM_PARAMS.
        if (params != null && params.length > 0) {
            logIntent.putExtra(PARAM_PARAMS, params);
        }
        logIntent.setComponent(new ComponentName(context.getPackageName(), SmartEduLogUtil.LOG_SERVICE_CLASS));
        context.startService(logIntent);
    }

    /**
     * Returns an empty string when no IUserService is registered; getUserId follows the same rule.
     */
    static String getUserName() {
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        if (userService != null) {
            return userService.getUserName();
        }
        return "";
    }

    static String getUserId() {
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        if (userService != null) {
            return userService.getUserId();
        }
        return "";
    }
}
