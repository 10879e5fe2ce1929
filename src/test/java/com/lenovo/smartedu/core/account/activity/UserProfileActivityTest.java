/*
 * Drives UserProfileActivity under Robolectric against a local cloud server. tap() fills in the
 * account and password, ticks cb_check and clicks login. Tests then wait on the hint text, the
 * captcha view or the activity finishing, and check login state through Cloud.users() and the
 * server's account records. pause() separates taps. The environment test writes a second
 * environment and checks the URLs and the version label after a later login.
 */
package com.lenovo.smartedu.core.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lenovo.smartedu.account.aidl.IAccountInterface;
import com.lenovo.smartedu.account.aidl.ILoginCallback;
import com.lenovo.smartedu.accountuizhkt.R;
import com.lenovo.smartedu.core.account.service.AccountManagerService;
import com.lenovo.smartedu.core.apiclient.EnvironmentSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import testsupport.Cloud;

/** Login and logout from the SDK's own screen, with the login form's checks and env.json. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Cloud.start();
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    private static UserProfileActivity open() {
        // setup() runs the activity through create, start and resume, so its views are shown.
        return Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    private static void tap(Activity activity, String account, String password) {
        ((TextView) activity.findViewById(R.id.login_input_account)).setText(account);
        ((TextView) activity.findViewById(R.id.login_input_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_check)).setChecked(true);
        activity.findViewById(R.id.login_button_login).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The login button takes one tap a second. */
    private static void pause() throws InterruptedException {
        Thread.sleep(1500);
    }

    @Test
    public void loginFromTheFormReachesTheApp() throws Exception {
        // The service is bound before the screen opens, so the login callback is registered before
        // the login result is sent.
        AccountManagerService service = Robolectric.setupService(AccountManagerService.class);
        IAccountInterface account = IAccountInterface.Stub.asInterface(service.onBind(null));
        boolean[] loggedIn = {false};
        account.registerLoginCallback(new ILoginCallback.Stub() {
            @Override
            public void onResult(boolean success) {
                loggedIn[0] = success;
            }
        });
        UserProfileActivity activity = open();
        assertTrue(activity.findViewById(R.id.login_button_login).isShown());
        tap(activity, Cloud.TEACHER, Cloud.PASSWORD);
        Cloud.until(activity::isFinishing);
        // Robolectric does not run started services, so the LOGIN_RESULT intent is passed to
        // onStartCommand by hand to reach the callback.
        service.onStartCommand(Cloud.nextStarted("action.LOGIN_RESULT"), 0, 0);
        assertTrue(loggedIn[0]);
        assertEquals(Cloud.TEACHER, account.getUser().userAccount);
        assertEquals("t0001", cloud.accounts.userOf(account.getToken()).get("userId").getAsString());
    }

    @Test
    public void loginFormRefusesThenAsksForCaptcha() throws Exception {
        UserProfileActivity activity = open();
        tap(activity, "", Cloud.PASSWORD);
        Cloud.until(() -> text(activity, R.id.login_progress_hint).equals(activity.getString(R.string.login_input_account_no_input)));
        pause();
        tap(activity, Cloud.TEACHER, "wrong");
        Cloud.until(() -> text(activity, R.id.login_progress_hint).equals(activity.getString(R.string.login_progress_error, "wrong account or password")));
        // A wrong password clears the password field.
        assertEquals("", text(activity, R.id.login_input_password));
        pause();
        tap(activity, Cloud.TEACHER, "wrong again");
        ImageView captcha = activity.findViewById(R.id.login_img_captcha);
        // After the second wrong password, the wait ends when the captcha image's scale type
        // becomes FIT_XY, and the captcha row must then be visible.
        Cloud.until(() -> captcha.getScaleType() == ImageView.ScaleType.FIT_XY);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_captcha_layout).getVisibility());
        pause();
        ((TextView) activity.findViewById(R.id.login_input_captcha)).setText(cloud.accounts.lastCaptchaText());
        tap(activity, Cloud.TEACHER, Cloud.PASSWORD);
        Cloud.until(activity::isFinishing);
        assertTrue(Cloud.users().isUserLogin());
    }

    @Test
    public void loginBeforePrivacyApprovalRecordsTheApproval() {
        UserProfileActivity activity = open();
        // This login waits until the server's record for teacher02 holds a privacy version and
        // shows the approval, and the client also reports it approved.
        tap(activity, "teacher02", "Chalk#42");
        JsonObject user = cloud.accounts.user("teacher02");
        Cloud.until(() -> activity.isFinishing() && user.has("privacyVersion"));
        assertTrue(user.get("privacyApprove").getAsBoolean());
        assertTrue(Cloud.users().isPrivacyApproved());
    }

    @Test
    public void environmentComesFromEnvJson() throws Exception {
        String root = "http://127.0.0.1:" + cloud.port();
        // The base URLs come from env.json and point at the local server.
        assertEquals(root + "/apis/v1.0/", EnvironmentSettingManager.getSmartClassBaseUrl());
        assertEquals(root + "/devicemanager/apis/v1.0/", EnvironmentSettingManager.getDeviceManagePlatformBaseUrl());
        assertEquals(root + "/space/apis/v1.0/", EnvironmentSettingManager.getSpaceBaseUrl());

        String other = "http://localhost:" + cloud.port();
        Cloud.writeEnv("standin2", other);
        UserProfileActivity activity = open();
        tap(activity, Cloud.TEACHER + ":dev", Cloud.PASSWORD);
        // The account with a :dev suffix ends in the switch-failure hint, and the environment name
        // stays standin.
        String failed = activity.getString(R.string.login_progress_error, activity.getString(R.string.fail_to_switch_env));
        Cloud.until(() -> text(activity, R.id.login_progress_hint).equals(failed));
        assertEquals("standin", EnvironmentSettingManager.getEnvName());
        pause();
        tap(activity, Cloud.TEACHER, Cloud.PASSWORD);
        Cloud.until(activity::isFinishing);
        // After the next normal login the URLs use the new root, and the version label ends with
        // the new environment name.
        assertEquals(other + "/apis/v1.0/", EnvironmentSettingManager.getSmartClassBaseUrl());
        assertTrue(text(activity, R.id.txt_version).endsWith("-standin2"));
    }

    @Test
    public void profileViewLogsOut() {
        Cloud.login(Cloud.TEACHER, Cloud.PASSWORD);
        String token = Cloud.users().getToken();
        UserProfileActivity activity = open();
        View logout = activity.findViewById(R.id.login_button_logout);
        // With a user logged in, the screen shows the logout button.
        assertTrue(logout.isShown());
        logout.performClick();
        Cloud.until(() -> !Cloud.users().isUserLogin());
        // Logging out also removes the token from the server.
        assertNull(cloud.accounts.userOf(token));
    }
}
