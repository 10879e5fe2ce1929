/*
 * Runs an Android service that gives bound clients account queries and logout through an
 * IAccountInterface binder, and passes login and logout results to callbacks those clients
 * registered. Results arrive as start intents built by startServiceForLoginResult and
 * startServiceForLogoutResult. onStartCommand matches the action and forwards the boolean to the
 * stored loginCallback or logoutCallback, which only the binder's register methods set. Other
 * start actions switch debug logging or ask SDK providers to show their details. A receiver
 * registered in onCreate and removed in onDestroy reacts to screen and connectivity broadcasts
 * while the service exists.
 */
package com.lenovo.smartedu.core.account.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.smartedu.account.aidl.IAccountInterface;
import com.lenovo.smartedu.account.aidl.ILoginCallback;
import com.lenovo.smartedu.account.aidl.ILogoutCallback;
import com.lenovo.smartedu.account.model.User;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.IAdminService;
import com.lenovo.smartedu.common.iprovider.IAppPolicyService;
import com.lenovo.smartedu.common.iprovider.IDevicePolicyService;
import com.lenovo.smartedu.common.iprovider.IPushService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.account.BaseUserManager;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;

import org.greenrobot.eventbus.EventBus;

public class AccountManagerService extends Service {
    static final String TAG = Logger.getTag();
    /**
     * onStartCommand routes on these exact strings, so the static helpers below and the dispatcher
     * must share the constants.
     */
    static final String ACTION_LOGIN_RESULT = "action.LOGIN_RESULT";
    static final String ACTION_LOGOUT_RESULT = "action.LOGOUT_RESULT";

