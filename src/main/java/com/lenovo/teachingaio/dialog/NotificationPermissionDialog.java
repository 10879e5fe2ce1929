/*
 * Action dialog on the notification-permission layout that closes itself after its button's
 * listener has run.
 */
package com.lenovo.teachingaio.dialog;

import android.content.Context;

import com.lenovo.teachingaio.R;

/**
 * 通知未开启时，引导去开启（投屏通知）
 */
public class NotificationPermissionDialog extends ActionDialog<NotificationPermissionDialog> {

    public NotificationPermissionDialog(Context context) {
        super(context, R.layout.dialog_notification_permission, true);
    }
}
