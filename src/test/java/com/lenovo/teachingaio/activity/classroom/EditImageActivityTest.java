/*
 * In a connected classroom, builds a preview grid from two gallery photos: a 400x300 red one and a
 * 300x400 blue one. It then opens the image editor on one of them. The first test pages between
 * the photos, deletes one, applies three filters, then rotates, crops and saves the other. It
 * feeds the editor's result back to the preview and checks the saved file's folder, size and
 * colour. The second test checks that a 2004 class change from the PC leaves the editor open,
 * while a 2008 message closes both the editor and the preview. Native graphics lets bitmaps decode
 * and draw real pixels.
 */
package com.lenovo.teachingaio.activity.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.view.CutImageView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Classroom;
import testsupport.Cloud;
import testsupport.Phone;

/** Editing a photo of the photo-interpretation grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {
    private Classroom room;
    private PreviewImageActivity preview;

    @Before
    public void setUp() throws Exception {
        room = Classroom.connected();
        preview = PhotoProjectionTest.fromGallery(room.main, PhotoProjectionTest.photo("a.jpg", 400, 300, Color.RED));
        Thread.sleep(1000); // photo files are named by the second
        // Clicks the add tile in the second grid cell, which opens a dialog offering a gallery
        // choice.
        PhotoProjectionTest.grid(preview, R.id.rcy_preview_image).getChildAt(1).findViewById(R.id.iv_photo_add).performClick();
        // Clearing the queue makes the next started activity the gallery pick.
        shadowOf(preview).clearNextStartedActivities();
        Phone.dialog().findViewById(R.id.dlg_btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        File b = PhotoProjectionTest.photo("b.jpg", 300, 400, Color.BLUE);
        // The pick result is delivered by hand with the blue photo's file Uri, giving the grid its
        // second photo.
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(b)));
    }

    @After
    public void tearDown() {
        room.close();
    }

    private EditImageActivity open(int position) {
        RecyclerView grid = PhotoProjectionTest.grid(preview, R.id.rcy_preview_image);
        ShadowLooper.idleMainLooper();
        // Clears the queued intents, so startNext finds the editor rather than an earlier start.
        shadowOf(preview).clearNextStartedActivities();
        grid.getChildAt(position).findViewById(R.id.iv_photo).performClick();
        return Phone.startNext(preview, EditImageActivity.class);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_bar_title)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteFilterRotateCropAndSaveReplaceThePhotoInTheGrid() throws Exception {
        EditImageActivity edit = open(0);
        // The title shows the current position over the number of photos, so the editor opened on
        // the first of two.
        assertEquals("1/2", title(edit));
        PhotoProjectionTest.grid(edit, R.id.rcy_see_big_image).getChildAt(1).findViewById(R.id.iv_photo).performClick();
        assertEquals("2/2", title(edit));
        click(edit, R.id.iv_delete_image);
        // Deleting the second photo leaves only the red one, shown as 1/1.
        assertEquals("1/1", title(edit));
        click(edit, R.id.cl_start_edit_image);
        // Expected filter outputs sit in the temp folder, named after the first photo's file as
        // getFileName returns it with false, with one suffix per filter.
        String filtered = Params.IMAGE_PROJECTION_TMP_DIR + FileUtil.getFileName(preview.getIntent().getStringExtra(PreviewImageActivity.INTENT_FIRST_IMAGE_PATH), false);
        click(edit, R.id.iv_image_gray_scale);
        click(edit, R.id.iv_image_black_and_white);
        click(edit, R.id.iv_image_edit_contrast);
        for (String suffix : new String[]{Params.IMAGE_GRAY_SUFFIX, Params.IMAGE_BLACKWHITE_SUFFIX, Params.IMAGE_CONTRAST_SUFFIX}) {
            assertTrue(suffix, new File(filtered + suffix).exists());
        }
        // Back to the original before cutting, so the saved crop comes from the unfiltered red
        // photo that the final colour check relies on.
        click(edit, R.id.iv_image_edit_original);
        click(edit, R.id.iv_image_edit_cut);
        CutImageView cut = edit.findViewById(R.id.civ_cut_big_image);
        // The cut view is polled until it becomes visible.
        Cloud.until(() -> cut.getVisibility() == View.VISIBLE);
        click(edit, R.id.iv_cut_image_rotate);
        View shown = edit.findViewById(R.id.iv_cut_big_image);
        Cloud.until(() -> shown.getLayoutParams().height > shown.getLayoutParams().width); // 400x300 turned upright
        ShadowLooper.idleMainLooper();
        // Dragging from (1, 1) to the view's centre shrinks the crop frame. The frame read right
        // after this is the one the saved size is checked against.
        PhotoProjectionTest.touch(cut, MotionEvent.ACTION_DOWN, 1, 1);
        PhotoProjectionTest.touch(cut, MotionEvent.ACTION_MOVE, cut.getWidth() / 2f, cut.getHeight() / 2f);
        RectF frame = cut.getCutRectF();
        click(edit, R.id.iv_cut_image_complete);
        click(edit, R.id.tv_edit_big_image_save);
        click(edit, R.id.title_bar_left_btn);
        assertTrue(edit.isFinishing());
        View pager = edit.findViewById(R.id.vp_see_big_image);
        // Forcing a layout and measuring again at the current size makes the pager lay out once
        // more after the activity has finished.
        pager.forceLayout();
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY)); // the closing screen still lays out
        Intent result = Phone.copy(shadowOf(edit).getResultIntent());
        // The editor's result code and copied result intent are handed to the preview as its
        // activity result.
        shadowOf(preview).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), result);
        // The preview's prompt now reports one photo.
        assertEquals(preview.getString(R.string.start_speak_image, 1), ((TextView) preview.findViewById(R.id.tv_start_speak_image)).getText().toString());
        String saved = result.getStringArrayListExtra(EditImageActivity.INTENT_IMAGE_PATH_lIST).get(0);
        // The saved photo goes to IMAGE_PROJECTION_DIR, not to the temp folder used for the filter
        // files.
        assertEquals(Params.IMAGE_PROJECTION_DIR, FileUtil.getFileDir(saved));
        Bitmap photo = BitmapFactory.decodeFile(saved);
        // Saved size is the frame scaled from screen pixels to the rotated photo, which is 300
        // wide and 400 high. For example, a 150 px wide frame on a 300 px wide view gives 150 *
        // 300 / 300 = 150. The cast applies to frame.width() alone, so the division is an integer
        // division.
        assertEquals((int) frame.width() * 300 / shown.getWidth(), photo.getWidth());
        assertEquals((int) frame.height() * 400 / shown.getHeight(), photo.getHeight());
        // A pixel near the top-left corner is still strongly red, because the crop was taken from
        // the all-red photo.
        assertTrue(Color.red(photo.getPixel(5, 5)) > 200);
    }

    @Test
    public void aClassChangeLeavesTheEditorOpenAndTheEndOfTeachingClosesIt() {
        EditImageActivity edit = open(0);
        // The 2004 message carries a new class id and name, and the main screen's state text then
        // contains the name.
        room.pc.send(2004, "{\"classId\":\"c2\",\"className\":\"Class 2\",\"studentScreenStatus\":1,\"isSupportInteraction\":1}");
        Cloud.until(() -> ((TextView) room.main.findViewById(R.id.tv_main_connected_state)).getText().toString().contains("Class 2"));
        assertFalse(edit.isFinishing());
        // A 2008 message with no body then finishes the editor, and the preview behind it finishes
        // too.
        room.pc.send(2008, null);
        Cloud.until(() -> {
            // Each poll idles the main looper for up to 100 ms, so the posted finish can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return edit.isFinishing();
        });
        assertTrue(preview.isFinishing());
    }
}
