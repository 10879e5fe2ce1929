/*
 * Contract for the signed-in user: normal and silent login and logout, token refresh and expiry,
 * profile fields such as avatar, account, type and role, topic set, privacy and password flags,
 * and pushed policy commands.
 */
package com.lenovo.smartedu.common.iprovider;

import android.widget.ImageView;

import com.lenovo.smartedu.common.IPushCommand;

import java.util.Set;

public interface IUserService {
    String PATH = "IUserService";

    /**
     * Silent login reports only a success flag; no error detail is passed back.
     */
    interface SilentLoginCallback {
        void onResult(boolean success);
    }

    void showUserDetail();
    void logout();
    void silentLogin(final String userId, final String deviceId, SilentLoginCallback cb);
    void silentLogout();
    void checkRefreshToken();
    boolean isTokenExpired();
    void clear();
    String getToken();
    String getAvatar();
    void loadAvatarInto(ImageView v);
    void setAvatar(String avatar);
    String getUserId();
    String getUserName();
    String getUserAccount();
    boolean useMDM();
    int getUserType();
    int getUserRole();
    boolean isUserLogin();
    Set<String> getTopics();
    boolean isStudent();
    boolean isPrivacyApproved();
    boolean isPasswordModifiable();
    void execPolicy(IPushCommand cmd);
    boolean updateEnvironment();
    String getFailToGetRandomCodeHint();
}
