/*
 * Runtime permission helpers built on checkSelfPermission and requestPermissions, which exist from
 * API 23. Two fixed sets are used: storage, and camera plus storage. The check methods only report
 * what is granted; the prompt methods only start a request, and the user's answer arrives later in
 * the caller's onRequestPermissionsResult with the requestCode that was passed in. requestNotify
 * opens the system notification settings page instead of asking for a permission.
 */
package com.lenovo.teachingaio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * 运行时权限工具
 */
public class PermissionUtil {

    public static final String[] EXTERNAL_STORAGE_PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Camera comes first, and grant results come back in this array's order.
     */
    public static final String[] EXTERNAL_CAMERA_STORAGE_PERMISSION = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 是否已获得全部权限
     */
    public static boolean isAllEmpower(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array skips the loop and yields
        // true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 已有存储权限时返回true，否则申请，结果回到onRequestPermissionsResult(requestCode)
     */
    public static boolean checkAllPermissions(Activity activity, int requestCode) {
        // Only the storage set is checked and requested here, never the camera set.
        if (isAllEmpower(activity, EXTERNAL_STORAGE_PERMISSION)) {
            return true;
        }
        activity.requestPermissions(EXTERNAL_STORAGE_PERMISSION, requestCode);
        return false;
    }

    public static void cameraPermissionPrompt(Activity activity, int requestCode) {
        activity.requestPermissions(EXTERNAL_CAMERA_STORAGE_PERMISSION, requestCode);
    }

    /**
     * The Fragment overloads send the result to the fragment's own onRequestPermissionsResult
     * rather than the activity's.
     */
    public static void cameraPermissionPrompt(Fragment fragment, int requestCode) {
        fragment.requestPermissions(EXTERNAL_CAMERA_STORAGE_PERMISSION, requestCode);
    }

    public static void storagePermissionPrompt(Activity activity, int requestCode) {
        activity.requestPermissions(EXTERNAL_STORAGE_PERMISSION, requestCode);
    }

    public static void storagePermissionPrompt(Fragment fragment, int requestCode) {
        fragment.requestPermissions(EXTERNAL_STORAGE_PERMISSION, requestCode);
    }

    /**
     * 打开本应用的通知设置，返回时requestCode为5
     */
    public static void requestNotify(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        // The fixed request code 5 is what the caller's onActivityResult must match to recognise
        // the return from this page.
        activity.startActivityForResult(intent, 5);
    }
}
