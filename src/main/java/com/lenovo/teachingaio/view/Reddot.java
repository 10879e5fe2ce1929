/*
 * Circular dot view. The fill color comes from the dotColor attribute, with a color resource as
 * the fallback, and can be changed later. The circle is centered with a radius of half the view
 * height. A size set in dp replaces normal measurement.
 */
package com.lenovo.teachingaio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.PixelUtil;

public class Reddot extends View {

    private int bgColor;
    /**
     * -1 means no fixed size; onMeasure then uses the usual measurement.
     */
    private int width = -1;
    private int height = -1;
    private Paint paint;

    public Reddot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttrs(context, attrs);
        init(context);
    }

    public Reddot(Context context) {
        this(context, null);
    }

    public Reddot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void parseAttrs(Context context, AttributeSet attrs) {
        TypedArray array = null;
        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.Reddot);
            // Any exception is swallowed, and bgColor then keeps its default of 0.
            bgColor = array.getColor(R.styleable.Reddot_dotColor, context.getResources().getColor(R.color.color_ff0000));
        } catch (Exception e) {
        } finally {
            array.recycle();
        }
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setWidthAndHeight(int widthDp, int heightDp) {
        // Converted to pixels now; the size is applied at the next measure pass.
        this.width = PixelUtil.dp2px(widthDp);
        this.height = PixelUtil.dp2px(heightDp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only width is checked, since setWidthAndHeight sets both together.
        if (width > -1) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        // The stroke width has no effect because the style is FILL.
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(getWidth() >> 1, getHeight() >> 1);
        // The radius depends on height only. Example: a 20x10 px view draws a circle of radius 5
        // centered at (10,5).
        canvas.drawCircle(0, 0, getHeight() / 2, paint);
    }
}
