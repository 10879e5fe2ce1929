/*
 * Queues log records in a local database and uploads them in gzipped JSON batches, handling each
 * intent on the IntentService worker. onHandleIntent drops every intent while
 * SmartEduLogUtil.isOpenLog is false. Otherwise it stores one Log row per intent and calls
 * checkNetworkAndUploadLog, which reads up to Constants.MAX_LOG_ITEM_PER_UPLOAD rows and hands
 * them to uploadLog. A successful upload deletes the sent rows and stamps the last-upload time in
 * the SDK key-value store; after a full batch it restarts this service with
 * ACTION_UPLOAD_LOG_CONTINUE so the next batch follows. Failures are reported back through
 * SmartEduLogUtil.log, throttled by the static LAST_ERROR_TIMESTAMP.
 */
package com.lenovo.smartedu.core.log.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IDevicePolicyService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.Constants;
import com.lenovo.smartedu.common.utils.DeviceUtil;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.common.utils.NetworkUtils;
import com.lenovo.smartedu.core.apiclient.ApiClient;
import com.lenovo.smartedu.core.log.api.UploadLogApi;
import com.lenovo.smartedu.core.log.database.NewLogDBOpenHelper;
import com.lenovo.smartedu.core.log.model.Log;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LogIntentService extends IntentService {

    static final String TAG = Logger.getTag();
    /**
     * Key holding the wall-clock millis of the last successful upload. A missing key reads as 0,
     * so the first timer intent passes the 30-minute check.
     */
    public static final String MMKV_KEY_LAST_UPLOAD_LOG_TIMESTAMP
            = "MMKV_KEY_LAST_UPLOAD_LOG_TIMESTAMP";
    static void setLastUploadLogTimestamp(long timestamp) {
        SmartEduSDK.getInstance().getMMKV().encode(MMKV_KEY_LAST_UPLOAD_LOG_TIMESTAMP, timestamp);
    }

    static long getLastUploadLogTimestamp() {
        return SmartEduSDK.getInstance().getMMKV().decodeLong(MMKV_KEY_LAST_UPLOAD_LOG_TIMESTAMP, 0);
    }


    public static final String ACTION_UPLOAD_LOG_TIMER
            = "com.lenovo.smartedu.action.UPLOAD_LOG_TIMER";
    public static final String ACTION_UPLOAD_LOG
            = "com.lenovo.smartedu.action.UPLOAD_LOG";
    public static final String ACTION_UPLOAD_LOG_CONTINUE
            = "com.lenovo.smartedu.action.UPLOAD_LOG_CONTINUE";
    NewLogDBOpenHelper logDBOpenHelper;

    public LogIntentService() {
        super(TAG);
        logDBOpenHelper = new NewLogDBOpenHelper(this);
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // While logging is switched off, upload triggers are dropped too, so queued rows stay
        // unsent until the switch is turned on.
        if(!SmartEduLogUtil.isOpenLog){
            return ;
        }
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.d(TAG, "action:" + action);

        if (SmartEduLogUtil.ACTION_ADD_LOG.equals(action)) {
            String pkg = intent.getStringExtra(SmartEduLogUtil.PARAM_PKG);
            // A missing or empty package extra falls back to this app's own package name.
            if (TextUtils.isEmpty(pkg)) {
                pkg = getPackageName();
            }
            String event = intent.getStringExtra(SmartEduLogUtil.PARAM_EVENT);
            String[] params = intent.getStringArrayExtra(SmartEduLogUtil.PARAM_PARAMS);
            String userId = intent.getStringExtra(SmartEduLogUtil.PARAM_USERID);
            String userName = intent.getStringExtra(SmartEduLogUtil.PARAM_USERNAME);
            // The device id is read here rather than taken from the intent, so rows from any
            // sender record this device's id.
            String deviceID = DeviceUtil.getDeviceID(SmartEduSDK.getInstance().getContext());
            Log log = new Log(deviceID, userId, userName, pkg, event, params);
            Logger.d(TAG, "log:" + log);

            // 将日志写入log sdk
            logDBOpenHelper.addLog(log);

            // Passing false uploads only when a full batch of MAX_LOG_ITEM_PER_UPLOAD rows is
            // waiting; a partial queue waits for an upload or timer trigger.
            checkNetworkAndUploadLog(false);
        } else if (ACTION_UPLOAD_LOG.equals(action) || ACTION_UPLOAD_LOG_CONTINUE.equals(action)) {
            // Upload triggers are recorded as rows themselves, with the action string as the event
            // and no params, so the trigger row joins the batch it starts.
            Log log = new Log(DeviceUtil.getDeviceID(this), getLogUserId(), getUserName(), getPackageName(),
                    action, null);
            Logger.d(TAG, "log:" + log);
            logDBOpenHelper.addLog(log);
            // No upload is sent while the device policy service reports a smart classroom session;
            // the trigger row stays queued.
            if (!isHavingClass()) {
                checkNetworkAndUploadLog(true);
            }
        } else if (ACTION_UPLOAD_LOG_TIMER.equals(action)) {
            Log log = new Log(DeviceUtil.getDeviceID(this), getLogUserId(), getUserName(), getPackageName(),
                    action, null);
            Logger.d(TAG, "log:" + log);
            logDBOpenHelper.addLog(log);
            // The timer path also needs more than 1,800,000 ms (30 minutes) since the last
            // successful upload. With the last upload 20 minutes ago, the row is stored but
            // nothing is sent.
            if (!isHavingClass() &&
                    (System.currentTimeMillis() - getLastUploadLogTimestamp() > 1000 * 60 * 30)) {
                checkNetworkAndUploadLog(true);
            }
        }

    }

    void checkNetworkAndUploadLog(boolean ignoreCount) {
        // Without a connection nothing is queried, and rows wait for a later trigger.
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            Logger.d(TAG, "No networks!!!");
            return;
        }
        List<Log> logs = logDBOpenHelper.queryLogs(Constants.MAX_LOG_ITEM_PER_UPLOAD);
        // With a batch size of, say, 50: 50 rows upload in either mode, while 3 rows upload only
        // when ignoreCount is true.
        if (logs.size() == Constants.MAX_LOG_ITEM_PER_UPLOAD || (ignoreCount && logs.size() > 0)) {
            uploadLog(logs);
        }
    }

    @SuppressLint("CheckResult")
    void uploadLog(List<Log> logs) {
        Logger.d(TAG, "" + logs.size());
        // An empty list would throw here; checkNetworkAndUploadLog passes a list only when its
        // size equals the batch size or, with ignoreCount, is above zero. The last row's id is
        // kept as the bound for deleteLogs after success.
        int maxId = logs.get(logs.size() - 1).id;
        Observable.just(logs)
                .map(l -> new Gson().toJson(l))
                .map(s -> {
                    Logger.d(TAG, s);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(out);
                    gzip.write(s.getBytes());
                    // Closing the gzip stream before reading the buffer writes the gzip trailer;
                    // reading first would give a truncated archive.
                    gzip.close();
                    return RequestBody.create(MediaType.parse(GZIP_MIME_TYPE), out.toByteArray());
                })
                .flatMap(gzBody -> ApiClient.getApi(UploadLogApi.class).uploadLogs(gzBody))
                .subscribe(res -> {
                    if (res != null && res.isSuccess()) {
                        logDBOpenHelper.deleteLogs(maxId);
                        // A full batch means more rows may remain. The restart with
                        // ACTION_UPLOAD_LOG_CONTINUE stores a row and uploads the next batch
                        // without waiting for it to fill.
                        if (logs.size() == Constants.MAX_LOG_ITEM_PER_UPLOAD) {
                            Intent intent = new Intent(SmartEduSDK.getInstance().getContext(), LogIntentService.class);
                            intent.setAction(ACTION_UPLOAD_LOG_CONTINUE);
                            startService(intent);
                        }
                        setLastUploadLogTimestamp(System.currentTimeMillis());
                    }
                }, e -> {
                    // Errors are reported at most once per 60,000 ms across instances. The report
                    // goes through SmartEduLogUtil.log, which re-enters this service with
                    // ACTION_ADD_LOG, so the throttle keeps repeated failures from queueing one
                    // exception row each.
                    if (System.currentTimeMillis() - LAST_ERROR_TIMESTAMP > 1000 * 60) {
                        LAST_ERROR_TIMESTAMP = System.currentTimeMillis();
                        SmartEduLogUtil.log(SmartEduSDK.getInstance().getContext(),
                                SmartEduLogUtil.EVENT_EXCEPTION, "logs/sync-logs",
                                ApiClient.getExceptionMessage(e));
                        // The cutoff is in seconds: the error time in millis is divided by 1000,
                        // then 14*24*60*60 = 1,209,600 seconds (14 days) are subtracted.
                        logDBOpenHelper.deleteLogsBefore(LAST_ERROR_TIMESTAMP / 1000 - 14 * 24 * 60 * 60);
                    } else if (Logger.DEBUG) {
                        e.printStackTrace();
                    }

                });
    }


    /**
     * Returns an empty string when no IUserService is registered; getLogUserId follows the same
     * rule.
     */
    String getUserName() {
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        if (userService != null) {
            return userService.getUserName();
        }
        return "";
    }

    String getLogUserId() {
        IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
        if (userService != null) {
            return userService.getUserId();
        }
        return "";
    }


    /**
     * Without an IDevicePolicyService, no class is assumed and uploads go ahead.
     */
    boolean isHavingClass() {
        IDevicePolicyService service = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
        if (service != null) {
            return service.getSmartClassRoomState();
        }
        return false;
    }

    final static String GZIP_MIME_TYPE = "application/gzip";
    static long LAST_ERROR_TIMESTAMP = 0;

}
