/*
 * Opens the PC desktop view from a connected classroom's home screen. A video/avc decoder
 * registered in ShadowMediaCodec copies each input buffer to its output and records it in a
 * CopyOnWriteArrayList. The first test checks the first recorded frame against desk0.h264, then
 * drives touch, the brush, text entry and back, and checks which message codes the PC receives and
 * in what order. A later 2019 message from the PC then shows a failure toast. The second test
 * checks that the decoder thread stops when the surface is destroyed or back is pressed, and that
 * a new thread starts when the surface returns.
 */
package com.lenovo.teachingaio.activity.classroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.lenovo.teachingaio.MainActivity;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.GlobalData;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import testsupport.App;
import testsupport.Classroom;
import testsupport.Cloud;
import testsupport.Phone;

/** The PC desktop shown and controlled; the H.264 decoder is Robolectric's MediaCodec with a codec that keeps what it gets. */
@RunWith(RobolectricTestRunner.class)
public class DesktopScreenActivityTest {
    private Classroom room;

    @After
    public void tearDown() {
        // room is still null if the test failed before Classroom.connected returned.
        if (room != null) room.close();
    }

    private void click(DesktopScreenActivity desk, int id) {
        desk.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The desktop view opened from the home tab, its surface made; each frame the codec gets lands in decoded. */
    private DesktopScreenActivity open(List<byte[]> decoded) throws Exception {
        // Input and output buffers are 64 KiB each. Each input is copied out whole, recorded in
        // decoded and written to the output unchanged.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
            out.put(frame);
        }));
        room = Classroom.connected();
        room.main.findViewById(R.id.iv_bottom_desktop_screen).performClick();
        // The click starts the desktop activity later, so the test polls until an intent is
        // queued.
        Cloud.until(() -> shadowOf(room.main).peekNextStartedActivity() != null);
        DesktopScreenActivity desk = Phone.startNext(room.main, DesktopScreenActivity.class);
        SurfaceView surface = desk.findViewById(R.id.sv_desktop_screen);
        // surfaceCreated is called directly with the view's holder to start the decoder.
        desk.surfaceCreated(surface.getHolder());
        return desk;
    }

    @Test
    public void showsAndControlsThePcDesktop() throws Exception {
        // The decoder thread adds frames while the test thread reads them, so a copy-on-write list
        // is used.
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        DesktopScreenActivity desk = open(decoded);
        Cloud.until(() -> decoded.size() >= 3);
        // The first decoded frame must equal the whole of desk0.h264, byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/pc/desk0.h264")), decoded.get(0));
        // room.pc counts the messages it receives by code: exactly one 2011 and one 2015 arrive
        // when the view opens.
        assertEquals(1, room.pc.count(2011));
        assertEquals(1, room.pc.count(2015));

        // A single ACTION_DOWN at (300, 200) on the brush view is expected to make the PC receive
        // a 2016 message with event_type 0 and commentOn false.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 200, 0);
        desk.findViewById(R.id.dsv_paint_brush_image).dispatchTouchEvent(down);
        assertTrue(room.pc.await(2016, 1, 5000));
        assertEquals(0, room.pc.json(2016).get("event_type").getAsInt());
        assertFalse(room.pc.json(2016).get("commentOn").getAsBoolean());
        click(desk, R.id.iv_desktop_screen_paint_brush);
        click(desk, R.id.iv_desktop_screen_paint_brush);
        ((EditText) desk.findViewById(R.id.et_desktop_screen_edit)).setText("x = 4");
        click(desk, R.id.tv_desktop_screen_edit_send);
        click(desk, R.id.iv_desktop_screen_edit_delete);
        click(desk, R.id.title_bar_left_btn);
        assertTrue(room.pc.await(2017, 1, 5000));
        assertEquals("x = 4", room.pc.json(2020).get("text").getAsString());
        // From the first 2014 onwards, the PC sees exactly 2014, 2015, 2020, 2021 and 2017 in that
        // order. Anything received before that first 2014 is not checked.
        assertEquals(List.of(2014, 2015, 2020, 2021, 2017), room.pc.seen().subList(room.pc.seen().indexOf(2014), room.pc.seen().size()));
        assertTrue(desk.isFinishing());
        // Once the view is closed, GlobalData no longer holds a reference to it.
        assertNull(GlobalData.getInstance().getDesktopScreenActivity());

        // A 2019 message sent after the view has closed shows the failure toast and leaves
        // isReqDesktopScreen false.
        room.pc.send(2019, null);
        Cloud.until(() -> room.main.getString(R.string.toast_desktop_screen_failed).equals(App.toast()));
        assertFalse(MainActivity.isReqDesktopScreen);
    }

    /** The app sent to the background: the decoder stops with the surface, and a new one runs when it is back. */
    @Test
    public void losingTheSurfaceStopsTheDecoderAndItsReturnStartsAnother() throws Exception {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        DesktopScreenActivity desk = open(decoded);
        Cloud.until(() -> decoded.size() >= 3);
        SurfaceHolder holder = ((SurfaceView) desk.findViewById(R.id.sv_desktop_screen)).getHolder();
        // mVideoDecoder and its mThread are read by reflection, because the test needs the thread
        // object itself.
        Thread first = ReflectionHelpers.getField(ReflectionHelpers.getField(desk, "mVideoDecoder"), "mThread");
        desk.surfaceDestroyed(holder);
        // isAlive is checked right after surfaceDestroyed with no wait, so the thread must have
        // ended by the time surfaceDestroyed returns.
        assertFalse(first.isAlive());
        desk.surfaceCreated(holder);
        Thread second = ReflectionHelpers.getField(ReflectionHelpers.getField(desk, "mVideoDecoder"), "mThread");
        assertTrue(second.isAlive());
        // Back stops the second thread as well, and the PC then receives a 2017 message.
        desk.onBackPressed();
        assertFalse(second.isAlive());
        assertTrue(room.pc.await(2017, 1, 5000));
    }
}
