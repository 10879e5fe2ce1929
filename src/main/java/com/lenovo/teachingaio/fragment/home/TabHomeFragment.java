/*
 * Drives the home tab. It lists the lesson items of the current chapter, shows and toggles the
 * connection to the teacher's PC through AssistantManager, and starts camera preview, photo
 * interpretation, screen projection, desktop screen and student screen lock actions. Most state
 * changes arrive as EventBus events in onEventBus, or as HomePresenter results passed through
 * TabHomeViewCallback; both write the shared mLessonFilter, the adapter and the connection
 * widgets. onViewCreated runs initView, then initData, then creates the presenter. Permission
 * requests and started activities come back through onRequestPermissionsResult and
 * onActivityResult, keyed by request codes 0 to 4 and 11.
 */
package com.lenovo.teachingaio.fragment.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lenovo.teachingaio.MainActivity;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.activity.classroom.PreviewCameraActivity;
import com.lenovo.teachingaio.activity.classroom.PreviewImageActivity;
import com.lenovo.teachingaio.activity.classroom.PreviewPPTActivity;
import com.lenovo.teachingaio.activity.home.LeftDrawActivity;
import com.lenovo.teachingaio.base.ChildFragment;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.base.MultiClickListener;
import com.lenovo.teachingaio.base.OnActionViewClickListener;
import com.lenovo.teachingaio.base.SmartClickListener;
import com.lenovo.teachingaio.cloud.SmartDownloadManager;
import com.lenovo.teachingaio.common.FileLogger;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.ImageUtil;
import com.lenovo.teachingaio.common.NetworkUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.common.ScreenUtil;
import com.lenovo.teachingaio.common.SharedPreferencesUtil;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.common.Utils;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.connection.AssistantMessage;
import com.lenovo.teachingaio.dialog.ConnectedDialog;
import com.lenovo.teachingaio.dialog.GetImageDialog;
import com.lenovo.teachingaio.dialog.PromptDialog;
import com.lenovo.teachingaio.dialog.ToAppSettingDialog;
import com.lenovo.teachingaio.eventbus.BaseEventBean;
import com.lenovo.teachingaio.eventbus.ConnectEventBean;
import com.lenovo.teachingaio.eventbus.LeftDrawChapterEventBean;
import com.lenovo.teachingaio.eventbus.LeftDrawEventBean;
import com.lenovo.teachingaio.eventbus.LessonInfoEventBean;
import com.lenovo.teachingaio.eventbus.LockStatusEventBean;
import com.lenovo.teachingaio.eventbus.ScreenEventBean;
import com.lenovo.teachingaio.eventbus.ServiceConnectEventBean;
import com.lenovo.teachingaio.eventbus.ShowInteractionEventBean;
import com.lenovo.teachingaio.eventbus.TabEventBean;
import com.lenovo.teachingaio.fragment.home.adapter.HomeLessonsAdapter;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.LessonItem;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;
import com.lenovo.teachingaio.fragment.home.presenter.HomePresenter;
import com.lenovo.teachingaio.fragment.home.view.HomeViewCallback;
import com.lenovo.teachingaio.project.ScreenProjectionManager;
import com.lenovo.teachingaio.view.Reddot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself with the adapter as its OnActionViewClickListener; the onClick it must provide
 * is left empty.
 */
public class TabHomeFragment extends ChildFragment implements OnActionViewClickListener {

    private static final String TAG = "TeachingAIOMain";

    /**
     * Shows the current chapter's name. It is set from presenter results, drawer choices and
     * lesson info events, and cleared to empty on a service connect event.
     */
    @Bind(R.id.tv_newchapter)TextView tv_newchapter;

    //互动展开
    @Bind(R.id.cl_home_show_interaction)
    ConstraintLayout mClHomeShowInteraction;

    //互动展开
    @Bind(R.id.iv_show_top_interaction)
    ImageView mIvShowTopInteraction;

    // 锁定
    @Bind(R.id.iv_show_top_lock_status)
    ImageView mIvShowTopLockStatus;

    @Bind(R.id.recycle_home_lessons)
    RecyclerView mRecycleHomeLessons;

    @Bind(R.id.ll_home_tips_no_lesson)
    LinearLayout mLlHomeTipsNoLesson;

    // 连接和断开连接提示
    @Bind(R.id.tv_connected_or_disconnected)
    TextView mTvConnectedOrDisconnected;

    // 连接状态背景变化
    @Bind(R.id.cl_main_connected_state)
    ConstraintLayout mClMainConnectedState;

    // 圆点颜色
    @Bind(R.id.reddot_main_connected_state)
    Reddot mReddotMainConnectedState;

    // 连接状态说明
    @Bind(R.id.tv_main_connected_state)
    TextView mTvMainConnectedState;

    // 拍摄预览button
    @Bind(R.id.cl_main_preview_camera)
    ConstraintLayout mClMainPreviewCamera;

    // 照片解读button
    @Bind(R.id.cl_main_photo_interpretation)
    ConstraintLayout mClMainPhotoInterpretation;

    // 投屏button
    @Bind(R.id.cl_main_project_screen)
    ConstraintLayout mClMainProjectScreen;

    // 投屏icon
    @Bind(R.id.iv_main_project_screen)
    ImageView mIvMainProjectScreen;

    // 投屏文字
    @Bind(R.id.tv_main_project_screen)
    TextView mTvMainProjectScreen;

    // 互动展开后外层
    @Bind(R.id.vv_show_more_connected_function)
    View mVvShowMoreConnectedFunction;

    // 底部投屏button
    @Bind(R.id.iv_bottom_desktop_screen)
    ImageView mIvBottomDesktopScreen;

    // 底部logo背景
    @Bind(R.id.iv_bottom_bg)
    ImageView mIvBottomBg;

    @Bind(R.id.vv_home_no_network)
    View mVvHomeNoNetwork;

    @Bind(R.id.tv_no_network_refresh)
    TextView mTvNoNetworkRefresh;

