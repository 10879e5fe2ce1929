/*
 * Drives MainActivity's home tab against a Classroom harness: connecting and disconnecting, typing
 * an IP, cancelling, links the PC ends, lessons that come through the PC, locking student pads and
 * the link speed test. Each test opens a room with one of Classroom's factory methods, acts on
 * room.main's views and polls with Cloud.until until the link state settles. The link state is
 * read from the status text, from AssistantManager.isConnected and from room.pc.connected().
 * Sleeps of over a second between taps on the same button let the click throttle pass.
 */
package com.lenovo.teachingaio.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.activity.classroom.DesktopScreenActivity;
import com.lenovo.teachingaio.common.SharedPreferencesUtil;
import com.lenovo.teachingaio.dialog.ConnectedDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.App;
import testsupport.Classroom;
import testsupport.Cloud;
import testsupport.Phone;

/** The home tab linked to the classroom PC stand-in: connecting, lessons through the PC, locking the pads, the link speed test. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomLinkTest {
    /**
     * Set by each test; tearDown closes it only if the test got far enough to open one.
     */
    private Classroom room;

    @After
    public void tearDown() {
        if (room != null) room.close();
    }

    private String text(int id) {
        // Reads the visible text of a view on the main screen, used for the connection status
        // line.
        return ((TextView) room.main.findViewById(id)).getText().toString();
    }

    /** Not yet saved, the PC is found through the cloud's class devices (after the subnet's .50). */
    @Test
    public void connectsThroughTheCloudAndDisconnectsByTheSameButton() throws Exception {
        room = Classroom.open();
        // No IP is saved yet, so this tap starts the search and shows ConnectedDialog while it
        // runs.
        room.main.findViewById(R.id.tv_connected_or_disconnected).performClick();
        assertTrue(Phone.dialog() instanceof ConnectedDialog);
        // The desktop-screen button appearing marks a finished connect; by then the dialog must be
        // closed.
        Cloud.until(() -> room.main.findViewById(R.id.iv_bottom_desktop_screen).isShown());
        assertFalse(Phone.dialog().isShowing());
        assertEquals(room.main.getString(R.string.classroom_info, "Class 7-1"), text(R.id.tv_main_connected_state));
        assertEquals(room.main.getString(R.string.connected_success), App.toast());
        // The IP found by the search is saved for later connects.
        assertEquals(Classroom.PC_IP, SharedPreferencesUtil.getTeacherPCIP(room.main));
        assertEquals(Cloud.TEACHER, room.pc.json(2001).get("account").getAsString());
        assertFalse(room.pc.json(2001).get("token").getAsString().isEmpty());
        // Lets the click throttle pass before the second tap, which disconnects.
        Thread.sleep(1100);
        room.main.findViewById(R.id.tv_connected_or_disconnected).performClick();
        Cloud.until(() -> !room.pc.connected() && text(R.id.tv_main_connected_state).equals(room.main.getString(R.string.not_connection_pc)));
        assertFalse(AssistantManager.getInstance(room.main).isConnected());
    }

    private void typeIp(String ip) {
        View state = room.main.findViewById(R.id.tv_main_connected_state);
        // Seven taps on the status text open the IP entry dialog.
        for (int i = 0; i < 7; i++) state.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(ip);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the toast or the connect has started before
        // the caller checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTypedIpIsCheckedSavedAndConnected() throws Exception {
        room = Classroom.open();
        // 256 is beyond an octet's 0 to 255, so the input is refused with the invalid-IP toast.
        typeIp("127.0.0.256");
        assertEquals(room.main.getString(R.string.input_valid_IP), App.toast());
        typeIp(Classroom.PC_IP);
        Cloud.until(() -> room.pc.connected() && text(R.id.tv_main_connected_state).contains("Class 7-1"));
        assertEquals(Classroom.PC_IP, SharedPreferencesUtil.getTeacherPCIP(room.main));
    }

    @Test
    public void cancellingStopsTheConnect() throws Exception {
        room = Classroom.open();
        // Saves the IP first, so the connect has a known target instead of searching.
        SharedPreferencesUtil.setTeacherPCIP(room.main, Classroom.PC_IP);
        room.main.findViewById(R.id.tv_connected_or_disconnected).performClick();
        Dialog connecting = Phone.dialog();
        assertTrue(connecting instanceof ConnectedDialog);
        // Tapping the connecting dialog's dlg_btn_ok must both close it and stop the attempt.
        connecting.findViewById(R.id.dlg_btn_ok).performClick();
        assertFalse(connecting.isShowing());
        // Leaves time for a connect that kept going to finish, so the checks below would catch it.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertFalse(room.pc.connected());
        assertFalse(AssistantManager.getInstance(room.main).isConnected());
        assertEquals(room.main.getString(R.string.not_connection_pc), text(R.id.tv_main_connected_state));
    }

    /** 2003 (another account) and 2008 (teaching stopped) end the link with their toasts, half a second later. */
    @Test
    public void thePcEndsTheLinkWithAReason() throws Exception {
        room = Classroom.connected();
        // Pairs of message code and expected toast id, tried in turn on the same room.
        for (int[] c : new int[][]{{2003, R.string.diff_account_prompt}, {2008, R.string.toast_teacher_stop}}) {
            // After the first code the link is down, so the button reconnects it, past the click
            // throttle, before the next code is sent.
            if (!room.pc.connected()) {
                Thread.sleep(1100);
                room.main.findViewById(R.id.tv_connected_or_disconnected).performClick();
                Cloud.until(room.pc::connected);
            }
            room.pc.send(c[0], null);
            Cloud.until(() -> !room.pc.connected() && text(R.id.tv_main_connected_state).equals(room.main.getString(R.string.not_connection_pc)));
            assertEquals(room.main.getString(c[1]), App.toast());
        }
    }

    /** A chapter picked while connected is listed by the PC; a lesson that is no PPT opens on the PC, shown in the desktop view. */
    @Test
    public void lessonsComeThroughThePc() throws Exception {
        room = Classroom.lessonsFromPc();
        assertEquals(1103, room.pc.json(2005).getAsJsonObject("chapter").get("chapterId").getAsInt());
        // The count check catches the chapter being sent more than once.
        assertEquals(1, room.pc.count(2005));
        room.tapLesson("Worksheet");
        assertTrue(room.pc.await(2011, 1, 5000));
        assertEquals("lessons/worksheet.docx", room.pc.json(2007).getAsJsonObject("item").get("itemFilePath").getAsString());
        // Opening is asynchronous, so this polls with peekNextStartedActivity, which leaves the
        // intent in place for getNextStartedActivity below.
        Cloud.until(() -> shadowOf(room.main).peekNextStartedActivity() != null);
        assertEquals(DesktopScreenActivity.class.getName(), shadowOf(room.main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locksAndUnlocksTheStudentPads() throws Exception {
        room = Classroom.connected();
        ImageView lock = room.main.findViewById(R.id.iv_show_top_lock_status);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // getCreatedFromResId shows which drawable the icon holds: ic_screen_lock before the first
        // tap, ic_screen_unlock after it.
        assertEquals(R.drawable.ic_screen_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        lock.performClick();
        Cloud.until(() -> room.main.getString(R.string.student_pad_is_lock).equals(App.toast()));
        assertEquals(R.drawable.ic_screen_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // The lock button needs a longer wait than the connect button before it takes a second
        // tap.
        Thread.sleep(2100);
        lock.performClick();
        Cloud.until(() -> room.main.getString(R.string.student_pad_is_unlock).equals(App.toast()));
        assertEquals(R.drawable.ic_screen_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        // The last two codes seen must be 2301 then 2302, in that order, one for each tap.
        assertEquals(Arrays.asList(2301, 2302), room.pc.seen().subList(room.pc.seen().size() - 2, room.pc.seen().size()));
    }

    /** The PC asks for speed data (202), then sends its own (200 + 201 frames). */
    @Test
    public void answersTheLinkSpeedTest() throws Exception {
        room = Classroom.connected();
        room.pc.speedTest(20000);
        assertTrue(room.pc.await(201, 3, 5000));
        assertEquals(20000, room.pc.json(200).get("SizeInBytesOneTime").getAsInt());
        assertEquals(8192, room.pc.last(201).length);
        room.pc.speedData(20000);
        assertTrue(room.pc.await(203, 1, 5000));
        // The app must report the full 20000 bytes sent by speedData as received.
        assertEquals(20000, room.pc.json(203).get("RecvDataSizeInBytes").getAsInt());
    }
}
