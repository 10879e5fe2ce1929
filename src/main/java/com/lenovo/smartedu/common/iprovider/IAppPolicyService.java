/*
 * Contract for the device app list: syncing and uploading it, resetting the whitelist, reporting
 * visible or invalid apps, marking it unsynced, and applying pushed policy commands.
 */
package com.lenovo.smartedu.common.iprovider;

import com.lenovo.smartedu.common.IPushCommand;

import java.util.List;

public interface IAppPolicyService {
    String PATH = "IAppPolicyService";

    void showAppDetail();
    void startSyncAppList();
    void resetAppWhiteList();
    List<String> getVisibleAppList();
    void startUploadAppList();
    boolean hasInvalidApps();
    void startSyncAppTask();
    void onAppListChanged();
    void addWhiteRuleApps(boolean isMgmt);
    void execPolicy(IPushCommand cmd);
    void setNotSynced();
    long getLastWhiteAppListSyncedTimestamp();
}