    /**
     * In milliseconds. It is the click interval for the projection and lock buttons, and the
     * minimum gap between accepted lesson item clicks while connected.
     */
    private static final int DEFAULT_LESSON_ITEM_CLICK_INTERVAL = 2000;
    HomeLessonsAdapter mAdapter;
    HomePresenter mHomePresenter;
    NetStateChangeReceiver mNetStateChangeReceiver;
    /**
     * Application-wide instance taken from getInstance in initData, so every click or event
     * handler that uses it relies on initData having run.
     */
    AssistantManager mAssistantManager;
    /**
     * Current textbook and chapter selection. It stays null until a presenter result or event sets
     * it. A service connect event replaces it with a new empty LessonFilter, and it is copied into
     * messages sent to the PC.
     */
    LessonFilter mLessonFilter;
    ScreenProjectionManager mScreenProjectionManager;

    /**
     * Serves both as the camera permission request code, which opens PreviewCameraActivity once
     * granted, and as takePhoto's capture request code, which onActivityResult handles under the
     * same value.
     */
    private static final int INTENT_REQUEST_TAKE_PHOTO = 0;
    private static final int INTENT_REQUEST_GALLERY = 1;
    /**
     * Target path of the latest capture or resized gallery copy. takePhoto sets it before
     * launching the camera, so onActivityResult can find the file.
     */
    private String mImagePath;
    /**
     * ProjectScreenClickListener passes it when it opens the overlay permission screen.
     */
    static final int INTENT_REQUEST_CAN_DRAW_OVERLAYS = 11;
    private GetImageDialog mGetImageDialog;
    /**
     * Set false by the delayed no-network check and by a service connect event without network.
     * Set true again by the refresh button or a service connect event with network. While false,
     * the drawer button does nothing.
     */
    boolean mIsNetworkAvailable = true;
    /**
     * Last classroom info from a connect success or class info update. The lock button and
     * showConnectedUI read it, and lock status events write its studentScreenStatus.
     */
    private AssistantMessage.CurrentClassroomInfo mCurrentClassroomInfo;
    private AlertDialog mInputTeacherIPDialog;
    private ConnectedDialog mConnectedDialog;
    /**
     * Time of the last accepted lesson item click while connected; compared with
     * DEFAULT_LESSON_ITEM_CLICK_INTERVAL.
     */
    private long mLastLessonItemClickTimeOnConnected;
    /**
     * Item waiting on the storage permission request made with code 3; onRequestPermissionsResult
     * opens it once the permission is granted.
     */
    private LessonItem downloadLessonItem;
    @Override
    public void onClick(View v) {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must come first because initData attaches its item listener to mAdapter.
        // mHomePresenter is created last; the listeners set in initData only call it on later
        // clicks and events.
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        mHomePresenter = new HomePresenter(mView);
    }

    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecycleHomeLessons.setLayoutManager(manager);
        mAdapter = new HomeLessonsAdapter(getContext());
        mAdapter.setOnActionViewClickListener(this);
        mRecycleHomeLessons.setAdapter(mAdapter);
        // Starts the adapter with an empty list, so it has data before any lesson result arrives.
        mAdapter.refreshList(new ArrayList<LessonItem>());
    }

    @Override
    @OnClick({R.id.tv_connected_or_disconnected, R.id.iv_show_top_interaction,
            R.id.vv_show_more_connected_function, R.id.iv_left})
    public void buttonclick(View view) {
        super.buttonclick(view);
        switch (view.getId()) {
            case R.id.vv_show_more_connected_function:
                EventBus.getDefault().post(new ShowInteractionEventBean(false));
                break;
            case R.id.iv_show_top_interaction:
                // Toggles the panel: a visible panel is folded, a hidden one is opened.
                if (mClHomeShowInteraction.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post(new ShowInteractionEventBean(false));
                } else {
                    // 需要展开功能栏
                    EventBus.getDefault().post(new ShowInteractionEventBean(true));
                }
                break;
        }
    }

    @Override
    protected void onSmartClick(View view) {
        super.onSmartClick(view);
        switch (view.getId()) {
            case R.id.iv_left:
                // Without network, the drawer is not opened and no message is shown.
                if(!mIsNetworkAvailable){
                    return;
                }
                // A filter without a textbook, including the empty one set on a service connect
                // event, shows a toast instead of opening the drawer.
                if (mLessonFilter == null || mLessonFilter.getTextbook() == null) {
                    CustomToast.showGrayToast(getContext(),
                            getString(R.string.current_teacher_has_no_book));
                    return;
                }
                Intent intent = new Intent(getContext(), LeftDrawActivity.class);
                intent.putExtra("lessonFilter", mLessonFilter);
                startActivity(intent);
                break;
            case R.id.tv_connected_or_disconnected:
                // One button serves both directions: disconnect when connected, connect()
                // otherwise. Its label is switched by showConnectedUI and showDisconnectedUI.
                if (mAssistantManager.isConnected()) {
                    mAssistantManager.disconnect();
                } else {
                    connect();
                }
                break;

        }
    }


    @Override
    protected void onClickTooFast(View v) {
        super.onClickTooFast(v);
    }
    /**
     * The progress dialog is shown before the attempt starts, and its button cancels the attempt.
     * onEventBus dismisses it on success, failure, disconnect or an interrupted attempt.
     */
    private void connect() {
        mConnectedDialog = new ConnectedDialog(getActivity()).setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAssistantManager.cancelConnect();
            }
        });
        mConnectedDialog.show();
        mAssistantManager.connect();
    }
    /**
     * MainActivity.isReqDesktopScreen is a static flag that this method only ever sets. While it
     * is true, further requests only show the connecting toast and send nothing.
     */
    private void requestDesktopScreen() {
        if (MainActivity.isReqDesktopScreen) {
            CustomToast.showGrayToast(getString(R.string.toast_desktop_screen_connecting));
            return;
        }
        MainActivity.isReqDesktopScreen = true;
        SmartLogger.info("AssistantManager", "Send DESKTOP_SCREEN_REQUEST");
        mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_SCREEN_REQUEST, null);
    }

    /**
     * Fetches the two manager singletons and registers the network receiver that onDestroy
     * unregisters. It then attaches listeners to the bound views.
     */
    void initData() {
        // 连接状态监听
        mAssistantManager = AssistantManager.getInstance(TeachingAIOApplication.getAppContext());
        mScreenProjectionManager = ScreenProjectionManager.getInstance(TeachingAIOApplication.getAppContext());
        // 注册网络监听广播
        mNetStateChangeReceiver = new NetStateChangeReceiver();
        // Registered on the activity for CONNECTIVITY_ACTION, so NetStateChangeReceiver hears
        // every connectivity change while the fragment is alive.
        getActivity().registerReceiver(mNetStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // 点击屏幕投影
        mIvBottomDesktopScreen.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);
                requestDesktopScreen();
            }
        });
        // The projection button uses its own listener class with the 2000 ms interval; that class
        // decides between stopping, asking for overlay permission and asking for capture
        // permission.
        mClMainProjectScreen.setOnClickListener(new ProjectScreenClickListener(this, DEFAULT_LESSON_ITEM_CLICK_INTERVAL));

        // 点击xxx-xxx班级锁屏和解锁
        mIvShowTopLockStatus.setOnClickListener(new SmartClickListener(DEFAULT_LESSON_ITEM_CLICK_INTERVAL) {
            @Override
            public void onSmartClick(View v) {
                // When there is no classroom info, or isSupportInteraction is not 1, the lock
                // button hides itself instead of sending anything.
                if (mCurrentClassroomInfo == null) {
                    mIvShowTopLockStatus.setVisibility(View.GONE);
                    return;
                }
                if (mCurrentClassroomInfo.isSupportInteraction == 1) {
                    // studentScreenStatus 0 sends the unlock request id, and any other value sends
                    // the lock request id. The icon changes only when a LockStatusEventBean comes
                    // back.
                    if (mCurrentClassroomInfo.studentScreenStatus == 0) {
                        //unlock
                        SmartLogger.info("AssistantManager", "Send " + "ID_STUDENT_SCREEN_UNLOCK_REQUEST");
                        mAssistantManager.sendAssistantMessage(AssistantMessage.ID_STUDENT_SCREEN_UNLOCK_REQUEST, null);
                    } else {
                        //lock
                        SmartLogger.info("AssistantManager", "Send " + "ID_STUDENT_SCREEN_LOCK_REQUEST");
                        mAssistantManager.sendAssistantMessage(AssistantMessage.ID_STUDENT_SCREEN_LOCK_REQUEST, null);
                    }
                } else {
                    mIvShowTopLockStatus.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickTooFast(View v) {
                CustomToast.showGrayToast(getActivity(), getString(R.string.click_too_fast));
            }
        });

        mClMainPreviewCamera.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // Camera preview needs both camera and storage permissions. Otherwise the prompt
                // requests them with code 0, and onRequestPermissionsResult opens the preview if
                // all are granted.
                if (PermissionUtil.isAllEmpower(getActivity(), PermissionUtil.EXTERNAL_CAMERA_STORAGE_PERMISSION)) {
                    startActivity(new Intent(getActivity(), PreviewCameraActivity.class));
                }
                else {
                    PermissionUtil.cameraPermissionPrompt(TabHomeFragment.this, INTENT_REQUEST_TAKE_PHOTO);
                }
            }
        });

        mClMainPhotoInterpretation.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                showGetImageDialog();
            }
        });

        // The gap check applies only while connected. Example: a click is accepted at 10000 ms;
        // the next at 11500 ms gives 1500, which is not over 2000, so a toast shows and the stored
        // time stays 10000. A click at 12001 is accepted. The time is stored before the null
        // check, so a null item still counts as a click.
        mAdapter.setLessonItemClickListener(lessonItem -> {
            if (mAssistantManager.isConnected()) {
                long clickTime = System.currentTimeMillis();
                if (clickTime - mLastLessonItemClickTimeOnConnected > DEFAULT_LESSON_ITEM_CLICK_INTERVAL) {
                    mLastLessonItemClickTimeOnConnected = clickTime;
                } else {
                    CustomToast.showGrayToast(getString(R.string.click_too_fast));
                    return;
                }
            }
            if (lessonItem != null) {
                onLessonItemClick(lessonItem);
            }
        });

        mTvMainConnectedState.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Manual IP entry is offered only while not connected.
                if (!mAssistantManager.isConnected()) {
                    showInputTeacherIPDialog();
                }
            }
        });

        mTvNoNetworkRefresh.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                super.onSmartClick(v);
                NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(getActivity());
                // Only Wi-Fi and mobile data restore the screen. NETWORK_NO shows a toast, and any
                // other type leaves everything unchanged.
                switch (type) {
                    case NETWORK_WIFI:
                    case NETWORK_MOBILE_DATA:
                        mVvHomeNoNetwork.setVisibility(View.GONE);
                        mIsNetworkAvailable = true;
                        // Reloads the known chapter's details with isSendPC false, so
                        // TabHomeViewCallback fills the list on this screen. Without a chapter, it
                        // asks for the latest edited chapter instead.
                        if (mLessonFilter != null && mLessonFilter.getChapter() != null) {
                            // Request lesson details of the chapter
                            int chapterId = mLessonFilter.getChapter().getChapterId();
                            mHomePresenter.getLessonDetailInfo(chapterId, false);
                        } else {
                            mHomePresenter.getLatestEditLessonChapter();
                        }
                        break;
                    case NETWORK_NO:
                        CustomToast.showGrayToast(getString(R.string.tips_of_network_not_connected));
                        break;
                }
            }
        });
    }

    private void showInputTeacherIPDialog() {
        // The dialog is built once and reused, so text left from an earlier show is still there
        // the next time.
        if (mInputTeacherIPDialog == null) {
            EditText editText = new EditText(getActivity());
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            String currentIP = Utils.getCurrentIP(getActivity());
            // A valid device IP is cut just after its last dot, so for an address a.b.c.d the
            // field starts as "a.b.c." and the user types only the last part. Otherwise the fixed
            // prefix is used. The cursor is then moved to the end.
            editText.setText(Utils.isValidIP(currentIP) ? currentIP.substring(0, currentIP.lastIndexOf(".") + 1) : "192.168.");
            editText.setSelection(editText.getText().toString().length());
            // Only digits and dots can be typed. The full address is still checked with isValidIP
            // when Connect is pressed.
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            mInputTeacherIPDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.input_teacher_IP))
                    .setView(editText).setPositiveButton(
                            getResources().getString(R.string.connect), (dialog, which) -> {
                                String ip = editText.getText().toString().trim();
                                // The positive button closes an AlertDialog in any case, so an
                                // invalid address ends with only a toast, and the dialog must be
                                // opened again.
                                if (Utils.isValidIP(ip)) {
                                    // The address is saved in shared preferences before connect()
                                    // starts.
                                    SharedPreferencesUtil.setTeacherPCIP(getActivity(), ip);
                                    SmartLogger.info("AssistantManager", "Input IP: " + ip);
                                    connect();
                                } else {
                                    CustomToast.showGrayToast(getString(R.string.input_valid_IP));
                                }
                            }
                    ).setNegativeButton(getResources().getString(R.string.cancel), null).create();
        }
        SmartLogger.info("AssistantManager", "Show input ip dialog");
        mInputTeacherIPDialog.show();
    }

    @Override
    protected void onEventBus(BaseEventBean event) {
        // Each event type is handled in one branch; other types get only the superclass handling.
        super.onEventBus(event);
        if (event instanceof ConnectEventBean) {
            ConnectEventBean connectEventBean = (ConnectEventBean) event;
            switch (connectEventBean.getCode()) {
                case MainActivity.MSG_CONNECTED_PC_SUCCESS:
                    // Stored before showConnectedUI runs, since that method reads it for the lock
                    // icon and the class name.
                    mCurrentClassroomInfo = (AssistantMessage.CurrentClassroomInfo) connectEventBean.getData();
                    CustomToast.showGrayToast(getActivity(), getResources().getString(R.string.connected_success));
                    if (mConnectedDialog != null && mConnectedDialog.isShowing()) {
                        mConnectedDialog.dismiss();
                    }
                    showConnectedUI();
                    break;

                case MainActivity.MSG_CONNECTED_PC_FAIL:
                    CustomToast.showGrayToast(getActivity(), getResources().getString(R.string.disconnected_pc));
                    if (mConnectedDialog != null && mConnectedDialog.isShowing()) {
                        mConnectedDialog.dismiss();
                    }
                    showDisconnectedUI();
                    break;

                case MainActivity.MSG_DISCONNECTED_PC:
                    if (mConnectedDialog != null && mConnectedDialog.isShowing()) {
                        mConnectedDialog.dismiss();
                    }
                    showDisconnectedUI();
                    // After a disconnect, the chapter's details are fetched again with isSendPC
                    // false, so TabHomeViewCallback rebuilds the list locally.
                    if(mLessonFilter != null && mLessonFilter.getChapter() != null) {
                        // Request lesson details of the chapter
                        int chapterId = mLessonFilter.getChapter().getChapterId();
                        mHomePresenter.getLessonDetailInfo(chapterId, false);
                    }
                    break;

                case MainActivity.MSG_UPDATE_CLASS_INFO:
                    // Only the class name line is refreshed; the other connected widgets keep
                    // their state.
                    mCurrentClassroomInfo = (AssistantMessage.CurrentClassroomInfo) connectEventBean.getData();
                    showUpdateClassNameUI();
                    break;
                case MainActivity.MSG_CONNECTING_INTERRUPT:
                    // An interrupted attempt only closes the progress dialog and leaves the
                    // connection widgets unchanged.
                    if (mConnectedDialog != null && mConnectedDialog.isShowing()) {
                        mConnectedDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        } else  if (event instanceof ScreenEventBean) {
            ScreenEventBean screenEventBean = (ScreenEventBean) event;
            // Keeps the projection label and icon in step with the manager. showConnectedUI does
            // the same from isProjecting.
            switch(screenEventBean.getState()) {
                case ScreenProjectionManager.MSG_STATE_SCREEN_PROJECTION_OPEN:
                    mTvMainProjectScreen.setText(getString(R.string.stop_project_screen));
                    mIvMainProjectScreen.setImageResource(R.drawable.icon_project_screen_ing);
                    break;
                case ScreenProjectionManager.MSG_STATE_SCREEN_PROJECTION_CLOSE:
                    mTvMainProjectScreen.setText(getString(R.string.project_screen));
                    mIvMainProjectScreen.setImageResource(R.drawable.icon_project_screen);
                    break;
            }
        } else if (event instanceof ServiceConnectEventBean) {
            // 判断网络是否正常
            NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(getActivity());
            // Resets the screen: the network overlay follows the current network type, the filter
            // becomes a fresh empty one, and the chapter text, the list and the no-lesson tip are
            // cleared.
            switch (type) {
                case NETWORK_NO:
                    mIsNetworkAvailable = false;
                    mVvHomeNoNetwork.setVisibility(View.VISIBLE);
                    break;
                default:
                    mIsNetworkAvailable = true;
                    mVvHomeNoNetwork.setVisibility(View.GONE);
                    break;
            }
            // From here on the filter is non-null, so the TabEventBean branch, which needs a null
            // filter, no longer loads. Instead, code 1 while disconnected loads the latest
            // chapter.
            mLessonFilter = new LessonFilter();
            tv_newchapter.setText("");
            mAdapter.refreshList(new ArrayList<LessonItem>());
            mLlHomeTipsNoLesson.setVisibility(View.GONE);
            if (((ServiceConnectEventBean) event).getCode() == 1 && !mAssistantManager.isConnected()) {
                mHomePresenter.getLatestEditLessonChapter();
            }
        } else if (event instanceof LeftDrawChapterEventBean) {
            // Replaces the filter with the drawer's choice. With a chapter, its details are
            // requested with isSendPC true when connected, so the selection goes to the PC, and
            // false otherwise.
            mLessonFilter = (LessonFilter)((LeftDrawChapterEventBean) event).getData();
            if (mLessonFilter != null && mLessonFilter.getChapter() != null)
            {
                int chapterId = mLessonFilter.getChapter().getChapterId();
                String chapterName = mLessonFilter.getChapter().getName();
                tv_newchapter.setText(chapterName);
                if (!mAssistantManager.isConnected()) {
                        // Request lesson details of the chapter
                    mHomePresenter.getLessonDetailInfo(chapterId, false);
                }else {
                    // 选择lesson的时候直接发送网络
                    mHomePresenter.getLessonDetailInfo(chapterId, true);
                }
            }
        } else if (event instanceof LeftDrawEventBean) {
            // Copies the chosen textbook's fields into the textbook object already held in
            // mLessonFilter, keeping the same instance. Nothing happens when there is no filter or
            // no textbook yet.
            Textbook textbook = (Textbook) ((LeftDrawEventBean) event).getData();
            if (mLessonFilter != null && mLessonFilter.getTextbook() != null) {
                Textbook filterTextbook = mLessonFilter.getTextbook();
                filterTextbook.setBookId(textbook.getBookId());
                filterTextbook.setBookName(textbook.getBookName());
                filterTextbook.setStageName(textbook.getStageName());
                filterTextbook.setSubjectName(textbook.getSubjectName());
                filterTextbook.setVersionName(textbook.getVersionName());
            }
        } else if (event instanceof TabEventBean) {
            //刷新
            if (!mAssistantManager.isConnected() &&
                    ((TabEventBean) event).getIndex() == 0 && mLessonFilter == null) {
                // Loads only for tab index 0, while disconnected, and before any filter exists.
                mHomePresenter.getLatestEditLessonChapter();
            }
        } else if (event instanceof LessonInfoEventBean) {
            // 显示lesson的内容
            // Query currently lesson info and show
            List<LessonItem> lessonItemList = ((LessonInfoEventBean) event).getCurrentSelectedLessonInfo().itemList;
            // 判断lessonItem 是否为空
            if (lessonItemList != null && lessonItemList.size() > 0){
                // A null entry is appended to the received list itself before it reaches the
                // adapter, as TabHomeViewCallback also does. Example: 3 items reach the adapter as
                // 4, the last one null.
                lessonItemList.add(null);
                mAdapter.refreshList(lessonItemList);
                mRecycleHomeLessons.setVisibility(View.VISIBLE);
                mLlHomeTipsNoLesson.setVisibility(View.GONE);
            }else{
                mRecycleHomeLessons.setVisibility(View.GONE);
                mLlHomeTipsNoLesson.setVisibility(View.VISIBLE);
            }
            LessonFilter lessonFilter = ((LessonInfoEventBean) event).getCurrentSelectedLessonInfo().lessonFilter;
            // The list above is refreshed either way. Only when both filters name the same chapter
            // id is mLessonFilter kept and the title left alone. A null incoming filter replaces
            // the current one.
            if (lessonFilter != null && lessonFilter.getChapter() != null
                    && mLessonFilter != null && mLessonFilter.getChapter() != null
                    && lessonFilter.getChapter().getChapterId() == mLessonFilter.getChapter().getChapterId()) {
                // if same, do nothing
                return;
            }
            mLessonFilter = lessonFilter;
            if (mLessonFilter != null && lessonFilter.getChapter() != null) {
                tv_newchapter.setText(lessonFilter.getChapter().getName());
            }
        } else if (event instanceof ShowInteractionEventBean) {
            // show interaction (true show false hide)
            changeInteractionShowState(((ShowInteractionEventBean) event).getIsShow());
        } else if (event instanceof LockStatusEventBean) {
            // lock status
            LockStatusEventBean lockEventBean = (LockStatusEventBean)event;
            // Writing the status back into mCurrentClassroomInfo makes the next lock click send
            // the other request. Status 0 shows the unlock icon.
            int studentScreenStatus = lockEventBean.getStudentScreenStatus().status;
            mCurrentClassroomInfo.studentScreenStatus = studentScreenStatus;
            if (studentScreenStatus == 0) {
                mIvShowTopLockStatus.setImageResource(R.drawable.ic_screen_unlock);
            } else {
                mIvShowTopLockStatus.setImageResource(R.drawable.ic_screen_lock);
            }
            String message = lockEventBean.getStudentScreenStatus().message;
            // A non-empty message from the event is shown as it is; otherwise a local text is
            // chosen by the status.
            if (TextUtils.isEmpty(message)) {
                if (studentScreenStatus == 0) {
                    CustomToast.showGrayToast(getString(R.string.student_pad_is_lock));
                } else {
                    CustomToast.showGrayToast(getString(R.string.student_pad_is_unlock));
                }
            } else {
                CustomToast.showGrayToast(message);
            }
        }
    }

    void changeInteractionShowState(boolean isShow) {
        // Showing the panel hides the bottom background image and switches the toggle icon; hiding
        // reverses both.
        if (isShow) {
            mIvBottomBg.setVisibility(View.GONE);
            mClHomeShowInteraction.setVisibility(View.VISIBLE);
            mIvShowTopInteraction.setImageResource(R.drawable.ic_show_more);
        } else {
            mIvBottomBg.setVisibility(View.VISIBLE);
            mClHomeShowInteraction.setVisibility(View.GONE);
            mIvShowTopInteraction.setImageResource(R.drawable.ic_show_more_gray);
        }
    }
    void showUpdateClassNameUI() {
        String className = "";
        // A missing class name is formatted as an empty string instead of being skipped.
        if (mCurrentClassroomInfo != null && !TextUtils.isEmpty(mCurrentClassroomInfo.className)) {
            className = mCurrentClassroomInfo.className;
        }
        mTvMainConnectedState.setText(getString(R.string.classroom_info, className));
    }

    void showDisconnectedUI() {
        // Hides the controls that only work while connected and paints the status line in the
        // disconnected colours. It also closes an open image dialog and posts an event that folds
        // the interaction panel.
        mIvBottomDesktopScreen.setVisibility(View.GONE);
        mIvShowTopInteraction.setVisibility(View.GONE);
        mIvShowTopLockStatus.setVisibility(View.GONE);
        mTvMainConnectedState.setText(getString(R.string.not_connection_pc));
        mClMainConnectedState.setBackground(new ColorDrawable(getResources().getColor(R.color.color_ffebe4)));
        mTvMainConnectedState.setTextColor(getResources().getColor(R.color.color_ff0000));
        mReddotMainConnectedState.setPaintColor(getResources().getColor(R.color.color_ff0000));
        mTvConnectedOrDisconnected.setText(getString(R.string.mobile_teaching));
        // 断开时关闭dialog
        if (mGetImageDialog != null && mGetImageDialog.isShowing()) {
            mGetImageDialog.dismiss();
        }
        EventBus.getDefault().post(new ShowInteractionEventBean(false));
    }

    void showConnectedUI() {
        mIvBottomDesktopScreen.setVisibility(View.VISIBLE);
        mIvShowTopInteraction.setVisibility(View.VISIBLE);
        // Shows the lock button only when classroom info has isSupportInteraction 1. Its icon is
        // chosen from studentScreenStatus, as in the lock status branch.
        if (mCurrentClassroomInfo != null) {
            if (mCurrentClassroomInfo.isSupportInteraction == 1) {
                // 顶部锁的状态
                if (mCurrentClassroomInfo.studentScreenStatus == 0) {
                    mIvShowTopLockStatus.setImageResource(R.drawable.ic_screen_unlock);
                } else {
                    mIvShowTopLockStatus.setImageResource(R.drawable.ic_screen_lock);
                }
                mIvShowTopLockStatus.setVisibility(View.VISIBLE);
            } else {
                mIvShowTopLockStatus.setVisibility(View.GONE);
            }
        } else {
            mIvShowTopLockStatus.setVisibility(View.GONE);
        }
        String className = "";
        if (mCurrentClassroomInfo != null && !TextUtils.isEmpty(mCurrentClassroomInfo.className)) {
            className = mCurrentClassroomInfo.className;
        }
        mTvMainConnectedState.setText(getString(R.string.classroom_info, className));
        mClMainConnectedState.setBackground(new ColorDrawable(getResources().getColor(R.color.color_1a0ed04b)));
        mTvMainConnectedState.setTextColor(getResources().getColor(R.color.color_0ed04b));
        mReddotMainConnectedState.setPaintColor(getResources().getColor(R.color.color_0ed04b));
        mTvConnectedOrDisconnected.setText(getString(R.string.break_connection));

        // Projection state is read straight from the manager here, not from the last
        // ScreenEventBean.
        if (mScreenProjectionManager.isProjecting()) {
            mTvMainProjectScreen.setText(getString(R.string.stop_project_screen));
            mIvMainProjectScreen.setImageResource(R.drawable.icon_project_screen_ing);
        } else {
            mTvMainProjectScreen.setText(getString(R.string.project_screen));
            mIvMainProjectScreen.setImageResource(R.drawable.icon_project_screen);
        }
    }

    // 处理网络变化
    class NetStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on a change to no network, and only after 500 ms. The handler checks again
            // at that point, so a drop that recovers within that time leaves the screen unchanged.
            // Recovery is not handled here; the refresh button does that.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkUtil.NetworkType type = NetworkUtil.getNetworkType(context);
                if (type == NetworkUtil.NetworkType.NETWORK_NO) {
                    sendUIMessage(MSG_SHOW_NO_NETWORK, 500);
                }
            }
        }
    }

    /**
     * 发送消息 通知UI线程
     *
     * @param what 消息标识
     * @param delay 需要延迟的时长
     */
    void sendUIMessage(int what, int delay) {
        // obtainMessage takes a pooled Message whose target is mHandler; delay is in milliseconds.
        Message message = mHandler.obtainMessage();
        message.what = what;
        mHandler.sendMessageDelayed(message, delay);
    }
    public static final int MSG_SHOW_NO_NETWORK = 1;
    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_NO_NETWORK:
                    // Empties the list and shows the overlay only if the network is still absent
                    // when the message runs.
                    if (NetworkUtil.getNetworkType(getActivity()) == NetworkUtil.NetworkType.NETWORK_NO) {
                        // 无网络 通知无网络
                        mIsNetworkAvailable = false;
                        mAdapter.refreshList(new ArrayList<LessonItem>());
                        mVvHomeNoNetwork.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Built with the fragment itself; onViewCreated hands it to the new HomePresenter, which
     * reports its results through it.
     */
    private HomeViewCallback mView = new TabHomeViewCallback(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData. A pending no-network check would find no
        // activity.
        getActivity().unregisterReceiver(mNetStateChangeReceiver);
        mHandler.removeMessages(MSG_SHOW_NO_NETWORK);
    }
    /**
     * Callback of click on LessonItem view
     * @param item lesson item
     */
    void onLessonItemClick(LessonItem item) {
        String filePath = item.getItemFilePath();
        // Three file types with a path go through the storage permission step. Four other types
        // need a live connection; they are opened on the PC, then a desktop screen request
        // follows. Item types outside these seven cases do nothing.
        switch (item.getItemType()) {
            case Params.LESSON_RESOURCE_TYPE_MATERIAL:
            case Params.LESSON_RESOURCE_TYPE_COURSEWARE:
            case Params.LESSON_RESOURCE_TYPE_MICRO:
                if (!TextUtils.isEmpty(filePath)) {
                    // Download or open
                    downloadPermissionPrompt(item);
                } else {
                    // Has connected to pc
                    if (mAssistantManager.isConnected()) {
                        // Without a file path, only the toast text differs, by connection state.
                        CustomToast.showGrayToast(getActivity(),
                                getString(R.string.toast_has_connect_this_file_pc_is_loading));
                    } else {
                        CustomToast.showGrayToast(getActivity(),
                                getString(R.string.toast_no_connect_this_file_is_no_exist));
                    }
                }
                break;
            case Params.LESSON_RESOURCE_TYPE_QUESTION:
            case Params.LESSON_RESOURCE_TYPE_PAPER:
            case Params.LESSON_RESOURCE_TYPE_PAINT:
            case Params.LESSON_RESOURCE_TYPE_EXPER:
                if (mAssistantManager.isConnected()) {
                    AssistantMessage.OpenLessonItemInfo openLessonItemInfo = new AssistantMessage.OpenLessonItemInfo();
                    // The current filter is sent along with the item in the open message.
                    openLessonItemInfo.lessonFilter = mLessonFilter;
                    openLessonItemInfo.item = item;
                    SmartLogger.info("AssistantManager", "Send OPEN_LESSON_ITEM: " + new Gson().toJson(item));
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_OPEN_LESSON_ITEM, openLessonItemInfo);
                    requestDesktopScreen();
                } else {
                    CustomToast.showGrayToast(getActivity(), getString(R.string.toast_no_connect_look_pc));
                }
                break;
        }
    }
    private void downloadPermissionPrompt(LessonItem item) {
        //检查读写SDcard权限 download
        FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(getContext(), PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
        if (!FileLogger.hasStoragePermission) {
            PromptDialog promptDialog = new PromptDialog(getActivity());
            promptDialog.setAgreeText(getString(R.string.ok));
            promptDialog.setDisagreeText(getString(R.string.not_needed_at_the_moment));
            promptDialog.setPrompt(getString(R.string.download_permission_prompt));
            promptDialog.setAgreeListener(() -> {
                promptDialog.dismiss();
                // The item is kept in downloadLessonItem because the permission result arrives
                // later, in onRequestPermissionsResult under code 3.
                downloadLessonItem = item;
                requestPermissions(PermissionUtil.EXTERNAL_STORAGE_PERMISSION, 3);
            });
            promptDialog.setDisAgreeListener(promptDialog::dismiss);
            promptDialog.show();
        } else {
            showOrDownloadPPT(item);
        }
    }

    /**
     * The scan stops at the first denial the system will no longer ask about. Only then is
     * isCanAsk false and the user pointed to app settings. An empty grantResults (an interrupted
     * request) leaves hasAllPermActive false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: grantResults of granted then denied, with the system still willing to ask,
        // gives hasAllPermActive false and isCanAsk true, so nothing more is shown. If the system
        // will no longer ask, isCanAsk turns false and the matching settings dialog opens.
        boolean hasAllPermActive = grantResults.length > 0;
        boolean isCanAsk = true;      //true 可再次弹出 false 带有不在提示
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                hasAllPermActive = false;
                isCanAsk = shouldShowRequestPermissionRationale(permissions[i]);
                if (!isCanAsk) {
                    break;
                }
            }
        }

        // Only point to the app settings once the user chose not to be asked again
        final boolean shouldShowCameraRequestPermissionRationale = !isCanAsk;
        // Request codes: 0 is camera preview, 3 the pending download, 4 gallery selection and 2
        // photo capture. Codes 0 and 2 use the camera-and-storage settings dialog; 3 and 4 use the
        // storage one.
        switch (requestCode){
            case INTENT_REQUEST_TAKE_PHOTO:
                if (hasAllPermActive) {
                    startActivity(new Intent(getActivity(), PreviewCameraActivity.class));
                }
                else {
                    if (shouldShowCameraRequestPermissionRationale) {
                        showCameraPermissionRationale();
                    }
                }
                break;
            case 3:
                if (hasAllPermActive) {
                    // downloadLessonItem is not cleared after use; it stays until the next prompt
                    // replaces it.
                    if (downloadLessonItem != null) {
                        showOrDownloadPPT(downloadLessonItem);
                    }
                } else {
                    if (shouldShowCameraRequestPermissionRationale) {
                        showStoragePermissionRationale();
                    }
                }
                break;
            case 4: // 相册选择图片
                if (hasAllPermActive) {
                    selectImage();
                }
                else {
                    if (shouldShowCameraRequestPermissionRationale) {
                        showStoragePermissionRationale();
                    }
                }
                break;
            case 2:   // 拍照
                if (hasAllPermActive) {
                    takePhoto();
                }
                else {
                    if (shouldShowCameraRequestPermissionRationale) {
                        showCameraPermissionRationale();
                    }
                }
                break;

        }
    }

    /**
     * show or download for PPT
     */
    private void showOrDownloadPPT( LessonItem item) {
        // When connected, ppt, pptx or pptm files get a control request and open
        // PreviewPPTActivity; any other extension is opened on the PC with a desktop screen
        // request. When disconnected, the file is downloaded or opened locally. The String switch
        // matches extensions case-sensitively.
        if (mAssistantManager.isConnected()) {
            String extension = FileUtil.getFileExtensionName(item.getItemFilePath());
            switch (extension) {
                case "ppt": case "pptx": case "pptm":
                    AssistantMessage.PPTControlAndroidFileRequest pptControlAndroidFileRequest = new AssistantMessage.PPTControlAndroidFileRequest();
                    pptControlAndroidFileRequest.lessonFilter = mLessonFilter;
                    pptControlAndroidFileRequest.pptBasicInfo = new AssistantMessage.PPTControlFileBasicInfo();
                    pptControlAndroidFileRequest.pptBasicInfo.pptFilePath = item.getItemFilePath();
                    pptControlAndroidFileRequest.pptBasicInfo.pptRequestTimestamp = System.currentTimeMillis();
                    pptControlAndroidFileRequest.thumbnailWidth = 340;
                    pptControlAndroidFileRequest.thumbnailHeight = 200;
                    // Page image width is the screen height without the bottom bar minus twice the
                    // side margin, and height is the screen width minus app_dp_58. Example: a
                    // height of 1920 px with a 40 px margin gives a width of 1840. Thumbnails are
                    // fixed at 340 by 200.
                    pptControlAndroidFileRequest.pageImageWidth = ScreenUtil.getScreenHeightNoBottomBar(getContext())
                            - (int)(2 * getResources().getDimension(R.dimen.app_preview_ppt_left_and_right_margin));
                    pptControlAndroidFileRequest.pageImageHeight = ScreenUtil.getScreenWidth(getContext())
                            - (int)(getResources().getDimension(R.dimen.app_dp_58));
                    SmartLogger.info("AssistantManager", "Send PPT_CONTROL_ANDROID_FILE_REQUEST: " + new Gson().toJson(pptControlAndroidFileRequest));
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_PPT_CONTROL_ANDROID_FILE_REQUEST, pptControlAndroidFileRequest);
                    Intent intent = new Intent(getActivity(), PreviewPPTActivity.class);
                    // The same pptBasicInfo object, holding the path and request time, goes to the
                    // preview activity.
                    intent.putExtra("intent_ppt_control_file_basic_info", pptControlAndroidFileRequest.pptBasicInfo);
                    startActivity(intent);
                    break;
                default:
                    AssistantMessage.OpenLessonItemInfo openLessonItemInfo = new AssistantMessage.OpenLessonItemInfo();
                    openLessonItemInfo.lessonFilter = mLessonFilter;
                    openLessonItemInfo.item = item;
                    SmartLogger.info("AssistantManager", "Send OPEN_LESSON_ITEM: " + new Gson().toJson(item));
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_OPEN_LESSON_ITEM, openLessonItemInfo);
                    requestDesktopScreen();
                    break;
            }
        } else {
            downloadIfNeed(item.getItemFilePath(), item.getItemUpdateTime(), item.getItemTitle());
        }
    }

    private void downloadIfNeed(String key, long updateTime, String title) {
        // Keyed by the item's file path, with updateTime passed to every lookup. A downloaded file
        // is opened with a local app, with a toast if that fails. A file being downloaded only
        // gets a toast. Any other status starts a download and shows the same downloading toast.
        int status = SmartDownloadManager.getInstance(getActivity()).getLessonItemDownloadStatus(key, updateTime);
        if (status == SmartDownloadManager.STATUS_DOWNLOADED) {
            String path = SmartDownloadManager.getInstance(getActivity()).getLessonItemDownloadPath(key, updateTime);
            if (!FileUtil.openFileWithLocalApp(getActivity(), path)) {
                CustomToast.showGrayToast(getActivity(), getString(R.string.toast_no_connect_this_file_open_fail));
            }
        } else if (status == SmartDownloadManager.STATUS_DOWNLOADING) {
            CustomToast.showGrayToast(getActivity(), getString(R.string.toast_no_connect_this_file_is_downloading));
        } else {
            SmartDownloadManager.getInstance(getActivity()).downloadLessonItem(key, updateTime, title);
            CustomToast.showGrayToast(getActivity(), getString(R.string.toast_no_connect_this_file_is_downloading));
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the connection widgets on every resume so they match AssistantManager's current
        // state.
        if (mAssistantManager.isConnected()) {
            // 刷新UI
            showConnectedUI();
        } else {
            // 刷新UI
            showDisconnectedUI();
        }
    }

    // 照片解读dialog开始
    void showGetImageDialog() {
        // A new dialog is created on each call and kept in mGetImageDialog, so showDisconnectedUI
        // can dismiss it. Both listeners dismiss it before acting.
        mGetImageDialog = new GetImageDialog(getActivity());
        mGetImageDialog.show();
        mGetImageDialog.setListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // 拍照
                mGetImageDialog.dismiss();
                if (PermissionUtil.isAllEmpower(getActivity(), PermissionUtil.EXTERNAL_CAMERA_STORAGE_PERMISSION)) {
                    takePhoto();
                }
                else {
                    // Capture permission uses code 2 and the gallery path below uses code 4; both
                    // resume in onRequestPermissionsResult.
                    PermissionUtil.cameraPermissionPrompt(TabHomeFragment.this, 2);
                }
            }
        }, new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // 从相册选取
                mGetImageDialog.dismiss();
                FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(getContext(), PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
                if (FileLogger.hasStoragePermission) {
                    selectImage();
                }
                else {
                    PermissionUtil.storagePermissionPrompt(TabHomeFragment.this, 4);
                }
            }
        });
    }
    /**
     * 打开系统相册选择图片
     */
    private void selectImage() {
        // Opens the picker with INTENT_REQUEST_GALLERY; a false return only shows a toast.
        if (!FileUtil.pickImageFile(this, INTENT_REQUEST_GALLERY)) {
            CustomToast.showGrayToast(getResources().getString(R.string.toast_select_image_fail));
        }
    }

    /**
     * 打开系统相机拍照
     */
    private void takePhoto() {
        // The file name is the current time as 14 digits down to the second, plus .jpg, under the
        // projection directory.
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        mImagePath = Params.IMAGE_PROJECTION_DIR + now + ".jpg";
        if (!FileUtil.captureImageFile(this, mImagePath, INTENT_REQUEST_TAKE_PHOTO)) {
            CustomToast.showGrayToast(getResources().getString(R.string.toast_open_camera_fail));
        }
    }

    private void jumpPreviewImage(String imagePath) {
        Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
        intent.putExtra("INTENT_FIRST_IMAGE_PATH", imagePath);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reaches the gallery and camera branches, so a cancelled pick or capture
        // does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_REQUEST_GALLERY: {
                    Uri uri = data.getData();
                    String path = FileUtil.getImagePath(getActivity(), uri);
                    // The path must resolve and the file must exist. A supported format is resized
                    // into a new timestamped jpg path, which becomes mImagePath, and that copy is
                    // previewed.
                    if (!TextUtils.isEmpty(path) && FileUtil.isExist(path)) {
                        if (FileUtil.isSupportedImageFormat(path)) {
                            String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            mImagePath = Params.IMAGE_PROJECTION_DIR + now + ".jpg";
                            // 压缩图片到指定尺寸
                            ImageUtil.resizeByMaxWH(path, mImagePath);
                            jumpPreviewImage(mImagePath);
                        } else {
                            CustomToast.showGrayToast(getString(R.string.picture_format_is_not_supported));
                        }
                    } else {
                        CustomToast.showGrayToast(getActivity(), getString(R.string.toast_image_not_exist));
                        // When the file is missing, the reported path is passed to the media
                        // scanner after the toast.
                        FileUtil.scanFileByMediaScanner(getActivity(), path);
                    }

                    break;
                }
                case INTENT_REQUEST_TAKE_PHOTO: {
                    // The captured file is resized in place at mImagePath, passed to the media
                    // scanner, then previewed.
                    if (FileUtil.isExist(mImagePath)) {
                        // 压缩图片到指定尺寸
                        ImageUtil.resizeByMaxWH(mImagePath);
                        FileUtil.scanFileByMediaScanner(getActivity(), mImagePath);
                        jumpPreviewImage(mImagePath);
                    }

                    break;
                }
                default:
                    break;
            }
        } else if (requestCode == INTENT_REQUEST_CAN_DRAW_OVERLAYS) {
            // Check if is already has permission
            if (Settings.canDrawOverlays(TeachingAIOApplication.getAppContext())) {
                SmartLogger.info(TAG, "Call ScreenProjectionManager requestScreenCapturePermission()");
                mScreenProjectionManager.requestScreenCapturePermission(getActivity(), ScreenProjectionManager.REQUEST_CODE_SCREEN_CAPTURE);
            }
        }
    }

    private void showStoragePermissionRationale() {
        // Both rationale dialogs open this app's system details page; they differ only in the
        // permission label they show.
        ToAppSettingDialog dialog = new ToAppSettingDialog(getActivity(), getResources().getString(R.string.storage));
        dialog.setListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", TeachingAIOApplication.getAppContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }).show();
    }

    private void showCameraPermissionRationale() {
        ToAppSettingDialog dialog = new ToAppSettingDialog(getActivity(), getResources().getString(R.string.camera_and_storage));
        dialog.setListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", TeachingAIOApplication.getAppContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }).show();
    }
}
