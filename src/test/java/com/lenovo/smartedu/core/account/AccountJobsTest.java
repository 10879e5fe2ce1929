/*
 * Each test starts a local cloud server with Cloud.start and binds AccountManagerService. It then
 * drives login, logout, token refresh, profile and password jobs through the AIDL interface,
 * BaseUserManager and the IUserService returned by Cloud.users(). Checks cover both the client's
 * stored state and the server's account records. Asynchronous results are waited for with
 * Cloud.until and Calls.await. The last tests write token times directly and compare password
 * hashes against a local SHA-256.
 */
package com.lenovo.smartedu.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lenovo.smartedu.account.aidl.IAccountInterface;
import com.lenovo.smartedu.account.aidl.ILogoutCallback;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.utils.Constants;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.core.account.model.Avatar;
import com.lenovo.smartedu.core.account.model.LoginRequestV2;
import com.lenovo.smartedu.core.account.model.RefreshTokenResponse;
import com.lenovo.smartedu.core.account.model.StudentInfo;
import com.lenovo.smartedu.core.account.model.UpdateMyPasswordRequest;
import com.lenovo.smartedu.core.account.model.UpdateMyPasswordRequestV2;
import com.lenovo.smartedu.core.account.model.UserInfo;
import com.lenovo.smartedu.core.account.service.AccountManagerService;
import com.lenovo.smartedu.core.apiclient.ApiResponse;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.Accounts;
import standin.cloud.CloudServer;
import testsupport.Cloud;
import testsupport.Cloud.Calls;

