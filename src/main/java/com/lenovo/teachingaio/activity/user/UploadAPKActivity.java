package com.lenovo.teachingaio.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.model.VersionUploadInfo;

/**
 * 上传本应用的安装包及其版本记录到云端
 */
public class UploadAPKActivity extends BaseChenjinActivity {

    private TextView mTvSubmit;
    private final VersionUploadInfo mInfo = new VersionUploadInfo();

    @Override
    protected int getRootViewId() {
        return R.layout.activity_upload_apk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_bar_left_text)).setText(R.string.upload_apk_title);
        mInfo.packageName = getPackageName();
        mInfo.appName = getString(R.string.app_name);
        mInfo.versionCode = TeachingAIOApplication.getVersionCode();
        mInfo.versionName = TeachingAIOApplication.getVersionInfo();
        ((TextView) findViewById(R.id.tv_upload_apk_info)).setText(getString(R.string.upload_apk_info,
                mInfo.appName, mInfo.versionName, mInfo.versionCode));
        mTvSubmit = findViewById(R.id.tv_upload_apk_submit);
        mTvSubmit.setOnClickListener(this::buttonclick);
    }

    @Override
    protected void onSmartClick(View view) {
        super.onSmartClick(view);
        if (view.getId() == R.id.tv_upload_apk_submit) {
            mTvSubmit.setEnabled(false);
            String apkPath = getPackageCodePath();
            new Thread(() -> {
                String token = GlobalData.getInstance().getUserToken();
                mInfo.downloadUrl = CloudUtil.uploadFile(token, apkPath);
                boolean result = !TextUtils.isEmpty(mInfo.downloadUrl) && CloudUtil.uploadVersionInfo(token, mInfo);
                runOnUiThread(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    CustomToast.showGrayToast(getString(result ? R.string.upload_apk_success : R.string.upload_apk_fail));
                    if (result) {
                        finish();
                    } else {
                        mTvSubmit.setEnabled(true);
                    }
                });
            }).start();
        }
    }
}
