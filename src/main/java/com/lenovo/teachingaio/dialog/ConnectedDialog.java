/*
 * Action dialog that closes after its button's listener runs and cannot be cancelled by the back
 * key or an outside tap.
 */
package com.lenovo.teachingaio.dialog;

import android.content.Context;

import com.lenovo.teachingaio.R;

/**
 * 连接教师机中；按钮取消连接并关闭，连接结果到达时由调用方关闭
 */
public class ConnectedDialog extends ActionDialog<ConnectedDialog> {

    public ConnectedDialog(Context context) {
        super(context, R.layout.dialog_connected, true);
        setCancelable(false);
    }
}
