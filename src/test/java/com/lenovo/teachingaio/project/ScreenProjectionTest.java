/*
 * Drives the app's screen projection from the phone to a test PC under Robolectric. setUp links a
 * Classroom and opens the top interaction panel. Each test then clicks the project-screen entry,
 * answers the overlay and screen-capture requests through the shadow activity, and waits for
 * room.pc to get 2251. The checks cover three things: the encoder's output reaching the PC as
 * 2252, the floating window following the activity's lifecycle, and the projection ending either
 * from the notification's stop button or from the PC sending 2254, each followed by a 2253 and the
 * button label turning back.
 */
package com.lenovo.teachingaio.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.dialog.CanDrawOverlaysDialog;
import com.lenovo.teachingaio.floating.FloatingView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Classroom;
import testsupport.Cloud;
import testsupport.Phone;

/** The phone's screen projected to the PC. */
@RunWith(RobolectricTestRunner.class)
public class ScreenProjectionTest {
    private Classroom room;

    @Before
    public void setUp() throws Exception {
        // Android leaves MediaProjection's "callback first" change off for apps that target SDK 25, as this one does.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long id) {
                return id != 269849258L;
            }
        });
        // Robolectric has no H.264 encoder: this one passes what is queued into it straight out.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        // Classroom.connected logs in, starts the PC, types in its address and waits until the PC
        // reports a connection and the desktop-screen button shows.
        room = Classroom.connected();
        room.main.findViewById(R.id.iv_show_top_interaction).performClick();
        // Runs whatever the click posted on the main looper before any test touches the panel's
        // views.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The delegate is static and process-wide, so it is cleared here or later tests would see
        // the same change switched off.
        Compatibility.clearBehaviorChangeDelegate();
        // Disconnects the app's AssistantManager, then stops the PC and the cloud, so the next
        // test starts from fresh servers.
        room.close();
    }

    /** The system's screen-capture consent, answering with a projection token. */
    private void consent() {
        // Takes the oldest pending request for a result, so any overlay-settings request must
        // already have been taken, as the first test does before calling this.
        ShadowActivity.IntentForResult ask = shadowOf(room.main).getNextStartedActivityForResult();
        assertEquals(3, ask.requestCode);
        Binder token = new Binder();
        // With the Default object attached under the interface descriptor,
        // IMediaProjection.Stub.asInterface on this binder returns that local object, so the token
        // works without a system service behind it.
        token.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        // Delivers RESULT_OK to the activity's onActivityResult for the consent request, with the
        // token in the result's extras.
        shadowOf(room.main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /** The floating window over other apps. */
    private static View floating() {
        WindowManager windows = (WindowManager) Phone.app().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first FloatingView among the windows added through the shadow window
        // manager, or null when none was added.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v instanceof FloatingView) return v;
        }
        return null;
    }

    private String label() {
        return ((TextView) room.main.findViewById(R.id.tv_main_project_screen)).getText().toString();
    }

    /** Starts the projection with the overlay already allowed, up to the PC's 2251. */
    private void startWithOverlayAllowed() throws Exception {
        // With the overlay allowed, the click skips CanDrawOverlaysDialog and goes straight to the
        // consent request that consent() checks.
        ShadowSettings.setCanDrawOverlays(true);
        room.main.findViewById(R.id.cl_main_project_screen).performClick();
        consent();
        assertTrue(room.pc.await(2251, 1, 5000));
    }

    @Test
    public void overlayAndConsentStartTheProjectionAndTheNotificationStopsIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        room.main.findViewById(R.id.cl_main_project_screen).performClick();
        assertTrue(Phone.dialog() instanceof CanDrawOverlaysDialog);
        Phone.dialog().findViewById(R.id.dlg_btn_ok).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(room.main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED while the permission is now granted, so reaching the
        // consent request depends on the permission and not on the code.
        shadowOf(room.main).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        consent();
        assertTrue(room.pc.await(2251, 1, 5000));
        assertEquals(1280, room.pc.json(2251).get("width").getAsInt());
        // Lets the UI update that the start posted run before the label is read.
        ShadowLooper.idleMainLooper();
        assertEquals(room.main.getString(R.string.stop_project_screen), label());

        // No virtual display draws here: the screen's encoded frames are queued into the encoder in its place.
        MediaCodec codec = ReflectionHelpers.getField(ReflectionHelpers.getField(ScreenProjectionManager.getInstance(room.main), "mScreenProjectionEncoder"), "mMediaCodec");
        byte[][] frames = {{0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2}, {0, 0, 0, 1, 0x65, 3, 4, 5}};
        for (int f = 0; f < 2; f++) {
            int i = codec.dequeueInputBuffer(1000);
            codec.getInputBuffer(i).put(frames[f]);
            // The first buffer is flagged as codec config and the second as a plain frame, with
            // presentation times 0 and 1; the pass-through encoder hands each out unchanged.
            codec.queueInputBuffer(i, 0, frames[f].length, f, f == 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
        }
        // Waiting for two 2252 messages means the config buffer is sent on as well as the frame,
        // and the last one must match the frame byte for byte.
        assertTrue(room.pc.await(2252, 2, 5000));
        assertArrayEquals(frames[1], room.pc.last(2252));

        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(room.main);
        system.callActivityOnStop(room.main);
        // Once paused and stopped, the app shows its floating window; on start and resume it hides
        // it again. floating() must find it, or these lines throw.
        assertEquals(View.VISIBLE, floating().getVisibility());
        system.callActivityOnStart(room.main);
        system.callActivityOnResume(room.main);
        assertEquals(View.GONE, floating().getVisibility());

        NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1000);
        // The ongoing flag keeps the user from swiping the notification away while projecting.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the RemoteViews into real views lets the stop button be clicked as a plain
        // view.
        View bar = n.contentView.apply(room.main, null);
        bar.findViewById(R.id.tv_notification_project_screen_stop).performClick();
        // Pumps the main looper in 10 ms steps until the PC has counted one 2253, failing after
        // twenty seconds.
        Cloud.until(() -> room.pc.count(2253) == 1);
        ShadowLooper.idleMainLooper();
        // Stopping cancels notification 1000, and the label goes back to its idle text.
        assertNull(shadowOf(nm).getNotification(1000));
        assertEquals(room.main.getString(R.string.project_screen), label());
    }

    @Test
    public void thePcsStopEndsTheProjection() throws Exception {
        startWithOverlayAllowed();
        // The PC sends 2254; the phone must answer with 2253 and end the projection.
        room.pc.send(2254, null);
        assertTrue(room.pc.await(2253, 1, 5000));
        ShadowLooper.idleMainLooper();
        assertFalse(ScreenProjectionManager.getInstance(room.main).isProjecting());
        assertEquals(room.main.getString(R.string.project_screen), label());
    }

    /** Going to the background a second time shows the floating window again, still one window. */
    @Test
    public void theFloatingWindowIsAddedOnce() throws Exception {
        startWithOverlayAllowed();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Two full trips to the background and back, so the second pause has to reuse the window
        // the first one added.
        for (int i = 0; i < 2; i++) {
            system.callActivityOnPause(room.main);
            system.callActivityOnStop(room.main);
            system.callActivityOnStart(room.main);
            system.callActivityOnResume(room.main);
        }
        WindowManager windows = (WindowManager) Phone.app().getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().filter(v -> v instanceof FloatingView).count());
        // Ends the projection from the PC before tearDown disconnects the room.
        room.pc.send(2254, null);
        assertTrue(room.pc.await(2253, 1, 5000));
        ShadowLooper.idleMainLooper();
    }
}
