/*
 * Runs a single process-wide SDK object. initialize creates it by reflection, and its constructor
 * reads the package version, starts MMKV, loads a policy manager and the service objects by
 * reflection, sends a restart broadcast and registers a network callback. check is the central
 * routine. It is guarded by a busy flag and prepares a database password and the default policy.
 * Once the network is up and the device is active, it runs a batch of service syncs; when those
 * conditions fail it retries after 30 seconds on the handler. Boot and alarm entry points reset
 * sync flags and call check again, and services are looked up by interface through navigation.
 */
package com.lenovo.smartedu.common;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.lenovo.smartedu.common.callback.DeviceIdDelegate;
import com.lenovo.smartedu.common.iprovider.IAdminService;
import com.lenovo.smartedu.common.iprovider.IAppPolicyService;
import com.lenovo.smartedu.common.iprovider.IDevicePolicyService;
import com.lenovo.smartedu.common.iprovider.IMDMSDKAdapterCloudConfigService;
import com.lenovo.smartedu.common.iprovider.INoticeService;
import com.lenovo.smartedu.common.iprovider.INtpService;
import com.lenovo.smartedu.common.iprovider.IPushService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.iprovider.IWallpaperPolicyService;
import com.lenovo.smartedu.common.iprovider.InitPolicyManager;
import com.lenovo.smartedu.common.utils.DeviceUtil;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.common.utils.MD5Utils;
import com.lenovo.smartedu.common.utils.NetworkUtils;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SmartEduSDK implements DeviceIdDelegate {
    /**
     * ID of the MMKV store that getMMKV opens; every key this class persists lives there.
     */
    private static final String SMART_EDU_MMKV = "SmartEduMMKV";
    /**
     * Assigned once by initialize and never replaced; getInstance throws while it is still null.
     */
    private static SmartEduSDK instance;

    /**
     * Application context; stays null when the object is built in a secondary process, which makes
     * check return immediately.
     */
    private Context context;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so construction must
     * happen on a thread that has one; recheck posts run there.
     */
    private Handler handler = new Handler();

    /**
     * Filled from ServiceManager.getMap; only the values, which are class names, are used.
     */
    private Map<String, String> serviceMap;

    /**
     * Service instances keyed by the first interface found on the class or its nearest ancestor
     * with interfaces; navigation reads it.
     */
    private Map<Class, Object> serviceClassMap;

    /**
     * Stays null when the policy manager class is absent or reflection fails, so each user tests
     * it for null first.
     */
    private InitPolicyManager mdmPolicyManagerAdapter;

    static final String TAG = Logger.getTag();

    /**
     * Keeps 0 and the empty name below if the package lookup fails.
     */
    private int versionCode = 0;

    private String versionName = "";

    public String getMdmAppKey(){
        return "YOUR_MDM_APP_KEY";
    }

    public String getMdmAppSecret(){
        return "YOUR_MDM_APP_SECRET";
    }

    public static synchronized void initialize(Context context) {
        initialize(context, SmartEduSDK.class);
    }

    /**
     * Only the first call has any effect; a later call with a different class is ignored. The
     * class must declare a constructor taking a Context, which may be non-public because
     * setAccessible is used. Any reflection failure is rethrown as a RuntimeException.
     */
    public static synchronized void initialize(Context context, Class<? extends SmartEduSDK> smartEduSDKClass) {
        if (instance != null)
            return;

        try {
            Constructor<? extends SmartEduSDK> constructor = smartEduSDKClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            instance = constructor.newInstance(context);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't create SDK instance!!!");
        }

        // updateEnvironment goes through getInstance, so it can only run after instance has been
        // assigned.
        updateEnvironment();

        // The first check runs right after construction; in a secondary process it returns at once
        // because context is null.
        instance.check();
    }

    public static SmartEduSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You should call SmartEduSDK.initialize first!");
        }
        return instance;
    }

    /**
     * Does nothing when no user service is registered, including in secondary processes where the
     * service map was never built.
     */
    static void updateEnvironment() {
        IUserService userService = getInstance().navigation(IUserService.class);
        if (userService != null) {
            userService.updateEnvironment();
        }
    }

    /**
     * MMKV is initialized before this object is registered as the device id delegate, because
     * getDeviceId reads and writes MMKV.
     */
    protected SmartEduSDK(Context context) {
        String processName = getCurProcessName(context);
        if (processName != null) {
            // A name containing a colon, such as "app:push", marks a secondary process. There the
            // object stays bare, with no context, services or policy manager.
            if (processName.contains(":")) {
                return;
            }
        }
        this.context = context.getApplicationContext();
        try {
            PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DEBUG)
                e.printStackTrace();
        }
        MMKV.initialize(this.context);

        initMiaMdmPolicyManager();
        DeviceUtil.setDeviceIdDelegate(this);

        initService();

        try {
            Intent intent = new Intent("com.lenovo.smartedu.action.APP_RESTART");
            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.d(TAG, "Send broadcast com.lenovo.smartedu.action.APP_RESTART exception when init: " + e.getMessage());
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // A request built with default settings matches ordinary networks. Each time one
                // becomes available, check runs again, so a device that comes online retries its
                // syncs.
                cm.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);

                        SmartEduLogUtil.log(getContext(), "network", "lost");
                    }

                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        Logger.d(TAG, "NetworkCallback onAvailable");
                        // Safe to call repeatedly; check returns immediately while another check
                        // is still in progress.
                        check();

                        SmartEduLogUtil.log(getContext(), "network", "availble");
                    }
                });
            }
        }
    }

    /**
     * Finds this process by matching its pid against the running processes. Returns null when
     * nothing matches, and the constructor then treats the process as the main one.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * 初始化MdmPolicyManager，MdmPolicyManager使用反射生成
     */
    private void initMiaMdmPolicyManager() {
        // Calls the static initialize(Context) and then getInstance() on the named class; the
        // class object passed as receiver is ignored for static calls. Any listed exception leaves
        // the adapter null.
        try {
            Class<?> mdmPolicyManagerClass = Class.forName("com.lenovo.smartedu.mdm.MdmPolicyManager");
            Method method = mdmPolicyManagerClass.getDeclaredMethod("initialize", Context.class);
            method.setAccessible(true);
            method.invoke(mdmPolicyManagerClass, context);
            method = mdmPolicyManagerClass.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            mdmPolicyManagerAdapter = (InitPolicyManager) method.invoke(mdmPolicyManagerClass);
            Logger.d(TAG, "mdmPolicyManagerAdapter==NULL:" + (mdmPolicyManagerAdapter == null));
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            if (Logger.DEBUG)
                e.printStackTrace();
        }
    }

    /**
     * Opens the store on every call; multi-process mode lets the main and secondary processes
     * share the same values.
     */
    public MMKV getMMKV() {
        return MMKV.mmkvWithID(SMART_EDU_MMKV, MMKV.MULTI_PROCESS_MODE);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取MdmPolicyManager 给外部调用
     */
    public <T> T getMiaMdmPolicyManager(Class<T> policyManagerClass) {
        // The class argument only fixes T and is never compared with the adapter, so the unchecked
        // cast can fail later, at the caller's assignment.
        if (mdmPolicyManagerAdapter != null) {
            return (T) mdmPolicyManagerAdapter;
        }
        return null;
    }

    /**
     * Cached device id; an empty value or "unknown" counts as absent, and the lookup chain below
     * runs again.
     */
    String deviceId = null;

    @Override
    public String getDeviceId() {
        // Resolution order: the cached field, then MMKV, then getMiaBuildNumber on the policy
        // manager, then Build.getSerial (API 26+ with READ_PHONE_STATE), then the ro.serialno
        // property, then the IMEI with an "imei" prefix, then the Wi-Fi MAC with a "mac" prefix,
        // and finally a random "uuid" value. Each stage runs only if the value so far is empty or
        // "unknown".
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMMKV().decodeString("deviceId");
        }
        if (!TextUtils.isEmpty(deviceId) && !"unknown".equals(deviceId)) {
            return deviceId;
        }
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId)) {
            Logger.e(TAG, "mdmPolicyManagerAdapter!=NULL:" + (mdmPolicyManagerAdapter != null));
            if (mdmPolicyManagerAdapter != null) {
                try {
                    Class mdmPolicyManagerClass = mdmPolicyManagerAdapter.getClass();
                    Method method = mdmPolicyManagerClass.getDeclaredMethod("getMiaBuildNumber");
                    method.setAccessible(true);
                    Object buildNumber = method.invoke(mdmPolicyManagerAdapter);
                    // Only a String result is accepted; any other return type leaves the id
                    // unchanged.
                    if (buildNumber != null && buildNumber instanceof String) {
                        deviceId = (String) buildNumber;
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    if (Logger.DEBUG)
                        e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ActivityCompat.checkSelfPermission(getInstance().getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = Build.getSerial();
            }
            if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId)) {
                // Tried when getSerial is unavailable, unpermitted, or yields empty or "unknown".
                deviceId = getDeviceSN();
            }
        }
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId)) {
            String imei = getIMEI();
            if (!TextUtils.isEmpty(imei)) {
                // The "imei" prefix is added even when getIMEI fell back to MEID or ANDROID_ID.
                deviceId = "imei" + imei;
            }
        }
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId)) {
            String mac = DeviceUtil.getWifiMac();
            // A MAC equal to DeviceUtil's default address is rejected. Colons are stripped, so
            // "a0:b1:c2:d3:e4:f5" becomes "maca0b1c2d3e4f5".
            if (!TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase(DeviceUtil.getDefaultWifiMac())) {
                deviceId = "mac" + mac.replaceAll(":", "");
            }
        }
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId)) {
            // The random part differs on every call, so it is the write to MMKV below that keeps
            // this id stable across calls and restarts.
            deviceId = "uuid" + MD5Utils.md5(UUID.randomUUID().toString());
        }
        // Every path rewrites the stored id, so later calls return at the MMKV step without
        // probing the hardware again.
        getMMKV().encode("deviceId", deviceId);
        return deviceId;
    }

    /**
     * Reads the ro.serialno system property through the hidden static Build.getString method;
     * returns null if the reflection fails.
     */
    private static String getDeviceSN() {
        try {
            Method method = Build.class.getDeclaredMethod("getString", String.class);
            method.setAccessible(true);
            return (String) method.invoke(Build.class, "ro.serialno");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            if (Logger.DEBUG)
                e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null without READ_PHONE_STATE. Otherwise it tries getDeviceId, then getImei and
     * getMeid on API 26+, and finally the ANDROID_ID setting.
     */
    public static String getIMEI() {
        Context context = getInstance().getContext();
        String imei = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }
        imei = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(imei) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = telephonyManager.getImei();
        }
        if (TextUtils.isEmpty(imei) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            imei = telephonyManager.getMeid();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
        return imei;
    }

    /**
     * Busy flag that keeps checks from overlapping. It is cleared on the offline return, on the
     * whitelist-retry return, at the end of the sync batch, and in the activation error callback.
     */
    boolean isChecking = false;

    public void check() {
        Logger.d(TAG, "check：isChecking=" + isChecking);

        // Covers two cases: a secondary process, where context is null, and a check already in
        // progress.
        if (this.context == null || isChecking) {
            return;
        }

        isChecking = true;
        Logger.d(TAG, "check check check!!!");

        // Runs before the network test, so the database password can be created while offline.
        initForWCDB();

        if (mdmPolicyManagerAdapter != null) {
            if (!mdmPolicyManagerAdapter.isDefaultPolicyDidInit()) {
                mdmPolicyManagerAdapter.initDefaultPolicy();
            }
        }

        // Offline: a 30 s recheck is scheduled only if the URL whitelist is unsynced or push is
        // inactive. Otherwise the next attempt waits for the network callback or the alarm.
        if (!NetworkUtils.hasNetworkInfo(this.context)) {
            Logger.d(TAG, "No networks!!!");
            IDevicePolicyService devicePolicyService = navigation(IDevicePolicyService.class);
            IPushService pushService = navigation(IPushService.class);
            if ((devicePolicyService != null && !devicePolicyService.isUrlWhiteListSynced()) || (pushService != null && !pushService.isActive())) {
                postRecheck();
            }

            isChecking = false;

            return;
        }

        // Once online, any pending offline recheck is dropped, since this pass takes its place.
        cancelRecheck();

        INtpService ntpService = navigation(INtpService.class);
        if (ntpService != null) {
            ntpService.startNtpIfNecessary(false);
        } else {
            Logger.d(TAG, "ntpService IS NULL");
        }

        IDevicePolicyService devicePolicyService = navigation(IDevicePolicyService.class);
        // An unsynced whitelist is reset, and the rest of this pass is skipped in favour of a
        // retry in 30,000 ms. That retry is the same schedule postRecheck sets, minus its log
        // line.
        if (devicePolicyService != null && !devicePolicyService.isUrlWhiteListSynced()) {
            devicePolicyService.resetUrlWhiteListAfterReboot(false);
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, 30 * 1000);
            isChecking = false;
            return;
        }

        // The sync batch is wrapped in a runnable so it can run either right away or later, after
        // the device has been activated. It captures the devicePolicyService fetched above.
        Runnable runnable = () -> {
            if (devicePolicyService != null) {
                devicePolicyService.startSyncDevicePolicy();
            }

            IPushService pushService = navigation(IPushService.class);
            if (pushService != null) {
                pushService.startPush(false);
            }

            IUserService userService = navigation(IUserService.class);
            if (userService != null) {
                userService.checkRefreshToken();
            }

            IMDMSDKAdapterCloudConfigService cloudConfigService = getInstance().navigation(IMDMSDKAdapterCloudConfigService.class);
            if (cloudConfigService != null) {
                cloudConfigService.syncCloudConfig();
            }

            IWallpaperPolicyService wallpaperPolicyService = navigation(IWallpaperPolicyService.class);
            if (wallpaperPolicyService != null) {
                // Wallpaper sync starts when either the desktop or the login wallpaper is still
                // unsynced.
                if (!wallpaperPolicyService.isWallpaperDesktopSynced() || !wallpaperPolicyService.isWallpaperLoginSynced()) {
                    wallpaperPolicyService.startSyncWallpaper();
                }
            }

            IAppPolicyService appPolicyService = navigation(IAppPolicyService.class);
            if (appPolicyService != null) {
                appPolicyService.startSyncAppList();
            }

            IAdminService adminService = getInstance().navigation(IAdminService.class);
            if (adminService != null) {
                // Super-admin mode is synced only while it is still marked unsynced.
                if (!adminService.isSuperAdminModeSynced()) {
                    adminService.syncSuperAdminMode();
                }
            }

            INoticeService noticeService = getInstance().navigation(INoticeService.class);
            if (noticeService != null) {
                noticeService.syncNotices(false);
            }

            // The subclass hook runs after the built-in syncs and before the busy flag is cleared.
            executeSubTasks();
            isChecking = false;
        };

        IPushService pushService = navigation(IPushService.class);
        if (pushService != null) {
            // For an inactive device, activation runs asynchronously and isChecking stays true
            // until one of the callbacks finishes. On success the batch runs and any pending
            // recheck is cancelled; on error a recheck is scheduled.
            if (!pushService.isActive()) {
                Logger.w(TAG, "Device is not active!!!");
                pushService.checkPush(new IPushService.OnCheckPushCallback() {
                    @Override
                    public void onSuccess() {
                        runnable.run();
                        cancelRecheck();
                    }

                    @Override
                    public void onError() {
                        postRecheck();
                        isChecking = false;
                        Logger.w(TAG, "Fail to active device!");
                    }
                });

                return;
            }
        }

        // Reached when push is active or no push service is registered.
        runnable.run();
    }

    /**
     * Empty by default; subclasses add their own periodic work here, which runs each time the sync
     * batch completes.
     */
    protected void executeSubTasks() {

    }

    /*隔30s 检测一次*/
    Runnable checkRunnable = this::check;

    /**
     * Cancelling first leaves at most one pending recheck. Repeated calls push the deadline to
     * 30,000 ms after the latest call.
     */
    void postRecheck() {
        cancelRecheck();
        handler.postDelayed(checkRunnable, 30 * 1000);
    }

    void cancelRecheck() {
        Logger.d(TAG, "cancelRecheck");
        // Removes only posts of checkRunnable, the same object postRecheck and check post.
        handler.removeCallbacks(checkRunnable);
    }

    /**
     * The database password is the 32 hex characters of the MD5 of the device id and a random
     * UUID. Once stored it is reused. With no device id nothing is stored, and the next check
     * tries again.
     */
    static void initForWCDB() {
        //获取SQLCipher 加密密码
        String password = getInstance().getMMKV().decodeString("KEY_SQLCIPHER_PASSWORD", "");
        // Once a password is stored, this method does nothing more.
        if (TextUtils.isEmpty(password)) {
            String imei = DeviceUtil.getDeviceID(getInstance().getContext());
            // Without a device id nothing is stored, so the next check tries again.
            if (TextUtils.isEmpty(imei)) {
                return;
            }
            // A random UUID is mixed in, so the password cannot be rebuilt from the device id;
            // only the stored copy reproduces it.
            String md5Imei = MD5Utils.md5(imei + UUID.randomUUID());
            if (TextUtils.isEmpty(md5Imei)) {
                return;
            }
            // substring(0, len) covers the whole digest, so the password equals the MD5 string.
            int len = md5Imei.length();
            password = md5Imei.substring(0, len);
            getInstance().getMMKV().encode("KEY_SQLCIPHER_PASSWORD", password.getBytes());
        }
    }

    /**
     * Loads the class-name map through ServiceManager.getMap by reflection. If that fails both
     * maps stay null, and navigation then returns null for every service. If two classes share a
     * first interface, the one instantiated later replaces the earlier one.
     */
    void initService() {
        Logger.d(TAG, "initService");
        try {
            Class<?> serviceClass = Class.forName("com.lenovo.smartedu.common.ServiceManager");
            Method method = serviceClass.getDeclaredMethod("getMap");
            method.setAccessible(true);
            serviceMap = (Map<String, String>) method.invoke(serviceClass);
            serviceClassMap = new ArrayMap<>();
        } catch (Exception e) {
            if (Logger.DEBUG)
                e.printStackTrace();
        }
        if (serviceMap == null || serviceClassMap == null) return;
        Set<String> keys = serviceMap.keySet();
        for (String key : keys) {
            String className = serviceMap.get(key);
            newService(className);
        }
    }

    /**
     * Walks up the superclasses until it finds one that declares interfaces, and registers the
     * instance under the first of them only. The class needs a public no-argument constructor; any
     * failure is printed and that class is skipped.
     */
    void newService(String className) {
        Logger.d(TAG, "newService:" + className);
        if (TextUtils.isEmpty(className)) return;
        try {
            Class<?> serviceClass = Class.forName(className);
            //获取该类实现的全部接口
            Class[] interfaces = serviceClass.getInterfaces();
            Class cur = serviceClass;
            while (interfaces.length == 0 && cur != null) {
                cur = cur.getSuperclass();
                interfaces = cur.getInterfaces();
            }
            Logger.d(TAG, "newService:" + interfaces[0]);
            if (interfaces == null || interfaces.length == 0) return;
            Constructor constructor = serviceClass.getConstructor();
            serviceClassMap.put(interfaces[0], constructor.newInstance());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unchecked cast. Returns null for unregistered interfaces and in processes where the map was
     * never built.
     */
    public <T> T navigation(Class<T> service) {
        if (serviceClassMap != null) {
            return (T) serviceClassMap.get(service);
        }
        return null;
    }

    /**
     * Zero means unset; getOrientation then falls back to the current configuration.
     */
    int orientation;

    public synchronized void updateOrientation(int orientation) {
        this.orientation = orientation;
    }

    public synchronized int getOrientation() {
        // Zero is also Configuration.ORIENTATION_UNDEFINED, so storing 0 simply restores the
        // fallback.
        if (orientation == 0) {
            return getInstance().getContext().getResources().getConfiguration().orientation;
        }
        return orientation;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * 开机广播
     */
    public void onBootComplete(String action) {
        // For any action, this resets the whitelist after reboot and forces NTP. Only
        // ACTION_BOOT_COMPLETED also marks the app list and device policy unsynced and restarts
        // both syncs.
        IDevicePolicyService devicePolicyService = getInstance().navigation(IDevicePolicyService.class);
        if (devicePolicyService != null) {
            devicePolicyService.resetUrlWhiteListAfterReboot(true);
        }

        INtpService ntpService = getInstance().navigation(INtpService.class);
        if (ntpService != null) {
            ntpService.startNtpIfNecessary(true);
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            IAppPolicyService appPolicyService = getInstance().navigation(IAppPolicyService.class);
            if (appPolicyService != null) {
                appPolicyService.setNotSynced();
                appPolicyService.startSyncAppList();
            }

            IDevicePolicyService devicePolicyService1 = getInstance().navigation(IDevicePolicyService.class);
            if (devicePolicyService1 != null) {
                devicePolicyService1.setNotSynced();
                devicePolicyService1.startSyncDevicePolicy();
            }
        }

        // The keep-alive alarm is re-armed at the end of every call, whatever the action.
        setKeepAliveAlarm();
    }

    static void setKeepAliveAlarm() {
        Intent intent = new Intent("com.lenovo.smartedu.action.TIMER");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // cancelling it below removes the previous alarm.
        PendingIntent sender = PendingIntent.getBroadcast(getInstance().getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // Fires immediately, since the start time is the current elapsed time, then every 300,000
        // ms, waking the device if needed.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 5 * 60 * 1000, sender);
    }

    /**
     * Runs on each alarm. Any sync older than 86,400,000 ms is marked stale; for example, a sync
     * at time T becomes stale once now reaches T + 86,400,000. A stored timestamp of 0 would mark
     * it stale at once.
     */
    public void onTimer() {
        IDevicePolicyService devicePolicyService = getInstance().navigation(IDevicePolicyService.class);
        long nowTime = System.currentTimeMillis();
        if (devicePolicyService != null) {
            long urlLastTime = devicePolicyService.getLastUrlWhiteListSyncedTimestamp();
            if (nowTime - urlLastTime >= 24 * 60 * 60 * 1000) {
                devicePolicyService.setUrlWhiteListNotSynced();
            }
        }

        IAppPolicyService appPolicyService = getInstance().navigation(IAppPolicyService.class);
        if (appPolicyService != null) {
            long wipeLastTime = appPolicyService.getLastWhiteAppListSyncedTimestamp();
            if (nowTime - wipeLastTime >= 24 * 60 * 60 * 1000) {
                appPolicyService.setNotSynced();
            }
        }

        // The following check performs any sync marked stale above.
        getInstance().check();
    }

    /**
     * Normalizes the UI locale into a language_COUNTRY code. Any "zh" locale maps to "zh_CN",
     * including zh_TW, and any "en" locale maps to "en_US", including en_GB. Other pairs pass
     * through, so fr_FR gives "fr_FR".
     */
    public String getLang() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ the first entry of the locale list is used; older versions read the
            // single locale field.
            Locale locale = getContext().getResources().getConfiguration().getLocales().get(0);
            if (locale != null) {
                String language = locale.getLanguage();
                String country = locale.getCountry();
                if ("zh".equalsIgnoreCase(language)) {
                    return "zh_CN";
                }
                if ("en".equalsIgnoreCase(language)) {
                    return "en_US";
                }
                if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
                    return locale.getLanguage() + "_" + locale.getCountry();
                }
            }
        } else {

            Locale locale = getContext().getResources().getConfiguration().locale;
            if (locale != null) {
                String language = locale.getLanguage();
                String country = locale.getCountry();
                if ("zh".equalsIgnoreCase(language)) {
                    return "zh_CN";
                }
                if ("en".equalsIgnoreCase(language)) {
                    return "en_US";
                }
                if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
                    return locale.getLanguage() + "_" + locale.getCountry();
                }
            }
        }
        // Reached when the language or the country is empty, so a locale of just "de" yields
        // "zh_CN".
        return "zh_CN";
    }
}