    /**
     * There is one slot each, filled by the binder's register methods, and a later registration
     * replaces the earlier one. While a slot is null, onStartCommand drops the matching result
     * without notice.
     */
    ILoginCallback loginCallback;
    ILogoutCallback logoutCallback;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                SmartEduSDK.getInstance().check();
            }

            // This is a separate if, so a screen-on intent that ran the check above also reaches
            // the else branch and is recorded through SmartEduLogUtil, as screen-off is.
            // Connectivity changes go only to the debug log.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Logger.d(TAG, ConnectivityManager.CONNECTIVITY_ACTION);
            } else if (!TextUtils.isEmpty(intent.getAction())) {
                SmartEduLogUtil.log(context.getApplicationContext(), intent.getAction());
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // registration happens here, and onDestroy must unregister this same instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart can deliver a null intent, which falls through to START_STICKY with no
        // work. Result actions and "log" match exactly, while "url", "app", "user", "push" and
        // "all" match ignoring case.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOGIN_RESULT.equals(action)) {
                // A missing extra counts as failure, so a result intent without it reports false
                // to the client.
                boolean result = intent.getBooleanExtra("result", false);
                if (loginCallback != null) {
                    try {
                        loginCallback.onResult(result);
                    } catch (RemoteException e) {
                        // The failed delivery is dropped, and the stored callback stays in place
                        // for later results.
                        if (Logger.DEBUG) e.printStackTrace();
                    }
                }
            } else if (ACTION_LOGOUT_RESULT.equals(action)) {
                boolean result = intent.getBooleanExtra("result", false);
                if (logoutCallback != null) {
                    try {
                        logoutCallback.onResult(result);
                    } catch (RemoteException e) {
                        if (Logger.DEBUG) e.printStackTrace();
                    }
                }
            } else if ("log".equals(action)) {
                // This sets the process-wide debug flag from the extra, defaulting to off, and the
                // flag also gates the stack traces printed throughout this class. After that,
                // startPush(false) is called on the push provider when the SDK has one.
                Logger.DEBUG = intent.getBooleanExtra("debug", false);
                Logger.w(TAG, "debug:" + Logger.DEBUG);
                IPushService pushService = SmartEduSDK.getInstance().navigation(IPushService.class);
                if (pushService != null) {
                    pushService.startPush(false);
                }

            } else if ("url".equalsIgnoreCase(action)) {
                IAdminService adminService = SmartEduSDK.getInstance().navigation(IAdminService.class);

                if (adminService != null) {
                    // Admin mode is only logged here; it does not decide whether the policy detail
                    // below is shown.
                    Logger.d(TAG, "isInSuperAdminMode:" + adminService.isInSuperAdminMode());

                }
                IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
                if (devicePolicyService != null) {
                    devicePolicyService.showPolicyDetail();
                }
            } else if ("app".equalsIgnoreCase(action)) {
                IAdminService adminService = SmartEduSDK.getInstance().navigation(IAdminService.class);

                if (adminService != null) {
                    Logger.d(TAG, "isInSuperAdminMode:" + adminService.isInSuperAdminMode());

                }
                IAppPolicyService appPolicyService = SmartEduSDK.getInstance().navigation(IAppPolicyService.class);
                if (appPolicyService != null) {
                    appPolicyService.showAppDetail();
                }
            } else if ("user".equalsIgnoreCase(action)) {
                IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
                if (userService != null) {
                    userService.showUserDetail();
                }
            } else if ("push".equalsIgnoreCase(action)) {
                IPushService pushService = SmartEduSDK.getInstance().navigation(IPushService.class);
                if (pushService != null) {
                    pushService.showPushDetail();
                }
            } else if ("all".equalsIgnoreCase(action)) {
                // "all" asks the push, device policy, user and app policy providers in that order,
                // and skips any the SDK cannot supply.
                IPushService pushService = SmartEduSDK.getInstance().navigation(IPushService.class);
                if (pushService != null) {
                    pushService.showPushDetail();
                }
                IDevicePolicyService devicePolicyService = SmartEduSDK.getInstance().navigation(IDevicePolicyService.class);
                if (devicePolicyService != null) {
                    devicePolicyService.showPolicyDetail();
                }
                IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
                if (userService != null) {
                    userService.showUserDetail();
                }

                IAppPolicyService appPolicyService = SmartEduSDK.getInstance().navigation(IAppPolicyService.class);
                if (appPolicyService != null) {
                    appPolicyService.showAppDetail();
                }
            }
        }
        return Service.START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder writes to this one service's callback
        // fields.
        return new AccountServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls this after all clients have unbound. Only loginCallback is cleared, and
        // logoutCallback keeps whatever was last registered.
        loginCallback = null;
        return super.onUnbind(intent);
    }

    /**
     * startService creates the service if it is not running, and the result then reaches the
     * client through onStartCommand, or is dropped if no login callback is registered.
     */
    public static void startServiceForLoginResult(Context context, boolean result) {
        Intent intent = new Intent(context, AccountManagerService.class);
        intent.setAction(ACTION_LOGIN_RESULT);
        intent.putExtra("result", result);
        context.startService(intent);
    }

    public static void startServiceForLogoutResult(Context context, boolean result) {
        Intent intent = new Intent(context, AccountManagerService.class);
        intent.setAction(ACTION_LOGOUT_RESULT);
        intent.putExtra("result", result);
        context.startService(intent);
    }

    /**
     * The account queries go through the IUserService provider and answer null when no user is
     * logged in.
     */
    class AccountServiceBinder extends IAccountInterface.Stub {

        @Override
        public String getToken() {
            if (isUserLogined()) {
                IUserService basicService = SmartEduSDK.getInstance().navigation(IUserService.class);
                // The provider is looked up again here, after isUserLogined has already required
                // it to be present and logged in.
                return basicService.getToken();
            }
            return null;
        }

        @Override
        public User getUser() {
            if (isUserLogined()) {
                IUserService basicService = SmartEduSDK.getInstance().navigation(IUserService.class);
                // This builds a User from five separate provider reads, taken one after another:
                // id, account, name, role and avatar.
                return new User(basicService.getUserId(), basicService.getUserAccount(), basicService.getUserName(), basicService.getUserRole(), basicService.getAvatar());
            }
            return null;
        }

        @Override
        public boolean isUserLogined() {
            IUserService userService = SmartEduSDK.getInstance().navigation(IUserService.class);
            // A missing provider counts as logged out rather than causing an exception.
            return (userService != null) && userService.isUserLogin();
        }

        @Override
        public void logout(final ILogoutCallback logoutCallback) {
            // The callback passed to this call is captured for this logout only. It is separate
            // from the logoutCallback field set by registerLogoutCallbackForConcurrentLogin.
            BaseUserManager.logout(new BaseUserManager.LogoutCallback() {
                @Override
                public void onLogoutStart() {
                    Logger.d(TAG, "onLogoutStart");
                }

                @Override
                public void onLogoutSuccess() {
                    Logger.d(TAG, "onLogoutSuccess");
                    // The plain string "logout" is posted on the default EventBus before the
                    // client hears true, so in-process String subscribers see it first.
                    EventBus.getDefault().post("logout");
                    if (logoutCallback != null) {
                        try {
                            logoutCallback.onResult(true);
                        } catch (RemoteException e) {
                            if (Logger.DEBUG) e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLogoutError(String message) {
                    Logger.d(TAG, "onLogoutError:" + message);
                    if (logoutCallback != null) {
                        try {
                            // On error the message is only logged, and the client receives false
                            // with no reason.
                            logoutCallback.onResult(false);
                        } catch (RemoteException e) {
                            if (Logger.DEBUG) e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void registerLoginCallback(ILoginCallback callback) throws RemoteException {
            // This replaces any earlier callback, and passing null stops login results from being
            // delivered.
            loginCallback = callback;
        }

        @Override
        public void registerLogoutCallbackForConcurrentLogin(ILogoutCallback callback) throws RemoteException {
            logoutCallback = callback;
        }
    }

}
