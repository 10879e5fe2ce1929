/*
 * Title-less base dialog with one action button and an optional cancel button. The self type D
 * lets setListener return the concrete subclass for call chains; the constructor flag decides
 * whether the dialog closes itself after the action.
 */
package com.lenovo.teachingaio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lenovo.teachingaio.R;

/**
 * 带一个动作按钮（dlg_btn_ok）的对话框；布局中的dlg_btn_cancel只关闭对话框
 */
class ActionDialog<D extends ActionDialog<D>> extends Dialog {

    private final boolean mDismissOnAction;

    ActionDialog(Context context, int layoutId, boolean dismissOnAction) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        mDismissOnAction = dismissOnAction;
        View cancel = findViewById(R.id.dlg_btn_cancel);
        // Layouts without a cancel button are allowed.
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismiss());
        }
    }

    /**
     * Runs the caller's listener, then dismisses only if mDismissOnAction; a later call replaces
     * the earlier listener.
     */
    @SuppressWarnings("unchecked")
    public D setListener(View.OnClickListener listener) {
        findViewById(R.id.dlg_btn_ok).setOnClickListener(v -> {
            listener.onClick(v);
            if (mDismissOnAction) {
                dismiss();
            }
        });
        return (D) this;
    }
}
