/*
 * Turns a bitmap into a circular drawable: it centers the source on a square canvas the size of
 * its shorter side plus a border, strokes a white circle over it, then wraps the square in a
 * RoundedBitmapDrawable set to circular and centered.
 */
package com.lenovo.smartedu.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;

public class BitmapUtils {

    private BitmapUtils(){}

    public static Drawable createRoundImageWithBorder(Context context, Bitmap src) {
        int border = 0;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int srcSize = Math.min(srcWidth, srcHeight);
        int newSize = srcSize + border;
        Bitmap output = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        // The negative offset crops the longer side evenly. For a 200x100 source, srcSize and
        // newSize are 100, so the offsets are (100-200)/2 = -50 and 0, and 50 pixels are cut from
        // each side.
        canvas.drawBitmap(src, (newSize - srcWidth) / 2, (newSize - srcHeight) / 2, null);
        // 创建白色画笔
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(Color.WHITE);   //  白色画笔
        canvas.drawCircle(canvas.getWidth()/2,canvas.getWidth()/2,newSize/2,paint);
        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(),output);
        roundedDrawable.setGravity(Gravity.CENTER);
        roundedDrawable.setCircular(true);
        return roundedDrawable;
    }

}
