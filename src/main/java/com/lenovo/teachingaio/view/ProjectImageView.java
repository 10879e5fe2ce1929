/*
 * Projected image surface. Local touches are recorded and reported only while drawing is enabled.
 * winTouch replays strokes received from elsewhere: normalized points are scaled back to the draw
 * area and applied on the UI thread into the separate winPaths list. Both lists are painted into
 * the shared bitmap, which is then drawn at the centered offset.
 */
package com.lenovo.teachingaio.view;

import android.app.Activity;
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
 * @Description: 投影图片
 */
public class ProjectImageView extends SkethpadView {

    public ProjectImageView(Context context) {
        super(context);
    }

    public ProjectImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        PointF pointF = inCanDrawArea(event);
        x = pointF.x;
        y = pointF.y;
        // Unlike the desktop surface, nothing at all is reported to the listener while drawing is
        // disabled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (canDraw) {
                    touchDown(x, y);
                    if (listener != null) {
                        listener.touchEvent(float4(x / drawWidth), float4(y / drawHeight), 0);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDraw) {
                    touchMove(x, y);
                    if (listener != null) {
                        listener.touchEvent(float4(x / drawWidth), float4(y / drawHeight), 1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (canDraw) {
                    touchUp(x, y);
                    if (listener != null) {
                        listener.touchEvent(float4(x / drawWidth), float4(y / drawHeight), 2);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(translateLeft, translateTop);
        // Remote strokes are painted whether or not drawing is enabled; local ones only while it
        // is. The bitmap is not cleared first, so earlier content stays.
        for (Pair<Path, Paint> pair : winPaths) {
            bitmapCanvas.drawPath(pair.first, pair.second);
        }
        if (canDraw) {
            for (Pair<Path, Paint> pair : paths) {
                bitmapCanvas.drawPath(pair.first, pair.second);
            }
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * type follows the listener codes 0 down, 1 move and 2 up; any other value does nothing. Calls
     * are dropped unless the context is an Activity. Example: x=0.25 with drawWidth 1200 becomes
     * 300.
     */
    public void winTouch(float x, float y, int type) {
        Context context = getContext();
        if (context instanceof Activity) {
            float finalX = x * drawWidth;
            float finalY = y * drawHeight;
            ((Activity) getContext()).runOnUiThread(() -> {
                switch (type) {
                    case 0:
                        winTouchDown(finalX, finalY);
                        break;
                    case 1:
                        winTouchMove(finalX, finalY);
                        break;
                    case 2:
                        winTouchUp(finalX, finalY);
                        break;
                }
            });
        }
    }

    /**
     * An up adds nothing; the stroke ends at its last move point.
     */
    private void winTouchUp(float x, float y) {

    }

    private void winTouchMove(float x, float y) {
        // Adds straight segments with no smoothing, and relies on winTouchDown having created
        // winPath.
        winPath.lineTo(x, y);
        invalidate();
    }

    private void winTouchDown(float x, float y) {
        // The paint is copied so later color or width changes do not restyle this stroke.
        Paint tempPaint = new Paint(paint);
        winPath = new Path();
        winPath.moveTo(x, y);
        winPaths.add(new Pair<>(winPath, tempPaint));
        invalidate();
    }
}