/** The SDK's account jobs against the cloud stand-in, then the token and hash rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private CloudServer cloud;
    private AccountManagerService service;
    private IAccountInterface account;

    @Before
    public void setUp() throws Exception {
        cloud = Cloud.start();
        service = Robolectric.setupService(AccountManagerService.class);
        account = IAccountInterface.Stub.asInterface(service.onBind(null));
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    @Test
    public void logoutThroughTheAccountService() throws Exception {
        Cloud.login(Cloud.TEACHER, Cloud.PASSWORD);
        String token = account.getToken();
        assertEquals("王丽", account.getUser().userName);
        // A one-element array lets the anonymous callback set a value that the lambda below reads.
        boolean[] result = {false};
        account.logout(new ILogoutCallback.Stub() {
            @Override
            public void onResult(boolean success) {
                result[0] = success;
            }
        });
        Cloud.until(() -> result[0]);
        // The server no longer knows the old token, the service reports no login, and the stored
        // user id is cleared to an empty string.
        assertNull(cloud.accounts.userOf(token));
        assertFalse(account.isUserLogined());
        assertEquals("", Cloud.users().getUserId());
    }

    @Test
    public void invalidTokenAnswerForcesLogout() throws Exception {
        boolean[] forced = {false};
        account.registerLogoutCallbackForConcurrentLogin(new ILogoutCallback.Stub() {
            @Override
            public void onResult(boolean success) {
                forced[0] = success;
            }
        });
        Cloud.login(Cloud.TEACHER, Cloud.PASSWORD);
        // Revoking the token on the server makes the next call come back with code 1002.
        cloud.accounts.revoke(account.getToken());
        Calls calls = new Calls();
        BaseUserManager.getUserInfo(calls.of(BaseUserManager.GetUserInfoCallback.class));
        assertEquals("Error:code=1002,msg=token invalid", calls.await("onGetUserInfoError")[1]);
        Cloud.until(() -> !Cloud.users().isUserLogin());
        // Robolectric records started services without running them, so the LOGOUT_RESULT intent
        // is passed to onStartCommand by hand. That is what reaches the registered callback.
        service.onStartCommand(Cloud.nextStarted("action.LOGOUT_RESULT"), 0, 0);
        assertTrue(forced[0]);
        assertEquals("", Cloud.users().getToken());
    }

    @Test
    public void checkRefreshesATokenPastHalfItsLife() {
        // Logging in with the server's clock 90 minutes behind makes the token look 90 minutes old
        // once the clock is set back.
        cloud.accounts.clockOffset = -90 * 60_000L;
        Cloud.login(Cloud.TEACHER, Cloud.PASSWORD);
        cloud.accounts.clockOffset = 0;
        String old = Cloud.users().getToken();
        long oldRefreshExpire = BaseUserManager.getRefreshTokenExpiredTime();
        assertTrue(Cloud.users().isUserLogin());
        SmartEduSDK.getInstance().check();
        Cloud.until(() -> BaseUserManager.getRefreshTokenExpiredTime() > oldRefreshExpire);
        // check() also leaves a 32-character value under KEY_SQLCIPHER_PASSWORD.
        assertEquals(32, SmartEduSDK.getInstance().getMMKV().decodeString(Constants.KEY_SQLCIPHER_PASSWORD, "").length());
        assertNull(cloud.accounts.userOf(old));
        // The server dropped the old token, and the new token maps to the same user.
        assertEquals("t0001", cloud.accounts.userOf(Cloud.users().getToken()).get("userId").getAsString());
        // The new token's expiry is nearly a full TOKEN_LIFE away, with one minute of slack.
        assertTrue(BaseUserManager.getTokenExpiredTime() - System.currentTimeMillis() > Accounts.TOKEN_LIFE - 60_000);
    }

    @Test
    public void userInfoAndAvatarCalls() {
        Cloud.login("student01", "Stu-1234");
        Calls calls = new Calls();
        BaseUserManager.getStudentInfo(calls.of(BaseUserManager.GetUserInfoCallback.class));
        StudentInfo student = (StudentInfo) calls.await("onGetUserInfo")[0];
        assertEquals("初二(3)班", student.className);
        assertEquals("张伟", student.parents.get(0).parentName);
        BaseUserManager.getUserInfo(calls.of(BaseUserManager.GetUserInfoCallback.class));
        UserInfo user = (UserInfo) calls.await("onGetUserInfo")[0];
        assertEquals("张明", user.userName);
        // Only the phone number is changed, and the server's record must show it after the update.
        user.phone = "13900000000";
        BaseUserManager.updateUserInfo(user, calls.of(BaseUserManager.UpdateUserInfoCallback.class));
        calls.await("onUpdateUserInfoSuccess");
        assertEquals("13900000000", cloud.accounts.user("student01").get("phone").getAsString());
        BaseUserManager.getAvatars(calls.of(BaseUserManager.GetAvatarsCallback.class));
        @SuppressWarnings("unchecked")
        List<Avatar> avatars = (List<Avatar>) calls.await("onGetAvatarsResult")[0];
        // The second avatar's URL points at the local server's files path, and after updateAvatar
        // both the client and the server hold it.
        String url = avatars.get(1).avatarUrl;
        assertEquals("http://127.0.0.1:" + cloud.port() + "/files/avatars/orange.png", url);
        BaseUserManager.updateAvatar(url, calls.of(BaseUserManager.UpdateAvatarCallback.class));
        calls.await("onUpdateAvatarSuccess");
        assertEquals(url, Cloud.users().getAvatar());
        assertEquals(url, cloud.accounts.user("student01").get("avatar").getAsString());
    }

    @Test
    public void passwordChangesAndSilentLogin() {
        Cloud.login(Cloud.TEACHER, Cloud.PASSWORD);
        Calls calls = new Calls();
        // The plain request changes the password to Board#7, and the hashed V2 request changes it
        // back. Each login that follows proves the server accepted the new password.
        UpdateMyPasswordRequest plain = new UpdateMyPasswordRequest();
        plain.oldPassword = Cloud.PASSWORD;
        plain.newPassword = "Board#7";
        BaseUserManager.modifyUserPassword(plain, calls.of(BaseUserManager.ModifyUserPasswordCallback.class));
        calls.await("onModifyUserPasswordSuccess");
        Cloud.login(Cloud.TEACHER, "Board#7");
        UpdateMyPasswordRequestV2 hashed = new UpdateMyPasswordRequestV2();
        hashed.oldAccessWord = "Board#7";
        hashed.newAccessWord = Cloud.PASSWORD;
        BaseUserManager.modifyUserPassword(hashed, calls.of(BaseUserManager.ModifyUserPasswordCallback.class));
        calls.await("onModifyUserPasswordSuccess");
        Cloud.login(Cloud.TEACHER, Cloud.PASSWORD);

        IUserService users = Cloud.users();
        // A silent login needs only the user id and device id, and must produce a token the server
        // knows.
        users.silentLogin("t0001", SmartEduSDK.getInstance().getDeviceId(), calls.of(IUserService.SilentLoginCallback.class));
        assertEquals(true, calls.await("onResult")[0]);
        assertTrue(users.isUserLogin());
        assertNotNull(cloud.accounts.userOf(users.getToken()));
    }

    @Test
    public void refusedSilentLoginIsRetriedWithTheStoredId() {
        Calls calls = new Calls();
        Cloud.users().silentLogin("t0002", SmartEduSDK.getInstance().getDeviceId(), calls.of(IUserService.SilentLoginCallback.class));
        // The refused silent login still stores t0002 as the user id.
        assertEquals(false, calls.await("onResult")[0]);
        assertEquals("t0002", Cloud.users().getUserId());
        // Takes the log intent left by the refused attempt, so the wait below can only match one
        // that check() produces.
        Cloud.nextStarted(SmartEduLogUtil.ACTION_ADD_LOG);
        SmartEduSDK.getInstance().check();
        // Passes once check() has retried the silent login with the stored t0002, shown by a log
        // intent for user/silent-login naming that user.
        Cloud.until(() -> {
            Intent log = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return log != null && "user/silent-login".equals(log.getStringExtra(SmartEduLogUtil.PARAM_EVENT))
                    && "t0002".equals(log.getStringExtra(SmartEduLogUtil.PARAM_USERID));
        });
    }

    @Test
    public void tokenExpiryAndRefreshTiming() {
        long now = System.currentTimeMillis();
        IUserService users = Cloud.users();
        // With 11 s left on the token and 11 min on the refresh token, the token is valid and
        // refresh is allowed. At 9 s and 9 min both results flip, so the limits lie between those
        // values.
        saveTokens("t", now - 1000, now + 11_000, now + 11 * 60_000);
        assertFalse(users.isTokenExpired());
        assertTrue(BaseUserManager.canRefreshToken());
        saveTokens("t", now - 1000, now + 9_000, now + 9 * 60_000);
        assertTrue(users.isTokenExpired());
        assertFalse(BaseUserManager.canRefreshToken());
        // An empty token counts as expired, however far away its expiry is.
        saveTokens("", now - 1000, now + 3600_000, now + 3600_000);
        assertTrue(users.isTokenExpired());
        // The token life is 120 min. At 61 min old it is past half its life and needs refreshing;
        // at 59 min it does not.
        saveTokens("t", now - 61 * 60_000, now + 59 * 60_000, 0);
        assertTrue(BaseUserManager.isNeedRefreshToken());
        saveTokens("t", now - 59 * 60_000, now + 61 * 60_000, 0);
        assertFalse(BaseUserManager.isNeedRefreshToken());
    }

    /**
     * Writes token times through updateRefreshToken, the same path a refresh response takes.
     */
    private static void saveTokens(String token, long creatTime, long tokenExpire, long refreshExpire) {
        ApiResponse<RefreshTokenResponse> response = new ApiResponse<>();
        response.data = new RefreshTokenResponse();
        response.data.token = token;
        response.data.refreshToken = "r";
        response.data.creatTime = creatTime;
        response.data.tokenExpire = tokenExpire;
        response.data.refreshExpire = refreshExpire;
        BaseUserManager.updateRefreshToken(response);
    }

    @Test
    public void accessWordHashes() throws Exception {
        LoginRequestV2 login = new LoginRequestV2();
        login.encodeAccessWord("5a1t");
        // Without originAccessWord there is nothing to hash, so accessWord stays null.
        assertNull(login.accessWord);
        login.originAccessWord = "Teach@2023";
        login.encodeAccessWord("5a1t");
        // The login hash is SHA-256 of the password's SHA-256 hex with the salt appended.
        assertEquals(sha256(sha256("Teach@2023") + "5a1t"), login.accessWord);
        UpdateMyPasswordRequestV2 change = new UpdateMyPasswordRequestV2();
        change.oldAccessWord = "old";
        change.newAccessWord = "new";
        change.encode("5a1t");
        assertEquals(sha256(sha256("old") + "5a1t"), change.oldAccessWord);
        // The old password is hashed and salted, but the new one is hashed once with no salt.
        assertEquals(sha256("new"), change.newAccessWord);
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        // A signum of 1 keeps a set high bit from making the number negative, and %064X restores
        // leading zeros as upper-case hex.
        return String.format("%064X", new BigInteger(1, digest));
    }
}
