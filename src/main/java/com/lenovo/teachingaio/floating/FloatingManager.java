/*
 * Singleton that shows a draggable button in a system overlay window, snaps it to the nearer side
 * edge after a drag, and launches the app's launch activity on a short tap. showFloatingWindow
 * must run before anything else works, because it creates the window manager reference and layout
 * params, replaces any earlier view and attaches the touch listener. dismissFloatingWindow only
 * hides the view. The touch listener and updateFloatingView share mLayoutParams and
 * mWindowManager: each changes x or y in the params and then pushes them with updateViewLayout.
 */
package com.lenovo.teachingaio.floating;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.common.ScreenUtil;
import com.lenovo.teachingaio.common.SmartLogger;

public class FloatingManager {
    private static final String TAG = "FloatingManager";

    /**
     * Synchronized lazy creation keeps the context from the first call for the process lifetime;
     * the context argument of every later call is ignored.
     */
    public static synchronized FloatingManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FloatingManager(context);
        }
        return mInstance;
    }

    private FloatingManager(Context context) {
        mContext = context;
    }

    private Context mContext;

    private float mParamsWidth = TeachingAIOApplication.getAppContext().getResources().getDimension(R.dimen.app_dp_90);
    private float mParamsHeight = TeachingAIOApplication.getAppContext().getResources().getDimension(R.dimen.app_dp_90);
    /**
     * Default x puts the view's right edge flush with the screen's right edge. For example, a 1920
     * px wide screen with app_dp_90 resolving to 90 px gives x = 1830. updateFloatingView
     * recomputes this value on each snap, so a changed screen width is picked up.
     */
    private float mParamsDefaultX = ScreenUtil.getScreenWidth(TeachingAIOApplication.getAppContext()) - TeachingAIOApplication.getAppContext().getResources().getDimension(R.dimen.app_dp_90);
    private float mParamsDefaultY = TeachingAIOApplication.getAppContext().getResources().getDimension(R.dimen.app_dp_100);

    /**
     * X position at which the view sits centred on the screen; updateFloatingView fills it in
     * before comparing against it.
     */
    private float mMiddleXofScreen;

    private static FloatingManager mInstance;
    private FloatingView mFloatingView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Builds fresh layout params on each call, so every show puts the button back at the default
     * position. The window type depends on the SDK level: the application overlay type on O and
     * later, the phone type before. Not focusable keeps key input with the app beneath, and not
     * touch modal lets touches outside the button pass through.
     */
    void initWindowManager() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.width = (int) mParamsWidth;
        mLayoutParams.height = (int) mParamsHeight;
        mLayoutParams.x = (int) mParamsDefaultX;
        mLayoutParams.y = (int) mParamsDefaultY;
    }

    public void showFloatingWindow() {
        // Without overlay permission nothing is created or added; the call only logs.
        if (Settings.canDrawOverlays(mContext)) {
            initWindowManager();
            // The view hidden by dismissFloatingWindow is still added; it goes before a new one.
            if (mFloatingView != null) {
                mWindowManager.removeView(mFloatingView);
            }
            mFloatingView = new FloatingView(mContext);
            mWindowManager.addView(mFloatingView, mLayoutParams);
            // The listener is attached to each newly created view; a removed view takes its own
            // listener with it.
            mFloatingView.setOnTouchListener(new FloatingOnTouchListener());
        } else {
            SmartLogger.info(TAG, "not has draw overlays permission");
        }
    }

    public void dismissFloatingWindow() {
        // Only hides the view. It stays added to the window manager until the next show.
        if (mFloatingView != null && mFloatingView.getVisibility() == View.VISIBLE) {
            mFloatingView.setVisibility(View.GONE);
        }
    }

    /**
     * Tells taps from drags. x and y hold the last raw pointer position, so each move shifts the
     * window only by the change since the previous event.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;

        @Override
        public boolean onTouch(View v, MotionEvent inputEvent) {
            switch (inputEvent.getAction()) {
                //当按下的时候
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are relative to the screen, so they stay stable while the
                    // window itself moves under the finger.
                    x = (int) inputEvent.getRawX();
                    y = (int) inputEvent.getRawY();

                    mCurrentActionDownTime = System.currentTimeMillis();
                    mCurrentActionDownX = x;
                    mCurrentActionDownY = y;
                    break;
                //当松开时
                case MotionEvent.ACTION_UP:
                    long actionUpTime = System.currentTimeMillis();
                    long actionUpX = (int) inputEvent.getRawX();
                    long actionUpY = (int) inputEvent.getRawY();

                    // A tap needs all three checks: under 200 ms, and under 10 px on each axis.
                    // For example, a press at (500,300) released at (505,304) after 150 ms
                    // launches the app; the same release after 250 ms counts as the end of a drag
                    // and triggers the edge snap instead.
                    if (actionUpTime - mCurrentActionDownTime < mOnTouchTimeInterval
                            && Math.abs(actionUpX - mCurrentActionDownX) < mOnTouchMovedInterval
                            && Math.abs(actionUpY - mCurrentActionDownY) < mOnTouchMovedInterval) {
                        clickRestartApp();
                    } else {
                        updateFloatingView(v);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) inputEvent.getRawX();
                    int nowY = (int) inputEvent.getRawY();
                    // Pointer moves from (500,300) to (520,290) shift the window by (+20,-10); the
                    // new point then becomes the base for the next move.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    mLayoutParams.x = mLayoutParams.x + movedX;
                    mLayoutParams.y = mLayoutParams.y + movedY;
                    mWindowManager.updateViewLayout(v, mLayoutParams);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    }

    /**
     * Written on ACTION_DOWN and read on ACTION_UP to classify the gesture.
     */
    private long mCurrentActionDownTime;
    private long mCurrentActionDownX;
    private long mCurrentActionDownY;
    private static final long mOnTouchTimeInterval = 200;//ms
    private static final long mOnTouchMovedInterval = 10;//Px
    private static final long mUpdateFloatingViewTimeInterval = 60;//ms

    /**
     * The midpoint is half the screen width minus app_dp_45, half the button width, so the view's
     * left edge is compared with its centred position. For example, on a 1920 px screen with a 90
     * px button the midpoint is 915: x = 1000 snaps to 1830 and x = 800 snaps to 0. The snap runs
     * 60 ms later on the main looper, and the posted code checks visibility again, so a dismiss in
     * between skips the snap.
     */
    void updateFloatingView(View v) {
        mMiddleXofScreen = ((ScreenUtil.getScreenWidth(TeachingAIOApplication.getAppContext()) / 2) - (TeachingAIOApplication.getAppContext().getResources().getDimension(R.dimen.app_dp_45)));
        mParamsDefaultX = ScreenUtil.getScreenWidth(TeachingAIOApplication.getAppContext()) - TeachingAIOApplication.getAppContext().getResources().getDimension(R.dimen.app_dp_90);

        if (mLayoutParams.x > mMiddleXofScreen) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mFloatingView != null && mFloatingView.getVisibility() == View.VISIBLE) {
                    mLayoutParams.x = (int) (mParamsDefaultX);
                    mWindowManager.updateViewLayout(v, mLayoutParams);
                }
            }, mUpdateFloatingViewTimeInterval);

        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (mFloatingView != null && mFloatingView.getVisibility() == View.VISIBLE) {
                    mLayoutParams.x = 0;
                    mWindowManager.updateViewLayout(v, mLayoutParams);
                }
            }, mUpdateFloatingViewTimeInterval);
        }
    }

    /**
     * Looks up the package's launch intent and fires it through a PendingIntent built from the
     * application context. Any exception from the lookup or the send is logged, not rethrown.
     */
    void clickRestartApp() {
        String pakName = "com.lenovo.teachingaio";
        try {
            Intent resultIntent = mContext.getPackageManager().getLaunchIntentForPackage(pakName);
            PendingIntent pending = PendingIntent.getActivity(TeachingAIOApplication.getAppContext(), 0, resultIntent, 0);
            pending.send();
            SmartLogger.info(TAG, "Click to restart app: " + pakName);
        } catch (Exception e) {
            SmartLogger.info(TAG, "Click to restart app: " + pakName + " failed: " + e.getMessage());
        }
    }

}
