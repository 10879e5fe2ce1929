/*
 * Drives MainActivity from its launcher intent. The first test goes through the first-run privacy
 * agreement, the storage-permission prompt, login and the two-tab home screen. Other tests cover
 * disagreeing twice, which finishes the activity and leaves the agreement unaccepted, and
 * destroying the activity while the agreement is open, which kills the process. The last covers a
 * later start with agreement and permission already given, which goes straight to a forced login.
 * Before each test a CloudServer is started on a free local port, and that port is written into
 * the environment file.
 */
package com.lenovo.teachingaio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.core.account.activity.UserProfileActivity;
import com.lenovo.teachingaio.common.PAUtil;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.dialog.WebPADialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import standin.cloud.CloudServer;
import testsupport.Cloud;
import testsupport.Phone;

/** The app's start from its launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and writeEnv then points the app at that port
        // on loopback.
        cloud = CloudServer.start(0);
        Cloud.writeEnv("standin", "http://127.0.0.1:" + cloud.port());
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The main looper is idled after the click, so work the click posts has run before the
        // caller looks for the next dialog.
        ShadowLooper.idleMainLooper();
    }

    private static String prompt(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dlg_tv_prompt)).getText().toString();
    }

    @Test
    public void firstStartAgreesLogsInAndShowsTheTabs() throws Exception {
        Phone.serveAccountBinding();
        Activity main = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup().get();
        assertTrue(Phone.dialog() instanceof WebPADialog);
        // Until agree is clicked, PAUtil still reports the agreement as pending.
        assertTrue(PAUtil.shouldShowPA(main));
        click(Phone.dialog(), R.id.dlg_btn_agree);
        assertFalse(PAUtil.shouldShowPA(main));
        SmartEduSDK.getInstance();
        assertEquals(main.getString(R.string.storage_permission_prompt), prompt(Phone.dialog()));
        click(Phone.dialog(), R.id.dlg_btn_agree);
        // Agreeing to the storage prompt requests the permissions with request code 0, the code
        // passed back to onRequestPermissionsResult below.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(Phone.app()).grantPermissions(PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
        // The permissions are granted on the shadow application first. The callback is then
        // invoked directly with two GRANTED entries.
        main.onRequestPermissionsResult(0, PermissionUtil.EXTERNAL_STORAGE_PERMISSION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        UserProfileActivity login = Phone.startNext(main, UserProfileActivity.class);
        ((TextView) login.findViewById(R.id.login_input_account)).setText(Cloud.TEACHER);
        ((TextView) login.findViewById(R.id.login_input_password)).setText(Cloud.PASSWORD);
        login.findViewById(R.id.cb_check).performClick();
        login.findViewById(R.id.login_button_login).performClick();
        // Login talks to the CloudServer off the main thread, so the test polls until the login
        // screen is finishing.
        Cloud.until(login::isFinishing);
        // Runs the services that login started, and then idles the looper so their posted results
        // reach the main screen.
        Phone.runStartedServices();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = main.findViewById(R.id.main_tab_bar);
        // The home screen has two tabs. The first is selected and shows the connection state.
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(main.findViewById(R.id.tv_connected_or_disconnected).isShown());
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        // Selecting the second tab shows the logout entry and hides the connection state.
        assertTrue(main.findViewById(R.id.tv_teacher_logout).isShown());
        assertFalse(main.findViewById(R.id.tv_connected_or_disconnected).isShown());
    }

    @Test
    public void disagreeingOffersToLookAgainOrExit() {
        Activity main = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup().get();
        Dialog agreement = Phone.dialog();
        click(agreement, R.id.dlg_btn_disagree);
        // Disagreeing hides the agreement and opens a second prompt. Agreeing on that prompt shows
        // the same agreement dialog instance again.
        assertFalse(agreement.isShowing());
        assertEquals(main.getString(R.string.disagree_pa_prompt), prompt(Phone.dialog()));
        click(Phone.dialog(), R.id.dlg_btn_agree);
        assertTrue(agreement.isShowing());
        click(agreement, R.id.dlg_btn_disagree);
        // Disagreeing on the agreement and then on the follow-up prompt finishes the activity
        // without recording agreement.
        click(Phone.dialog(), R.id.dlg_btn_disagree);
        assertTrue(main.isFinishing());
        assertTrue(PAUtil.shouldShowPA(main));
    }

    /** The system closes the app while the agreement still waits: the teardown runs to its end. */
    @Test
    public void closedWhileTheAgreementWaits() {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup();
        assertTrue(Phone.dialog() instanceof WebPADialog);
        // Destroying the activity while the agreement dialog is open still ends in a process kill,
        // which ShadowProcess records for this pid.
        start.destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void laterStartSkipsTheAgreementAndAsksToLogIn() {
        // Agreement, storage permission and a started SDK are set up front, so the start has
        // nothing left to ask.
        PAUtil.agreePA(Phone.app());
        shadowOf(Phone.app()).grantPermissions(PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
        Cloud.startSdk();
        Phone.serveAccountBinding();
        Activity main = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(Phone.dialog());
        // No dialog is shown, and the login screen opens with forceLogin set to true.
        assertTrue(Phone.startNext(main, UserProfileActivity.class).getIntent().getBooleanExtra("forceLogin", false));
    }
}
