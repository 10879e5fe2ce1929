/*
 * Contract for an admin service covering logout, user id and name lookups, local app and URL
 * whitelists, super-admin mode and its sync state, and applying pushed policy commands.
 */
package com.lenovo.smartedu.common.iprovider;

import com.lenovo.smartedu.common.IPushCommand;

import java.util.Set;

/**
 * admin服务接口
 */

public interface IAdminService {
    String PATH = "IAdminService";

    void logout();
    String getUserId();
    String getUserName();
    void onUsbOnlyChargingChanged();
    Set<String> getLocalAppWhiteList();
    Set<String> getLocalUrlWhiteList();
    void syncSuperAdminMode();
    boolean isSuperAdminLogin();
    boolean isInSuperAdminMode();
    boolean isSuperAdminModeSynced();

    void execPolicy(IPushCommand cmd);
}
