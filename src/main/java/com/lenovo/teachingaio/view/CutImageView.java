/*
 * Crop box view laid over an image and sized to it by setImageBitmapAndWidthHeight. mRect holds
 * the box in view coordinates; onTouchEvent chooses on ACTION_DOWN whether a drag moves the whole
 * box or one or two edges, each ACTION_MOVE hands the finger's delta to resize, which clamps the
 * box to the view and to a minimum side, and onDraw shades everything outside the box. Callers
 * read the result through getCutRectF and hasChange.
 */
package com.lenovo.teachingaio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.teachingaio.common.PixelUtil;

/**
 * 覆盖在图片上的裁剪框：拖动框内移动，拖动边或角改变大小，框外变暗
 */
public class CutImageView extends View {

    /**
     * Edge flags are bits so one drag can hold two, e.g. LEFT | TOP = 3 for the top-left corner;
     * MOVE is only used alone.
     */
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    /**
     * 用户移动或缩放过裁剪框后为true，由调用方复位
     */
    public boolean hasChange;

    private final RectF mRect = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How far from an edge a touch still grabs it; resize uses twice this as the smallest side of
     * the box.
     */
    private final float mTouchSize = PixelUtil.dp2px(24);
    /**
     * 0 means the current drag began outside the grab area and is ignored.
     */
    private int mMode;
    /**
     * Position of the previous event, so each MOVE applies only the change since the last one.
     */
    private float mLastX;
    private float mLastY;

    public CutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(PixelUtil.dp2px(2));
    }

    /**
     * 设为图片显示的大小，裁剪框复位为整张图
     */
    public void setImageBitmapAndWidthHeight(int width, int height) {
        // getLayoutParams is null until the view has layout params, so this must run once the view
        // sits in its parent's layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        mRect.set(0, 0, width, height);
        invalidate();
    }

    /**
     * 裁剪框，坐标相对本View（即图片）左上角
     */
    public RectF getCutRectF() {
        // Returns a copy, so changing the result does not move the box.
        return new RectF(mRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        // Alpha 0x99 of 0xFF, about 60% opaque black over the image.
        mPaint.setColor(0x99000000);
        // Top and bottom bands span the full width while the side bands only fill between the
        // box's top and bottom, so no area is shaded twice.
        canvas.drawRect(0, 0, w, mRect.top, mPaint);
        canvas.drawRect(0, mRect.bottom, w, h, mPaint);
        canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom, mPaint);
        canvas.drawRect(mRect.right, mRect.top, w, mRect.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mRect, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMode = 0;
                RectF area = new RectF(mRect);
                // A negative inset grows the area by mTouchSize on every side, so an edge can be
                // grabbed from just outside it.
                area.inset(-mTouchSize, -mTouchSize);
                if (area.contains(x, y)) {
                    // Left is tested before right and top before bottom, so the first matching
                    // edge wins; e.g. with mTouchSize 48 and left 100, x 130 gives 30 < 48 and
                    // LEFT.
                    if (Math.abs(x - mRect.left) < mTouchSize) {
                        mMode |= LEFT;
                    } else if (Math.abs(x - mRect.right) < mTouchSize) {
                        mMode |= RIGHT;
                    }
                    if (Math.abs(y - mRect.top) < mTouchSize) {
                        mMode |= TOP;
                    } else if (Math.abs(y - mRect.bottom) < mTouchSize) {
                        mMode |= BOTTOM;
                    }
                    // A touch inside the grab area but near no edge drags the whole box.
                    if (mMode == 0) {
                        mMode = MOVE;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags that began outside change nothing but are still consumed.
                if (mMode != 0) {
                    resize(x - mLastX, y - mLastY);
                    hasChange = true;
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Updated on every event including ACTION_DOWN, so the first MOVE measures from the
        // touch-down point.
        mLastX = x;
        mLastY = y;
        // Always true so the view keeps getting the rest of the gesture.
        return true;
    }

    private void resize(float dx, float dy) {
        float min = 2 * mTouchSize;
        if (mMode == MOVE) {
            // The delta is clamped so the box stops at the view's edges without changing size;
            // with width 500 and the box at 400..480, dx 50 becomes 20.
            mRect.offset(clamp(dx, -mRect.left, getWidth() - mRect.right),
                    clamp(dy, -mRect.top, getHeight() - mRect.bottom));
            return;
        }
        if ((mMode & LEFT) != 0) {
            // Each edge is held between the view bound and the opposite edge less the minimum;
            // e.g. mTouchSize 48, right 300, left 100 and dx 250 give left 350, clamped to 204.
            mRect.left = clamp(mRect.left + dx, 0, mRect.right - min);
        }
        if ((mMode & RIGHT) != 0) {
            mRect.right = clamp(mRect.right + dx, mRect.left + min, getWidth());
        }
        if ((mMode & TOP) != 0) {
            mRect.top = clamp(mRect.top + dy, 0, mRect.bottom - min);
        }
        if ((mMode & BOTTOM) != 0) {
            mRect.bottom = clamp(mRect.bottom + dy, mRect.top + min, getHeight());
        }
    }

    /**
     * Gives low when low exceeds high, since max is applied last.
     */
    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(value, high));
    }
}
