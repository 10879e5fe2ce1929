/*
 * Action dialog that stays open after its button's listener runs, since it passes false.
 */
package com.lenovo.teachingaio.dialog;

import android.content.Context;

import com.lenovo.teachingaio.R;

/**
 * 确认退出登录；退出完成后由调用方关闭
 */
public class LogoutDialog extends ActionDialog<LogoutDialog> {

    public LogoutDialog(Context context) {
        super(context, R.layout.dialog_logout, false);
    }
}
