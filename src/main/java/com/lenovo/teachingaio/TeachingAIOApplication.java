/*
 * Reads local switches at startup, starts the SDK, logger and crash handler, and tracks
 * activities. onCreate sets the storage-permission flag and the log switch from preferences, and
 * initializes SmartEduSDK only when PAUtil.shouldShowPA is false. It then records version info,
 * installs SmartCrashHandler and registers the lifecycle callbacks. The callbacks count started
 * activities to show the projection floating window when the app goes to the background and hide
 * it when an activity returns. They also keep the list of live activities that
 * getTopActivityOrientation reads.
 */
package com.lenovo.teachingaio;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;
import com.lenovo.teachingaio.common.FileLogger;
import com.lenovo.teachingaio.common.PAUtil;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.common.SharedPreferencesUtil;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.floating.FloatingManager;
import com.lenovo.teachingaio.project.ScreenProjectionManager;

import java.util.ArrayList;

public class TeachingAIOApplication extends Application {

    private static TeachingAIOApplication instance = null;
    /**
     * Count of activities between onActivityStarted and onActivityStopped; 0 means none is
     * visible.
     */
    private int mCurrentCount = 0;
    private ArrayList<Activity> activities;
    private ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            mCurrentCount--;
            // When the last started activity stops, the floating window appears only if projection
            // is running and no self-exit is flagged. Example: count 1 drops to 0 with projecting
            // true and mIsExitSelf false, and the window is shown.
            if (mCurrentCount == 0) {
                if (mIsExitSelf) {
                    return;
                }
                if (ScreenProjectionManager.getInstance(getAppContext()).isProjecting()) {
                    FloatingManager.getInstance(getAppContext()).showFloatingWindow();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mCurrentCount++;
            // Going from 0 to 1 means the app is back in the foreground, so the floating window is
            // dismissed; later starts leave it alone.
            if (mCurrentCount == 1) {
                FloatingManager.getInstance(getAppContext()).dismissFloatingWindow();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Keeps the list to created, not yet destroyed activities in creation order.
            if (activities.contains(activity))
                activities.remove(activity);

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            activities.add(activity);
        }
    };

    private static String mVersionCode;
    private static String mVersionInfo;
    private static boolean debug;
    private static boolean mIsExitSelf;

    @Override
    public void onCreate() {
        super.onCreate();

        // 判断权限
        FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(this, PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
        // 判断是否打开本地log日志
        SmartEduLogUtil.isOpenLog = (boolean)SharedPreferencesUtil.get("sp_pa",this,"local_log_open_state",false);

        boolean paShow = PAUtil.shouldShowPA(this);
        if (!paShow) {
            SmartEduSDK.initialize(this);
        }

        // generateVersionInfo calls SmartLogger.start, so it must run before the SmartLogger.info
        // call that follows.
        generateVersionInfo();
        SmartLogger.info("Application", "TeachingAIOApplication onCreate");
        // instance is set before the crash handler receives it and before the lifecycle callbacks,
        // which reach FloatingManager through getAppContext.
        instance = this;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        SmartCrashHandler.getInstance().init(instance);
        initDebug();

        // activities must exist before the callbacks are registered, since onActivityCreated and
        // onActivityDestroyed use it without a null check.
        mIsExitSelf = false;
        activities = new ArrayList<Activity>();
        TeachingAIOApplication.this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public static TeachingAIOApplication getAppContext() {
        return instance;
    }

    public static String getVersionInfo() {
        return mVersionInfo;
    }

    public static String getVersionCode() {
        return mVersionCode;
    }

    private void generateVersionInfo() {
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, both values stay empty strings; a null versionName from the
        // platform is stored as is.
        mVersionInfo = versionName;
        mVersionCode = versionCode;
        SmartLogger.start("VersionCode: " + mVersionCode + "\nVersionName: " + mVersionInfo + "\n");
    }

    public static boolean isDebug() {
        return debug;
    }

    private void initDebug() {
        // Read from the installed app's FLAG_DEBUGGABLE flag, not from BuildConfig.
        debug = getApplicationInfo() != null &&
                (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Uses the most recently created live activity. With none, or when it is not in landscape,
     * SENSOR_PORTRAIT is returned; a landscape top activity yields SENSOR_LANDSCAPE.
     */
    public int getTopActivityOrientation(){
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if(activities != null && activities.size()>0){
            if(activities.get(activities.size()-1).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        }
        return orientation;
    }


    /**
     * While true, the visible count reaching 0 does not show the floating window; onCreate resets
     * it to false.
     */
    public static void setExitSelf(boolean flag){
        mIsExitSelf = flag;
    }
}
