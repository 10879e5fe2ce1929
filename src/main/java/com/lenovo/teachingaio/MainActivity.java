/*
 * Hosts the app's two-tab main screen and connects it to an account service, a PC assistant
 * connection and screen projection. Startup runs the privacy-agreement dialog, an optional
 * storage-permission prompt, then initData. initData binds the account service, registers the
 * connection and projection callbacks, builds the tabs and registers the notification receiver.
 * Messages from the PC arrive in onMessageReceived and go out as EventBus events, go to whichever
 * preview activity GlobalData holds, or are written to disk. The Handler runs delayed toasts and
 * closes interactive screens. onDestroy tears everything down and ends the process, unless the
 * activity finished early as a duplicate or after the agreement was refused.
 */
package com.lenovo.teachingaio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.lenovo.smartclass.connection.SmartMessage;
import com.lenovo.smartedu.account.aidl.IAccountInterface;
import com.lenovo.smartedu.account.aidl.ILoginCallback;
import com.lenovo.smartedu.account.aidl.ILogoutCallback;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.core.account.activity.UserProfileActivity;
import com.lenovo.smartedu.core.apiclient.EnvironmentSettingManager;
import com.lenovo.teachingaio.activity.classroom.DesktopScreenActivity;
import com.lenovo.teachingaio.base.BaseActivity;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.cloud.SmartDownloadManager;
import com.lenovo.teachingaio.common.FileLogger;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.PAUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.common.SharedPreferencesUtil;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.connection.AssistantMessage;
import com.lenovo.teachingaio.database.SmartDBManager;
import com.lenovo.teachingaio.dialog.NotificationPermissionDialog;
import com.lenovo.teachingaio.dialog.PromptDialog;
import com.lenovo.teachingaio.dialog.ToAppSettingDialog;
import com.lenovo.teachingaio.dialog.WebPADialog;
import com.lenovo.teachingaio.eventbus.BaseEventBean;
import com.lenovo.teachingaio.eventbus.ConnectEventBean;
import com.lenovo.teachingaio.eventbus.LessonInfoEventBean;
import com.lenovo.teachingaio.eventbus.LockStatusEventBean;
import com.lenovo.teachingaio.eventbus.ScreenEventBean;
import com.lenovo.teachingaio.eventbus.ScreenProjectionNotificationEventBean;
import com.lenovo.teachingaio.eventbus.ServiceConnectEventBean;
import com.lenovo.teachingaio.eventbus.ShowInteractionEventBean;
import com.lenovo.teachingaio.eventbus.TabEventBean;
import com.lenovo.teachingaio.floating.FloatingManager;
import com.lenovo.teachingaio.fragment.home.TabHomeContainerFragment;
import com.lenovo.teachingaio.fragment.user.TabUserContainerFragment;
import com.lenovo.teachingaio.project.EncodeInfo;
import com.lenovo.teachingaio.project.ScreenProjectionManager;
import com.lenovo.teachingaio.view.tab.TabHelper;
import com.lenovo.teachingaio.view.tab.TabItem;
import com.lenovo.teachingaio.view.tab.TabViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity {
	private static final String TAG = "TeachingAIOMain";

	/**
	 * Broadcast action carried by the notification's stop button. The same string is the
	 * receiver's filter, so both sides must change together or the stop button stops working.
	 */
	private static final String ACTION_STOP_SCREEN_PROJECTION_BY_NOTIFICATION = "ACTION_STOP_SCREEN_PROJECTION_BY_NOTIFICATION";

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	/**
	 * Set in initProjection. The receiver, the projection onStop callback and the notification
	 * methods use it, so they assume initData has already run.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * These codes serve two roles: Handler what values and connection states inside
	 * ConnectEventBean. MSG_DISCONNECTED_PC is used in both roles.
	 */
	public static final int MSG_CONNECTED_PC_SUCCESS = 1;
	public static final int MSG_CONNECTED_PC_FAIL = 2;
	public static final int MSG_DISCONNECTED_PC = 3;
	public static final int MSG_UPDATE_CLASS_INFO = 4;
	public static final int MSG_CONNECTING_INTERRUPT = 5;
	public static final int MSG_TOAST_CONNECTED_ERROR_ACCOUNT = 51;
	public static final int MSG_TOAST_CONNECTED_STOP_TEACH = 52;

	/**
	 * Cover view shown or hidden through ShowInteractionEventBean. Tapping it posts a hide event,
	 * which comes back through onEventBus and sets it to GONE.
	 */
	@Bind(R.id.vv_home_cover)
	View mVvHomeCover;

	private WebPADialog webPADialog;
	private PromptDialog promptDialog;
	private ToAppSettingDialog mToAppSettingDialog;

	private TabHelper mTabHelper;
	private TabLayout mTabLayout;
	/**
	 * Position in the tab order built by initTab: Home is added first at 0 and User second at 1.
	 */
	private static final int DEFAULT_TAB_INDEX = 0;
	private static final TabItem Tab_Home = new TabItem(TabHomeContainerFragment.class, R.drawable.icon_home_unselect, R.drawable.icon_home, R.string.tab_menu_home);
	private static final TabItem Tab_User = new TabItem(TabUserContainerFragment.class, R.drawable.icon_user_unselect, R.drawable.icon_user, R.string.tab_menu_user);

	/**
	 * Set true only when a PPT init failure makes this activity send a desktop-screen request. It
	 * is cleared on new classroom info and on desktop-screen start or failure. Being public and
	 * static, it outlives this instance.
	 */
	public static boolean isReqDesktopScreen = false;


	/**
	 * Filled in initAccountService. It is the shared store that the callbacks read user details
	 * and the currently open preview activities from.
	 */
	GlobalData mGlobalData;
	IAccountInterface mAccountInterface;
	/**
	 * True only between onServiceConnected and onServiceDisconnected; onDestroy unbinds only while
	 * it is true.
	 */
	boolean mBoundAccountService = false;

	/**
	 * Receives the account-service binder, registers the login and concurrent-logout callbacks,
	 * and then routes on the current login state.
	 */
	private ServiceConnection mAccountServiceConnection = new ServiceConnection() {

		// Both callbacks are registered before the login state is checked, so a login made on the
		// profile screen opened below can still reach the login callback.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IAccountInterface accountInterface = IAccountInterface.Stub.asInterface(service);
			mBoundAccountService = true;
			mAccountInterface = accountInterface;
			// The same interface is also published in GlobalData and is cleared there again in
			// onServiceDisconnected.
			mGlobalData.setAccountService(accountInterface);

			try {
				accountInterface.registerLoginCallback(new ILoginCallback.Stub() {
					// On success it logs the user and environment, posts ServiceConnectEventBean,
					// returns to the Home tab and reports a manual-login event. A failed login
					// does nothing here.
					@Override
					public void onResult(boolean success) throws RemoteException {
						if (success) {
							SmartLogger.info(TAG, "Login success: " + mAccountInterface.getUser().userName);
							SmartLogger.info(TAG, "Current Env: " + getEnvName() + ", SpaceBaseUrl: " + EnvironmentSettingManager.getSpaceBaseUrl());
							EventBus.getDefault().post(new ServiceConnectEventBean<String>(1, "onServiceConnected"));
							selectTab(0);
							// The upload runs on a new thread so the binder callback does not wait
							// for it.
							new Thread(() -> CloudUtil.uploadUDMPEvent(mGlobalData.getUsereId(), "TEACHAUX-manualLogin-e001")).start();
						}
					}

					@Override
					public IBinder asBinder() {
						return null;
					}
				});
				accountInterface.registerLogoutCallbackForConcurrentLogin(new ILogoutCallback.Stub() {
					// Fires when the session ends because of another login. It disconnects from
					// the PC, wipes local data and reopens the forced-login profile screen.
					@Override
					public void onResult(boolean success) throws RemoteException {
						SmartLogger.info(TAG, "Account LogoutCallbackForConcurrentLogin onResult: " + success);
						workWhenLogout();
						showUserProfile();
					}
				});

				// When logged out, it forces the profile screen. When already logged in, it does
				// the same logging and posting as a manual login, but it leaves the tab alone and
				// reports an auto-login event instead.
				if (!accountInterface.isUserLogined()) {
					showUserProfile();
				} else {
					SmartLogger.info(TAG, "Already logged in: " + mAccountInterface.getUser().userName);
					SmartLogger.info(TAG, "Current Env: " + getEnvName() + ", SpaceBaseUrl: " + EnvironmentSettingManager.getSpaceBaseUrl());
					EventBus.getDefault().post(new ServiceConnectEventBean<String>(1, "onServiceConnected"));
					new Thread(() -> CloudUtil.uploadUDMPEvent(mGlobalData.getUsereId(), "TEACHAUX-autoLogin-e001")).start();
				}

			} catch (RemoteException e) {
				// A failing binder call skips the rest of the setup and nothing retries it.
				e.printStackTrace();
			}
		}

		// The service is gone, so every reference is dropped; with the flag cleared, onDestroy
		// will not try to unbind.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBoundAccountService = false;
			mAccountInterface = null;
			mGlobalData.setAccountService(null);
		}
	};

	/**
	 * Last classroom info from the PC. It is replaced on CURRENT_CLASSROOM_INFO and
	 * CHANGE_CURRENT_CLASSROOM_INFO and is attached to the success and class-changed connection
	 * events.
	 */
	private AssistantMessage.CurrentClassroomInfo mCurrentClassroomInfo;

	private AssistantManager mAssistantManager;
	private ScreenProjectionManager mScreenProjectionManager;

	private ScreenProjectionNotificationReceiver mScreenProjectionNotificationReceiver;

	/**
	 * Runs the work that the connection callbacks queue through sendUIMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Disconnects first, then shows the account-mismatch toast.
				case MSG_TOAST_CONNECTED_ERROR_ACCOUNT:
					mAssistantManager.disconnect();
					CustomToast.showGrayToast(MainActivity.this, getString(R.string.diff_account_prompt));
					break;
				// Same order for a stop from the teacher: disconnect, then toast.
				case MSG_TOAST_CONNECTED_STOP_TEACH:
					mAssistantManager.disconnect();
					CustomToast.showGrayToast(MainActivity.this, getString(R.string.toast_teacher_stop));
					break;
				case MSG_DISCONNECTED_PC:
					closeInteractiveActivities();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Handles the projection notification's stop button. A running projection is stopped;
	 * otherwise only the floating window is dismissed. In both cases the notification is cancelled
	 * and the close state is posted.
	 */
	public class ScreenProjectionNotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case ACTION_STOP_SCREEN_PROJECTION_BY_NOTIFICATION:
					if (mScreenProjectionManager != null && mScreenProjectionManager.isProjecting()) {
						mScreenProjectionManager.stopProjection();
					} else {
						// Dismissal is posted to the UI thread.
						runOnUiThread(() -> FloatingManager.getInstance(TeachingAIOApplication.getAppContext()).dismissFloatingWindow());
					}

					mNotificationManager.cancel(ScreenProjectionManager.NOTIFICATION_ID_SCREEN_PROJECTION);
					sendScreenStateMessage(ScreenProjectionManager.MSG_STATE_SCREEN_PROJECTION_CLOSE);

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Set when a second instance finishes itself in onCreate. onDestroy then returns before
	 * disconnecting or killing the process, so the shared singletons and the first instance keep
	 * running.
	 */
	private boolean isExceptionFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the task-root instance is kept; a copy started into some other position finishes at
		// once.
		if (!isTaskRoot()) {
			SmartLogger.info(TAG, "MainActivity create again by others, close it");
			isExceptionFinish = true;
			finish();
			return;
		}
		showPrivacyAgreementIfNeed();
	}

	/**
	 * Startup entry point, also re-entered from the "look again" button. If the agreement still
	 * needs acceptance, the dialog (built once and reused) leads to agreePA, SDK initialization
	 * and the permission prompt. Otherwise initData runs straight away, without the permission
	 * prompt.
	 */
	private void showPrivacyAgreementIfNeed() {
		if (PAUtil.shouldShowPA(this)) {
			if (webPADialog == null) {
				webPADialog = new WebPADialog(this);
				webPADialog.setAgreeListener(() -> {
					webPADialog.dismiss();
					PAUtil.agreePA(this);
					SmartEduSDK.initialize(this);
					applyPermissionPrompt();
				});
				webPADialog.setDisAgreeListener(() -> {
					webPADialog.dismiss();
					disagreePrivacyAgreementPrompt();
				});
				webPADialog.setUrl(getString(R.string.privacy_file_path));
			}
			webPADialog.show();
		} else {
			initData();
		}
	}

	/**
	 * Set when the user exits after refusing the agreement. onDestroy then skips the teardown,
	 * since initData never ran.
	 */
	private boolean disagreePAFinish = false;

	/**
	 * Second chance after a refusal: "look again" shows the agreement again and "exit" finishes
	 * the activity. The dialog is built once and reused.
	 */
	private void disagreePrivacyAgreementPrompt() {
		if (promptDialog == null) {
			promptDialog = new PromptDialog(this);
			promptDialog.setAgreeText(getString(R.string.look_again));
			promptDialog.setDisagreeText(getString(R.string.exit));
			promptDialog.setPrompt(getString(R.string.disagree_pa_prompt));
			promptDialog.setAgreeListener(() -> {
				promptDialog.dismiss();
				showPrivacyAgreementIfNeed();
			});
			promptDialog.setDisAgreeListener(() -> {
				disagreePAFinish = true;
				promptDialog.dismiss();
				finish();
			});
		}
		promptDialog.show();
	}

	/**
	 * Stores the storage-permission state in FileLogger first. If permission is held, initData
	 * runs at once; otherwise a prompt lets the user ask for it or go on without it. Each button
	 * leads to initData, either directly or, when checkAllPermissions returns false, through
	 * onRequestPermissionsResult.
	 */
	private void applyPermissionPrompt() {
		FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(this, PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
		if (!FileLogger.hasStoragePermission) {
			PromptDialog promptDialog = new PromptDialog(this);
			promptDialog.setAgreeText(getString(R.string.ok));
			promptDialog.setDisagreeText(getString(R.string.not_needed_at_the_moment));
			promptDialog.setPrompt(getString(R.string.storage_permission_prompt));
			promptDialog.setAgreeListener(() -> {
				if (checkAllPermissions()) {
					initData();
				}
				promptDialog.dismiss();
			});
			promptDialog.setDisAgreeListener(() -> {
				initData();
				promptDialog.dismiss();
			});
			promptDialog.show();
		} else {
			initData();
		}
	}

	/**
	 * Builds a dialog that cannot be cancelled by touch or back. Its button opens the system
	 * app-details settings for this package and then finishes the activity. The field lets
	 * onDestroy dismiss it.
	 */
	void showToAppSettingDialog() {
		mToAppSettingDialog = new ToAppSettingDialog(MainActivity.this,
				getResources().getString(R.string.write_and_read))
				.setListener(view -> {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", TeachingAIOApplication.getAppContext().getPackageName(), null);
					intent.setData(uri);
					MainActivity.this.startActivity(intent);
					finish();
				});

		mToAppSettingDialog.setCanceledOnTouchOutside(false);
		mToAppSettingDialog.setCancelable(false);
		mToAppSettingDialog.show();
	}

	boolean checkAllPermissions() {
		return PermissionUtil.checkAllPermissions(this, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Code 0 matches the request made in checkAllPermissions. One denial clears the flag,
			// and so does an interrupted request's empty grantResults array.
			case 0:
				boolean hadPermission = grantResults.length > 0;
				for (int grantResult : grantResults) {
					if (grantResult == PackageManager.PERMISSION_DENIED) {
						hadPermission = false;
						break;
					}
				}

				FileLogger.hasStoragePermission = hadPermission;
				// initData runs whatever the answer; only the logger flag records it.
				initData();

				break;
		}
	}

	/**
	 * Skips super, so no view or fragment state is written into the bundle.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Whenever the activity resumes while the bound account is logged out, it finishes. Until the
	 * service connects, mAccountInterface is null and the check is skipped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mAccountInterface != null){
			try {
				if(!mAccountInterface.isUserLogined()){
					finish();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Order matters. initAccountService sets mGlobalData, which the connection callbacks read.
	 * initProjection sets mNotificationManager, which the receiver registered last depends on.
	 */
	void initData() {
		initAccountService();
		initConnection();
		initProjection();
		initTab();
		initListener();
		initNotificationReceiver();
	}

	/**
	 * Registered at runtime for the notification's stop action; onDestroy unregisters it when the
	 * field is set.
	 */
	void initNotificationReceiver(){
		mScreenProjectionNotificationReceiver = new ScreenProjectionNotificationReceiver();
		IntentFilter filter = new IntentFilter(ACTION_STOP_SCREEN_PROJECTION_BY_NOTIFICATION);
		registerReceiver(mScreenProjectionNotificationReceiver, filter);
	}

	/**
	 * Sets up fragment switching in main_container, attaches the selection listener before any tab
	 * exists, adds Home then User, and selects the default tab.
	 */
	private void initTab() {
		mTabHelper = new TabHelper();
		mTabHelper.setup(this, getSupportFragmentManager(), R.id.main_container);

		mTabLayout = (TabLayout) findViewById(R.id.main_tab_bar);
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				onTabItemSelected(tab, true);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				onTabItemSelected(tab, false);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		addTabItem(Tab_Home);
		addTabItem(Tab_User);

		selectTab(DEFAULT_TAB_INDEX);
	}

	/**
	 * Ignored until initTab has created mTabLayout. A position outside the two added tabs makes
	 * getTabAt return null.
	 */
	final void selectTab(int position) {
		if (mTabLayout != null) {
			mTabLayout.getTabAt(position).select();
		}
	}

	/**
	 * Shared by select and unselect. Selecting the tab that is already current returns early,
	 * which skips the fragment switch, the TabEventBean and the view rebind. Otherwise the icon
	 * and text are rebound to the new state. This relies on the TabItem tag set in addTabItem and
	 * the TabViewHolder tag set in makeViewByTab.
	 */
	private void onTabItemSelected(TabLayout.Tab tab, boolean isSelected) {

		if (isSelected) {
			if (mTabHelper.getCurrentTabIndex() == tab.getPosition()) {
				return;
			}
			mTabHelper.setCurrentTab(tab.getPosition());
			EventBus.getDefault().post(new TabEventBean(tab.getPosition()));
		}

		TabViewHolder vh = (TabViewHolder) tab.getCustomView().getTag();
		vh.bind((TabItem) tab.getTag(), isSelected);
	}

	/**
	 * The tab's tag holds its TabItem. Its fragment is registered with TabHelper under the class's
	 * simple name, and tab positions follow call order.
	 */
	private void addTabItem(TabItem item) {
		TabLayout.Tab tab = mTabLayout.newTab();
		tab.setTag(item);
		Class<?> c = item.getContentInfo();

		mTabHelper.addTab(c.getSimpleName(), c, null);

		mTabLayout.addTab(tab.setCustomView(makeViewByTab(item)));
	}

	/**
	 * Inflates one tab view in the unselected look and caches its icon and text views in a
	 * TabViewHolder tag for later rebinding.
	 */
	private View makeViewByTab(TabItem item) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item_layout, null);

		ImageView iconView = (ImageView) view.findViewById(R.id.iv_tab_icon);
		iconView.setImageResource(item.getIconNormalId());

		TextView textView = (TextView) view.findViewById(R.id.tv_tab_text);
		textView.setText(item.getStringId());

		view.setTag(new TabViewHolder(iconView, textView));
		return view;
	}

	/**
	 * Tapping the cover posts a hide event; onEventBus handles it and sets the cover to GONE.
	 */
	private void initListener() {
		mVvHomeCover.setOnClickListener(v -> EventBus.getDefault().post(new ShowInteractionEventBean(false)));
	}

	/**
	 * Any showing dialog is dismissed first. A duplicate instance or a refused agreement then
	 * returns early. Otherwise the method disconnects, stops downloads and logging, and clears
	 * GlobalData. It then cancels the projection notification, unbinds and unregisters, and
	 * finally ends the whole process.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webPADialog != null && webPADialog.isShowing()) {
			webPADialog.dismiss();
			webPADialog = null;
		}
		if (promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
			promptDialog = null;
		}
		if (mToAppSettingDialog != null && mToAppSettingDialog.isShowing()) {
			mToAppSettingDialog.dismiss();
			mToAppSettingDialog = null;
		}
		if (isExceptionFinish) {
			return;
		}
		SmartLogger.info(TAG, "onDestroy()");
		if (disagreePAFinish) {
			return;
		}

		if (mAssistantManager != null) {
			mAssistantManager.disconnect();
		}
		SmartDownloadManager.getInstance(this).exit();
		SmartLogger.stop();
		// Null while the agreement or a permission prompt is still open: initData has not run.
		if (mGlobalData != null) {
			mGlobalData.clear();
		}
		if (mNotificationManager != null) {
			mNotificationManager.cancel(ScreenProjectionManager.NOTIFICATION_ID_SCREEN_PROJECTION);
		}
		if(mBoundAccountService){
			unbindService(mAccountServiceConnection);
		}
		if (mScreenProjectionNotificationReceiver != null) {
			unregisterReceiver(mScreenProjectionNotificationReceiver);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Binds by explicit class name inside this package. The result arrives in
	 * mAccountServiceConnection, and BIND_AUTO_CREATE starts the service if it is not running.
	 */
	void initAccountService() {
		mGlobalData = GlobalData.getInstance();

		Intent accountServiceIntent = new Intent("com.lenovo.smartedu.action.ACTION_BIND_ACCOUNT");
		accountServiceIntent.setClassName("com.lenovo.teachingaio", "com.lenovo.smartedu.core.account.service.AccountManagerService");
		bindService(accountServiceIntent, mAccountServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Registers this activity's handlers for PC connection events, incoming messages and file-send
	 * progress on the app-wide AssistantManager.
	 */
	void initConnection() {
		mAssistantManager = AssistantManager.getInstance(TeachingAIOApplication.getAppContext());
		mAssistantManager.setDataCallback(new AssistantManager.AssistantManagerCallback() {

			// A successful connection is not yet reported as connected. The app first sends the
			// teacher's identity, and MSG_CONNECTED_PC_SUCCESS is posted only when the PC answers
			// with CURRENT_CLASSROOM_INFO. A failure is posted at once.
			@Override
			public void onConnectedToPC(boolean isSuccess) {
				if (isSuccess) {
					AssistantMessage.TeacherAssistantInfo msg = new AssistantMessage.TeacherAssistantInfo();
					msg.id = mGlobalData.getUsereId();
					msg.name = mGlobalData.getUserName();
					msg.account = mGlobalData.getUserAccount();
					msg.avatar = mGlobalData.getUserAvatar();

					// logged before the token is set so it stays out of the log
					SmartLogger.info("AssistantManager", "Send TEACHER_ASSISTANT_INFO: " + new Gson().toJson(msg));
					msg.token = mGlobalData.getUserToken();
					// TEACHER_ASSISTANT_INFO
					mAssistantManager.sendAssistantMessage(AssistantMessage.ID_TEACHER_ASSISTANT_INFO, msg);
				} else {
					sendConnectStateMessage(MSG_CONNECTED_PC_FAIL);
				}
			}

			// Stops any running projection first and posts the disconnected state. It then queues
			// the Handler message that closes every interactive screen.
			@Override
			public void onDisconnectedToPC() {
				if (mScreenProjectionManager.isProjecting()) {
					mScreenProjectionManager.stopProjection();
				}
				sendConnectStateMessage(MSG_DISCONNECTED_PC);
				sendUIMessage(MSG_DISCONNECTED_PC);
			}

			// Dispatches by message id; msg must be the type paired with that id, because it is
			// cast without checks. PPT messages go to the PreviewPPTActivity held in GlobalData
			// and are only logged when none is set.
			@Override
			public void onMessageReceived(int id, Object msg) {
				switch (id) {
					case AssistantMessage.ID_TEACHER_DIFFERENT_ACCOUNT:
						// toast处理
						SmartLogger.info("AssistantManager", "Receive TEACHER_DIFFERENT_ACCOUNT");
						// The toast comes 500 ms later through the Handler, which also
						// disconnects; the interrupted state is posted right away.
						sendUIMessage(MSG_TOAST_CONNECTED_ERROR_ACCOUNT, 500);
						sendConnectStateMessage(MSG_CONNECTING_INTERRUPT);
						break;
					case AssistantMessage.ID_CURRENT_CLASSROOM_INFO:
						// 授课成功
						mCurrentClassroomInfo = (AssistantMessage.CurrentClassroomInfo) msg;
						SmartLogger.info("AssistantManager", "Receive CURRENT_CLASSROOM_INFO: " + new Gson().toJson(mCurrentClassroomInfo));
						sendConnectStateMessage(MSG_CONNECTED_PC_SUCCESS);
						isReqDesktopScreen = false;
						break;
					case AssistantMessage.ID_CHANGE_CURRENT_CLASSROOM_INFO:
						// 更换了班级
						mCurrentClassroomInfo = (AssistantMessage.CurrentClassroomInfo) msg;
						SmartLogger.info("AssistantManager", "Receive CHANGE_CURRENT_CLASSROOM_INFO: " + new Gson().toJson(mCurrentClassroomInfo));
						sendConnectStateMessage(MSG_UPDATE_CLASS_INFO);
						break;
					case AssistantMessage.ID_UPDATE_SELECTED_LESSON_RESOUECE:
						// 选择课件
						AssistantMessage.CurrentSelectedLessonInfo lessonInfo = (AssistantMessage.CurrentSelectedLessonInfo) msg;
						SmartLogger.info("AssistantManager", "Receive UPDATE_SELECTED_LESSON_RESOUECE: " + new Gson().toJson(lessonInfo));
						sendSelectedLessonInfoMessage(lessonInfo);
						break;
					case AssistantMessage.ID_STOP_TEACH:
						// toast处理
						SmartLogger.info("AssistantManager", "Receive STOP_TEACH");
						// Delayed 500 ms like the account toast; the Handler disconnects before
						// showing it.
						sendUIMessage(MSG_TOAST_CONNECTED_STOP_TEACH, 500);
						break;
					case AssistantMessage.ID_STUDENT_SCREEN_STATUS:
						AssistantMessage.StudentScreenStatus status = (AssistantMessage.StudentScreenStatus) msg;
						SmartLogger.info("AssistantManager", "Receive STUDENT_SCREEN_STATUS: " + new Gson().toJson(status));
						if (status != null) {
							LockStatusEventBean lockStatusEventBean = new LockStatusEventBean(status);
							EventBus.getDefault().post(lockStatusEventBean);
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_THUMBNAIL_FILE:
						AssistantMessage.PPTControlThumbnailFile pptControlThumbnailFile = (AssistantMessage.PPTControlThumbnailFile) msg;
						// The file name joins the request timestamp and the thumbnail index. For
						// example, timestamp 1700 and index 3 give PPT_CONTROL_DIR followed by
						// 1700_thumb_3.jpg. Both values come from the PC, so the path is checked
						// to stay inside the PPT directory before anything is written.
						pptControlThumbnailFile.padFilePath = Params.PPT_CONTROL_DIR + pptControlThumbnailFile.pptBasicInfo.pptRequestTimestamp + "_thumb_" + pptControlThumbnailFile.thumbnailIndex + ".jpg";
						if (!isInsideDir(Params.PPT_CONTROL_DIR, pptControlThumbnailFile.padFilePath)) {
							SmartLogger.info("AssistantManager", "Invalid thumbnail file path, ignore this msg");
							break;
						}
						FileUtil.writeFile(pptControlThumbnailFile.padFilePath, pptControlThumbnailFile.fileData);
						SmartLogger.info("AssistantManager", "Receive ID_PPT_CONTROL_THUMBNAIL_FILE: " + pptControlThumbnailFile.thumbnailIndex);
						if (mGlobalData.getPreviewPPTActivity() != null) {
							// The bytes are already on disk, so they are dropped before the object
							// is handed on with padFilePath set.
							pptControlThumbnailFile.fileData = null;
							mGlobalData.getPreviewPPTActivity().receiveThumbnail(pptControlThumbnailFile);
						} else {
							SmartLogger.info("AssistantManager", "PreviewPPTActivity is not showing, ignore this msg");
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_PAGE_IMAGE_FILE:
						AssistantMessage.PPTControlPageImageFile pptControlPageImageFile = (AssistantMessage.PPTControlPageImageFile) msg;
						// Same naming with _page_ and the page index. The payload is Base64 text,
						// decoded before writing and dropped afterwards.
						pptControlPageImageFile.padFilePath = Params.PPT_CONTROL_DIR + pptControlPageImageFile.pptBasicInfo.pptRequestTimestamp + "_page_" + pptControlPageImageFile.pageIndex + ".jpg";
						if (!isInsideDir(Params.PPT_CONTROL_DIR, pptControlPageImageFile.padFilePath)) {
							SmartLogger.info("AssistantManager", "Invalid page image file path, ignore this msg");
							break;
						}
						FileUtil.writeFile(pptControlPageImageFile.padFilePath, Base64.decode(pptControlPageImageFile.fileBase64Data, Base64.DEFAULT));
						SmartLogger.info("AssistantManager", "Receive PPT_CONTROL_PAGE_IMAGE_FILE: " + pptControlPageImageFile.pageIndex);
						if (mGlobalData.getPreviewPPTActivity() != null) {
							pptControlPageImageFile.fileBase64Data = null;
							mGlobalData.getPreviewPPTActivity().receivePageImage(pptControlPageImageFile);
						} else {
							SmartLogger.info("AssistantManager", "PreviewPPTActivity is not showing, ignore this msg");
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_THUMBNAIL_GENERATED_READY:
						AssistantMessage.PPTControlFileBasicInfo pptControlFileBasicInfo = (AssistantMessage.PPTControlFileBasicInfo) msg;
						SmartLogger.info("AssistantManager", "Receive PPT_CONTROL_THUMBNAIL_GENERATED_READY: " + new Gson().toJson(pptControlFileBasicInfo));
						if (mGlobalData.getPreviewPPTActivity() != null) {
							mGlobalData.getPreviewPPTActivity().thumbnailReady(pptControlFileBasicInfo);
						} else {
							SmartLogger.info("AssistantManager", "PreviewPPTActivity is not showing, ignore this msg");
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_THUMBNAIL_GENERATED_FAILED:
						AssistantMessage.PPTControlFileBasicInfo pptControlFileBasicInfo2 = (AssistantMessage.PPTControlFileBasicInfo) msg;
						SmartLogger.info("AssistantManager", "Receive PPT_CONTROL_THUMBNAIL_GENERATED_FAILED: " + new Gson().toJson(pptControlFileBasicInfo2));
						if (mGlobalData.getPreviewPPTActivity() != null) {
							mGlobalData.getPreviewPPTActivity().thumbnailFailed(pptControlFileBasicInfo2);
						} else {
							SmartLogger.info("AssistantManager", "PreviewPPTActivity is not showing, ignore this msg");
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_WINDOWS_CANCEL:
						AssistantMessage.PPTControlFileBasicInfo pptControlFileBasicInfo3 = (AssistantMessage.PPTControlFileBasicInfo) msg;
						SmartLogger.info("AssistantManager", "Receive PPT_CONTROL_WINDOWS_CANCEL: " + new Gson().toJson(pptControlFileBasicInfo3));
						if (mGlobalData.getPreviewPPTActivity() != null) {
							mGlobalData.getPreviewPPTActivity().exit(false, pptControlFileBasicInfo3);
						} else {
							SmartLogger.info("AssistantManager", "PreviewPPTActivity is not showing, ignore this msg");
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_WINDOWS_STOP:
						AssistantMessage.PPTControlFileBasicInfo pptControlFileBasicInfo4 = (AssistantMessage.PPTControlFileBasicInfo) msg;
						SmartLogger.info("AssistantManager", "Receive PPT_CONTROL_WINDOWS_STOP: " + new Gson().toJson(pptControlFileBasicInfo4));
						if (mGlobalData.getPreviewPPTActivity() != null) {
							mGlobalData.getPreviewPPTActivity().exit(false, pptControlFileBasicInfo4);
						} else {
							SmartLogger.info("AssistantManager", "PreviewPPTActivity is not showing, ignore this msg");
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_WINDOWS_FULLSCREEN_FINISH:
						AssistantMessage.PPTControlWindowsFullscreenFinish pptControlWindowsFullscreenFinish = (AssistantMessage.PPTControlWindowsFullscreenFinish) msg;
						SmartLogger.info("AssistantManager", "Receive PPT_CONTROL_WINDOWS_FULLSCREEN_FINISH: " + new Gson().toJson(pptControlWindowsFullscreenFinish));
						if (mGlobalData.getPreviewPPTActivity() != null) {
							mGlobalData.getPreviewPPTActivity().receiveFullscreenFinish(pptControlWindowsFullscreenFinish);
						} else {
							SmartLogger.info("AssistantManager", "PreviewPPTActivity is not showing, ignore this msg");
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_ANDROID_SEEK_RESPONSE:
						AssistantMessage.PPTControlAndroidSeekResponse androidSeekResponse = (AssistantMessage.PPTControlAndroidSeekResponse) msg;
						SmartLogger.info("AssistantManager", "Receive PPT_CONTROL_ANDROID_SEEK_RESPONSE: " + new Gson().toJson(androidSeekResponse));
						if (mGlobalData.getPreviewPPTActivity() != null) {
							mGlobalData.getPreviewPPTActivity().receiveAndroidSeekResponse(androidSeekResponse);
						} else {
							SmartLogger.info("AssistantManager", "PreviewPPTActivity is not showing, ignore this msg");
						}
						break;
					case AssistantMessage.ID_DESKTOP_SCREEN_START:
						SmartLogger.info("AssistantManager", "Receive DESKTOP_SCREEN_START");

						// A running projection is stopped, with a toast, before the desktop screen
						// opens.
						if (mScreenProjectionManager.isProjecting()) {
							CustomToast.showGrayToast(getString(R.string.toast_will_stop_screen_projection));
							mScreenProjectionManager.stopProjection();
						}
						isReqDesktopScreen = false;
						// Screen info and the frame queue are ready before DesktopScreenActivity
						// starts, so DESKTOP_SCREEN_FRAME messages that follow have a queue to go
						// into.
						mGlobalData.setDesktopScreenInfo((AssistantMessage.DesktopScreenStart) msg);
						mGlobalData.initDesktopScreenFrameQueue();

						Intent intent = new Intent(MainActivity.this, DesktopScreenActivity.class);
						MainActivity.this.startActivity(intent);

						// An open PPT preview is closed after the desktop screen is launched.
						if (mGlobalData.getPreviewPPTActivity() != null) {
							SmartLogger.info("AssistantManager", "Close PreviewPPTActivity");
							mGlobalData.getPreviewPPTActivity().exit(false);
						}
						break;
					case AssistantMessage.ID_DESKTOP_SCREEN_FRAME:
						// Raw frame bytes go straight into the queue in GlobalData.
						mGlobalData.insertDesktopScreenFrame((byte[]) msg);
						break;
					case AssistantMessage.ID_DESKTOP_SCREEN_FAILED:
						SmartLogger.info("AssistantManager", "Receive DESKTOP_SCREEN_FAILED");
						CustomToast.showGrayToast(getString(R.string.toast_desktop_screen_failed));
						isReqDesktopScreen = false;
						break;
					case AssistantMessage.ID_IMAGE_PROJECTION_WINDOWS_SUCCESS:
						SmartLogger.info("AssistantManager", "Receive IMAGE_PROJECTION_WINDOWS_SUCCESS");
						if (mGlobalData.getPreviewImageActivity() != null) {
							mGlobalData.getPreviewImageActivity().jumpToProjectImage();
						}
						break;
					case AssistantMessage.ID_IMAGE_PROJECTION_WINDOWS_TOUCH_EVENT:
						SmartLogger.info("AssistantManager", "Receive IMAGE_PROJECTION_WINDOWS_TOUCH_EVENT");
						if (mGlobalData.getProjectImageActivity() != null) {
							mGlobalData.getProjectImageActivity().processWindowsTouch((AssistantMessage.ImageProjectionWindowsTouchEvent) msg);
						}
						break;
					case AssistantMessage.ID_IMAGE_PROJECTION_WINDOWS_STOP:
						SmartLogger.info("AssistantManager", "Receive IMAGE_PROJECTION_WINDOWS_STOP");
						if (mGlobalData.getProjectImageActivity() != null) {
							mGlobalData.getProjectImageActivity().exit(false);
						}
						break;
					case AssistantMessage.ID_CAMERA_RECORDED_VIDEO_WINDOWS_RECEIVED:
						SmartLogger.info("AssistantManager", "Receive CAMERA_RECORDED_VIDEO_WINDOWS_RECEIVED");
						if (mGlobalData.getPreviewVideoActivity() != null) {
							mGlobalData.getPreviewVideoActivity().windowsReceivedVideo();
						}
						break;
					case AssistantMessage.ID_SCREEN_PROJECTION_WINDOWS_STOP:
						SmartLogger.info("AssistantManager", "Receive SCREEN_PROJECTION_WINDOWS_STOP");
						if (mScreenProjectionManager.isProjecting()) {
							mScreenProjectionManager.stopProjection();
						}
						break;
					case AssistantMessage.ID_PPT_CONTROL_WINDOWS_INIT_FAILED:
						AssistantMessage.PPTControlFileBasicInfo pptControlFileBasicInfo5 = (AssistantMessage.PPTControlFileBasicInfo) msg;
						SmartLogger.info("AssistantManager", "Receive PPT_CONTROL_WINDOWS_INIT_FAILED: " + new Gson().toJson(pptControlFileBasicInfo5));
						// PPT control could not start on the PC, so the app falls back to
						// requesting the desktop screen and marks the request as pending. A later
						// DESKTOP_SCREEN_START or DESKTOP_SCREEN_FAILED clears the mark.
						isReqDesktopScreen = true;
						SmartLogger.info("AssistantManager", "Send DESKTOP_SCREEN_REQUEST");
						mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_SCREEN_REQUEST, null);
						break;
					default:
						break;
				}
			}

			// Only failed sends of recorded camera video are handled, and only by logging;
			// progress and other types are ignored.
			@Override
			public void OnSendFileProgress(int type, String path, int percent, String action, SmartMessage.FileEventID event, int cur) {
				switch (type) {
					case AssistantMessage.ID_CAMERA_RECORDED_VIDEO:
						if (event == SmartMessage.FileEventID.FAILED) {
							SmartLogger.info(TAG, "Send file fail: " + path);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * The callbacks send the start info and each frame to the PC. onStop tells the PC, dismisses
	 * the floating window, cancels the notification and posts the close state. Notifications left
	 * from an earlier run are cleared at the end.
	 */
	void initProjection() {
		mScreenProjectionManager = ScreenProjectionManager.getInstance(this);
		mScreenProjectionManager.setCallback(new ScreenProjectionManager.ScreenProjectManagerCallback() {

			@Override
			public void onStart(EncodeInfo encodeInfo) {
				SmartLogger.info("AssistantManager", "Send SCREEN_PROJECTION_START: " + new Gson().toJson(encodeInfo));
				mAssistantManager.sendAssistantMessage(AssistantMessage.ID_SCREEN_PROJECTION_START, encodeInfo);
			}

			@Override
			public void onGetFrameData(byte[] data) {
				SmartLogger.info("AssistantManager", "Send SCREEN_PROJECTION_FRAME: " + data.length);
				mAssistantManager.sendAssistantMessage(AssistantMessage.ID_SCREEN_PROJECTION_FRAME, data);
			}

			@Override
			public void onStop() {
				SmartLogger.info("AssistantManager", "Send SCREEN_PROJECTION_ANDROID_STOP");
				mAssistantManager.sendAssistantMessage(AssistantMessage.ID_SCREEN_PROJECTION_ANDROID_STOP, null);

				// Only the window dismissal is posted to the UI thread; the rest runs on the
				// caller's thread.
				runOnUiThread(() -> FloatingManager.getInstance(TeachingAIOApplication.getAppContext()).dismissFloatingWindow());
				mNotificationManager.cancel(ScreenProjectionManager.NOTIFICATION_ID_SCREEN_PROJECTION);
				sendScreenStateMessage(ScreenProjectionManager.MSG_STATE_SCREEN_PROJECTION_CLOSE);
			}
		});

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	/**
	 * Resolves both paths to canonical form, which removes .. segments and follows links. It then
	 * checks that the target starts with the base plus a separator. With base /x/ppt,
	 * /x/ppt/1_page_2.jpg passes and /x/ppt/../a.jpg becomes /x/a.jpg and fails. /x/pptb/a.jpg
	 * fails because the prefix is /x/ppt/, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Uses the environment name from EnvironmentSettingManager. When that is null or empty, it
	 * falls back to the ENV_NAME meta-data of this package. A lookup failure only prints the
	 * exception and returns the empty value.
	 */
	public String getEnvName() {
		String ENV_NAME = EnvironmentSettingManager.getEnvName();

		if (TextUtils.isEmpty(ENV_NAME)) {
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				ENV_NAME = appInfo.metaData.getString("ENV_NAME");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ENV_NAME;
	}

	/**
	 * Cuts the PC connection, then wipes the local database and shared preferences.
	 */
	public void workWhenLogout() {
		mAssistantManager.disconnect();

		SmartDBManager.getInstance(this).deleteAllData();
		SharedPreferencesUtil.clear(this);
	}

	/**
	 * Opens the profile screen with forceLogin set. FLAG_ACTIVITY_CLEAR_TOP clears activities
	 * above an existing instance of it in the task.
	 */
	public void showUserProfile() {
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.putExtra("forceLogin", true);
		intent.putExtra("hide_anhui_login", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Sends the user to the home screen while this activity keeps running.
	 */
	void backToLauncher() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

	/**
	 * Closes each interactive screen GlobalData currently holds. Each check is independent, so any
	 * mix of them can be open.
	 */
	void closeInteractiveActivities() {
		if (mGlobalData.getPreviewImageActivity() != null) {
			mGlobalData.getPreviewImageActivity().exit(false);
		}
		if (mGlobalData.getProjectImageActivity() != null) {
			mGlobalData.getProjectImageActivity().exit(false);
		}
		if (mGlobalData.getPreviewCameraActivity() != null) {
			mGlobalData.getPreviewCameraActivity().exit(false);
		}
		if (mGlobalData.getPreviewVideoActivity() != null) {
			mGlobalData.getPreviewVideoActivity().exit();
		}
		if (mGlobalData.getPreviewPPTActivity() != null) {
			mGlobalData.getPreviewPPTActivity().exit(false);
		}
		if (mGlobalData.getDesktopScreenActivity() != null) {
			mGlobalData.getDesktopScreenActivity().exit(false);
		}
	}

	/**
	 * Screen-capture consent starts projection only on RESULT_OK. The grant is passed to the
	 * manager, projection starts, the notification is posted with the disabled-notifications
	 * prompt, and the open state is posted. A refusal does nothing, and the other handled request
	 * code only posts the notification again without the prompt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ScreenProjectionManager.REQUEST_CODE_SCREEN_CAPTURE:
				// screen capture permission result
				SmartLogger.info("TeachingAIOMain", "REQUEST_CODE_SCREEN_CAPTURE onActivityResult, resultCode is " + (resultCode == Activity.RESULT_OK ? "Activity.RESULT_OK" : "Not Activity.RESULT_OK"));

				if (resultCode == Activity.RESULT_OK) {
					// A null grant is logged but is still passed on.
					if (data == null) {
						SmartLogger.info("TeachingAIOMain", "REQUEST_CODE_SCREEN_CAPTURE onActivityResult, data is null");
					}
					mScreenProjectionManager.setPermissionResultCodeAndData(resultCode, data);
					mScreenProjectionManager.startProjection();

					showScreenProjectionNotification(true);
					sendScreenStateMessage(ScreenProjectionManager.MSG_STATE_SCREEN_PROJECTION_OPEN);
				}
				break;
			case 5:
				showScreenProjectionNotification(false);
				break;
		}
	}

	/**
	 * When asked to, and notifications are disabled, it shows a dialog that leads to the
	 * notification permission; the notification is posted either way. It always uses the
	 * projection id, so posting again replaces the earlier one. Its stop button sends the
	 * broadcast that ScreenProjectionNotificationReceiver handles.
	 */
	void showScreenProjectionNotification(boolean isShowPrompt) {
		if (isShowPrompt && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
			NotificationPermissionDialog permissionDialog = new NotificationPermissionDialog(this);
			permissionDialog.setListener(v -> PermissionUtil.requestNotify(this)).show();
		}
		Notification mNotification = new Notification();
		// 设置通知图标
		mNotification.icon = R.mipmap.ic_launcher;
		mNotification.when = System.currentTimeMillis();
		mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_project_screen_notification);
		mNotification.contentView = remoteViews;
		mNotification.bigContentView = remoteViews;
		mNotification.priority = Notification.PRIORITY_MAX;

		Intent stopIntent = new Intent();
		stopIntent.setAction(ACTION_STOP_SCREEN_PROJECTION_BY_NOTIFICATION);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 10 across repeated posts.
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 10, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.tv_notification_project_screen_stop, stopPendingIntent);

		mNotificationManager.notify(ScreenProjectionManager.NOTIFICATION_ID_SCREEN_PROJECTION, mNotification);
	}

	/**
	 * Queues msgCode for handleMessage after delayMillis; the toast messages use 500.
	 */
	void sendUIMessage(int msgCode, int delayMillis) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgCode;
		mHandler.sendMessageDelayed(msg, delayMillis);
	}

	void sendUIMessage(int msgCode) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgCode;
		mHandler.sendMessage(msg);
	}

	void sendSelectedLessonInfoMessage(AssistantMessage.CurrentSelectedLessonInfo info) {
		LessonInfoEventBean lessonInfoEventBean = new LessonInfoEventBean(info);
		EventBus.getDefault().post(lessonInfoEventBean);
	}

	void sendScreenStateMessage(int screenState) {
		ScreenEventBean screenEventBean = new ScreenEventBean(screenState);
		EventBus.getDefault().post(screenEventBean);
	}

	/**
	 * Wraps one of the MSG_ state codes in ConnectEventBean for subscribers.
	 */
	void sendConnectStateMessage(int connectionState) {
		ConnectEventBean connectEventBean = new ConnectEventBean(connectionState);
		// connected or class changed: attach the current classroom info
		if (connectionState == MSG_CONNECTED_PC_SUCCESS || connectionState == MSG_UPDATE_CLASS_INFO) {
			connectEventBean.setData(mCurrentClassroomInfo);
		}
		EventBus.getDefault().post(connectEventBean);
	}

	/**
	 * Back first pops the child back stack of the current tab's fragment. At its root, two presses
	 * within 3000 ms exit. A press at 10000 ms shows the toast and stores the time, and one at
	 * 11500 ms is 1500 ms later, so it sets the exit-self flag and finishes. One at 14000 ms would
	 * show the toast again.
	 */
	@Override
	public void onBackPressed() {
		Fragment fragment = mTabHelper.getCurrentTabFragment();
		if (fragment == null) {
			super.onBackPressed();
			return;
		} else {
			FragmentManager fm = fragment.getChildFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStackImmediate();
			} else {
				if ((System.currentTimeMillis() - mExitTime) > 3000) {
					CustomToast.showGrayToast(MainActivity.this, getString(R.string.toast_exit_tips));
					mExitTime = System.currentTimeMillis();
				} else {
					TeachingAIOApplication.setExitSelf(true);
					finish();
				}
			}
		}
	}

	/**
	 * ScreenProjectionNotificationEventBean posts the notification again without the prompt, and
	 * ShowInteractionEventBean shows or hides the cover. Other events are left to BaseActivity.
	 */
	@Override
	protected void onEventBus(BaseEventBean baseEventBean) {
		super.onEventBus(baseEventBean);
		if(baseEventBean instanceof ScreenProjectionNotificationEventBean) {
			showScreenProjectionNotification(false);
		}else if(baseEventBean instanceof ShowInteractionEventBean){
			ShowInteractionEventBean showInteractionEventBean = (ShowInteractionEventBean) baseEventBean;
			if(showInteractionEventBean.getIsShow()){
				mVvHomeCover.setVisibility(View.VISIBLE);
			}else {
				mVvHomeCover.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Layout id supplied to BaseActivity.
	 */
	@Override
	protected int getRootViewId() {
		return R.layout.activity_main;
	}
}
