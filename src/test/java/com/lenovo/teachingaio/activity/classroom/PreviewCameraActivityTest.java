/*
 * Opens the camera preview from the interaction panel and drives it with Robolectric's camera and
 * surface shadows. It creates and destroys the surface by calling the holder's callbacks, feeds
 * preview frames through the camera shadow, and answers the video-capture intent with a MediaStore
 * row. Each step is checked by the message numbers room.pc receives: 2201 after the surface
 * appears, 2202 per frame, and 2203 on recording or back. Each test gets a freshly connected
 * Classroom in setUp, which is closed in tearDown.
 */
package com.lenovo.teachingaio.activity.classroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.PermissionUtil;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Classroom;
import testsupport.Phone;

/** The live camera preview sent to the PC, then a recorded video. */
@RunWith(RobolectricTestRunner.class)
public class PreviewCameraActivityTest {
    private Classroom room;

    @Before
    public void setUp() throws Exception {
        room = Classroom.connected();
    }

    @After
    public void tearDown() {
        room.close();
    }

    /** The system's surface for a SurfaceView, made and announced as a window would. */
    static void createSurface(SurfaceView view) {
        // Robolectric's SurfaceView has no window to create a surface, so every registered
        // callback is told about the surface by hand. The video test also relies on this.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    /** Interaction panel → camera preview, its surface made. */
    private PreviewCameraActivity open() throws InterruptedException {
        // Camera and storage permissions are granted before opening, so the activity can take the
        // camera without a prompt.
        shadowOf(Phone.app()).grantPermissions(PermissionUtil.EXTERNAL_CAMERA_STORAGE_PERMISSION);
        room.main.findViewById(R.id.iv_show_top_interaction).performClick();
        ShadowLooper.idleMainLooper();
        room.main.findViewById(R.id.cl_main_preview_camera).performClick();
        PreviewCameraActivity camera = Phone.startNext(room.main, PreviewCameraActivity.class);
        createSurface(camera.findViewById(R.id.sfv_preview_camera_preview));
        // Only after the surface exists does the preview begin and the PC get its first 2201.
        assertTrue(room.pc.await(2201, 1, 5000));
        return camera;
    }

    @Test
    public void previewFramesGoToThePcAndRecordingOpensTheVideo() throws Exception {
        PreviewCameraActivity camera = open();
        // Reads the private mCamera field by name, so renaming that field breaks these tests.
        Camera device = ReflectionHelpers.getField(camera, "mCamera");
        Camera.Size size = device.getParameters().getPreviewSize();
        // A frame of width × height × 3/2 bytes is one YUV 4:2:0 preview frame; a 640x480 preview,
        // for example, gives 460800 bytes. Two frames must give two 2202 messages.
        shadowOf(device).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(device).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(room.pc.await(2202, 2, 5000));

        // Earlier starts are cleared, so the next started-for-result activity is the capture
        // intent.
        shadowOf(camera).clearNextStartedActivities();
        camera.findViewById(R.id.iv_preview_camera_start_recording).performClick();
        // Starting a recording first stops the preview on the PC with a 2203.
        assertTrue(room.pc.await(2203, 1, 5000));
        ShadowActivity.IntentForResult record = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        // Creates a MediaStore video row holding three known bytes, where a recorder would leave
        // its video.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "v.mp4");
        Uri row = camera.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = camera.getContentResolver().openOutputStream(row)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Cleared again, so startNext finds the player and not the capture intent.
        shadowOf(camera).clearNextStartedActivities();
        shadowOf(camera).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(row));
        PreviewVideoActivity player = Phone.startNext(camera, PreviewVideoActivity.class);
        // The player gets a file path whose bytes match the row's content.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(player.getIntent().getStringExtra(PreviewVideoActivity.INTENT_VIDEO_PATH))));
        assertTrue(camera.isFinishing());
        // Exactly one 2203 is sent, even though the camera screen also finishes.
        assertEquals(1, room.pc.count(2203));
    }

    @Test
    public void backStopsThePreviewOnThePc() throws Exception {
        PreviewCameraActivity camera = open();
        camera.onBackPressed();
        assertTrue(room.pc.await(2203, 1, 5000));
        assertTrue(camera.isFinishing());
    }

    /** The app sent to the background lets the camera go; back in front, the preview takes it again. */
    @Test
    public void losingTheSurfaceFreesTheCameraAndItsReturnTakesItAgain() throws Exception {
        PreviewCameraActivity camera = open();
        Camera first = ReflectionHelpers.getField(camera, "mCamera");
        SurfaceView view = camera.findViewById(R.id.sfv_preview_camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Every callback is told the surface is gone, as when the app goes to the background, and
        // the camera must then be released.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        assertTrue(shadowOf(first).isReleased());
        createSurface(view);
        // The count reaches 2 because open already waited for the first 2201. mCamera is then read
        // again, since a new Camera object is opened.
        assertTrue(room.pc.await(2201, 2, 5000));
        Camera again = ReflectionHelpers.getField(camera, "mCamera");
        assertTrue(shadowOf(again).isPreviewing());
    }
}
