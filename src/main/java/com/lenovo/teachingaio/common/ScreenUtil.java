/*
 * Gives the screen width and height in pixels, read from the context's display metrics on each
 * call.
 */
package com.lenovo.teachingaio.common;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度，不含底部导航栏
     */
    public static int getScreenHeightNoBottomBar(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
