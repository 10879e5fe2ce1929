/*
 * Action dialog that closes after its button's listener runs and shows a prompt built from a
 * string resource with permName as its format argument.
 */
package com.lenovo.teachingaio.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lenovo.teachingaio.R;

/**
 * 权限被拒绝且不再询问时，引导去应用设置页开启permName权限
 */
public class ToAppSettingDialog extends ActionDialog<ToAppSettingDialog> {

    public ToAppSettingDialog(Context context, String permName) {
        super(context, R.layout.dialog_to_app_setting, true);
        ((TextView) findViewById(R.id.dlg_tv_prompt)).setText(context.getString(R.string.dlg_to_app_setting_prompt, permName));
    }
}
