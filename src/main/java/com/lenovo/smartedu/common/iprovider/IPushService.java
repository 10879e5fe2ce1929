/*
 * Contract for the push channel: start, restart or check it, update its app id, key and token,
 * read back its token, and hand received command strings in through onReceivePush.
 */
package com.lenovo.smartedu.common.iprovider;

public interface IPushService {
    String PATH = "IPushService";

    /**
     * checkPush reports its outcome here with no payload on either path.
     */
    interface OnCheckPushCallback {
        void onSuccess();
        void onError();
    }

    void startPush(boolean isMgmt);
    void checkPush(OnCheckPushCallback cb);
    boolean isActive();
    void showPushDetail();
    void updatePushConfig(String appId, String appKey, String token);
    void restartPush();
    void clear();
    String getPushConfigToken();
    void onReceivePush(String cmd);
}
