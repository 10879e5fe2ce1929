/*
 * Reads string values from this app's own manifest meta-data through the SDK context's
 * PackageManager, and maps the ACCOUNT_API_TYPE entry to an ApiClient type constant.
 */
package com.lenovo.smartedu.core.account.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.apiclient.ApiClient;

public class ManifestUtils {

    static String getMetaData(String key) {
        try {
            PackageManager packageManager = SmartEduSDK.getInstance().getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(SmartEduSDK.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // An app with no meta-data has a null bundle. That case, an absent key, a non-string
            // value and a failed lookup all yield null.
            if (bundle == null) {
                return null;
            }
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DEBUG) e.printStackTrace();
        }
        return null;
    }

    // 7 when the manifest declares the SPACE account api, 3 otherwise
    public static int getAccountApiType() {
        String type = getMetaData("ACCOUNT_API_TYPE");
        // The match is exact, so a missing key or a value in another case, such as "space", falls
        // back to the smart-class type.
        if ("SPACE".equals(type)) {
            return ApiClient.API_SPACE_TYPE;
        }
        return ApiClient.API_SMART_CLASS_TYPE;
    }
}
