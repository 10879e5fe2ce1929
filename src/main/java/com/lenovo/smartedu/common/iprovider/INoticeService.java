/*
 * Contract for notices: mark read or delete them by integer ids, sync them, report whether and how
 * many are new, show them in an Activity, and clear state.
 */
package com.lenovo.smartedu.common.iprovider;

import android.app.Activity;

import com.lenovo.smartedu.common.IPushCommand;

import java.util.List;

public interface INoticeService {
    String PATH = "INoticeService";

    void readNotices(List<Integer> warnIds);
    void deleteNotices(List<Integer> warnIds);
    void syncNotices(boolean isMgmt);
    boolean hasNewNotices();
    int getNewNoticeCount();
    void showNotices(Activity activity);
    void execPolicy(IPushCommand cmd);
    void clear();
}
