/*
 * Converts between pixels and dp or sp, using the system display metrics read once when the class
 * loads. Results are rounded to the nearest int by adding 0.5 and then truncating.
 */
package com.lenovo.teachingaio.common;

import android.content.res.Resources;

/**
 * px(像素） sp dp 转换
 */
public class PixelUtil {

    /**
     * Resources.getSystem() gives system-wide metrics, not the app's own configuration, and the
     * values are not refreshed if the density changes later.
     */
    private static Resources resources = Resources.getSystem();
    private static int densityDpi = resources.getDisplayMetrics().densityDpi;
    private static float scaledDensity = resources.getDisplayMetrics().scaledDensity;

    public static int dp2px(float dpValue) {
        // 160 dpi is the dp baseline. At 320 dpi, 10 dp gives 10 * 2 + 0.5 = 20.5, which becomes
        // 20 px. For negative inputs the +0.5 moves the value toward zero rather than rounding it.
        return (int) (dpValue * (densityDpi / 160f) + 0.5f);
    }

    public static int px2dp(float pxValue) {
        return (int) (pxValue * 160f / densityDpi + 0.5f);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * scaledDensity + 0.5f);
    }

    public static int px2sp(float pxValue) {
        return (int) (pxValue / scaledDensity + 0.5f);
    }

}
