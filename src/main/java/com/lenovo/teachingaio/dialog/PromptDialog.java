/*
 * Title-less dialog with a prompt text and agree and disagree buttons that cannot be cancelled by
 * back or an outside tap. The three views are looked up once in the constructor, so any layout
 * given to the protected constructor must contain dlg_tv_prompt, dlg_btn_agree and
 * dlg_btn_disagree.
 */
package com.lenovo.teachingaio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.teachingaio.R;

/**
 * 提示对话框：一段提示和同意、不同意两个按钮，不可取消，按钮由调用方关闭对话框
 */
public class PromptDialog extends Dialog {

    /**
     * A callback without arguments, so listeners never receive the clicked View.
     */
    public interface OnButtonClickListener {
        void onClick();
    }

    private final TextView mTvPrompt;
    private final TextView mBtnAgree;
    private final TextView mBtnDisagree;

    public PromptDialog(Context context) {
        this(context, R.layout.dialog_prompt);
    }

    /**
     * For subclasses such as WebPADialog that bring their own layout.
     */
    protected PromptDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCancelable(false);
        mTvPrompt = findViewById(R.id.dlg_tv_prompt);
        mBtnAgree = findViewById(R.id.dlg_btn_agree);
        mBtnDisagree = findViewById(R.id.dlg_btn_disagree);
    }

    public void setPrompt(String prompt) {
        mTvPrompt.setText(prompt);
    }

    public void setAgreeText(String text) {
        mBtnAgree.setText(text);
    }

    public void setDisagreeText(String text) {
        mBtnDisagree.setText(text);
    }

    /**
     * Each call replaces the button's earlier listener.
     */
    public void setAgreeListener(OnButtonClickListener listener) {
        mBtnAgree.setOnClickListener(v -> listener.onClick());
    }

    public void setDisAgreeListener(OnButtonClickListener listener) {
        mBtnDisagree.setOnClickListener(v -> listener.onClick());
    }

    /**
     * Returns the disagree button itself, for changes the setters here do not cover.
     */
    public View getDisagreeView() {
        return mBtnDisagree;
    }
}
