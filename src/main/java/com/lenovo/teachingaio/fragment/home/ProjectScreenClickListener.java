/*
 * Handles taps on the home screen's projection button, with three outcomes that exclude each
 * other. If a projection is running, it stops it. If the overlay permission is missing, it shows a
 * dialog that leads to the system overlay settings. Otherwise it asks ScreenProjectionManager for
 * screen capture permission. It reads the fragment's package-visible mScreenProjectionManager, so
 * the fragment's initData must have run before the first tap.
 */
package com.lenovo.teachingaio.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.base.SmartClickListener;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.dialog.CanDrawOverlaysDialog;
import com.lenovo.teachingaio.project.ScreenProjectionManager;

class ProjectScreenClickListener extends SmartClickListener {
    final TabHomeFragment fragment;

    ProjectScreenClickListener(TabHomeFragment fragment, int interval) {
        super(interval);
        this.fragment = fragment;
    }

    @Override
    public void onSmartClick(View v) {
        // isProjecting is checked first, so a running projection is stopped even if overlay
        // permission has since been revoked.
        if (fragment.mScreenProjectionManager.isProjecting()) {
            fragment.mScreenProjectionManager.stopProjection();
        } else if (!Settings.canDrawOverlays(TeachingAIOApplication.getAppContext())) {
            // 缺少Display over other apps权限
            new CanDrawOverlaysDialog(fragment.getActivity()).setListener(v1 ->
                    fragment.startActivityForResult(new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + fragment.getActivity().getPackageName())), TabHomeFragment.INTENT_REQUEST_CAN_DRAW_OVERLAYS)).show();
        } else {
            SmartLogger.info("TeachingAIOMain", "Call ScreenProjectionManager requestScreenCapturePermission()");
            fragment.mScreenProjectionManager.requestScreenCapturePermission(fragment.getActivity(), ScreenProjectionManager.REQUEST_CODE_SCREEN_CAPTURE);
        }
    }

    @Override
    public void onClickTooFast(View v) {
        CustomToast.showGrayToast(fragment.getActivity(), fragment.getString(R.string.click_too_fast));

    }
}
