/*
 * Builds toasts from the layout_custom_toast layout with a chosen background drawable and text
 * color, and shows them through static helpers. Each helper posts to the main looper, so it may be
 * called from any thread; the toast is built and shown inside that posted task. The five-argument
 * constructor also limits the text to maxline lines.
 */
package com.lenovo.teachingaio.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;

/**
 * 自定义Toast
 */
public class CustomToast {

    private Toast mCustomToast = null;

    /**
     * Inflates the toast view with no parent, then applies the background to the inner
     * LinearLayout and the color resource to the text.
     */
    private CustomToast(Context context, int toastBgRes, int txtColorRes, String text) {
        mCustomToast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        //layout_custom_toast.xml内部的linearlayout来setBackgroundResource
        LinearLayout linearLayout = view.findViewById(R.id.ll_custom_toast);
        linearLayout.setBackgroundResource(toastBgRes);
        TextView tv_content = view.findViewById(R.id.tv_custom_toast);
        tv_content.setText(text);
        tv_content.setTextColor(context.getResources().getColor(txtColorRes));
        mCustomToast.setView(view);
    }

    /**
     * 黑灰色
     *
     * @param text
     */
    public static void showGrayToast(String text, int maxline) {
        // Uses the application context and a long duration, unlike the overloads below, which show
        // a short toast.
        new Handler(Looper.getMainLooper()).post(() -> {
            CustomToast mCustomToast = new CustomToast(TeachingAIOApplication.getAppContext(), R.drawable.shape_custom_toast_dark_gray_bg, android.R.color.white, text, maxline);
            mCustomToast.setDuration(Toast.LENGTH_LONG);
            mCustomToast.show();
        });
    }

    public static void showGrayToast(String text) {
        // Forwards with the application context, so callers need no Context of their own.
        showGrayToast(TeachingAIOApplication.getAppContext(), text);
    }

    public static void showGrayToast(Context context, String text) {
        // The toast is created on the main thread inside the posted task, not on the caller's
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            CustomToast mCustomToast = new CustomToast(context, R.drawable.shape_custom_toast_dark_gray_bg, android.R.color.white, text);
            mCustomToast.setDuration(Toast.LENGTH_SHORT);
            mCustomToast.show();
        });
    }

    /**
     * @param context
     * @param bgRes   设置toast背景
     * @param txtRes  设置toast的文本颜色
     * @param content
     * @param maxline 最大行数
     */
    private CustomToast(Context context, int bgRes, int txtRes, String content, int maxline) {
        // Same steps as the four-argument constructor, plus a cap on text lines.
        mCustomToast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        //layout_custom_toast.xml内部的linearlayout来setBackgroundResource
        LinearLayout linearLayout = view.findViewById(R.id.ll_custom_toast);
        linearLayout.setBackgroundResource(bgRes);
        TextView tv_content = view.findViewById(R.id.tv_custom_toast);
        tv_content.setText(content);
        tv_content.setTextColor(context.getResources().getColor(txtRes));
        tv_content.setMaxLines(maxline);
        mCustomToast.setView(view);
    }


    /**
     * 设置toast显示时长
     *
     * @param duration
     */
    private void setDuration(int duration) {
        // Expects Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        mCustomToast.setDuration(duration);
    }

    private void show() {
        mCustomToast.show();
    }

}
