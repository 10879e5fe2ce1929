/*
 * Contract for login, desktop and profile wallpapers: fetch each through a callback, test whether
 * an effective one exists, start sync and mark it unsynced, and apply pushed commands. Sync state
 * can be queried only for the login and desktop wallpapers.
 */
package com.lenovo.smartedu.common.iprovider;

import com.lenovo.smartedu.common.IPushCommand;

import java.io.File;

public interface IWallpaperPolicyService {
    String PATH = "IWallpaperPolicyService";

    /**
     * Each of the three wallpaper getters delivers a File on success or a bare error signal
     * through this callback.
     */
    interface LoadWallpaperCallback {
        void onSuccess(File f);
        void onError();
    }

    void getLoginWallPaper(LoadWallpaperCallback cb);
    void getDesktopWallPaper(LoadWallpaperCallback cb);
    void getProfileWallPaper(LoadWallpaperCallback cb);
    boolean hasEffectiveLoginWallPaper();
    boolean hasEffectiveDesktopWallPaper();
    boolean hasEffectiveProfileWallPaper();
    boolean isWallpaperLoginSynced();
    boolean isWallpaperDesktopSynced();
    void startSyncWallpaper();
    void execPolicy(IPushCommand cmd);
    void setNotSynced();
}
