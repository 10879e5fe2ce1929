/*
 * Action dialog on the overlay-permission layout that closes itself once its button's listener has
 * run.
 */
package com.lenovo.teachingaio.dialog;

import android.content.Context;

import com.lenovo.teachingaio.R;

/**
 * 投屏前缺少悬浮窗权限时，引导去开启
 */
public class CanDrawOverlaysDialog extends ActionDialog<CanDrawOverlaysDialog> {

    public CanDrawOverlaysDialog(Context context) {
        super(context, R.layout.dialog_can_draw_overlays, true);
    }
}
