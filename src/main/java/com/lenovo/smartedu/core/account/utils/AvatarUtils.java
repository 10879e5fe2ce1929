/*
 * Builds paths in the app's external "avatar" directory, passing it through IOUtils.mkdirs on
 * every call. A URL maps to a file named by its MD5, so one URL always yields the same path.
 */
package com.lenovo.smartedu.core.account.utils;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.utils.IOUtils;
import com.lenovo.smartedu.common.utils.MD5Utils;

public class AvatarUtils {

    public static String getAvatarDir() {
        return IOUtils.mkdirs(SmartEduSDK.getInstance().getContext().getExternalFilesDir("avatar").getAbsolutePath() + "/");
    }

    public static String getAvatarAbsolutePath(String url) {
        return getAvatarDir() + MD5Utils.md5(url);
    }

    public static String getAvatarPath(String name) {
        return getAvatarDir() + name;
    }


}
