/*
 * Slide recording surface with two input modes. In PAINT mode, and only while drawing is enabled,
 * local strokes are recorded through the base class and reported to the listener. In ERASE mode a
 * down removes the first recorded stroke whose area contains the point. Remote strokes arrive
 * through winTouch and are smoothed the same way as local ones into winPaths. While drawing is
 * enabled, each draw clears the bitmap and rebuilds it, so erased or undone strokes disappear.
 */
package com.lenovo.teachingaio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

/**
 * @Description: 课程内容录制
 */
public class ProjectPPTView extends SkethpadView {
    public ProjectPPTView(Context context) {
        super(context);
    }

    public ProjectPPTView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectPPTView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        PointF pointF = inCanDrawArea(event);
        x = pointF.x;
        y = pointF.y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == Mode.PAINT) {
                    if (canDraw) {
                        touchDown(x, y);
                        if (listener != null)
                            listener.touchEvent(float4(x / drawWidth), float4(y / drawHeight), 0);
                    }
                } else {
                    // Erasing ignores canDraw and sends nothing to the listener. Move and up do
                    // nothing in ERASE mode, so each down removes at most one stroke.
                    erase(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == Mode.PAINT) {
                    if (canDraw) {
                        touchMove(x, y);
                        if (listener != null)
                            listener.touchEvent(float4(x / drawWidth), float4(y / drawHeight), 1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == Mode.PAINT) {
                    if (canDraw) {
                        touchUp(x, y);
                        if (listener != null)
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
        if (canDraw) {
            // Clearing before replay is what makes erase, cancel and restore visible. Without it,
            // removed paths would stay in the bitmap.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (Pair<Path, Paint> pair : paths) {
                bitmapCanvas.drawPath(pair.first, pair.second);
            }
        }
        // Painted even when drawing is disabled, in which case the bitmap is not cleared first.
        for (Pair<Path, Paint> pair : winPaths) {
            bitmapCanvas.drawPath(pair.first, pair.second);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Codes 0, 1 and 2 map to down, move and up. Points are scaled from 0..1 to the draw area; the
     * work runs on the UI thread and redraws after each event. The context must be an Activity.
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
                invalidate();
            });
        }
    }

    private void winTouchUp(float x, float y) {
        // Midpoint smoothing stops halfway to the last point, so this line reaches the release
        // point.
        winPath.lineTo(x, y);
    }

    private void winTouchMove(float x2, float y2) {
        // Example: previous point (100,100) and new point (120,140) give a curve controlled by
        // (100,100) that ends at the midpoint (110,120).
        winPath.quadTo(mX, mY, (x2 + mX) / 2, (y2 + mY) / 2);
        mX = x2;
        mY = y2;
    }

    private void winTouchDown(float x, float y) {
        Paint tempPaint = new Paint(paint);
        winPath = new Path();
        winPath.moveTo(x, y);
        winPaths.add(new Pair<>(winPath, tempPaint));
        // These are the same mX/mY fields the base class uses for local strokes.
        mX = x;
        mY = y;
    }

    /**
     * Walks the strokes from oldest to newest and removes the first hit. An erased stroke is not
     * added to cancelPaths, so restore cannot bring it back.
     */
    public void erase(float x, float y) {
        for (Pair<Path, Paint> pair : paths) {
            Path path = pair.first;
            RectF r = new RectF();
            // Region.setPath fills the path geometry, closing open paths, and clips it to the
            // integer bounds. Stroke width plays no part in the hit test.
            path.computeBounds(r, true);
            Region region = new Region();
            region.setPath(path, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
            if (region.contains((int) x, (int) y)) {
                // The loop stops right after removing, so it never keeps iterating the list it
                // just changed.
                paths.remove(pair);
                break;
            }
        }
        invalidate();
    }

}
