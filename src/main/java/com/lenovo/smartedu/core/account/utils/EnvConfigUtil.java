/*
 * Stores an EnvConfig as JSON in a fixed shared-storage file, reads it back, and applies a config
 * to the running app. updateEnvUrls copies each base URL into EnvironmentSettingManager and then
 * calls ApiClient.reset. It can optionally clear or unsync state held by SDK providers, and it
 * then broadcasts an environment-changed action limited to this package. saveEnvConfig and
 * getEnvConfig report any failure as false or null rather than throwing.
 */
package com.lenovo.smartedu.core.account.utils;

import android.content.Intent;

import com.google.gson.Gson;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IAppPolicyService;
import com.lenovo.smartedu.common.iprovider.IDevicePolicyService;
import com.lenovo.smartedu.common.iprovider.IMDMSDKAdapterCloudConfigService;
import com.lenovo.smartedu.common.iprovider.IPushService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.iprovider.IWallpaperPolicyService;
import com.lenovo.smartedu.common.utils.IOUtils;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.account.model.EnvConfig;
import com.lenovo.smartedu.core.apiclient.ApiClient;
import com.lenovo.smartedu.core.apiclient.EnvironmentSettingManager;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class EnvConfigUtil {
    static final String TAG = Logger.getTag();
    /**
     * The path is absolute on shared external storage rather than app-private, so reading and
     * writing it depend on the app's storage access.
     */
    static final String PATH = "/sdcard/TeachingAIO/env.json";

    public static boolean saveEnvConfig(EnvConfig envConfig) {
        try {
            Gson gson = new Gson();
            String str = gson.toJson(envConfig);
            File file = new File(PATH);
            // This returns IOUtils.writeFile's result, and any exception, including one from Gson,
            // ends in false. A null config serializes as the JSON text null.
            return IOUtils.writeFile(file, str);

        } catch (Throwable throwable) {
            if (Logger.DEBUG) throwable.printStackTrace();
        }
        return false;
    }

    public static EnvConfig getEnvConfig() {
        try {
            File file = new File(PATH);
            // A missing path, or a directory at it, gives null without reading. Malformed JSON
            // makes Gson throw, which is caught and also ends in null.
            if (file.exists() && file.isFile()) {
                String json = IOUtils.readFile(file, StandardCharsets.UTF_8);
                Gson gson = new Gson();
                return gson.fromJson(json, EnvConfig.class);
            }
        } catch (Throwable throwable) {
            if (Logger.DEBUG) throwable.printStackTrace();
        }
        return null;
    }

    public static boolean updateEnvUrls(EnvConfig envConfig, boolean clear) {
        try {
            // A null config throws here, and like any failure in this block it is printed
            // regardless of Logger.DEBUG and returns false. Setters that ran before a failure stay
            // applied.
            Logger.d(TAG, "updateEnvUrls name:" + envConfig.name + " resetCache:" + clear);
            EnvironmentSettingManager.setEnvName(envConfig.name);
            EnvironmentSettingManager.setSmartClassBaseUrl(envConfig.classUrl);
            EnvironmentSettingManager.setAccountPlatformBaseUrl(envConfig.udmpUrl);
            EnvironmentSettingManager.setDeviceManagePlatformBaseUrl(envConfig.mdmUrl);
            EnvironmentSettingManager.setSpokenEnglishBaseUrl(envConfig.spokenenglishUrl);
            EnvironmentSettingManager.setLeCodeBaseUrl(envConfig.leCodeUrl);
            EnvironmentSettingManager.setSpaceBaseUrl(envConfig.spaceUrl);
            // reset comes after every setter, so whatever it does sees the full new set of base
            // URLs rather than a mix of old and new ones.
            ApiClient.reset();

            // With clear set, push, user and cloud-config data are cleared, and the wallpaper, app
            // and device policies are marked not synced. Each provider the SDK cannot supply is
            // skipped.
            if (clear) {
                IPushService pushService = SmartEduSDK.getInstance().navigation(IPushService.class);
                if (pushService != null) {
                    pushService.clear();
                }
                IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
                if (userService != null) {
                    userService.clear();
                }
                IWallpaperPolicyService wallpaperService = SmartEduSDK.getInstance().navigation(IWallpaperPolicyService.class);
                if (wallpaperService != null) {
                    wallpaperService.setNotSynced();
                }

                IAppPolicyService appPolicyService = SmartEduSDK.getInstance().navigation(IAppPolicyService.class);
                if (appPolicyService != null) {
                    appPolicyService.setNotSynced();
                }

                IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
                if (devicePolicyService != null) {
                    devicePolicyService.setNotSynced();
                }
                IMDMSDKAdapterCloudConfigService adapterCloudConfigService = SmartEduSDK.getInstance().navigation(IMDMSDKAdapterCloudConfigService.class);
                if (adapterCloudConfigService != null) {
                    adapterCloudConfigService.clear();
                }

            }
            // The broadcast is sent after the settings and any clearing. setPackage keeps it
            // within this app's own receivers.
            Intent intent = new Intent("com.lenovo.smartedu.action.ENVIRONMENT_CHANGED");
            intent.setPackage(SmartEduSDK.getInstance().getContext().getPackageName());
            SmartEduSDK.getInstance().getContext().sendBroadcast(intent);
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }
}
