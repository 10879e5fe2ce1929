/*
 * Abstract base for drawing surfaces. It fits a source image size onto the screen, keeps a bitmap
 * of the scaled size and records strokes as path and paint pairs. initSet must run before any
 * touch or draw, because it sets the scale, centering offsets, draw size, bitmap and canvas.
 * Subclasses route touches to touchDown, touchMove and touchUp, which build smoothed paths in
 * paths; strokes from elsewhere go in winPaths. cancel and restore move the newest stroke between
 * paths and cancelPaths, and listeners receive points normalized to the draw area, rounded to four
 * decimals.
 */
package com.lenovo.teachingaio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.PixelUtil;
import com.lenovo.teachingaio.common.ScreenUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public abstract class SkethpadView extends View {

    protected static final int PAINT_DEFAULT_WIDTH = 8;
    protected static final int PAINT_DEFAULT_COLOR = Color.RED;

    /**
     * The smaller fit ratio from getScale, rounded to four decimals.
     */
    protected float scale = 1.0F;

    protected Bitmap bitmap;
    protected Canvas bitmapCanvas;
    protected Paint paint;
    protected Path path;
    protected Path winPath;

    protected boolean isHighlighter = false;
    protected int drawWidth;
    protected int drawHeight;
    protected float translateLeft;
    protected float translateTop;
    protected ArrayList<Pair<Path, Paint>> paths;
    protected ArrayList<Pair<Path, Paint>> winPaths;
    /**
     * Undo stack filled by cancel and emptied by restore and reset.
     */
    public ArrayList<Pair<Path, Paint>> cancelPaths;


    protected SkethpadListener listener;
    /**
     * Last point of the stroke in progress, used as the control point of the next curve.
     */
    protected float mX;
    protected float mY;

    protected boolean canDraw;
    protected Mode mode;

    protected float widthScreen;
    protected float heightScreen;

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    /**
     * Toggles the flag and redraws; setCanDraw sets it without redrawing.
     */
    public void nonCanDraw() {
        canDraw = !canDraw;
        invalidate();
    }

    /**
     * Reapplies the stored color so the highlighter alpha is added or removed.
     */
    public void isHighlighter(boolean isHighlighter) {
        mode = Mode.PAINT;
        this.isHighlighter = isHighlighter;
        setPaintColor(paintColor);
        invalidate();
    }

    private int paintWidth;
    private int paintColor;

    public void setPaintWidth(int paintWidth) {
        mode = Mode.PAINT;
        this.paintWidth = paintWidth;
        paint.setStrokeWidth(paintWidth);
        invalidate();
    }

    public void setPaintColor(int paintColor) {
        mode = Mode.PAINT;
        this.paintColor = paintColor;
        // Example: 0xFF112233 in highlighter mode is forced to alpha FF, then the top bit is
        // cleared, giving 0x7F112233, about half opacity. Any alpha the input had is replaced.
        int alphaColor = isHighlighter ? (paintColor | 0xFF000000) & 0x7FFFFFFF : paintColor;
        paint.setColor(alphaColor);
        invalidate();
    }

    public void setListener(SkethpadListener listener) {
        this.listener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public SkethpadView(Context context) {
        this(context, null);
    }

    public SkethpadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkethpadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must come first because parseAttrs writes into the paint it creates.
        init();
        parseAttrs(context, attrs);
    }

    protected void parseAttrs(Context context, AttributeSet attrs) {
        TypedArray array = null;
        try {
            // Defaults are drawing off, 8 px width and red.
            array = context.obtainStyledAttributes(attrs, R.styleable.SkethpadView);
            canDraw = array.getBoolean(R.styleable.SkethpadView_canDraw, false);
            paintWidth = array.getDimensionPixelSize(R.styleable.SkethpadView_paintWidth, PAINT_DEFAULT_WIDTH);
            paint.setStrokeWidth(paintWidth);
            paintColor = array.getColor(R.styleable.SkethpadView_paintColor, PAINT_DEFAULT_COLOR);
            paint.setColor(paintColor);
        } catch (Exception e) {
        } finally {
            array.recycle();
        }
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(PAINT_DEFAULT_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        mode = Mode.PAINT;
        path = new Path();
        paths = new ArrayList<>();
        winPath = new Path();
        winPaths = new ArrayList<>();
        cancelPaths = new ArrayList<>();
    }


    protected void touchUp(float x, float y) {
        // Ends at the last move point, not the release point. A fresh Path stops the next down
        // from extending the stroke already stored in paths.
        path.lineTo(mX, mY);
        path = new Path();
    }

    protected void touchMove(float x2, float y2) {
        // Draws to the midpoint of the previous and new points. Example: (0,0) then (10,20) gives
        // a curve ending at (5,10).
        path.quadTo(mX, mY, (x2 + mX) / 2, (y2 + mY) / 2);
        mX = x2;
        mY = y2;
    }

    protected void touchDown(float x, float y) {
        path.moveTo(x, y);
        // The same path object is stored and keeps growing through touchMove. The paint is copied
        // so later changes do not restyle it.
        Paint tempPaint = new Paint(paint);
        paths.add(new Pair<>(path, tempPaint));
        mX = x;
        mY = y;
    }

    /**
     * Example: with translateLeft 100 and drawWidth 800, a raw x of 50 gives 0 and a raw x of 950
     * gives 800.
     */
    protected PointF inCanDrawArea(MotionEvent event) {
        float x, y;
        x = event.getX() - translateLeft;
        y = event.getY() - translateTop;
        if (x <= 0) {
            x = 0;
        } else if (x >= drawWidth) {
            x = drawWidth;
        }
        if (y <= 0) {
            y = 0;
        } else if (y >= drawHeight) {
            y = drawHeight;
        }
        return new PointF(x, y);
    }

    /**
     * Locale.US guarantees a '.' separator so parseFloat accepts the result. Example: 0.123456
     * formats as ".1235" and parses to 0.1235.
     */
    protected float float4(float value) {
        String style = ".0000";//保留4小数
        DecimalFormat df = new DecimalFormat(style, DecimalFormatSymbols.getInstance(Locale.US));
        return Float.parseFloat(df.format(value));
    }

    public void reset() {
        paths.clear();
        winPaths.clear();
        cancelPaths.clear();
        // postInvalidate can be called from any thread.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        postInvalidate();
    }

    public void cancel() {
        if (paths.size() > 0) {
            // Does nothing when there are no strokes. The bitmap is cleared so the remaining
            // strokes are repainted on the next draw.
            cancelPaths.add(paths.remove(paths.size() - 1));
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    public void restore() {
        if (cancelPaths.size() > 0) {
            // Takes the most recently cancelled stroke first, so repeated calls undo cancels in
            // reverse order.
            Pair<Path, Paint> pair = cancelPaths.remove(cancelPaths.size() - 1);
            paths.add(pair);
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        // Renders through draw() at full view size, so the centering offset and the background are
        // included.
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        draw(canvas);
        return bmp;
    }


    /**
     * No top margin.
     */
    public Point initSet(int srcWidth, int srcHeight) {
        return initSet(srcWidth, srcHeight, 0);
    }

    public Point initSet(int srcWidth, int srcHeight, float top, float leftAndRight) {
        // Screen width minus the dp margin on both sides.
        widthScreen = ScreenUtil.getScreenWidth(getContext()) - PixelUtil.dp2px(leftAndRight) * 2;
        heightScreen = ScreenUtil.getScreenHeightNoBottomBar(getContext()) - PixelUtil.dp2px(top);

        getScale(srcWidth, srcHeight);

        // Centers the scaled image. Example: a 1920x1000 area and a 1600x1200 source give scale
        // 0.8333 and translateLeft about 293.4; drawWidth is 1333 and drawHeight 999.
        translateLeft = (widthScreen - scale * srcWidth) / 2;
        translateTop = (heightScreen - scale * srcHeight) / 2;

        drawWidth = (int) (srcWidth * scale);
        drawHeight = (int) (srcHeight * scale);

        // Bitmap.createBitmap throws when either size is zero, so the source must scale to at
        // least 1 px each way.
        bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        return new Point(drawWidth, drawHeight);
    }

    public Point initSet(int srcWidth, int srcHeight, float top) {
        widthScreen = ScreenUtil.getScreenWidth(getContext());
        heightScreen = ScreenUtil.getScreenHeightNoBottomBar(getContext()) - PixelUtil.dp2px(top);

        getScale(srcWidth, srcHeight);

        translateLeft = (widthScreen - scale * srcWidth) / 2;
        translateTop = (heightScreen - scale * srcHeight) / 2;

        drawWidth = (int) (srcWidth * scale);
        drawHeight = (int) (srcHeight * scale);

        bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        return new Point(drawWidth, drawHeight);
    }

    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is released on detach, so initSet must run again before the view draws after
        // reattaching.
        recycleBitmap();
    }

    /**
     * 求出最小比例
     *
     * @param srcWidth  背景图片宽
     * @param srcHeight 背景图片高
     */
    protected void getScale(int srcWidth, int srcHeight) {
        // Each branch picks the smaller of widthScreen/srcWidth and heightScreen/srcHeight, so the
        // image fits both ways. It scales up when the source is smaller than the screen.
        if (widthScreen <= srcWidth && heightScreen <= srcHeight) {
            if (widthScreen * srcHeight <= heightScreen * srcWidth)
                scale = widthScreen / srcWidth;
            else
                scale = heightScreen / srcHeight;
        } else if (widthScreen <= srcWidth) {
            scale = widthScreen / srcWidth;
        } else if (heightScreen <= srcHeight) {
            scale = heightScreen / srcHeight;
        } else {
            if (widthScreen * srcHeight <= heightScreen * srcWidth)
                scale = widthScreen / srcWidth;
            else
                scale = heightScreen / srcHeight;
        }
        scale = float4(scale);
    }

    /**
     * Setters that change the paint switch back to PAINT. ERASE is acted on only by
     * ProjectPPTView.
     */
    public enum Mode {
        PAINT,
        ERASE
    }

    /**
     * Coordinates are relative to the draw area, from 0 to 1.
     */
    public interface SkethpadListener {

        /**
         * 获取画笔位置 按照比例返回 x，y参数
         *
         * @param x point x
         * @param y point y
         * @param type 0 down, 1 move, 2 up
         */
        void touchEvent(float x, float y, int type);
    }
}
