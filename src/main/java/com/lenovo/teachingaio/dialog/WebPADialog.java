/*
 * PromptDialog on a layout that also holds a WebView; setUrl loads a page into it, and the agree
 * and disagree buttons come from PromptDialog.
 */
package com.lenovo.teachingaio.dialog;

import android.content.Context;
import android.webkit.WebView;

import com.lenovo.teachingaio.R;

/**
 * 隐私协议对话框：WebView显示协议页面，同意、不同意，不可取消
 */
public class WebPADialog extends PromptDialog {

    public WebPADialog(Context context) {
        super(context, R.layout.dialog_web_pa);
    }

    public void setUrl(String url) {
        ((WebView) findViewById(R.id.dlg_web_pa)).loadUrl(url);
    }
}
