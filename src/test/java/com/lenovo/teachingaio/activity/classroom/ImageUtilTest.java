/*
 * Runs ImageUtil's merge, crop, gray, black-and-white and crop-rotate naming on real JPEG files,
 * with Robolectric's native graphics so that bitmaps are truly encoded and decoded. Inputs come
 * from image, whose two coloured halves show which part of a source ends up where. assertColor
 * allows for the small colour shifts that JPEG brings.
 */
package com.lenovo.teachingaio.activity.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lenovo.teachingaio.common.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The image rules that photo interpretation and editing rest on: merge, crop, filters, file names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {
    /**
     * Each test gets a fresh folder that is removed afterwards, so the numbering test starts with
     * no earlier _cr_ files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A JPEG of w x h, its left half one colour and its right half another. */
    private String image(int w, int h, int left, int right) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(right);
        // Columns 0 to w/2-1 take the left colour. For w = 400 that is x 0..199, and x 200..399
        // keep the right colour set by eraseColor.
        for (int x = 0; x < w / 2; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, left);
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f.getPath();
    }

    /**
     * Compares blue, green and red (shifts 0, 8 and 16), each within 6, and ignores alpha. On
     * failure it reports the actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 6);
        }
    }

    @Test
    public void threePhotosFillThreeCellsCentredAndLeaveTheFourthEmpty() throws IOException {
        String dest = tmp.getRoot() + "/merged.jpg";
        String wide = image(400, 100, Color.RED, Color.RED);
        ImageUtil.mergeImages(Arrays.asList(wide, image(100, 100, Color.GREEN, Color.GREEN), image(100, 100, Color.BLUE, Color.BLUE)), dest);
        Bitmap m = BitmapFactory.decodeFile(dest);
        assertEquals(1920, m.getWidth());
        assertEquals(1080, m.getHeight());
        // The 4:1 red image fits its cell by width, so its band covers the cell's centre, while
        // row 20 above the band shows the bare cell colour.
        assertColor(Color.RED, m.getPixel(475, 265));
        int cell = m.getPixel(475, 20), gap = m.getPixel(960, 270);
        assertColor(cell, m.getPixel(1444, 810));
        assertColor(0x505050, gap);
        // The empty-cell colour and the gap colour must differ by at least 10 in red, so the gap
        // stays visible.
        assertFalse(Math.abs(Color.red(cell) - Color.red(gap)) < 10);
        assertColor(Color.GREEN, m.getPixel(1444, 265));
        assertColor(Color.BLUE, m.getPixel(475, 810));
    }

    @Test
    public void cropMapsTheFrameFromTheViewOntoTheImage() throws IOException {
        String src = image(400, 300, Color.RED, Color.BLUE), dest = tmp.getRoot() + "/cut.jpg";
        // A 200x150 view over a 400x300 image is scale 2. The frame at (50,25), sized 100x50,
        // becomes image x 100..299 and y 50..149, so the 200x100 cut is red up to x 99 and blue
        // from x 100.
        ImageUtil.crop(src, 200, 150, 50, 25, 100, 50, dest);
        Bitmap cut = BitmapFactory.decodeFile(dest);
        assertEquals(200, cut.getWidth());
        assertEquals(100, cut.getHeight());
        assertColor(Color.RED, cut.getPixel(50, 50));
        assertColor(Color.BLUE, cut.getPixel(150, 50));
        // A frame that starts at x 150 and is 100 wide runs past the 200-wide view, so no file may
        // be written.
        ImageUtil.crop(src, 200, 150, 150, 25, 100, 50, dest + "2");
        assertFalse(new File(dest + "2").exists());
    }

    @Test
    public void grayWeighsTheColoursAndBlackAndWhiteSplitsAtTheMiddle() throws IOException {
        String src = image(100, 100, Color.RED, Color.rgb(140, 140, 140)), gray = tmp.getRoot() + "/g.jpg", bw = tmp.getRoot() + "/bw.jpg";
        ImageUtil.gray(src, gray);
        ImageUtil.blackWhite(src, bw);
        // Pure red becomes 76 grey (0.299 × 255 ≈ 76, the usual luma weight for red). In black and
        // white, 76 falls below the middle and 140 lies above it.
        assertColor(Color.rgb(76, 76, 76), BitmapFactory.decodeFile(gray).getPixel(20, 50));
        assertColor(Color.BLACK, BitmapFactory.decodeFile(bw).getPixel(20, 50));
        assertColor(Color.WHITE, BitmapFactory.decodeFile(bw).getPixel(80, 50));
    }

    @Test
    public void cropAndRotateFilesAreNumberedOnFromTheLastOne() throws IOException {
        String dir = tmp.getRoot() + "/";
        assertEquals(dir + "p_cr_001.jpg", ImageUtil.generatePathForCropRotateImage("/x/p.jpg", dir));
        new File(dir + "p_cr_001.jpg").createNewFile();
        assertEquals(dir + "p_cr_002.jpg", ImageUtil.generatePathForCropRotateImage("/x/p.jpg", dir));
        // A source that already carries _cr_005 counts on to 006 instead of gaining a second
        // suffix. The source's own folder plays no part; the path always goes into dir.
        assertEquals(dir + "p_cr_006.jpg", ImageUtil.generatePathForCropRotateImage("/x/p_cr_005.jpg", dir));
    }
}
