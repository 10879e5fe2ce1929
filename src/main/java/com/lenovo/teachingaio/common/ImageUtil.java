/*
 * Turns image files into new JPEG files by downscaling large photos with their EXIF rotation
 * applied, rotating, cropping a rectangle picked on screen, greyscale or black-and-white
 * conversion, contrast boost, or tiling two to four images into one 1920x1080 picture. Each public
 * operation decodes from a path, builds a new bitmap, and hands it to saveBitmap, which every
 * operation uses to write its result. Nothing is returned; a failed write only prints a stack
 * trace. The merge layout is built from the size and gap constants below, so changing them moves
 * every panel.
 */
package com.lenovo.teachingaio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageUtil {

    private static String TAG = "ImageUtil";

    // 这个最大宽高，是当图片大于这个值的时候，才进行等比例的缩放，否则不进行缩放
    private static final int IMAGE_MAX_WH_1920 = 1920;
    // 最终生成的投影图片的宽高
    private static final int MERGE_IMAGE_W_1920 = 1920;
    private static final int MERGE_IMAGE_H_1080 = 1080;
    /**
     * Gap in pixels between panels: (1920 - 18) / 2 = 951 for each of the two side-by-side panels,
     * and (1080 - 18) / 2 = 531 for each row in the 2x2 layout.
     */
    private static final int MERGE_IMAGE_MIDDLE_BLANK = 18;

    /**
     * Parsed by Color.parseColor as #AARRGGBB, so the panel colour is a translucent grey drawn
     * over the opaque total background.
     */
    private static final String COLOR_PART_BG = "#33d8d8d8";
    private static final String COLOR_TOTAL_BG = "#ff505050";

    /**
     * Passing src as both arguments overwrites the source file with the resized copy.
     */
    public static void resizeByMaxWH(String src) {
        resizeByMaxWH(src, src);
    }

    public static void resizeByMaxWH(String src, String dest) {
        resizeByMaxWH(src, dest, IMAGE_MAX_WH_1920);
    }

    /**
     * 等比例缩放
     * @param src
     * @param dest
     * @param maxWH bitmap 的最大宽和高
     */
    public static void resizeByMaxWH(String src, String dest, int maxWH) {

        // The orientation is read before decoding because BitmapFactory ignores the EXIF
        // orientation tag, so the pixels would otherwise come out unrotated.
        int degree = getImageDegree(src);

        // 压缩时此值为真，表示仅获得图片的宽高信息，不报错图片内容
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns null and only fills outWidth and
        // outHeight, which calculateInSampleSize reads.
        BitmapFactory.decodeFile(src, options);

        // 计算压缩比例，取 1 的话，不会进行压缩
        options.inSampleSize = calculateInSampleSize(options, maxWH);

        options.inJustDecodeBounds = false;
        // Second decode with the computed sample size returns the real, smaller pixels; it returns
        // null if the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);

        // On a null decode nothing is written, and dest is left as it was.
        if (bitmap != null) {
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                // For 90 or 270 degrees the width and height swap, so the saved file has the
                // upright shape the EXIF tag described.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
            saveBitmap(bitmap, dest);
            bitmap.recycle();
        }
    }

    /**
     * Picks a whole-number downsampling factor from the larger of the two rounded size ratios. The
     * result can leave the image above maxWH: a 2500x1000 image gives round(1.30) = 1, so it is
     * decoded at full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWH) {

        int heightRatio, widthRatio, inSampleSize = 1;

        int height = options.outHeight; // 通过 options 获取图片的高
        int width = options.outWidth; // 通过 options 获取图片的宽

        // 如果宽高都小于 maxWH，则不进行缩放
        if (height <= maxWH && width <= maxWH) {
            return inSampleSize;
        }

        // 计算实际宽高和目标宽高的压缩比例
        heightRatio = Math.round((float) height / maxWH);
        widthRatio = Math.round((float) width / maxWH);

        // 选择宽高中较大的比率作为inSampleSize的值
        inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;

        return inSampleSize == 0 ? 1 : inSampleSize;
    }

    // exif中的角度方向，自动把 _orientation 转换为 degrees
    // （两者不是一个怪概念）
    private static int getImageDegree(String filePath) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:  // 不旋转 0
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90: // 顺时针旋转90度 90
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180: // 顺时针旋转180度 180
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270: // 顺时针旋转270度 270
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degrees;
    }

    /**
     * generate path for crop rotate image
     * 这个方法使用的是当前filePath的目录
     * @param filePath
     * @return
     */
    public static String generatePathForCropRotateImage(String filePath) {
        return generatePathForCropRotateImage(filePath, null);
    }

    /**
     * generate path for crop rotate img
     * @param filePath
     * @param specialDirPath 如果不为空，则为指定的文件夹
     * @return
     */
    public static String generatePathForCropRotateImage(String filePath, String specialDirPath) {

        String fileName = FileUtil.getFileName(filePath, false);
        String savePath = "";

        if (TextUtils.isEmpty(specialDirPath)) {
            specialDirPath = FileUtil.getFileDir(filePath);
        }

        String partialName;
        int num = 1;

        // A name without the marker first tries counter 001. If that file exists, the loop below
        // starts again from 0, checks 001 once more, and then moves on to 002, 003 and so on.
        if (!fileName.contains("_cr_")) {
            partialName = fileName;
            savePath = specialDirPath + partialName + "_cr_" + String.format("%03d", num) + ".jpg";
            if (!FileUtil.isExist(savePath)) {
                return savePath;
            }
            partialName += "_cr_";
            num = 0;
        } else {
            // A name that already has the marker continues from its counter: "img_cr_005" keeps
            // the prefix "img_cr_" and the loop tries 006 next. Any text after the marker that is
            // not a number makes Integer.valueOf throw NumberFormatException.
            partialName = fileName.substring(0, fileName.indexOf("_cr_") + 4);
            num = Integer.valueOf(fileName.substring(fileName.indexOf("_cr_") + 4));
        }

        // The counter stops at 999. Beyond 999, String.format would give four digits.
        while (num < 999) {
            savePath = specialDirPath + partialName + String.format("%03d", ++num) + ".jpg";
            if (!FileUtil.isExist(savePath)) {
                return savePath;
            }
        }
        // Reached only when every candidate exists, and then it returns the last tried path
        // (counter 999), which is already taken.
        return savePath;
    }

    /**
     * 旋转 srcPath 的图片，生成新图片到 destPath
     * @param srcPath
     * @param destPath
     * @param degree 注意是角度
     */
    public static void rotate(String srcPath, String destPath, float degree) {

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        saveBitmap(rotatedBitmap, destPath);

        rotatedBitmap.recycle();
    }

    /**
     * 裁剪图片
     * @param srcPath 源文件路径
     * @param displayWidth 源图片在界面中的显示宽度
     * @param displayHeight 源图片在界面中的显示高度
     * @param rectX view中的rect的左x
     * @param rectY view中的rect的左y
     * @param rectWidth view中的rect的宽度
     * @param rectHeight view中的rect的高度
     * @param destPath 目标路径，一般传原路径（表示是在原路径上修改），如果传新路径，表示是基于原图新建了一张裁剪图
     */
    public static void crop(String srcPath, int displayWidth, int displayHeight,
                            int rectX, int rectY, int rectWidth, int rectHeight, String destPath) {
        // Decoded at full size so the crop can be mapped into source pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        int srcWidth = bitmap.getWidth(), srcHeight = bitmap.getHeight();

        SmartLogger.info(TAG, "crop():\n" + "displayWidth = " + displayWidth + ", displayHeight = "
                + displayHeight);
        SmartLogger.info(TAG, "srcWidth = " + srcWidth + ", srcHeight = " + srcHeight);
        SmartLogger.info(TAG, "rectX = " + rectX + ", rectY = " + rectY);
        SmartLogger.info(TAG, "rectWidth = " + rectWidth + ", rectHeight = " + rectHeight);

        // Converts view coordinates to source pixels by multiplying before dividing, so integer
        // division truncates only once. Example: a 1920-wide image shown 960 wide with rectX 100
        // gives newX = 100 * 1920 / 960 = 200.
        int newX = rectX * srcWidth / displayWidth;
        int newY = rectY * srcHeight / displayHeight;
        SmartLogger.info(TAG, "newX = " + newX + ", newY = " + newY);

        int newRectWidth = rectWidth * srcWidth / displayWidth;
        int newRectHeight = rectHeight * srcHeight / displayHeight;
        SmartLogger.info(TAG, "newRectWidth = " + newRectWidth
                + ", newRectHeight = " + newRectHeight);

        // Each check below logs and returns without writing dest, so an out-of-range rectangle
        // leaves the destination file untouched.
        if (newX < 0 || newX > srcWidth) {
            SmartLogger.error(TAG, "newX is out of range");
            return;
        }
        if (newY < 0 || newY > srcHeight) {
            SmartLogger.error(TAG, "newY is out of range");
            return;
        }
        if (newRectWidth <= 0 || newRectWidth > srcWidth) {
            SmartLogger.error(TAG, "newRectWidth is out of range");
            return;
        }
        if (newRectHeight <= 0 || newRectHeight > srcHeight) {
            SmartLogger.error(TAG, "newRectHeight is out of range");
            return;
        }

        if (newX + newRectWidth > srcWidth) {
            SmartLogger.error(TAG, "newX + newRectWidth is out of range");
            return;
        }
        if (newY + newRectHeight > srcHeight) {
            SmartLogger.error(TAG, "newY + newRectHeight is out of range");
            return;
        }

        // Only this sub-rectangle is kept. When destPath equals srcPath, the source is replaced by
        // the cropped image.
        Bitmap roundedBitmap = Bitmap.createBitmap(bitmap, newX, newY, newRectWidth, newRectHeight);
        saveBitmap(roundedBitmap, destPath);

        bitmap.recycle();
        roundedBitmap.recycle();
    }

    /**
     * 灰色处理
     * @param src
     * @param dest
     */
    public static void gray(String src, String dest) {
        gray(src, dest, false);
    }

    /**
     * 通过灰色处理得到黑白图
     * @param src
     * @param dest
     */
    public static void blackWhite(String src, String dest) {
        gray(src, dest, true);
    }

    /**
     * Handles both gray and blackWhite; modeIsBlackWhite adds a threshold after the luminance
     * step.
     */
    private static void gray(String src, String dest, boolean modeIsBlackWhite) {

        Bitmap bitmap = BitmapFactory.decodeFile(src);

        int w = bitmap.getWidth(), h = bitmap.getHeight(), result;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int red, green, blue;
        boolean isBlackOrWhite = modeIsBlackWhite;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int grey = pixels[w * i + j];
                red = (grey & 0x00FF0000) >> 16;
                green = (grey & 0x0000FF00) >> 8;
                blue = (grey & 0x000000FF);
                // Weighted luminance, truncated to an int. Pure red (255, 0, 0) gives 76.5, stored
                // as 76.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                if (isBlackOrWhite) {
                    // Values above 128 become white and all others black, so 128 itself turns
                    // black and pure red (76) turns black.
                    grey = grey > 128 ? 255 : 0;
                }
                // 结果像素一律不透明
                grey = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
                result = grey;
                pixels[w * i + j] = result;
            }
        }
        // A fresh ARGB_8888 bitmap receives the rewritten pixel array, whatever config the source
        // was decoded with.
        Bitmap resultBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        resultBmp.setPixels(pixels, 0, w, 0, 0, w, h);

        saveBitmap(resultBmp, dest);

        bitmap.recycle();
        resultBmp.recycle();
    }

    /**
     * 对比度调节
     * @param src
     * @param dest
     */
    public static void contrast(String src, String dest) {

        // 读取图片
        Bitmap bitmap = BitmapFactory.decodeFile(src).copy(Bitmap.Config.ARGB_8888, true);
        //得到图形的宽度和长度
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        //处理对比度
        ColorMatrix cm1 = new ColorMatrix();
        // Scales R, G and B by 1.5 with no offset, leaving alpha as is. A channel of 100 becomes
        // 150, and 200 is clamped to 255, so light areas flatten to white while black stays black.
        float c = 1.5f;
        //对比度
        float[] array = new float[]{c, 0, 0,    0, 0,
                0, c, 0,    0, 0,
                0, 0, c,    0, 0,
                0, 0, 0,    1, 0};
        cm1.set(array);

        Paint paint = new Paint();
        //对画笔进行相应的处理
        paint.setColorFilter(new ColorMatrixColorFilter(cm1));

        // The filter takes effect only when the bitmap is drawn through the paint, so the result
        // is drawn onto a new canvas instead of changed in place.
        Bitmap rbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //创建一个画布
        Canvas canvas = new Canvas(rbitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        saveBitmap(rbitmap, dest);

        bitmap.recycle();
        rbitmap.recycle();
    }

    /**
     * 把多张投屏图片，融合到一张图片上
     * @param imagesPath
     * @param destPath
     */
    public static void mergeImages(List<String> imagesPath, String destPath) {
        // Any list size other than 2, 3 or 4 falls through and writes nothing. Three paths use the
        // 2x2 layout with the bottom-right cell left empty.
        if (imagesPath.size() == 2) {
            merge2Images(imagesPath.get(0), imagesPath.get(1), destPath);
        } else if (imagesPath.size() == 3) {
            merge4Images(imagesPath.get(0), imagesPath.get(1), imagesPath.get(2), null, destPath);
        } else if (imagesPath.size() == 4) {
            merge4Images(imagesPath.get(0), imagesPath.get(1), imagesPath.get(2),
                    imagesPath.get(3), destPath);
        }
    }

    // 把bitmap适应到矩形 fixedW，fixedH ，返回新bitmap
    private static Bitmap resizeIntoRect(Bitmap bitmap, int fixedW, int fixedH) {

        int oldW = bitmap.getWidth(), oldH = bitmap.getHeight();

        float scaleW = (float) fixedW / oldW;
        float scaleH = (float) fixedH / oldH;
        // The smaller scale makes the image fit inside the rectangle while keeping its aspect
        // ratio, and it enlarges images smaller than the rectangle. Example: 1920x1080 into
        // 951x1080 uses min(0.495, 1.0) = 0.495, giving about 951x535.
        float min = Math.min(scaleW, scaleH);

        Matrix matrix = new Matrix();
        matrix.postScale(min, min);

        return Bitmap.createBitmap(bitmap, 0, 0, oldW, oldH, matrix, true);
    }

    /**
     * Places the two images side by side in 951x1080 panels, each scaled to fit and centred inside
     * its panel.
     */
    private static void merge2Images(String imagePath0, String imagePath1, String destPath) {
        // 创建新图像bitmap，并设定最终图像的画布以及背景色
        Bitmap bitmap = Bitmap.createBitmap(MERGE_IMAGE_W_1920, MERGE_IMAGE_H_1080,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(COLOR_TOTAL_BG));

        // 创建画布，在画布上绘制
        Canvas canvas = new Canvas(bitmap);

        // 创建部分背景bitmap，并设定小画布以及背景色
        int wBg = (MERGE_IMAGE_W_1920 - MERGE_IMAGE_MIDDLE_BLANK) / 2;
        // wBg = (1920 - 18) / 2 = 951; the panel is always full height.
        Bitmap bitmapPartBg = Bitmap.createBitmap(wBg, MERGE_IMAGE_H_1080,
                Bitmap.Config.ARGB_8888);
        bitmapPartBg.eraseColor(Color.parseColor(COLOR_PART_BG));

        // 绘制部分背景bitmap
        canvas.drawBitmap(bitmapPartBg, 0, 0, null);
        // The right panel starts at 1920 - 951 = 969, leaving columns 951 to 968 as the dark gap.
        canvas.drawBitmap(bitmapPartBg, MERGE_IMAGE_W_1920 - wBg, 0, null);

        bitmapPartBg.recycle();

        // 在左边绘制第一张图片
        String image0Path = imagePath0;
        Bitmap bitmap0 = BitmapFactory.decodeFile(image0Path);
        bitmap0 = resizeIntoRect(bitmap0, 951, MERGE_IMAGE_H_1080);
        // Centres the scaled image in the left panel. For a 951x535 result, y = (1080 - 535) / 2 =
        // 272. When a side already matches, the ternary gives 0, the same value the formula would.
        canvas.drawBitmap(bitmap0,
                bitmap0.getWidth() == 951 ? 0 : (951 - bitmap0.getWidth()) / 2,
                bitmap0.getHeight() == MERGE_IMAGE_H_1080 ? 0 :
                        (MERGE_IMAGE_H_1080 - bitmap0.getHeight()) / 2,
                null);
        bitmap0.recycle();

        // 在右边绘制第二张图片
        String image1Path = imagePath1;
        Bitmap bitmap1 = BitmapFactory.decodeFile(image1Path);
        bitmap1 = resizeIntoRect(bitmap1, 951, MERGE_IMAGE_H_1080);
        // Same centring, shifted into the right panel that starts at x = 969.
        canvas.drawBitmap(bitmap1,
                bitmap1.getWidth() == 951 ? 969 :
                        969 + (951 - bitmap1.getWidth()) / 2,
                bitmap1.getHeight() == MERGE_IMAGE_H_1080 ? 0 :
                        (MERGE_IMAGE_H_1080 - bitmap1.getHeight()) / 2,
                null);
        bitmap1.recycle();

        saveBitmap(bitmap, destPath);
        bitmap.recycle();
    }

    /**
     * 融合4张图片，如果只有三张图片，则第四参数传null
     * @param imagePath0
     * @param imagePath1
     * @param imagePath2
     * @param imagePath3
     */
    private static void merge4Images(String imagePath0, String imagePath1,
                                     String imagePath2, String imagePath3, String destPath) {
        // 创建新图像bitmap，并设定最终图像的画布以及背景色
        Bitmap bitmap = Bitmap.createBitmap(MERGE_IMAGE_W_1920, MERGE_IMAGE_H_1080,
                Bitmap.Config.ARGB_8888);
        // 矩形区域填充颜色（深灰色：#505050）
        bitmap.eraseColor(Color.parseColor(COLOR_TOTAL_BG));

        // 创建画布，在画布上绘制
        Canvas canvas = new Canvas(bitmap);

        // Cell size follows from the 18-pixel gap: 951 = (1920 - 18) / 2 and 531 = (1080 - 18) /
        // 2.
        int width_4t = 951, height_4t = 531;

        // 创建部分背景bitmap，并设定小画布以及背景色
        Bitmap bitmapPartGreyBg = Bitmap.createBitmap(width_4t, height_4t,
                Bitmap.Config.ARGB_8888);
        bitmapPartGreyBg.eraseColor(Color.parseColor(COLOR_PART_BG));

        // Gives right cells starting at x = 969 and bottom cells starting at y = 1080 - 531 = 549.
        int rightPartStartPos = MERGE_IMAGE_W_1920 - width_4t;
        int bottomPartStartPos = MERGE_IMAGE_H_1080 - height_4t;

        canvas.drawBitmap(bitmapPartGreyBg, 0, 0, null);
        canvas.drawBitmap(bitmapPartGreyBg, rightPartStartPos, 0, null);
        canvas.drawBitmap(bitmapPartGreyBg, 0, bottomPartStartPos, null);
        canvas.drawBitmap(bitmapPartGreyBg, rightPartStartPos, bottomPartStartPos, null);
        bitmapPartGreyBg.recycle();

        // 在左上角绘制第一张图片
        String image0Path = imagePath0;
        Bitmap bitmap0 = BitmapFactory.decodeFile(image0Path);
        bitmap0 = resizeIntoRect(bitmap0, width_4t, height_4t);
        canvas.drawBitmap(bitmap0,
                bitmap0.getWidth() == width_4t ? 0 : (width_4t - bitmap0.getWidth()) / 2,
                bitmap0.getHeight() == height_4t ? 0 : (height_4t - bitmap0.getHeight()) / 2,
                null);
        bitmap0.recycle();

        // 在右上角绘制第二张图片
        String image1Path = imagePath1;
        Bitmap bitmap1 = BitmapFactory.decodeFile(image1Path);
        bitmap1 = resizeIntoRect(bitmap1, width_4t, height_4t);
        canvas.drawBitmap(bitmap1,
                bitmap1.getWidth() == width_4t ?
                        rightPartStartPos :
                        rightPartStartPos + (width_4t - bitmap1.getWidth()) / 2,
                bitmap1.getHeight() == height_4t ?
                        0 :
                        (height_4t - bitmap1.getHeight()) / 2,
                null);
        bitmap1.recycle();

        // 在左下角绘制第三张图片
        String image2Path = imagePath2;
        Bitmap bitmap2 = BitmapFactory.decodeFile(image2Path);
        bitmap2 = resizeIntoRect(bitmap2, width_4t, height_4t);
        canvas.drawBitmap(bitmap2,
                bitmap2.getWidth() == width_4t ? 0 : (width_4t - bitmap2.getWidth()) / 2,
                bitmap2.getHeight() == height_4t ?
                        bottomPartStartPos :
                        bottomPartStartPos + (height_4t - bitmap2.getHeight()) / 2,
                null);
        bitmap2.recycle();

        // 在右下角绘制第四张图片
        if (!TextUtils.isEmpty(imagePath3)) {
            String image3Path = imagePath3;
            Bitmap bitmap3 = BitmapFactory.decodeFile(image3Path);
            bitmap3 = resizeIntoRect(bitmap3, width_4t, height_4t);
            canvas.drawBitmap(bitmap3,
                    bitmap3.getWidth() == width_4t ?
                            rightPartStartPos :
                            rightPartStartPos + (width_4t - bitmap3.getWidth()) / 2,
                    bitmap3.getHeight() == height_4t ?
                            bottomPartStartPos :
                            bottomPartStartPos + (height_4t - bitmap3.getHeight()) / 2,
                    null);
            bitmap3.recycle();
        }

        saveBitmap(bitmap, destPath);
        bitmap.recycle();
    }

    /**
     * Quality 100 means the least JPEG compression, the default for every operation in this class.
     */
    public static void saveBitmap(Bitmap bitmap, String dest) {
        saveBitmap(bitmap, dest, 100);
    }

    /**
     * Always encodes JPEG, whatever extension dest has. An IOException is printed and swallowed,
     * so callers get no signal that the file was not written.
     */
    public static void saveBitmap(Bitmap bitmap, String dest, int quality) {
        try {
            File file = new File(dest);
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
