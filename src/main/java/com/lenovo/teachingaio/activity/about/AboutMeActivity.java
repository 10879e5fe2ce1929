/*
 * Shows the About screen: a title, a switch that turns local logging on or off, and four rows that
 * each open AboutHtmlActivity with a page-type extra. When the user turns the switch on, the state
 * is saved to a static flag and to shared preferences. If storage permission is then missing, a
 * dialog asks for it. Agreeing requests permissions with request code 0, and the result comes back
 * in onRequestPermissionsResult, which records the grant or offers a jump to the app's settings
 * page.
 */
package com.lenovo.teachingaio.activity.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lenovo.smartedu.log.business.SmartEduLogUtil;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.common.FileLogger;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.common.SharedPreferencesUtil;
import com.lenovo.teachingaio.dialog.PromptDialog;
import com.lenovo.teachingaio.dialog.ToAppSettingDialog;

/**
 * 关于本机
 * */
public class AboutMeActivity extends BaseChenjinActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "AboutMeActivity";

    @Bind(R.id.title_bar_left_text)
    TextView mTvTitleBarLeftText;
    @Bind(R.id.sch_log)
    Switch schLog;

    @Override
    protected int getRootViewId() {
        return R.layout.activity_about_me;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        mTvTitleBarLeftText.setText(getString(R.string.apk_about));
        // The listener is registered before setChecked, so the initial state below also reaches
        // onCheckedChanged; the isPressed check there is what keeps it from saving or prompting.
        schLog.setOnCheckedChangeListener(this);
        // The switch starts from the in-memory flag in SmartEduLogUtil, not from the saved
        // preference.
        schLog.setChecked(SmartEduLogUtil.isOpenLog);

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
    }

    @Override
    @OnClick({R.id.title_bar_left_btn, R.id.cl_user_license_agreement, R.id.cl_about_privacy_policy,
            R.id.cl_open_source_statement,R.id.cl_children_rule})
    public void buttonclick(View button) {
        // Only the back button gets a branch here; the four entry rows open their pages from
        // onSmartClick.
        super.buttonclick(button);
        if (button.getId() == R.id.title_bar_left_btn) {
            finish();
        }
    }

    @Override
    protected void onSmartClick(View view) {
        super.onSmartClick(view);
        // Each row id maps to one AboutHtmlActivity page constant; any other id does nothing.
        switch (view.getId()) {
            case R.id.cl_user_license_agreement:
                jumpHtml(AboutHtmlActivity.HTML_USER_LICENSE_AGREEMENT);
                break;
            case R.id.cl_about_privacy_policy:
                jumpHtml(AboutHtmlActivity.HTML_PRIVACY_POLICY);
                break;
            case R.id.cl_open_source_statement:
                jumpHtml(AboutHtmlActivity.HTML_OPEN_SOURCE_STATEMENT);
                break;
            case R.id.cl_children_rule:
                jumpHtml(AboutHtmlActivity.HTML_CHILDREN_RULE);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转html页面
     */
    private void jumpHtml(int type) {
        Intent intent = new Intent(this, AboutHtmlActivity.class);
        // The type is read back in AboutHtmlActivity.initData, which loads the matching asset
        // page.
        intent.putExtra(AboutHtmlActivity.INTENT_HTML_TYPE, type);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed is true only for a toggle made by the user's touch, so programmatic changes
        // such as the setChecked call in onCreate are ignored.
        if (buttonView.isPressed()) {
            setLogEnable(isChecked);
            // Turning logging off never prompts; only turning it on checks storage permission.
            if(isChecked){
                applyPermissionPrompt();
            }

        }
    }

    private void setLogEnable(boolean isOpenLog) {
        SmartEduLogUtil.isOpenLog = isOpenLog;
        // Saves the state under the given file and key so that it persists beyond this process,
        // while the static flag only affects the running app.
        SharedPreferencesUtil.put("sp_pa", this, "local_log_open_state", isOpenLog);
    }

    /**
     * 申请日志权限提示
     */
    private void applyPermissionPrompt() {
        // The result is cached in FileLogger's static flag. If permission is already granted,
        // nothing more happens.
        FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(this, PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
        if (!FileLogger.hasStoragePermission) {
            final PromptDialog dialog = new PromptDialog(this);
            dialog.setAgreeText(getString(R.string.ok));
            dialog.setDisagreeText(getString(R.string.not_needed_at_the_moment));
            dialog.setPrompt(getString(R.string.log_storage_permission_prompt));
            // Agreeing starts the permission check with request code 0; its outcome arrives in
            // onRequestPermissionsResult.
            dialog.setAgreeListener(() -> {
                checkAllPermissions();
                dialog.dismiss();
            });
            // Declining closes this dialog and shows a second one that only explains the
            // consequence.
            dialog.setDisAgreeListener(() -> {
                dialog.dismiss();
                disAgreeDialog();
            });
            dialog.show();
        }
    }

    private void disAgreeDialog() {
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setAgreeText(getString(R.string.i_know));
        // The disagree button is hidden, leaving a single acknowledge button that simply dismisses
        // the dialog.
        dialog.getDisagreeView().setVisibility(View.GONE);
        dialog.setPrompt(getString(R.string.log_storage_disagree_prompt));
        dialog.setAgreeListener(dialog::dismiss);
        dialog.show();
    }

    boolean checkAllPermissions() {
        // Request code 0 must stay in step with the case handled in onRequestPermissionsResult.
        return PermissionUtil.checkAllPermissions(this, 0);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // An empty result array starts as denied, so the loop below never gets to set it
                // true.
                boolean isPermission = grantResults.length > 0;
                // A single denied entry marks the whole request as denied, and so does an
                // interrupted request's empty result array.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermission = false;
                    }
                    if (!isPermission) {
                        break;
                    }
                }
                // Updates the shared flag either way, so FileLogger sees the latest result.
                FileLogger.hasStoragePermission = isPermission;
                if (!isPermission) {
                    String denyPermissions = getResources().getString(R.string.storage);
                    // On denial, the dialog's listener opens the system app-details screen, where
                    // the user can grant storage permission by hand.
                    new ToAppSettingDialog(this, denyPermissions).setListener(view -> {
                        Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a package: URI naming this app so that the settings screen opens
                        // on its own entry.
                        appIntent.setData(Uri.fromParts("package", TeachingAIOApplication.getAppContext().getPackageName(), null));
                        startActivity(appIntent);
                    }).show();
                }
                break;

            default:
                break;
        }
    }
}
