/*
 * Walks the first-start path from the launcher intent: agreement, storage prompt, login, home tab
 * and user tab. A classroom PC server also listens while it runs. Five screens are captured, named
 * 1 to 5 in the order they appear. Ports come from the cloud.port and pc.port system properties;
 * when a property is unset, the cloud uses any free port and the PC uses 20001. Both servers are
 * stopped in finally even if a step throws. Native graphics and the fixed 360x640dp xxhdpi
 * qualifier give every capture the same size.
 */
package com.lenovo.teachingaio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.lenovo.smartedu.core.account.activity.UserProfileActivity;
import com.lenovo.teachingaio.common.PermissionUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import standin.pc.ClassroomPc;
import testsupport.Cloud;
import testsupport.Phone;

/**
 * The README's start: runs the app under Robolectric from its launcher intent, with the cloud and classroom PC
 * stand-ins, and saves each window it shows as a PNG under target/screens. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Integer.getInteger returns the default 0 when cloud.port is unset, and port 0 lets the
        // server take any free port.
        CloudServer cloud = CloudServer.start(Integer.getInteger("cloud.port", 0));
        Cloud.writeEnv("standin", "http://127.0.0.1:" + cloud.port());
        // The PC server is given the stubs/data/pc directory and binds to loopback.
        ClassroomPc pc = new ClassroomPc("127.0.0.1", Integer.getInteger("pc.port", 20001), new File("stubs/data/pc")).start();
        try {
            Phone.serveAccountBinding();
            Activity main = Robolectric.buildActivity(MainActivity.class, Phone.launcherIntent()).setup().get();
            // Each capture is taken before the click that dismisses its dialog.
            Phone.shot(Phone.dialog().getWindow().getDecorView(), "1-privacy-agreement");
            Phone.dialog().findViewById(R.id.dlg_btn_agree).performClick();
            Phone.shot(Phone.dialog().getWindow().getDecorView(), "2-storage-prompt");
            Phone.dialog().findViewById(R.id.dlg_btn_agree).performClick();
            shadowOf(Phone.app()).grantPermissions(PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
            // The permissions are granted on the shadow application. The result is then delivered
            // by hand with request code 0 and two GRANTED entries.
            main.onRequestPermissionsResult(0, PermissionUtil.EXTERNAL_STORAGE_PERMISSION,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            ShadowLooper.idleMainLooper();
            UserProfileActivity login = Phone.startNext(main, UserProfileActivity.class);
            Phone.shot(login.getWindow().getDecorView(), "3-login");
            ((TextView) login.findViewById(R.id.login_input_account)).setText(Cloud.TEACHER);
            ((TextView) login.findViewById(R.id.login_input_password)).setText(Cloud.PASSWORD);
            ((TextView) login.findViewById(R.id.cb_check)).performClick();
            login.findViewById(R.id.login_button_login).performClick();
            // Login completes off the main thread, so the test waits until the login screen is
            // finishing.
            Cloud.until(login::isFinishing);
            Phone.runStartedServices();
            // Home-screen loads run on background threads, so a single idle of the main looper is
            // not enough before the capture.
            settle();
            Phone.shot(main.getWindow().getDecorView(), "4-home");
            ((TabLayout) main.findViewById(R.id.main_tab_bar)).getTabAt(1).select();
            settle();
            Phone.shot(main.getWindow().getDecorView(), "5-user");
        } finally {
            pc.stop();
            Cloud.stop(cloud);
        }
    }

    /** Lets the background loads finish and the main looper run their results. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 100 ms give background work about 3 seconds. Each round idles the main
        // looper, so results posted in the meantime are applied before the next wait.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
