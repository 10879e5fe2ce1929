/*
 * Resolves the base URLs of several backend services from the app's manifest meta-data plus
 * overrides stored in MMKV. Each getter first reads a meta-data value. The account and
 * device-manage URLs fall back to built-in defaults, the smart class URL falls back to the account
 * URL, and the other three return the missing value as is. If a stored override is present, only
 * its scheme, host and port replace those of the base URL, and the original path is kept. Setters
 * only write to MMKV, so a change shows up on the next getter call. SmartEduSDK must already
 * supply a context and an MMKV instance.
 */
package com.lenovo.smartedu.core.apiclient;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public class EnvironmentSettingManager {

    private static final String ACCOUNT_PLATFORM_BASE_URL = "ACCOUNT_PLATFORM_BASE_URL";

    private static final String DEVICE_MANAGE_PLATFORM_BASE_URL = "DEVICE_MANAGE_PLATFORM_BASE_URL";

    private static final String SMART_CLASS_BASE_URL = "SMARTCLASS_BASE_URL";

    private static final String SPOKEN_ENGLISH_BASE_URL = "SPOKEN_ENGLISH_BASE_URL";

    private static final String LE_CODE_BASE_URL = "LE_CODE_BASE_URL";

    private static final String SPACE_BASE_URL = "SPACE_BASE_URL";

    private static final String ENV_NAME = "ENV_NAME";

    public static final String ACTION_ENVIRONMENT_CHANGED = "com.lenovo.smartedu.action.ENVIRONMENT_CHANGED";

    static final String ACCOUNT_BASE_URL = "https://account.school-cloud.example/apis/v1.0/";

    static final String DEVICE_MANAGE_BASE_URL = "https://devices.school-cloud.example/devicemanager/apis/v1.0/";

    public static String getAccountPlatformBaseUrl() {
        String url = getMetaData("ACCOUNT_BASE_URL");
        if (TextUtils.isEmpty(url)) {
            url = ACCOUNT_BASE_URL;
        }

        // The stored value's own path is discarded. An empty or unparsable stored value yields a
        // null root, which leaves the URL unchanged.
        String newRootUrl = getUrlRootPart(SmartEduSDK.getInstance().getMMKV().decodeString(ACCOUNT_PLATFORM_BASE_URL, ""));
        if (!TextUtils.isEmpty(newRootUrl)) {
            url = replaceDomainOrIp(url, newRootUrl);
        }
        return url;
    }

    /**
     * The value is stored unchecked. If it is not a valid URL, the getter silently ignores it.
     */
    public static void setAccountPlatformBaseUrl(String accountPlatformUrl) {
        SmartEduSDK.getInstance().getMMKV().encode(ACCOUNT_PLATFORM_BASE_URL, accountPlatformUrl);
    }

    public static String getDeviceManagePlatformBaseUrl() {
        String url = getMetaData("DEVICE_MANAGE_BASE_URL");
        if (TextUtils.isEmpty(url)) {
            url = DEVICE_MANAGE_BASE_URL;
        }

        String newRootUrl = getUrlRootPart(SmartEduSDK.getInstance().getMMKV().decodeString(DEVICE_MANAGE_PLATFORM_BASE_URL, ""));
        if (!TextUtils.isEmpty(newRootUrl)) {
            url = replaceDomainOrIp(url, newRootUrl);
        }
        return url;
    }

    public static void setDeviceManagePlatformBaseUrl(String deviceManagePlatformUrl) {
        SmartEduSDK.getInstance().getMMKV().encode(DEVICE_MANAGE_PLATFORM_BASE_URL, deviceManagePlatformUrl);
    }

    /**
     * The fallback already carries any account override, and the smart class override is then
     * applied on top of it.
     */
    public static String getSmartClassBaseUrl() {
        String url = getMetaData("SMARTCLASS_BASE_URL");
        if (TextUtils.isEmpty(url)) {
            url = getAccountPlatformBaseUrl();
        }

        String newRootUrl = getUrlRootPart(SmartEduSDK.getInstance().getMMKV().decodeString(SMART_CLASS_BASE_URL, ""));
        if (!TextUtils.isEmpty(newRootUrl)) {
            url = replaceDomainOrIp(url, newRootUrl);
        }
        return url;
    }

    public static void setSmartClassBaseUrl(String smartClassBaseUrl) {
        SmartEduSDK.getInstance().getMMKV().encode(SMART_CLASS_BASE_URL, smartClassBaseUrl);
    }

    /**
     * Without the meta-data entry, null or empty is returned at once, so a stored override alone
     * never produces a URL.
     */
    public static String getSpokenEnglishBaseUrl() {
        String url = getMetaData("SPOKEN_ENGLISH_BASE_URL");
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String newRootUrl = getUrlRootPart(SmartEduSDK.getInstance().getMMKV().decodeString(SPOKEN_ENGLISH_BASE_URL, ""));
        if (!TextUtils.isEmpty(newRootUrl)) {
            url = replaceDomainOrIp(url, newRootUrl);
        }
        return url;
    }

    /**
     * @param spokenEnglishBaseUrl 口语用于借口拼接需要以/结尾
     */
    public static void setSpokenEnglishBaseUrl(String spokenEnglishBaseUrl) {
        // An empty argument clears the override. This stores "" rather than removing the key, and
        // "" reads back as no override.
        if (TextUtils.isEmpty(spokenEnglishBaseUrl)) {
            SmartEduSDK.getInstance().getMMKV().encode(SPOKEN_ENGLISH_BASE_URL, "");
            return;
        }
        if (!spokenEnglishBaseUrl.endsWith("/")) {
            spokenEnglishBaseUrl = spokenEnglishBaseUrl + "/";
        }
        SmartEduSDK.getInstance().getMMKV().encode(SPOKEN_ENGLISH_BASE_URL, spokenEnglishBaseUrl);
    }

    public static String getLeCodeBaseUrl() {
        String url = getMetaData("LE_CODE_BASE_URL");
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String newRootUrl = getUrlRootPart(SmartEduSDK.getInstance().getMMKV().decodeString(LE_CODE_BASE_URL, ""));
        if (!TextUtils.isEmpty(newRootUrl)) {
            url = replaceDomainOrIp(url, newRootUrl);
        }
        return url;
    }

    public static void setLeCodeBaseUrl(String leCodeBaseUrl) {
        if (TextUtils.isEmpty(leCodeBaseUrl)) {
            SmartEduSDK.getInstance().getMMKV().encode(LE_CODE_BASE_URL, "");
            return;
        }
        if (!leCodeBaseUrl.endsWith("/")) {
            leCodeBaseUrl = leCodeBaseUrl + "/";
        }
        SmartEduSDK.getInstance().getMMKV().encode(LE_CODE_BASE_URL, leCodeBaseUrl);
    }


    /**
     * Follows the same rules as the spoken English getter. The override changes only the host
     * part, and only when the manifest declares a base URL.
     */
    public static String getSpaceBaseUrl() {
        String url = getMetaData("SPACE_BASE_URL");
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String newRootUrl = getUrlRootPart(SmartEduSDK.getInstance().getMMKV().decodeString(SPACE_BASE_URL, ""));
        if (!TextUtils.isEmpty(newRootUrl)) {
            url = replaceDomainOrIp(url, newRootUrl);
        }
        return url;
    }

    public static void setSpaceBaseUrl(String spaceBaseUrl) {
        if (TextUtils.isEmpty(spaceBaseUrl)) {
            SmartEduSDK.getInstance().getMMKV().encode(SPACE_BASE_URL, "");
            return;
        }
        if (!spaceBaseUrl.endsWith("/")) {
            spaceBaseUrl = spaceBaseUrl + "/";
        }
        SmartEduSDK.getInstance().getMMKV().encode(SPACE_BASE_URL, spaceBaseUrl);
    }

    public static void setEnvName(String env) {
        SmartEduSDK.getInstance().getMMKV().encode(ENV_NAME, env);
    }

    /**
     * Returns "" when no name has ever been stored.
     */
    public static String getEnvName() {
        return SmartEduSDK.getInstance().getMMKV().decodeString(ENV_NAME, "");
    }

    /**
     * Reads this app's own manifest meta-data. Returns null when the key is absent, the package
     * lookup fails, or the value is not a string, because Bundle.getString returns null on a type
     * mismatch.
     */
    static String getMetaData(String metaName) {
        try {
            PackageManager pm = SmartEduSDK.getInstance().getContext().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(SmartEduSDK.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all
            if (info.metaData == null) {
                return null;
            }
            return info.metaData.getString(metaName);
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static String getUrlRootPart(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL newUrl = new URL(url);
                StringBuilder newRootUrl = new StringBuilder();
                newRootUrl.append(newUrl.getProtocol());
                newRootUrl.append("://");
                newRootUrl.append(newUrl.getHost());
                if (newUrl.getPort() > 0) {
                    newRootUrl.append(":");
                    newRootUrl.append(newUrl.getPort());
                }
                return newRootUrl.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static String replaceDomainOrIp(String originalUrl, String newRootUrl) {
        String originalUrlPath = originalUrl.replace("https://", "").replace("http://", "");
        int index = originalUrlPath.indexOf("/");
        if (index == -1) {
            return null;
        }

        String path = originalUrlPath.substring(index);
        String root = newRootUrl;
        // Drops one trailing slash so that joining the root with a path that begins with "/" does
        // not produce "//".
        if (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }

        return root + path;
    }

}
