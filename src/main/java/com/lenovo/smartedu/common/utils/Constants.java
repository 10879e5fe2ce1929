/*
 * Holds shared constants: stored-value keys, an upload cap, event-bus message names, and action
 * strings under one package-style prefix.
 */
package com.lenovo.smartedu.common.utils;

public class Constants {
    /**
     * KEY_SMARTCLASS_STATE's value is "HAVING_CLASS", not its field name, so code must look it up
     * through the constant.
     */
    public static final String KEY_SQLCIPHER_PASSWORD = "KEY_SQLCIPHER_PASSWORD";
    public static final String KEY_SMARTCLASS_STATE= "HAVING_CLASS";
    public static final String KEY_CUSTOM_LAUNCHER= "custom_launcher";

    /**
     * Plain int cap on log items in one upload, not tied to any other constant here.
     */
    public static final int MAX_LOG_ITEM_PER_UPLOAD = 1000;

    /**
     * Bus values mix lowercase words and upper-case names, so subscribers must match each exact
     * value rather than the field name.
     */
    public static final String BUS_MESSAGE_LOGIN_SUCCESS = "login_success";
    public static final String BUS_MESSAGE_REFRESH_TOKEN_FAILURE = "refresh_token_failure";
    public static final String BUS_MESSAGE_REFRESH_TOKEN_SUCCESS = "refresh_token_success";
    public static final String BUS_MESSAGE_LOGOUT = "logout";
    public static final String BUS_MESSAGE_LOGIN = "login";
    public static final String BUS_MESSAGE_SHOW_PROFILE = "show_profile";
    public static final String BUS_MESSAGE_HIDE_LOADING = "hide_loading";
    public static final String BUS_MESSAGE_SHOW_LOADING = "show_loading";
    public static final String BUS_MESSAGE_RELOAD_APPLIST = "reload_applist";
    public static final String BUS_AVATAR_CHANGED = "BUS_AVATAR_CHANGED";
    public static final String BUS_SHOW_ENVIRONMENT_SETTING = "show_environment_setting";
    public static final String BUS_APP_INVALID = "BUS_APP_INVALID";
    public static final String BUS_APP_VALID = "BUS_APP_VALID";
    public static final String BUS_ROOTED_VALID = "BUS_ROOTED_VALID";
    public static final String BUS_ROOTED_INVALID = "BUS_ROOTED_INVALID";
    public static final String BUS_USB_INVALID = "BUS_USB_INVALID";
    public static final String BUS_USB_VALID = "BUS_USB_VALID";

    /**
     * These two values drop the BUS_ prefix that their field names carry.
     */
    public static final String BUS_WALLPAPER_LOGIN_CHANGED = "WALLPAPER_LOGIN_CHANGED";
    public static final String BUS_WALLPAPER_DESKTOP_CHANGED = "WALLPAPER_DESKTOP_CHANGED";
    public static final String BUS_USERINFO_CHANGED = "BUS_USERINFO_CHANGED";
    public static final String BUS_USERINFO_BACK = "BUS_USERINFO_BACK";
    public static final String BUS_NEW_NOTICES = "BUS_NEW_NOTICES";
    public static final String BUS_DEVICE_ADMIN_LOGIN_FAILURE = "BUS_DEVICE_ADMIN_LOGIN_FAILURE";
    public static final String BUS_DEVICE_ADMIN_LOGIN = "BUS_DEVICE_ADMIN_LOGIN";
    public static final String BUS_DEVICE_ADMIN_LOGIN_SUCCESS = "BUS_DEVICE_ADMIN_LOGIN_SUCCESS";

    /**
     * ACTION_HAVING_CLASS ends in the same HAVING_CLASS text as KEY_SMARTCLASS_STATE, yet the two
     * strings differ and cannot be swapped.
     */
    public static final String ACTION_APP_RESTART = "com.lenovo.smartedu.action.APP_RESTART";
    public static final String ACTION_TIMER = "com.lenovo.smartedu.action.TIMER";
    public static final String ACTION_SCHOOL_CHANGED = "com.lenovo.smartedu.action.SCHOOL_CHANGED";
    public static final String ACTION_SCREEN_LOCKED = "com.lenovo.smartedu.action.SCREEN_LOCKED";
    public static final String ACTION_HAVING_CLASS = "com.lenovo.smartedu.action.HAVING_CLASS";

}
