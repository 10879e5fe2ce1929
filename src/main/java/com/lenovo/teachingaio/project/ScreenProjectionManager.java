/*
 * Process-wide singleton that runs screen projection. It asks the user for capture permission
 * through an Activity, keeps the returned result, and builds a ScreenProjectionEncoder from it,
 * relaying the encoder's start, frame and stop events to one listener. Expected order:
 * requestScreenCapturePermission, then pass the activity result to setPermissionResultCodeAndData,
 * setCallback, startProjection, and finally stopProjection. mIsProjecting is true from
 * startProjection until the encoder reports onStop.
 */
package com.lenovo.teachingaio.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

public class ScreenProjectionManager {
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 0x03;
    public static final int NOTIFICATION_ID_SCREEN_PROJECTION = 0x3E8;
    public static final int MSG_STATE_SCREEN_PROJECTION_OPEN = 0x01;
    public static final int MSG_STATE_SCREEN_PROJECTION_CLOSE = 0x02;

    public interface ScreenProjectManagerCallback {
        void onStart(EncodeInfo info);
        void onGetFrameData(byte[] data);
        void onStop();
    }

    private final String TAG = "ScreenProjectionManager";

    private static ScreenProjectionManager mInstance = null;
    private boolean mIsProjecting = false;
    private ScreenProjectionEncoder mScreenProjectionEncoder = null;
    private int mPermissionResultCode;
    private Intent mPermissionResultData;
    private Context mContext = null;
    private MediaProjectionManager mMediaProjectionManager = null;
    private ScreenProjectManagerCallback mCallback = null;

    /**
     * Synchronized so that concurrent first calls create only one instance; the first caller's
     * Context is kept, and later Context arguments are ignored.
     */
    public static synchronized ScreenProjectionManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ScreenProjectionManager(ctx);
        }
        return mInstance;
    }

    private ScreenProjectionManager(Context ctx) {
        mContext = ctx;
        mMediaProjectionManager = (MediaProjectionManager)
                mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void setCallback(ScreenProjectManagerCallback cb){
        mCallback = cb;
    }

    /**
     * ctx must be an Activity or the cast throws; the result returns to that Activity's
     * onActivityResult under reqCode.
     */
    public void requestScreenCapturePermission(Context ctx, int reqCode){
        Activity act = (Activity) ctx;
        act.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), reqCode);
    }

    /**
     * Must run before startProjection, because each new encoder copies these values when it is
     * built.
     */
    public void setPermissionResultCodeAndData(int code, Intent data){
        mPermissionResultCode = code;
        mPermissionResultData = data;
    }

    public boolean isProjecting() {
        return mIsProjecting;
    }

    /**
     * Each call builds a fresh encoder from the stored permission result; a call while projecting
     * does nothing. mIsProjecting is set before the thread starts and is cleared only in the
     * encoder's onStop.
     */
    public void startProjection(){
        if (mIsProjecting) return;
        mScreenProjectionEncoder = new ScreenProjectionEncoder(
                mContext,
                mMediaProjectionManager,
                mPermissionResultCode,
                mPermissionResultData);
        mScreenProjectionEncoder.setCallback(new ScreenProjectionEncoder.ScreenProjectionEncoderCallback() {
            @Override
            public void onStart(EncodeInfo info){
                // onStart and onGetFrameData arrive on the encoder's worker thread, and mCallback
                // must already be set.
                mCallback.onStart(info);
            }

            @Override
            public void onGetFrameData(byte[] data) {
                mCallback.onGetFrameData(data);
            }

            @Override
            public void onStop() {
                // Called from stopEncode on the thread that called stopProjection, after the
                // encoder thread has ended.
                mIsProjecting = false;
                mCallback.onStop();
            }
        });
        mIsProjecting = true;
        mScreenProjectionEncoder.startEncode();
    }

    /**
     * Only valid after startProjection, since the encoder field stays null until then; it blocks
     * until the encoder thread finishes, and a repeat call does nothing because the encoder's
     * thread reference is already cleared.
     */
    public void stopProjection(){
        mScreenProjectionEncoder.stopEncode();
    }
}
