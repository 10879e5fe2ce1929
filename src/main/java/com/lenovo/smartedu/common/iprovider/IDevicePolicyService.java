/*
 * Contract for device-level restrictions: paired allow and forbid calls for system keys and bars,
 * URL whitelist and firewall control with sync state, lock-screen view creation, location values,
 * and USB, root and serial checks.
 */
package com.lenovo.smartedu.common.iprovider;

import android.location.Location;
import android.view.View;

import com.lenovo.smartedu.common.IPushCommand;

public interface IDevicePolicyService {
    String PATH = "IDevicePolicyService";

    /**
     * Each allow call below is followed by its forbid counterpart, covering the back, home and
     * recent keys, the navigation bar and the status bar.
     */
    void allowBackKey();
    void forbidBackKey();
    void allowHomeKey();
    void forbidHomeKey();
    void allowRecentKey();
    void forbidRecentKey();
    void allowNavigationBar();
    void forbidNavigationBar();
    void allowStatusBar();
    void forbidStatusBar();

    void startSyncDevicePolicy();
    void resetUrlWhiteListAfterReboot(boolean isMgmt);
    void resetUrlWhiteList();
    void enableDisableFirewall();
    void notifyDevicePolicyChanged();
    long getLastUrlWhiteListSyncedTimestamp();
    void execPolicy(IPushCommand cmd);
    void setNotSynced();

    /**
     * Returns an Android View built from the given message string; the caller decides where to
     * show it.
     */
    View createLockScreen(String msg);
    boolean isMDMDisabled();
    void verifySN();
    void setUrlWhiteListNotSynced();
    boolean isUrlWhiteListSynced();
    boolean getSmartClassRoomState();

    void onLocationChanged(Location location);
    double getLongitude();
    double getLatitude();
    void showPolicyDetail();
    boolean isUsbInvalid();
    boolean isRooted();
}
