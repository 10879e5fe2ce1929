/*
 * Holds the service URLs of one environment, as returned by SmartClassApi.getEnvConfig, and
 * isValid checks their form.
 */
package com.lenovo.smartedu.core.account.model;

import android.text.TextUtils;

import java.io.Serializable;

public class EnvConfig implements Serializable {
    public String name;
    public String classUrl;
    public String mdmUrl;
    public String spokenenglishUrl;
    public String leCodeUrl;
    public String spaceUrl;
    public String udmpUrl;

    public boolean isValid() {
        if (TextUtils.isEmpty(classUrl) || TextUtils.isEmpty(mdmUrl) || TextUtils
                .isEmpty(udmpUrl)) {
            return false;
        }

        if (!classUrl.startsWith("https://") && !classUrl.startsWith("http://")) {
            return false;
        }
        if (!mdmUrl.startsWith("https://") && !mdmUrl.startsWith("http://")) {
            return false;
        }
        if (!udmpUrl.startsWith("https://") && !udmpUrl.startsWith("http://")) {
            return false;
        }

        if (!TextUtils.isEmpty(spokenenglishUrl) && !spokenenglishUrl.startsWith("https://") &&
                !spokenenglishUrl.startsWith("http://")) {
            return false;
        }
        if (!TextUtils.isEmpty(leCodeUrl) && !leCodeUrl.startsWith("https://") &&
                !leCodeUrl.startsWith("http://")) {
            return false;
        }
        if (!TextUtils.isEmpty(spaceUrl) && !spaceUrl.startsWith("https://") &&
                !spaceUrl.startsWith("http://")) {
            return false;
        }
        return true;
    }
}
