/*
 * Shows the signed-in teacher's avatar, name, classes, subjects and app version on the user tab,
 * and handles logout, the about and feedback screens and version checks. onViewCreated fills local
 * data through initData and asks a UserPresenter for teacher data, which comes back through the
 * mView callback and is drawn on the UI thread. Version checks run as NewVersionDetectTask jobs on
 * one background executor: onResume queues a quiet check held to once an hour, while the update
 * button queues a check that reports by toast and starts a download, first asking for storage
 * permission if needed. The event-bus handler refetches teacher data when the tab is shown with
 * empty fields or the service reconnects.
 */
package com.lenovo.teachingaio.fragment.user;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.smartedu.account.aidl.ILogoutCallback;
import com.lenovo.teachingaio.MainActivity;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.activity.about.AboutMeActivity;
import com.lenovo.teachingaio.activity.user.UserFeedbackActivity;
import com.lenovo.teachingaio.base.ChildFragment;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.cloud.SmartDownloadManager;
import com.lenovo.teachingaio.common.FileLogger;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.dialog.LogoutDialog;
import com.lenovo.teachingaio.dialog.PromptDialog;
import com.lenovo.teachingaio.dialog.ToAppSettingDialog;
import com.lenovo.teachingaio.eventbus.BaseEventBean;
import com.lenovo.teachingaio.eventbus.ServiceConnectEventBean;
import com.lenovo.teachingaio.eventbus.TabEventBean;
import com.lenovo.teachingaio.fragment.user.presenter.UserPresenter;
import com.lenovo.teachingaio.fragment.user.view.UserViewCallback;
import com.lenovo.teachingaio.model.ClassInfo;
import com.lenovo.teachingaio.model.CurrentLastestVersionInfo;
import com.lenovo.teachingaio.model.SubjectInfo;
import com.lenovo.teachingaio.model.TeacherUserInfo;
import com.lenovo.teachingaio.view.WordWrapView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TabUserFragment extends ChildFragment {
    @Bind(R.id.iv_teacher_avatar)
    ImageView mIvTeacherAvatar;
    @Bind(R.id.tv_teacher_class)
    TextView mTvTeacherClass;
    @Bind(R.id.tv_teacher_name)
    TextView mTvTeacherName;
    @Bind(R.id.tv_check_update_hasnew)
    ImageView mIvCheckUpdateHasnew;//是否有新版本
    @Bind(R.id.tv_check_update_version_name)
    TextView mTvCheckUpdateVersionName;//版本标题
    @Bind(R.id.tv_teacher_version_info)
    TextView mTvTeacherVersionInfo;//版本其他信息
    @Bind(R.id.wwv_subjects)
    WordWrapView mWwvSubjects;

    //版本升级检测使用的线程池
    private ExecutorService mNewVersionDetectExecutor;
    //上一次去版本升级检测的时间
    public long mLastDetectVersionTime;

    /**
     * Set in initData from GlobalData.getInstance(); userLogout uses it for the account service,
     * so it relies on initData having run.
     */
    private GlobalData mGlobalData;

    private static final String TAG = "TabUserFragment";
    private UserPresenter mUserPresenter; // 获取用户信息

    /**
     * Kept so the logout callback can close the dialog once the account service answers.
     */
    private Dialog mDialogLogout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData fills name, avatar and version from GlobalData first; getUserData's answer then
        // arrives through mView, which adds classes and subjects.
        initData();
        mUserPresenter = new UserPresenter(mView);
        mUserPresenter.getUserData();
    }

    /**
     * Runs again on every service reconnect, so each step here has to be safe to repeat.
     */
    private void initData() {
        mGlobalData = GlobalData.getInstance();
        if (mGlobalData != null) {
            // The avatar is cropped to a circle; if loading fails the default teacher drawable is
            // shown instead.
            Glide.with(getActivity()).
                    load(mGlobalData.getUserAvatar()).
                    apply(RequestOptions.bitmapTransform(new CircleCrop())
                            .error(R.drawable.ic_teacher_default)).
                    into(mIvTeacherAvatar);

            String userName = mGlobalData.getUserName();
            // An empty or null name becomes "" so the formatted label shows no name rather than
            // the text null.
            if (TextUtils.isEmpty(userName)) {
                userName = "";
            }
            mTvTeacherName.setText(getString(R.string.user_teacher_name, userName));
            String versionInfo = TeachingAIOApplication.getVersionInfo();
            // Keeps the text from index 2 up to the first '-': for example "ab1.4.2-x" gives
            // "1.4.2".
            if (!TextUtils.isEmpty(versionInfo) && versionInfo.length() > 2) {
                versionInfo = versionInfo.substring(2, versionInfo.indexOf("-"));
            } else {
                versionInfo = "";
            }

            mTvCheckUpdateVersionName.setText(getString(R.string.version_msg) + versionInfo);
        }

        // Kept across the reconnects that run initData again, so only one detect thread exists.
        if (mNewVersionDetectExecutor == null) {
            mNewVersionDetectExecutor = Executors.newSingleThreadExecutor();
        }
        // Zero makes the next time-limited check run at once, since the elapsed time then exceeds
        // one hour.
        mLastDetectVersionTime = 0;
    }

    /**
     * 展示是否有新的版本标签
     *
     * @param isNewVersion true: 有新版; false: 无新版
     */
    void showHasNewVersionLabel(final boolean isNewVersion) {
        // Detect tasks call this from the executor thread, so the visibility change is posted to
        // the UI thread; INVISIBLE rather than GONE keeps the label's space in the layout.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIvCheckUpdateHasnew.setVisibility(isNewVersion ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * onGetUserInfo posts all of its view work to the UI thread, so it does not depend on the
     * thread the presenter answers on.
     */
    private UserViewCallback mView = new UserViewCallback() {
        @Override
        public void onGetUserInfo(TeacherUserInfo userInfo) {
            TabUserFragment.this.getActivity().runOnUiThread(() -> {
                // A null result or teacher leaves the current views unchanged.
                if (userInfo == null || userInfo.teacher == null) {
                    return;
                }

                List<ClassInfo> classInfos = userInfo.teacher.classes;
                if (classInfos != null && classInfos.size() > 0) {
                    // Non-blank class names are joined with " | "; for ["A", "B"] this builds "A |
                    // B | ", whose last '|' is at index 6, so the text shown is "A | B ".
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < classInfos.size(); i++) {
                        String className = classInfos.get(i).className;
                        if (TextUtils.isEmpty(className)) {
                            continue;
                        }
                        sb.append(className + " | ");
                    }
                    String classText = sb.toString();
                    int index = classText.lastIndexOf("|");
                    // 所有班级名都为空时没有分隔符
                    if (index >= 0) {
                        mTvTeacherClass.setText(classText.substring(0, index));
                    }
                }

                List<SubjectInfo> subjectInfos = userInfo.teacher.subjects;
                if (subjectInfos != null && subjectInfos.size() > 0) {
                    // Old labels are removed first so a refetch replaces rather than appends; a
                    // null or empty subject list leaves the previous labels in place.
                    mWwvSubjects.removeAllViews();
                    for (int i = 0; i < subjectInfos.size(); i++) {
                        String subjectName = subjectInfos.get(i).subjectName;
                        // Unlike class names, a blank subject still gets a label, shown empty.
                        if (TextUtils.isEmpty(subjectName)) {
                            subjectName = "";
                        }
                        View subjectView = View.inflate(getContext(), R.layout.user_subject_name, null);
                        TextView subjectText = subjectView.findViewById(R.id.tv_subject);
                        subjectText.setText(subjectName);
                        mWwvSubjects.addView(subjectView);
                    }

                }
            });
        }

        @Override
        public void onError(String showMessage) {

        }
    };

    @Override
    @OnClick({R.id.tv_teacher_logout, R.id.cl_user_apk_about, R.id.cl_user_feedback_suggestions, R.id.cl_user_check_update})
    public void buttonclick(View view) {
        super.buttonclick(view);
    }

    @Override
    protected void onSmartClick(View view) {
        super.onSmartClick(view);

        switch (view.getId()) {
            case R.id.tv_teacher_logout:// 退出教学AIO
                // The dialog is stored in mDialogLogout so userLogout's callback can dismiss it;
                // its listener only starts the logout.
                mDialogLogout = new LogoutDialog(getActivity()).setListener(v -> userLogout());
                mDialogLogout.show();
                break;

            case R.id.cl_user_apk_about:// apk - 关于APK
                startActivity(new Intent(getActivity(), AboutMeActivity.class));
                break;
            case R.id.cl_user_feedback_suggestions:// apk - 反馈建议
                startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
                break;
            case R.id.cl_user_check_update:// apk - 检查升级
                checkForUpdate();
                break;
        }
    }

    // 检查APK升级
    private void checkForUpdate() {
        // The permission state is read again on every press and stored on FileLogger, so a
        // permission granted or revoked in settings is seen the next time.
        FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(this.getContext(), PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
        if (!FileLogger.hasStoragePermission) {
            PromptDialog dialog = new PromptDialog(getActivity());
            dialog.setAgreeText(getString(R.string.ok));
            dialog.setDisagreeText(getString(R.string.not_needed_at_the_moment));
            dialog.setPrompt(getString(R.string.update_permission_prompt));
            dialog.setAgreeListener(() -> {
                dialog.dismiss();
                // Request code 3 must match the check in onRequestPermissionsResult, otherwise the
                // result is ignored and no update check follows.
                requestPermissions(PermissionUtil.EXTERNAL_STORAGE_PERMISSION, 3);
            });
            dialog.setDisAgreeListener(() -> {
                dialog.dismiss();
            });
            dialog.show();
        } else {
            checkUpdateAndDownload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            boolean hasPermission = grantResults.length > 0;
            // Any single denial fails the request, and so does an interrupted one, whose
            // grantResults array is empty.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermission = false;
                    break;
                }
            }
            FileLogger.hasStoragePermission = hasPermission;
            // A grant goes straight on to the manual check; a refusal offers a dialog that opens
            // this app's details page in system settings, and no check runs.
            if (FileLogger.hasStoragePermission) {
                checkUpdateAndDownload();
            } else {
                String storage = getResources().getString(R.string.storage);
                new ToAppSettingDialog(getActivity(), storage).setListener(v -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", TeachingAIOApplication.getAppContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }).show();
                return;
            }
        }
    }

    private void checkUpdateAndDownload() {
        // Manual check: no hourly limit, a toast for every outcome and a download when a newer
        // version exists.
        mNewVersionDetectExecutor.execute(new NewVersionDetectTask(false, true));
    }

    /**
     * 版本更新检测任务
     */
    class NewVersionDetectTask implements Runnable {
        private boolean checkTime; // true,检查检测时间是否小于1小时
        private boolean autoDownload; // true,触发自动下载

        public NewVersionDetectTask(boolean checkTime, boolean autoDownload) {
            this.checkTime = checkTime;
            this.autoDownload = autoDownload;
        }

        /**
         * Runs on the single detect thread, so checks queued by onResume and by the button never
         * overlap and run in the order queued.
         */
        @Override
        public void run() {
            SmartLogger.info(TAG, "Run NewVersionDetectTask");

            if (checkTime) { // 检查检测时间是否小于1小时
                long diffTimeInMs = System.currentTimeMillis() - mLastDetectVersionTime;
                // 3600 * 1000 is one hour in milliseconds; a check exactly one hour after the last
                // is still skipped, while a last time of 0 gives a far larger difference, so the
                // check runs.
                if (diffTimeInMs <= 3600 * 1000) {
                    SmartLogger.info(TAG, "Less than an hour before last detection, return");
                    return;
                }
            }

            String token = GlobalData.getInstance().getUserToken();
            // With no token nothing is queried and, unlike a failed query, no toast is shown.
            if (token == null) {
                return;
            }

            CurrentLastestVersionInfo lastestVersionInfo = CloudUtil.queryCurrentLastestVersion(token);
            if (lastestVersionInfo == null) {
                SmartLogger.info(TAG, "Get current lastest version is null, return");
                // Only the manual check reports the failure; the quiet onResume check stays
                // silent.
                if (!checkTime) {
                    CustomToast.showGrayToast(getString(R.string.query_version_info_failed));
                }
                return;
            } else {
                // Only a successful query sets the time, so after a failure the next quiet check
                // is not held back by the hourly limit.
                mLastDetectVersionTime = System.currentTimeMillis();
            }

            String curVersionCode = TeachingAIOApplication.getVersionCode();
            SmartLogger.info(TAG, "Current versionCode is " + curVersionCode + ", lastest is " + lastestVersionInfo.versionCode);

            // The codes are Android version codes, compared as numbers: "99" against "100" counts
            // as a new version.
            if (Long.parseLong(curVersionCode) < Long.parseLong(lastestVersionInfo.versionCode)) { // 有新的版本
                SmartLogger.info(TAG, "New version");
                showHasNewVersionLabel(true);
                // 是否自动下载
                if (autoDownload) {
                    // 判断当前是否正在下载新版
                    if (SmartDownloadManager.getInstance(getActivity()).isDownloadNewVersion()) {
                        // A download already under way is not started again; the user is told
                        // instead.
                        SmartLogger.info(TAG, "Current is downloading lastest version");
                        CustomToast.showGrayToast(getString(R.string.downloading_lastest_version));
                        return;
                    }
                    SmartLogger.info(TAG, "Start to download lastest version: " + lastestVersionInfo.downloadUrl);
                    CustomToast.showGrayToast(getString(R.string.download_lastest_version));
                    // Downloads happen only for the manual check, after the new-version label has
                    // been shown.
                    SmartDownloadManager.getInstance(getActivity()).downloadNewVersion(lastestVersionInfo.downloadUrl);
                }
            } else {// 当前版本无需更新
                // Only the manual check reports that no update is needed; the label is left as it
                // was, so a label shown earlier stays visible.
                if (!checkTime) {
                    CustomToast.showGrayToast(getString(R.string.current_is_lastest_version));
                }
            }
        }
    }

    /**
     * Asks the account service to log out; once it answers, the dialog is closed and
     * MainActivity's workWhenLogout and showUserProfile run, whatever success value came back.
     */
    private void userLogout() {
        try {
            mGlobalData.getAccountService().logout(new ILogoutCallback.Stub() {
                @Override
                public void onResult(boolean success) throws RemoteException {
                    SmartLogger.info(TAG, "Account LogoutCallback onResult: " + success);
                    if (mDialogLogout != null && mDialogLogout.isShowing()) {
                        mDialogLogout.dismiss();
                    }
                    ((MainActivity) getActivity()).workWhenLogout();
                    ((MainActivity) getActivity()).showUserProfile();
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onEventBus(@NonNull BaseEventBean event) {
        super.onEventBus(event);
        if (event instanceof TabEventBean) {
            if (((TabEventBean) event).getIndex() == 1) {
                // On a TabEventBean with index 1, data is refetched only when the class text is
                // empty or no subject labels exist, so an already filled tab is not requested
                // again.
                String classNames = mTvTeacherClass.getText().toString();
                int subjectCount = mWwvSubjects.getChildCount();
                if (TextUtils.isEmpty(classNames) || subjectCount == 0) { // 首次加载数据，或服务连接异常后，再次登录需要刷新教师信息
                    mUserPresenter.getUserData();
                }
            }
        } else if (event instanceof ServiceConnectEventBean) {
            if (((ServiceConnectEventBean) event).getCode() == 1) { // 连接成功
                // 1) 初始化上次检测版本升级时间
                mLastDetectVersionTime = 0;
                // 2) 更新老师信息
                mTvTeacherClass.setText("");
                // Clearing the class text and subject labels also makes a later index-1 tab event
                // refetch if this request leaves them empty.
                mWwvSubjects.removeAllViews();
                // initData also zeroes mLastDetectVersionTime and reloads avatar, name and version
                // text for the reconnected account.
                initData();
                mUserPresenter.getUserData();
            }
        }
    }

    String getVersionEnvInfo()
    {
        String versionInfo = TeachingAIOApplication.getVersionInfo();
        String envName = ((MainActivity) getActivity()).getEnvName();
        // For "Product" or "88" the version string is shown as is; any other environment name is
        // appended after a '-'.
        if (envName.equals("Product") || envName.equals("88")) {
            return versionInfo;
        } else {
            return versionInfo + "-" + envName;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mTvTeacherVersionInfo.setText(getVersionEnvInfo());
        // Every resume queues a quiet check: it is skipped within an hour of the last successful
        // query, shows no toasts and never downloads, but can show the new-version label.
        mNewVersionDetectExecutor.execute(new NewVersionDetectTask(true, false));
    }

}
