/*
 * Drawing surface on the shared sketch pad base. Every down first asks an optional listener to
 * hide the keyboard. While drawing is enabled, touches are recorded as strokes. Each touch is also
 * reported to the base listener as a point normalized to the draw area, whether or not drawing is
 * enabled. When drawing is disabled, a down within 300 ms and 35 px on both axes of the last
 * accepted down is reported at that earlier position, so a quick double tap lands on one spot.
 */
package com.lenovo.teachingaio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

/**
 * @Description: 课程桌面
 */
public class DesktopScreenView extends SkethpadView {
    /**
     * Time and position of the last accepted down while drawing is disabled. A repeat down inside
     * the thresholds leaves them unchanged, so the window is always measured from the first tap of
     * a burst.
     */
    private long mLastTouchDownTime = 0;
    private float mLastTouchDownX = 0;
    private float mLastTouchDownY = 0;
    /**
     * Milliseconds for the tap window. The two float thresholds below are in pixels of the draw
     * area.
     */
    private static final int DEFAULT_TOUCH_DOWN_INTERVAL = 300;
    private final float DEFAULT_X_INTERVAL = 35;
    private final float DEFAULT_Y_INTERVAL = 35;
    protected HideKeyboardListener mHideKeyboardlistener;

    public void setHideKeyboardListener(HideKeyboardListener hideKeyboardListener) {
        mHideKeyboardlistener = hideKeyboardListener;
    }

    public interface HideKeyboardListener {
        void hideKeyboard();
    }

    public DesktopScreenView(Context context) {
        super(context);
    }

    public DesktopScreenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DesktopScreenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shifts drawing to the centered offset computed by initSet; inCanDrawArea subtracts the
        // same offset from touches.
        canvas.translate(translateLeft, translateTop);
        if (canDraw) {
            // The bitmap is shown first and the recorded paths are then painted into it. Nothing
            // clears it here, so strokes accumulate in it across frames.
            canvas.drawBitmap(bitmap, 0, 0, null);
            for (Pair<Path, Paint> pair : paths) {
                bitmapCanvas.drawPath(pair.first, pair.second);
            }
            for (Pair<Path, Paint> pair : winPaths) {
                bitmapCanvas.drawPath(pair.first, pair.second);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        // Clamped to 0..drawWidth and 0..drawHeight, so the normalized values stay within 0..1.
        PointF pointF = inCanDrawArea(event);
        x = pointF.x;
        y = pointF.y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mHideKeyboardlistener != null) {
                    mHideKeyboardlistener.hideKeyboard();
                }
                if (canDraw)
                    touchDown(x, y);
                if (listener != null) {
                    if (!canDraw) {
                        // a quick second tap near the previous one reuses its position
                        long currentTime = System.currentTimeMillis();
                        long lastTouchDownInterval = currentTime - mLastTouchDownTime;
                        boolean isSameXPoint = Math.abs(mLastTouchDownX - x) < DEFAULT_X_INTERVAL;
                        boolean isSameYPoint = Math.abs(mLastTouchDownY - y) < DEFAULT_Y_INTERVAL;
                        // Example: the last down was at (100,100) at t=0 and a new down comes at
                        // (120,130) at t=250. Then 250<300, 20<35 and 30<35, so the tap is
                        // reported as (100,100).
                        if (lastTouchDownInterval < DEFAULT_TOUCH_DOWN_INTERVAL && isSameXPoint && isSameYPoint) {
                            x = mLastTouchDownX;
                            y = mLastTouchDownY;
                        } else {
                            mLastTouchDownTime = currentTime;
                            mLastTouchDownX = x;
                            mLastTouchDownY = y;
                        }
                    }
                    // Type 0 means down. Example: x=300 with drawWidth 1200 is sent as 0.25.
                    listener.touchEvent(float4(x / drawWidth), float4(y / drawHeight), 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDraw)
                    touchMove(x, y);
                if (listener != null) listener.touchEvent(float4(x / drawWidth), float4(y / drawHeight), 1);
                break;
            case MotionEvent.ACTION_UP:
                if (canDraw)
                    touchUp(x, y);
                if (listener != null) listener.touchEvent(float4(x / drawWidth), float4(y / drawHeight), 2);
                break;
        }
        // Returning true consumes the down, so the move and up events of the gesture keep arriving
        // here.
        invalidate();
        return true;
    }

}
