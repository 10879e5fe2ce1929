/*
 * Drives photo interpretation through the UI, from the main screen's interaction panel and the
 * image dialog to PreviewImageActivity and then ProjectImageActivity. Gallery and camera answers
 * are fed back through Robolectric's activity shadows, and what reaches the PC side is read back
 * from room.pc by message number. Each test gets a freshly connected Classroom in setUp, which is
 * closed in tearDown. The static helpers photo, fromGallery, grid and touch are also used by the
 * other classroom tests.
 */
package com.lenovo.teachingaio.activity.classroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.dialog.GetImageDialog;
import com.lenovo.teachingaio.view.ProjectImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Classroom;
import testsupport.Cloud;
import testsupport.Phone;

/** Photo interpretation, from the home tab's interaction panel to the photo shown on the PC. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoProjectionTest {
    private Classroom room;

    @Before
    public void setUp() throws IOException {
        // The room gives both ends of the link: room.main on the phone and room.pc for the
        // messages and files the PC receives.
        room = Classroom.connected();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so one test's connection never leaks into the next.
        room.close();
    }

    /** A plain JPEG of one colour in the app's cache folder. */
    static File photo(String name, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The photo is written into the app's own cache folder, so the file URI that is later
        // handed back as the picked image points at something the app can read.
        File f = new File(Phone.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Interaction panel → photo → gallery, the gallery answering with the given file. */
    static PreviewImageActivity fromGallery(Activity main, File picked) {
        main.findViewById(R.id.iv_show_top_interaction).performClick();
        // Runs the main-thread work queued by the first click, so the panel's photo entry exists
        // before it is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.cl_main_photo_interpretation).performClick();
        assertTrue(Phone.dialog() instanceof GetImageDialog);
        Phone.dialog().findViewById(R.id.dlg_btn_gallery).performClick();
        // Robolectric records the started activity instead of launching it. The test checks it is
        // a pick request, then answers it as the gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After a successful pick, the preview screen is expected to be the next activity started.
        return Phone.startNext(main, PreviewImageActivity.class);
    }

    /** A list of photos, laid out so that its cells can be tapped. */
    static RecyclerView grid(Activity screen, int id) {
        RecyclerView grid = screen.findViewById(id);
        // In Robolectric a RecyclerView creates no child views until it is measured and laid out.
        // A 1000x1000 box gives getChildAt and findViewHolderForAdapterPosition something to
        // return.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        return grid;
    }

    /** The start button, then the screen that the PC's 2053 opens. */
    private ProjectImageActivity start(PreviewImageActivity preview) {
        ShadowLooper.idleMainLooper();
        // Earlier starts are cleared, so the activity peeked below can only be the one caused by
        // the start button.
        shadowOf(preview).clearNextStartedActivities();
        preview.findViewById(R.id.tv_start_speak_image).performClick();
        // The project screen opens only after the PC answers, so the test waits for a start
        // instead of checking straight after the click.
        Cloud.until(() -> shadowOf(preview).peekNextStartedActivity() != null);
        return Phone.startNext(preview, ProjectImageActivity.class);
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event whose down time and event time are the same instant, with meta state
        // 0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void twoPhotosAreMergedShownOnThePcAndDrawnOnBothWays() throws Exception {
        PreviewImageActivity preview = fromGallery(room.main, photo("a.jpg", 400, 300, Color.RED));
        RecyclerView grid = grid(preview, R.id.rcy_preview_image);
        // One picked photo plus the add cell, which is item 1 and holds iv_photo_add.
        assertEquals(2, grid.getAdapter().getItemCount());
        Thread.sleep(1000); // photo files are named by the second
        grid.getChildAt(1).findViewById(R.id.iv_photo_add).performClick();
        // The permission is granted before the camera button is tapped, so a capture intent is
        // started instead of a permission request.
        shadowOf(Phone.app()).grantPermissions(PermissionUtil.EXTERNAL_CAMERA_STORAGE_PERMISSION);
        shadowOf(preview).clearNextStartedActivities();
        Phone.dialog().findViewById(R.id.dlg_btn_take_photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(preview).getNextStartedActivityForResult();
        // The camera hands back nothing but a result code, so the photo is written to the
        // EXTRA_OUTPUT URI the app chose, as a camera app would.
        try (OutputStream out = preview.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo("b.jpg", 300, 400, Color.BLUE).toPath()));
        }
        shadowOf(preview).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Two photos plus the add cell. The start label is formatted with the photo count, 2.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(preview.getString(R.string.start_speak_image, 2), ((TextView) preview.findViewById(R.id.tv_start_speak_image)).getText().toString());

        ProjectImageActivity project = start(preview);
        // seen() lists message numbers in the order the PC got them, so index 1 is the second
        // message.
        assertEquals(2051, (int) room.pc.seen().get(1));
        Bitmap merged = BitmapFactory.decodeFile(room.pc.file(2052).getPath());
        assertEquals(1920, merged.getWidth());
        assertEquals(1080, merged.getHeight());
        // With two photos, the red one fills the left cell and the blue one the right cell at
        // mid-height. The >200 bounds allow for JPEG error.
        assertTrue(Color.red(merged.getPixel(475, 540)) > 200);
        assertTrue(Color.blue(merged.getPixel(1444, 540)) > 200);

        // Switching the brush on and idling the looper puts the pad into drawing mode before the
        // touches arrive.
        project.findViewById(R.id.iv_paint_brush).performClick();
        ShadowLooper.idleMainLooper();
        ProjectImageView pad = project.findViewById(R.id.piv_project_image);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 150, 150);
        touch(pad, MotionEvent.ACTION_UP, 150, 150);
        // Down, move and up give three 2058 messages within 5 s, and drawing is accompanied by
        // exactly one 2054.
        assertTrue(room.pc.await(2058, 3, 5000));
        assertEquals(1, room.pc.count(2054));
        assertEquals(2, room.pc.json(2058).get("event_type").getAsInt());
        // A PC stroke from 10% to 90% of the width at half height crosses the pad's centre, so the
        // centre pixel must turn red.
        room.pc.touch(0, .1f, .5f);
        room.pc.touch(1, .9f, .5f);
        Cloud.until(() -> {
            pad.getBitmap(); // strokes land in the pad's bitmap as it draws
            return Color.red(pad.getBitmap().getPixel(pad.getWidth() / 2, pad.getHeight() / 2)) > 200;
        });
        project.findViewById(R.id.iv_paint_brush).performClick();
        ShadowLooper.idleMainLooper();
        // Back, with the brush already off, must send one 2060 and one 2055 and then finish the
        // screen.
        project.onBackPressed();
        assertTrue(room.pc.await(2060, 1, 5000));
        assertEquals(1, room.pc.count(2055));
        assertTrue(project.isFinishing());
    }

    @Test
    public void onePhotoGoesAsItIsAndThePcsStopClosesItsScreen() throws Exception {
        PreviewImageActivity preview = fromGallery(room.main, photo("a.jpg", 400, 300, Color.GREEN));
        // The bytes are compared with the file the preview was handed, whatever path that is, and
        // not with a.jpg itself.
        byte[] picked = Files.readAllBytes(new File(preview.getIntent().getStringExtra(PreviewImageActivity.INTENT_FIRST_IMAGE_PATH)).toPath());
        ProjectImageActivity project = start(preview);
        // A single photo is sent unchanged, with no merge or re-encode.
        assertArrayEquals(picked, Files.readAllBytes(room.pc.file(2052).toPath()));
        room.pc.send(2061, null);
        Cloud.until(project::isFinishing);
        // A stop from the PC closes the screen without the phone answering 2060, and the
        // connection stays up.
        assertEquals(0, room.pc.count(2060));
        assertTrue(room.pc.connected());
    }

    /** Two photos sent to a PC that keeps them unanswered: the grid keeps its add cell and back leaves the page. */
    @Test
    public void withNoAnswerTheGridStaysWholeAndBackLeaves() throws Exception {
        room.pc.holdFiles = true;
        PreviewImageActivity preview = fromGallery(room.main, photo("a.jpg", 400, 300, Color.RED));
        RecyclerView grid = grid(preview, R.id.rcy_preview_image);
        Thread.sleep(1000); // photo files are named by the second
        grid.getChildAt(1).findViewById(R.id.iv_photo_add).performClick();
        Phone.dialog().findViewById(R.id.dlg_btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("b.jpg", 300, 400, Color.BLUE))));
        preview.findViewById(R.id.tv_start_speak_image).performClick();
        // Sending has begun once the PC holds a file under 2052. Because it holds files
        // unanswered, the send never completes.
        Cloud.until(() -> room.pc.file(2052) != null);
        // The grid is laid out again so that its child count reflects the adapter after the send
        // started.
        grid(preview, R.id.rcy_preview_image);
        assertEquals(3, grid.getChildCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        Cloud.until(() -> {
            // Back is pressed again on each check until the screen finishes.
            preview.onBackPressed();
            return preview.isFinishing();
        });
        room.pc.holdFiles = false;
    }

    @Test
    public void aPhotoWaitsUntilThePcHasTakenTheSharedVideo() throws Exception {
        room.pc.holdFiles = true;
        File video = new File(Phone.app().getCacheDir(), "v.mp4");
        // 20000 zero bytes are enough, because only the transfer of the file matters.
        Files.write(video.toPath(), new byte[20000]);
        Intent play = new Intent(Phone.app(), PreviewVideoActivity.class).putExtra(PreviewVideoActivity.INTENT_VIDEO_PATH, video.getPath());
        // setup() takes the player through create, start and resume before share is tapped.
        Robolectric.buildActivity(PreviewVideoActivity.class, play).setup().get().findViewById(R.id.tv_share_to_win).performClick();
        Cloud.until(() -> room.pc.file(2204) != null);
        PreviewImageActivity preview = fromGallery(room.main, photo("a.jpg", 400, 300, Color.GREEN));
        ShadowLooper.idleMainLooper();
        shadowOf(preview).clearNextStartedActivities();
        preview.findViewById(R.id.tv_start_speak_image).performClick();
        assertTrue(room.pc.await(2051, 1, 5000));
        // Half a second lets any early second 100 arrive before the count is checked.
        Thread.sleep(500);
        // While the PC still holds the shared video, only the video's 100 has been sent.
        assertEquals(1, room.pc.count(100));
        room.pc.holdFiles = false;
        Cloud.until(() -> shadowOf(preview).peekNextStartedActivity() != null);
        // Once the PC releases the held files, the photo's own 100 follows and its 2052 file
        // arrives with content.
        assertEquals(2, room.pc.count(100));
        assertTrue(room.pc.file(2052).length() > 0);
    }

    /** A decimal comma in the phone's locale changes nothing in the ratios sent to the PC. */
    @Test
    public void theStrokesRatiosAreSentUnderADecimalCommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's locale writes 0.5 as 0,5, so a ratio formatted with the default locale would
        // not read back as 0.5.
        Locale.setDefault(Locale.GERMANY);
        try {
            ProjectImageActivity project = start(fromGallery(room.main, photo("a.jpg", 400, 300, Color.GREEN)));
            project.findViewById(R.id.iv_paint_brush).performClick();
            ShadowLooper.idleMainLooper();
            ProjectImageView pad = project.findViewById(R.id.piv_project_image);
            // A touch at the pad's centre should give an xRatio of 0.5, within 0.01.
            touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 2f);
            assertTrue(room.pc.await(2058, 1, 5000));
            assertEquals(0.5, room.pc.json(2058).get("xRatio").getAsDouble(), 0.01);
        } finally {
            // The default locale is restored in finally, so later tests in the same JVM are not
            // run under German formatting.
            Locale.setDefault(locale);
        }
    }
}
