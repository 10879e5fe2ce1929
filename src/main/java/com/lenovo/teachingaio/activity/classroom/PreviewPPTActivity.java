/*
 * Shows a remote slide deck page by page and lets the user page through it and draw on it by
 * exchanging AssistantManager messages. The intent supplies a PPTControlFileBasicInfo that tags
 * every outgoing message, and check uses it to filter every incoming one. State is built up in
 * steps. receiveFullscreenFinish creates one bean per page and sets the start index, and
 * thumbnailReady allows thumbnail requests for the visible rows. The first receiveThumbnail asks
 * for the current page's large image, and receivePageImage or receiveAndroidSeekResponse show it
 * through loadFullPPT, whose first run unlocks paging, remarks and the paint brush. Paging sends a
 * seek and waits for the reply before the shown page changes; the same screen also starts camera,
 * gallery and screen-projection flows.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.activity.classroom.adapter.PreviewPPTAdapter;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.base.SmartClickListener;
import com.lenovo.teachingaio.common.FileLogger;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.ImageUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.connection.AssistantMessage;
import com.lenovo.teachingaio.dialog.CanDrawOverlaysDialog;
import com.lenovo.teachingaio.dialog.GetImageDialog;
import com.lenovo.teachingaio.dialog.NotificationPermissionDialog;
import com.lenovo.teachingaio.dialog.ToAppSettingDialog;
import com.lenovo.teachingaio.eventbus.BaseEventBean;
import com.lenovo.teachingaio.eventbus.ScreenEventBean;
import com.lenovo.teachingaio.eventbus.ScreenProjectionNotificationEventBean;
import com.lenovo.teachingaio.project.ScreenProjectionManager;
import com.lenovo.teachingaio.view.ProjectPPTView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Class name：PreviewPPTActivity
 * Describe   ：预览PPT页面
 */
public class PreviewPPTActivity extends BaseChenjinActivity {

    private static final String TAG = "PreviewPPTActivity";

    /**
     * Drawing-mode toggle; initData disables it and loadFullPPT enables it once a large image has
     * loaded.
     */
    @Bind(R.id.iv_preview_ppt_paint_brush)
    ImageView mIvPreviewPPTPaintBrush;

    @Bind(R.id.iv_preview_ppt_remark)
    ImageView mIvPreviewPPTRemark;

    @Bind(R.id.iv_preview_ppt_more)
    ImageView mIvPreviewPPTMore;

    @Bind(R.id.tv_preview_ppt_receiving)
    TextView mTvPreviewPPTReceiving;

    @Bind(R.id.tv_preview_ppt_remark)
    TextView mTvPreviewPPTRemark;

    /**
     * Thumbnail strip. It alternates visibility with mClPreviewPptRightPage: the page row shows
     * the strip and mRunnable hides it again.
     */
    @Bind(R.id.rcv_preview_ppt)
    RecyclerView mRcvPreviewPPT;

    @Bind(R.id.iv_preview_ppt)
    ImageView mIvPreviewPpt;

    @Bind(R.id.tv_preview_ppt_loading)
    TextView mTvPreviewPptLoading;

    /**
     * Drawing overlay over the large image. loadProjectPPTView sizes it to the current page's
     * pixel dimensions and forwards strokes as touch messages.
     */
    @Bind(R.id.project_ppt_view)
    ProjectPPTView mProjectPPTView;

    /**
     * Kept in a field so that both button listeners of the dialog can dismiss it.
     */
    private GetImageDialog mGetImageDialog;

    /**
     * 预览图布局管理器
     */
    private LinearLayoutManager previewLayoutManager;

    /**
     * 适配器
     */
    private PreviewPPTAdapter mPreviewPPTAdapter;

    /**
     * 数据源
     */
    private List<PreviewPPTAdapter.PreviewPPTBean> previewPPTDatas;

    /**
     * 当前展示的PPT index
     */
    private int mCurrentIndex = 0;

    /**
     * 拍摄的图片存储路径
     */
    private String mImagePath;

    /**
     * Intent extra key under which the caller passes the Serializable PPTControlFileBasicInfo that
     * initData reads.
     */
    public static final String INTENT_PPT_CONTROL_FILE_BASIC_INFO = "intent_ppt_control_file_basic_info";

    /**
     * 0 and 1 are activity-result codes. 1 is also used as a permission request code, along with 2
     * and 1 + 2 = 3, which onRequestPermissionsResult routes separately because permission results
     * and activity results arrive through different callbacks.
     */
    private static final int INTENT_REQUEST_TAKE_PHOTO = 0; // 相机拍照
    private static final int INTENT_REQUEST_GALLERY = 1; // 相册

    /**
     * Overlay-settings request code; its result is handled in the non-RESULT_OK branch of
     * onActivityResult.
     */
    private static final int INTENT_REQUEST_CAN_DRAW_OVERLAYS = 11; // 允许悬浮窗

    /**
     * What-code handled by mUIHandler, which retries every 100 ms until the strip is idle and has
     * laid-out rows.
     */
    public static final int MSG_THUMBNAIL_READY_FIRST_PPT_CONTROL_THUMBNAIL_REQUEST = 61; // 预览图准备好了，下发可见区域的缩略图请求

    /**
     * 是否是切换PPT
     */
    private boolean mIsSwitchPPT;

    /**
     * 是否显示了备注
     */
    private boolean mIsShowRemark;

    /**
     * 是否正在书写
     */
    private boolean mIsWriting;

    @Bind(R.id.cl_preview_ppt_right_page)
    ConstraintLayout mClPreviewPptRightPage;

    @Bind(R.id.ll_preview_ppt_preview_camera)
    LinearLayout mLlPreviewPptPreviewCamera;

    @Bind(R.id.ll_preview_ppt_photo_interpretation)
    LinearLayout mLlPreviewPptPhotoInterpretation;

    @Bind(R.id.ll_preview_ppt_right_more)
    LinearLayout mLlPreviewPptRightMore;

    @Bind(R.id.ll_preview_ppt_project_screen)
    LinearLayout mLlPreviewPptProjectScreen;

    @Bind(R.id.iv_preview_ppt_project_screen)
    ImageView mIvPreviewPptProjectScreen;

    @Bind(R.id.tv_preview_ppt_project_screen)
    TextView mTvPreviewPptProjectScreen;

    /**
     * Shared holder with which this activity registers itself in initData and from which exit
     * removes it.
     */
    GlobalData mGlobalData;

    @Bind(R.id.iv_preview_ppt_right_pre)
    ImageView mIvPreviewPptRightPre;

    @Bind(R.id.iv_preview_ppt_right_next)
    ImageView mIvPreviewPptRightNext;

    @Bind(R.id.tv_preview_ppt_right_current_page)
    TextView mTvPreviewPPTRightCurrentPage;

    @Bind(R.id.tv_preview_ppt_right_total_page)
    TextView mTvPreviewPPTRightTotalPage;
    /**
     * AssistantManager
     */
    AssistantManager mAssistantManager;
    /**
     * ScreenProjectionManager
     */
    ScreenProjectionManager mScreenProjectionManager;

    /**
     * 第一张大图是否到达
     */
    private boolean mIsGetFirstBigImage = false;

    /**
     * 预览图是否准备好
     */
    private boolean isThumbnailReady;

    /**
     * Identity of the deck being shown: it is sent with every outgoing message and compared by
     * check against each incoming one.
     */
    @NonNull
    private AssistantMessage.PPTControlFileBasicInfo pptCheckMark;

    /**
     * 备注列表
     */
    public List<String> mRemarkList;

    /**
     * 是否是第一次收到预览图
     */
    private volatile boolean isFirstThumbnail = true;

    @Override
    protected int getRootViewId() {
        return R.layout.activity_preview_ppt;
    }

    /**
     * Both the entry and the exit (see finish) use the no_slide animation, so the screen appears
     * and leaves without a transition.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 屏蔽进入弹出动画
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);

        SmartLogger.info(TAG, "Entry PreviewPPTActivity");
        // initData must run first because it creates the adapter, the layout manager and the
        // managers that initListener's handlers use.
        initData();
        initListener();
    }

    /**
     * Handles the three views the binder routes here. The page-row and brush actions are refused
     * with a toast until the first large image has loaded (mIsGetFirstBigImage).
     */
    @OnClick({R.id.title_bar_left_btn, R.id.ll_preview_ppt_right_page, R.id.iv_preview_ppt_paint_brush})
    public void buttOnclick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.title_bar_left_btn:
                exit(true);
                break;

            // 切换PPT的操作
            case R.id.ll_preview_ppt_right_page:
                // 第一张大图没有到达
                if (!mIsGetFirstBigImage) {
                    showToastNotAllowClick();
                    return;
                }

                // Swaps the page widget for the thumbnail strip and schedules mRunnable to swap
                // them back after 3000 ms, unless a scroll or a thumbnail tap cancels it first.
                mClPreviewPptRightPage.setVisibility(View.GONE);
                mRcvPreviewPPT.setVisibility(View.VISIBLE);

                mHandler.postDelayed(mRunnable, 3000);
                break;

            // 画笔
            case R.id.iv_preview_ppt_paint_brush:
                // 第一张大图没有到达
                if (!mIsGetFirstBigImage) {
                    showToastNotAllowClick();
                    return;
                }

                // Callers flip mIsWriting first and pass it in; setProjectPPTView does not read
                // the field.
                mIsWriting = !mIsWriting;
                setProjectPPTView(mIsWriting);
                break;
        }
    }

    void showToastNotAllowClick() {
        CustomToast.showGrayToast(getString(R.string.toast_ppt_this_image_loading));
    }

    /**
     * Turning drawing on enables input on the overlay, tells the remote side that commenting is on
     * and shows the overlay. Turning it off also clears the strokes with reset before hiding the
     * overlay. The brush icon follows the state in both cases.
     */
    void setProjectPPTView(boolean isOn) {
        if (isOn) {
            mProjectPPTView.setCanDraw(true);
            SmartLogger.info("AssistantManager", "Send ID_PPT_CONTROL_ANDROID_COMMENT_ON");
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_PPT_CONTROL_ANDROID_COMMENT_ON, pptCheckMark);
            mProjectPPTView.setVisibility(View.VISIBLE);
            mIvPreviewPPTPaintBrush.setImageResource(R.drawable.icon_paint_brush);
        } else {
            mProjectPPTView.setCanDraw(false);
            mProjectPPTView.reset();
            SmartLogger.info("AssistantManager", "Send ID_PPT_CONTROL_ANDROID_COMMENT_OFF");
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_PPT_CONTROL_ANDROID_COMMENT_OFF, pptCheckMark);
            mProjectPPTView.setVisibility(View.GONE);
            mIvPreviewPPTPaintBrush.setImageResource(R.drawable.icon_paint_brush_dafault);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Registering with GlobalData puts this instance where other code can reach it; exit
        // clears the entry before finishing.
        mGlobalData = GlobalData.getInstance();
        mGlobalData.setPreviewPPTActivity(this);

        mAssistantManager = AssistantManager.getInstance(this);

        mScreenProjectionManager = ScreenProjectionManager.getInstance(this);
        // Matches the projection button's text and icon to whether projection is already running
        // when the screen opens.
        if (mScreenProjectionManager.isProjecting()) {
            showScreenState(true);
        } else {
            showScreenState(false);
        }

        // getSerializableExtra returns null if the extra is absent; every message sent or checked
        // later uses this value.
        pptCheckMark = (AssistantMessage.PPTControlFileBasicInfo) getIntent().getSerializableExtra
                (INTENT_PPT_CONTROL_FILE_BASIC_INFO);
        SmartLogger.info(TAG, "PPT info: " + new Gson().toJson(pptCheckMark));

        // 初始化不能点击
        mIvPreviewPpt.setEnabled(false);
        mIvPreviewPPTPaintBrush.setEnabled(false);

        previewPPTDatas = new ArrayList<>();
        previewLayoutManager = new LinearLayoutManager(this);
        // Thumbnail tap. It is ignored until thumbnails are ready, and also when the tapped row is
        // the current page. Otherwise drawing is turned off, the strip is hidden with its pending
        // auto-hide cancelled, and a seek is sent. mCurrentIndex is not changed here; the seek
        // reply updates it.
        mPreviewPPTAdapter = new PreviewPPTAdapter(this, previewPPTDatas, position -> {

            // 预览图还没有都准备好
            if (!isThumbnailReady) {
                CustomToast.showGrayToast(PreviewPPTActivity.this, getString(R.string.ppt_thumbnail_generating));
                return;
            }

            // 点击当前页不做处理
            if (mCurrentIndex == position) {
                return;
            }

            // Leaves drawing mode before the page changes, so reset clears the strokes and the
            // remote side is told commenting is off.
            if (mIsWriting) {
                mIsWriting = !mIsWriting;
                setProjectPPTView(mIsWriting);
            }

            mRcvPreviewPPT.setVisibility(View.INVISIBLE);
            mClPreviewPptRightPage.setVisibility(View.VISIBLE);

            // Cancels the 3000 ms hide posted when the strip was opened or last stopped scrolling,
            // since the strip is already hidden at this point.
            mHandler.removeCallbacks(mRunnable);

            if (mRemarkList != null && mRemarkList.size() > mCurrentIndex) {
                String remark = mRemarkList.get(mCurrentIndex);
                if (TextUtils.isEmpty(remark)) {
                    remark = getString(R.string.current_page_ppt_no_remark);
                }
                mTvPreviewPPTRemark.setText(remark);
            }

            previewPPTClick(position);
        });
        mRcvPreviewPPT.setLayoutManager(previewLayoutManager);
        mRcvPreviewPPT.setAdapter(mPreviewPPTAdapter);
        // Every row gets zero offsets, so the thumbnails sit edge to edge.
        mRcvPreviewPPT.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, 0, 0);
            }
        });
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Lets long remarks scroll inside the TextView; loadFullPPT scrolls it back to the top on
        // each new page.
        mTvPreviewPPTRemark.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 上一页
        mIvPreviewPptRightPre.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                super.onSmartClick(view);
                // switchPPT rejects -1 and any index past the last page with a toast. The shown
                // page changes only when the seek reply or the page image arrives.
                switchPPT(mCurrentIndex - 1);
            }
        });

        // 下一页
        mIvPreviewPptRightNext.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                super.onSmartClick(view);
                switchPPT(mCurrentIndex + 1);
            }
        });

        // 备注
        mIvPreviewPPTRemark.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                super.onSmartClick(view);

                // Remarks can't be toggled before the first large image arrives; the tap is
                // dropped without a toast, unlike the other gated actions.
                if (!mIsGetFirstBigImage) {
                    return;
                }

                mIsShowRemark = !mIsShowRemark;
                if (mIsShowRemark) {
                    mTvPreviewPPTRemark.setVisibility(View.VISIBLE);
                    mIvPreviewPPTRemark.setImageResource(R.drawable.icon_preview_ppt_remark);
                } else {
                    mTvPreviewPPTRemark.setVisibility(View.GONE);
                    mIvPreviewPPTRemark.setImageResource(R.drawable.icon_preview_ppt_remark_default);
                }
            }
        });

        // 更多
        mIvPreviewPPTMore.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                super.onSmartClick(view);

                // Toggles the side menu by reading its current visibility rather than a flag, so
                // the icon and the menu stay in step.
                if (mLlPreviewPptRightMore.getVisibility() == View.VISIBLE) {
                    mLlPreviewPptRightMore.setVisibility(View.GONE);
                    mIvPreviewPPTMore.setImageResource(R.drawable.icon_preview_ppt_more_default);
                } else {
                    mLlPreviewPptRightMore.setVisibility(View.VISIBLE);
                    mIvPreviewPPTMore.setImageResource(R.drawable.icon_preview_ppt_more);
                }
            }
        });

        // 拍摄预览
        mLlPreviewPptPreviewCamera.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                super.onSmartClick(view);

                // With camera and storage granted, it opens the live camera preview. Otherwise it
                // prompts with code 1, which onRequestPermissionsResult maps to opening the same
                // screen once granted.
                if (PermissionUtil.isAllEmpower(PreviewPPTActivity.this, PermissionUtil.EXTERNAL_CAMERA_STORAGE_PERMISSION)) {
                    startActivity(new Intent(PreviewPPTActivity.this, PreviewCameraActivity.class));
                } else {
                    PermissionUtil.cameraPermissionPrompt(PreviewPPTActivity.this, INTENT_REQUEST_GALLERY);
                }
            }
        });

        // 拍照讲解 / 相册选择
        mLlPreviewPptPhotoInterpretation.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                super.onSmartClick(view);
                showGetImageDialog();
            }
        });

        // Projection toggle. It is constructed with 2000, and its own onClickTooFast shows the
        // "too fast" toast. When projection is running, a tap stops it; otherwise the overlay
        // permission is needed before screen capture is requested.
        mLlPreviewPptProjectScreen.setOnClickListener(new SmartClickListener(2000) {
            @Override
            public void onSmartClick(View v) {
                if (mScreenProjectionManager.isProjecting()) {
                    mScreenProjectionManager.stopProjection();
                } else {
                    // 进行悬浮窗授权
                    if (!Settings.canDrawOverlays(PreviewPPTActivity.this)) {
                        // Without overlay permission, the dialog's button opens the system overlay
                        // settings for this package. The result returns under
                        // INTENT_REQUEST_CAN_DRAW_OVERLAYS, where capture is requested if overlays
                        // are now allowed.
                        new CanDrawOverlaysDialog(PreviewPPTActivity.this).setListener(view ->
                                startActivityForResult(
                                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:" + getPackageName())),
                                        INTENT_REQUEST_CAN_DRAW_OVERLAYS)).show();
                    } else {
                        SmartLogger.info(TAG, "Call ScreenProjectionManager requestScreenCapturePermission()");
                        // The capture permission comes back in onActivityResult under
                        // REQUEST_CODE_SCREEN_CAPTURE, where projection is started.
                        mScreenProjectionManager.requestScreenCapturePermission(PreviewPPTActivity.this, ScreenProjectionManager.REQUEST_CODE_SCREEN_CAPTURE);
                    }
                }
            }

            @Override
            public void onClickTooFast(View v) {
                CustomToast.showGrayToast(PreviewPPTActivity.this, getString(R.string.click_too_fast));
            }
        });

        // 滚动监听
        mRcvPreviewPPT.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When idle, it requests thumbnails for every visible row and restarts the 3000 ms
                // hide. For example, rows 4 to 9 visible give six calls, and beans already
                // requested are skipped. Any other scroll state cancels the hide, so the strip
                // stays open while the user drags or flings.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (isThumbnailReady) {
                        int firstVisibleItemPosition = previewLayoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItemPosition = previewLayoutManager.findLastVisibleItemPosition();
                        // Both positions are -1 (NO_POSITION) when no row is laid out, and then
                        // nothing is requested.
                        if (firstVisibleItemPosition > -1 && lastVisibleItemPosition > -1) {
                            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                                pptControlThumbnailRequest(i);
                            }
                        }
                    }

                    mHandler.postDelayed(mRunnable, 3000);
                } else {
                    mHandler.removeCallbacks(mRunnable);
                }
            }
        });
    }

    /**
     * Creates a new dialog on each call. The first listener takes a photo and the second picks an
     * image from the gallery; both dismiss the dialog first.
     */
    void showGetImageDialog() {
        mGetImageDialog = new GetImageDialog(this);
        mGetImageDialog.show();
        mGetImageDialog.setListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                mGetImageDialog.dismiss();

                // 有相机和存储权限，进入相机拍照
                if (PermissionUtil.isAllEmpower(PreviewPPTActivity.this, PermissionUtil.EXTERNAL_CAMERA_STORAGE_PERMISSION)) {
                    // Without both permissions, the prompt uses code 2, and
                    // onRequestPermissionsResult calls takePhoto once both are granted.
                    takePhoto();
                } else {
                    // 申请相机和存储权限
                    PermissionUtil.cameraPermissionPrompt(PreviewPPTActivity.this, 2);
                }
            }
        }, new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                mGetImageDialog.dismiss();

                // Also refreshes the shared FileLogger flag with the current storage permission
                // state.
                FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(PreviewPPTActivity.this, PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
                // 有存储权限，进入相册选择图片
                if (FileLogger.hasStoragePermission) {
                    // Without storage permission, the prompt uses code 1 + 2 = 3. That code
                    // selects the storage wording in the settings dialog and, when granted, the
                    // final branch that calls selectImage.
                    selectImage();
                } else {
                    // 申请存储权限
                    PermissionUtil.storagePermissionPrompt(PreviewPPTActivity.this, INTENT_REQUEST_GALLERY + 2);
                }
            }
        });
    }

    /**
     * 从系统相册选择图片
     */
    private void selectImage() {
        // A false result from pickImageFile shows the failure toast; a picked image comes back in
        // onActivityResult under code 1.
        if (!FileUtil.pickImageFile(this, INTENT_REQUEST_GALLERY)) {
            CustomToast.showGrayToast(getResources().getString(R.string.toast_select_image_fail));
        }
    }

    /**
     * 拍摄照片
     */
    private void takePhoto() {
        // 存储文件名
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The capture path is kept in mImagePath because onActivityResult reads it back after the
        // camera returns. The name is the current time to the second followed by .jpg.
        String filename = format.format(new Date());
        mImagePath = Params.IMAGE_PROJECTION_DIR + filename + ".jpg";
        if (!FileUtil.captureImageFile(this, mImagePath, INTENT_REQUEST_TAKE_PHOTO)) {
            CustomToast.showGrayToast(getResources().getString(R.string.toast_open_camera_fail));
        }
    }

    /**
     * Prepares the drawing overlay for the current page. It reads only the page image's pixel
     * size, converts two dimension resources from pixels to dp, passes all four values to initSet
     * and clears old strokes. It then installs a listener that forwards each stroke point to the
     * remote side.
     */
    private void loadProjectPPTView() {

        // Called through runOnUiThread, so the activity may already be finishing by the time it
        // runs.
        if (isFinishing()) {
            return;
        }

        // 只解析图片尺寸
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating pixel
        // memory for the bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(findPPTbyIndex(mCurrentIndex).getImageUrl(), opts);
        SmartLogger.info(TAG, "options.outWidth : " + opts.outWidth);
        SmartLogger.info(TAG, "options.outHeight : " + opts.outHeight);

        // Dividing a pixel dimension by density gives dp; for example, 120 px at density 2.0 is
        // 60.
        float density = getResources().getDisplayMetrics().density;

        float pointWidth = getResources().getDimension(R.dimen.app_dp_58) / density;

        float pointHeight = getResources().getDimension(R.dimen.app_preview_ppt_left_and_right_margin) / density;

        mProjectPPTView.initSet(opts.outWidth, opts.outHeight, pointWidth, pointHeight);
        mProjectPPTView.reset();
        // Each callback builds a touch event with commentOn set and this deck's identity; xRatio,
        // yRatio and event_type are passed on from the overlay unchanged.
        mProjectPPTView.setListener((xRatio, yRatio, event_type) -> {
            // 发送绘图消息
            AssistantMessage.PPTControlAndroidTouchEvent ppt = new AssistantMessage.PPTControlAndroidTouchEvent();
            ppt.commentOn = true;
            ppt.event_type = event_type;
            ppt.xRatio = xRatio;
            ppt.yRatio = yRatio;
            ppt.pptBasicInfo = pptCheckMark;
            SmartLogger.info("AssistantManager", "Send PPT_CONTROL_ANDROID_TOUCH_EVENT");
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_PPT_CONTROL_ANDROID_TOUCH_EVENT, ppt);
        });
    }

    /**
     * 预览图点击事件
     */
    private void previewPPTClick(int index) {
        // Scrolls the strip to the tapped row and sends a seek; the index and large image update
        // later, from the seek reply.
        mRcvPreviewPPT.scrollToPosition(index);
        pptControlAndroidSeek(index);
    }

    /**
     * PPT操控 - 滑动查看PPT 【AIO -> PAD】
     */
    private void pptControlAndroidSeek(int index) {
        SmartLogger.info(TAG, "pptControlAndroidSeek start: index = " + index);

        AssistantMessage.PPTControlAndroidSeek ppt = new AssistantMessage.PPTControlAndroidSeek();
        ppt.jumpToPageIndex = index;
        ppt.pptBasicInfo = pptCheckMark;
        SmartLogger.info("AssistantManager", "Send ID_PPT_CONTROL_ANDROID_SEEK: " + index);
        mAssistantManager.sendAssistantMessage(AssistantMessage.ID_PPT_CONTROL_ANDROID_SEEK, ppt);
    }

    /**
     * PPT获取大图请求 【AIO -> PAD】
     */
    private void pptControlPageImageRequest(int pageIndex) {
        SmartLogger.info(TAG, "pptControlPageImageRequest start: pageIndex = " + pageIndex);
        PreviewPPTAdapter.PreviewPPTBean pptBeanByIndex = findPPTbyIndex(pageIndex);
        // Sends the request only if the bean exists and has not been requested yet. The flag is
        // set after sending, so a later call for the same page sends nothing.
        if (pptBeanByIndex != null && !pptBeanByIndex.isHasRequestUrl()) {
            AssistantMessage.PPTControlPageImageRequest ptpage = new AssistantMessage.PPTControlPageImageRequest();
            ptpage.pageIndex = pageIndex;
            ptpage.pptBasicInfo = pptCheckMark;
            SmartLogger.info("AssistantManager", "Send ID_PPT_CONTROL_PAGE_IMAGE_REQUEST: " + pageIndex);
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_PPT_CONTROL_PAGE_IMAGE_REQUEST, ptpage);

            pptBeanByIndex.setHasRequestUrl(true);
        }
    }

    /**
     * PPT获取缩略图请求 【AIO -> PAD】
     */
    private void pptControlThumbnailRequest(int thumbIndex) {
        SmartLogger.info(TAG, "pptControlThumbnailRequest start: pageIndex = " + thumbIndex);
        PreviewPPTAdapter.PreviewPPTBean pptBeanByIndex = findPPTbyIndex(thumbIndex);
        // Same once-per-bean rule as for large images. Repeated idle scrolls over the same rows
        // therefore send no duplicate thumbnail requests.
        if (pptBeanByIndex != null && !pptBeanByIndex.isHasRequestThumbnail()) {
            AssistantMessage.PPTControlThumbnailRequest ptprequest = new AssistantMessage.PPTControlThumbnailRequest();
            ptprequest.pptBasicInfo = pptCheckMark;
            ptprequest.thumbnailIndex = thumbIndex;
            SmartLogger.info("AssistantManager", "Send ID_PPT_CONTROL_THUMBNAIL_REQUEST: " + thumbIndex);
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_PPT_CONTROL_THUMBNAIL_REQUEST, ptprequest);

            pptBeanByIndex.setHasRequestThumbnail(true);
        }
    }

    /**
     * True when the incoming info matches pptCheckMark according to isEquals; callers drop the
     * message otherwise. A mismatch is logged with both paths and timestamps, so remote must be
     * non-null.
     */
    private boolean check(@NonNull AssistantMessage.PPTControlFileBasicInfo remote) {
        boolean isEquals = pptCheckMark.isEquals(remote);
        if (!isEquals) {
            SmartLogger.info(TAG, String.format("Receive ppt info(path = %s, timestamp = %d) not equals current ppt info(path = %s, timestamp = %d)"
                    , remote.pptFilePath, remote.pptRequestTimestamp, pptCheckMark.pptFilePath, pptCheckMark.pptRequestTimestamp));
        }
        return isEquals;
    }

    /**
     * 发送Msg
     *
     * @param what
     */
    void sendUIMessage(int what) {
        // obtainMessage takes a pooled Message already targeted at mUIHandler.
        Message msg = mUIHandler.obtainMessage();
        msg.what = what;
        mUIHandler.sendMessage(msg);
    }

    /**
     * 发送Msg
     *
     * @param what
     * @param delay 延迟发送时间
     */
    void sendUIMessage(int what, int delay) {
        // delay is in milliseconds and is passed to sendMessageDelayed.
        Message msg = mUIHandler.obtainMessage();
        msg.what = what;
        mUIHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Handles only the visible-thumbnail request. When the strip is idle and has laid-out rows, it
     * requests thumbnails for all of them. Otherwise it re-posts itself after 100 ms; for example,
     * a fling that settles in 300 ms costs about three retries before the requests go out.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_THUMBNAIL_READY_FIRST_PPT_CONTROL_THUMBNAIL_REQUEST) {

                // Ends the 100 ms retry loop once the activity is closing.
                if (isFinishing()) {
                    return;
                }

                // 不在滑动状态才发送
                if (mRcvPreviewPPT.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = previewLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = previewLayoutManager.findLastVisibleItemPosition();
                    if (firstVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                        // 将可视区域的所有item的缩略图下发请求
                        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                            pptControlThumbnailRequest(i);
                        }
                    } else {
                        SmartLogger.info(TAG, "RecyclerView has no visible item position");

                        sendUIMessage(MSG_THUMBNAIL_READY_FIRST_PPT_CONTROL_THUMBNAIL_REQUEST, 100);
                    }
                } else {
                    SmartLogger.info(TAG, "RecyclerView ScrollState != SCROLL_STATE_IDLE");

                    sendUIMessage(MSG_THUMBNAIL_READY_FIRST_PPT_CONTROL_THUMBNAIL_REQUEST, 100);
                }
            }
        }
    };

    /**
     * PPT所有缩略图准备好 【PAD -> AIO】
     */
    public void thumbnailReady(AssistantMessage.PPTControlFileBasicInfo pptBasicInfo) {
        // After check, it marks the adapter and isThumbnailReady on the UI thread, which opens
        // thumbnail taps and scroll-time requests. It then starts the first visible-row requests
        // through mUIHandler.
        SmartLogger.info(TAG, "thumbnailReady start");
        if (!check(pptBasicInfo)) {
            return;
        }

        runOnUiThread(() -> {
            if (this.isFinishing()) {
                return;
            }

            mPreviewPPTAdapter.setReady(true);
            isThumbnailReady = true;

            // 发送msg，并进行滑动状态判断
            sendUIMessage(MSG_THUMBNAIL_READY_FIRST_PPT_CONTROL_THUMBNAIL_REQUEST);
        });
    }

    /**
     * PPT缩略图生成失败 【PAD -> AIO】
     */
    public void thumbnailFailed(AssistantMessage.PPTControlFileBasicInfo pptBasicInfo) {
        // Shows the failure in the receiving label and as a toast. isThumbnailReady stays false,
        // so thumbnail taps keep showing the "generating" toast.
        if (!check(pptBasicInfo)) {
            return;
        }

        runOnUiThread(() -> {
            if (this.isFinishing()) {
                return;
            }

            mTvPreviewPPTReceiving.setText(getString(R.string.ppt_thumbnail_generation_failed));
            CustomToast.showGrayToast(PreviewPPTActivity.this
                    , getString(R.string.ppt_thumbnail_generation_failed));
        });
    }

    /**
     * PPT全屏完成 【PAD -> AIO】
     */
    public void receiveFullscreenFinish(AssistantMessage.PPTControlWindowsFullscreenFinish pptFullscreen) {
        // Builds the page list from the deck's page count. A null message, another deck, or a
        // totalPages of zero or less changes nothing, and a negative initialPageIndex is clamped
        // to 0. For example, totalPages 12 and initialPageIndex 3 give beans 0 to 11, the strip
        // scrolled to row 3, and the labels "4" and "12".
        SmartLogger.info(TAG, "receiveFullscreenFinish start");

        if (pptFullscreen == null) {
            return;
        }

        if (!check(pptFullscreen.pptBasicInfo)) {
            return;
        }

        if (pptFullscreen.totalPages <= 0) {
            return;
        }

        // 当前展示的Index
        mCurrentIndex = pptFullscreen.initialPageIndex;
        if (mCurrentIndex < 0) {
            mCurrentIndex = 0;
        }

        runOnUiThread(() -> {
            // Beans are created with indexes 0 to totalPages-1 in order, which findPPTbyIndex and
            // the size-based bounds checks rely on.
            for (int i = 0; i < pptFullscreen.totalPages; i++) {
                previewPPTDatas.add(new PreviewPPTAdapter.PreviewPPTBean(i));
            }
            mPreviewPPTAdapter.notifyDataSetChanged();
        });

        // remarkList is indexed like the pages. Every remark lookup checks its size first, so a
        // null or shorter list leaves the remark text unchanged.
        mRemarkList = pptFullscreen.remarkList;

        runOnUiThread(() -> {
            if (this.isFinishing()) {
                return;
            }

            // 将选中的item滑动到可见区域
            mRcvPreviewPPT.scrollToPosition(mCurrentIndex);
            // 右下角第几页设置数据
            mTvPreviewPPTRightCurrentPage.setText(mCurrentIndex + 1 + "");
            mTvPreviewPPTRightTotalPage.setText(pptFullscreen.totalPages + "");
            // 切换布局
            mClPreviewPptRightPage.setVisibility(View.VISIBLE);

            // 备注设置
            if (mRemarkList != null && mRemarkList.size() > mCurrentIndex) {
                // An empty remark is replaced by the "no remark" string so the view never shows a
                // blank.
                String remark = mRemarkList.get(mCurrentIndex);
                if (TextUtils.isEmpty(remark)) {
                    remark = getString(R.string.current_page_ppt_no_remark);
                }
                mTvPreviewPPTRemark.setText(remark);
            }
        });
    }

    /**
     * 收到ID_PPT_CONTROL_THUMBNAIL_FILE
     */
    public void receiveThumbnail(AssistantMessage.PPTControlThumbnailFile pptControlThumbnailFile) {
        // Records one thumbnail's file path and refreshes that row; a path already stored on the
        // bean is kept.
        if (pptControlThumbnailFile == null) {
            return;
        }

        if (!check(pptControlThumbnailFile.pptBasicInfo)) {
            return;
        }

        // 获取图片绝对路径
        int index = pptControlThumbnailFile.thumbnailIndex;
        SmartLogger.info(TAG, "receiveThumbnail thumbnailIndex = " + index);
        // Bounded by the list that receiveFullscreenFinish built, so a thumbnail for an unknown
        // page is dropped.
        if (index < 0 || index >= previewPPTDatas.size()) {
            return;
        }

        // 更新URl
        PreviewPPTAdapter.PreviewPPTBean bean = findPPTbyIndex(index);
        String imageThumbnailUrl = bean.getThumbnailUrl();
        if (TextUtils.isEmpty(imageThumbnailUrl)) {
            bean.setThumbnailUrl(pptControlThumbnailFile.padFilePath);
        }

        runOnUiThread(() -> {
            if (this.isFinishing()) {
                return;
            }

            mPreviewPPTAdapter.notifyItemChanged(index);
        });


        // 第一次进来发送请求
        if (isFirstThumbnail) {
            // 请求第一个大图
            pptControlPageImageRequest(mCurrentIndex);

            // The first thumbnail to arrive triggers the large-image request for the current page
            // and clears the receiving label. The volatile flag is cleared straight after, so
            // later thumbnails skip this step.
            isFirstThumbnail = false;

            runOnUiThread(() -> {
                if (this.isFinishing()) {
                    return;
                }

                mTvPreviewPPTReceiving.setText("");
            });
        }
    }

    /**
     * 收到ID_PPT_CONTROL_PAGE_IMAGE_FILE
     */
    public void receivePageImage(AssistantMessage.PPTControlPageImageFile pptControlPageImage) {
        // Stores one page's large image and shows it if it is the current page. A path is stored
        // only when the bean has none and the file exists. While a switch is pending, the arriving
        // page becomes the current one.
        if (pptControlPageImage == null) {
            return;
        }

        if (!check(pptControlPageImage.pptBasicInfo)) {
            return;
        }

        // 获取图片绝对路径
        int index = pptControlPageImage.pageIndex;
        String imagePath = pptControlPageImage.padFilePath;
        SmartLogger.info(TAG, "receivePageImage filePath = " + imagePath);
        if (index < 0 || index >= previewPPTDatas.size()) {
            return;
        }

        // 更新URl
        PreviewPPTAdapter.PreviewPPTBean pptBeanByIndex = findPPTbyIndex(index);
        String imageUrl = pptBeanByIndex.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            // 检测路径是否存在
            if (!FileUtil.isExist(imagePath)) {
                SmartLogger.info(TAG, "receivePageImage filePath is not exist");
                return;
            }

            pptBeanByIndex.setImageUrl(imagePath);
        }

        if (mIsSwitchPPT) {
            mCurrentIndex = index;
        }

        // Only the current page is drawn; images for other pages are just stored for later seeks.
        // The overlay is then rebuilt on the UI thread for the new page's size.
        if (index == mCurrentIndex) {
            // 加载大图
            loadFullPPT(imagePath);
            // 划重点
            runOnUiThread(this::loadProjectPPTView);
        }
    }

    /**
     * 界面操控 - 翻页 【PAD -> AIO】
     */
    public void receiveAndroidSeekResponse(AssistantMessage.PPTControlAndroidSeekResponse pptAndroidSeek) {
        // Makes the page reported by the remote side current. That page is shown from its stored
        // image or, if none is stored yet, requested; receivePageImage then shows it on arrival.
        // For example, a reply for page 5 with no stored path sends a request unless one was
        // already sent.
        if (pptAndroidSeek == null || !check(pptAndroidSeek.pptBasicInfo)) {
            return;
        }

        if (pptAndroidSeek.currentPageIndex < 0 || pptAndroidSeek.currentPageIndex >= previewPPTDatas.size()) {
            return;
        }

        // Read before mCurrentIndex changes. The index was range-checked above, so findPPTbyIndex
        // finds a bean here.
        String imageUrl = findPPTbyIndex(pptAndroidSeek.currentPageIndex).getImageUrl();

        // 更新index
        mCurrentIndex = pptAndroidSeek.currentPageIndex;

        // 如果没有拿到这一页的大图，则下发请求
        if (TextUtils.isEmpty(imageUrl)) {
            pptControlPageImageRequest(mCurrentIndex);
        } else {
            // 加载大图
            loadFullPPT(imageUrl);
        }
    }

    /**
     * 加载大图
     */
    private void loadFullPPT(String imageUrl) {
        // Runs entirely on the UI thread. Glide loads the image with the memory cache skipped and
        // a cross-fade, then the page label and remark are refreshed and the current row is
        // marked. The first call also hides the loading label and sets mIsGetFirstBigImage; the
        // last steps enable the image and the brush.
        runOnUiThread(() -> {

            if (this.isFinishing()) {
                return;
            }


            // 加载大图
            Glide.with(this)
                    .load(imageUrl)
                    .apply(RequestOptions.noTransformation().skipMemoryCache(true))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(mIvPreviewPpt);

            // 右下角第几页重新设置下
            mTvPreviewPPTRightCurrentPage.setText(mCurrentIndex + 1 + "");

            if (mRemarkList != null && mRemarkList.size() > mCurrentIndex) {
                String remark = mRemarkList.get(mCurrentIndex);
                if (TextUtils.isEmpty(remark)) {
                    remark = getString(R.string.current_page_ppt_no_remark);
                }

                // A new remark starts scrolled to the top rather than where the previous page's
                // remark was left.
                mTvPreviewPPTRemark.scrollTo(0, 0);
                mTvPreviewPPTRemark.setText(remark);
            }

            // Only the first loaded image flips this gate, which unlocks paging, remarks, the page
            // row and drawing.
            if (!mIsGetFirstBigImage) {
                mIsGetFirstBigImage = true;
                mTvPreviewPptLoading.setVisibility(View.GONE);
            }

            mPreviewPPTAdapter.setCurrentPos(mCurrentIndex);
            mPreviewPPTAdapter.notifyDataSetChanged();

            // A pending switch ends here: the strip scrolls to the new page and mIsSwitchPPT is
            // cleared, so later page images no longer replace mCurrentIndex.
            if (mIsSwitchPPT) {
                mRcvPreviewPPT.scrollToPosition(mCurrentIndex);
                mIsSwitchPPT = false;
            }

            // 大图加载完成后，则可点击
            mIvPreviewPpt.setEnabled(true);
            mIvPreviewPPTPaintBrush.setEnabled(true);
        });
    }

    /**
     * 根据位置找到数据
     *
     * @param index
     * @return
     */
    public PreviewPPTAdapter.PreviewPPTBean findPPTbyIndex(int index) {
        // Returns null for an out-of-range index; otherwise it searches the list linearly for the
        // bean whose own index equals index, returning null if there is no match. Beans are added
        // in order 0 to n-1, so the match is the bean at that position.
        if (index < 0 || index >= previewPPTDatas.size()) {
            return null;
        }

        // 一张一张遍历
        for (int i = 0; i < previewPPTDatas.size(); i++) {
            if (previewPPTDatas.get(i).getIndex() == index) {
                return previewPPTDatas.get(i);
            }
        }

        return null;
    }

    /**
     * 上一页，下一页操作
     *
     * @param index
     */
    private void switchPPT(int index) {

        // 如果在加载大图，提示不要点
        if (!mIsGetFirstBigImage) {
            showToastNotAllowClick();
            return;
        }

        // 最后一页时候不操作
        if (index >= previewPPTDatas.size()) {
            // Next on the last page: for example, with 10 pages, next on page 9 asks for 10 and
            // lands here.
            CustomToast.showGrayToast(PreviewPPTActivity.this, getString(R.string.is_last_page));
            return;
        }

        // 第一页时候不操作
        if (index < 0) {
            // Previous on page 0 asks for -1 and lands here.
            CustomToast.showGrayToast(PreviewPPTActivity.this, getString(R.string.is_first_page));
            return;
        }

        // A valid page change first leaves drawing mode, then flags a pending switch and sends the
        // seek.
        if (mIsWriting) {
            mIsWriting = !mIsWriting;
            setProjectPPTView(mIsWriting);
        }
        // Set before sending, so the next page image received becomes the current page.
        mIsSwitchPPT = true;
        pptControlAndroidSeek(index);
    }

    /**
     * Handler created with the activity and used only to delay mRunnable; it is separate from
     * mUIHandler.
     */
    Handler mHandler = new Handler();

    /**
     * Auto-hide for the strip: it hides the strip and shows the page widget again. It is posted
     * 3000 ms after the strip opens or stops scrolling, and removed when scrolling starts or a
     * thumbnail is tapped.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }

                mRcvPreviewPPT.setVisibility(View.INVISIBLE);
                mClPreviewPptRightPage.setVisibility(View.VISIBLE);
            });
        }
    };

    /**
     * Exits with this screen's own deck info; the back key and the title-bar back button both call
     * it with true.
     */
    public void exit(boolean sendControlStop) {
        exit(sendControlStop, pptCheckMark);
    }

    /**
     * Closes only if the given info matches the current deck, so an exit for another deck is only
     * logged. this.pptCheckMark is needed because the parameter shadows the field.
     */
    public void exit(boolean sendControlStop, AssistantMessage.PPTControlFileBasicInfo pptCheckMark) {
        if (check(pptCheckMark)) {
            if (sendControlStop) {
                //发送退出预览修改PPT控制状态
                SmartLogger.info("AssistantManager", "Send ID_PPT_CONTROL_ANDROID_STOP");
                mAssistantManager.sendAssistantMessage(AssistantMessage.ID_PPT_CONTROL_ANDROID_STOP, this.pptCheckMark);
            }
            mGlobalData.setPreviewPPTActivity(null);
            finish();
        } else {
            SmartLogger.info(TAG, "PptInfo not equal Ignore this msg");
        }
    }

    /**
     * 系统权限请求回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Handling stops at the first denied permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the system would no longer show the permission request (rationale false after a
        // denial), a dialog offers the app's settings page. With everything granted, code 1 opens
        // the camera preview, 2 takes a photo, and any other code picks from the gallery.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // 用户拒绝了权限并勾选了不再提醒时，引导去应用设置
                if (!shouldShowRequestPermissionRationale(permissions[i])) {

                    String dialogType = getResources().getString(R.string.camera_and_storage);
                    // Code 3 comes only from the storage prompt in showGetImageDialog; codes 1 and
                    // 2 ask for camera and storage together.
                    if (requestCode == INTENT_REQUEST_GALLERY + 2) {
                        dialogType = getResources().getString(R.string.storage);
                    }
                    new ToAppSettingDialog(this, dialogType).
                            setListener(v -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        TeachingAIOApplication.getAppContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }).show();
                }
                return;
            }
        }

        if (requestCode == INTENT_REQUEST_GALLERY) {
            startActivity(new Intent(this, PreviewCameraActivity.class));
        } else if (requestCode == 2) {
            takePhoto();
        } else {
            selectImage();
        }
    }

    /**
     * 系统各种界面选择图片返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // RESULT_OK results are dispatched by request code. Other results only act for code 5,
        // which posts the projection notification event, and for the overlay settings page, after
        // which capture is requested if overlays are now allowed.
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {

            switch (requestCode) {
                case INTENT_REQUEST_TAKE_PHOTO: {
                    // mImagePath was set by takePhoto before the camera launched; if no file was
                    // written, the result is ignored.
                    if (!FileUtil.isExist(mImagePath)) {
                        return;
                    }

                    //scale图片
                    ImageUtil.resizeByMaxWH(mImagePath);
                    // The photo is resized by ImageUtil, announced to the media scanner, then
                    // opened in the image preview.
                    FileUtil.scanFileByMediaScanner(this, mImagePath);
                    jumpPreviewImage(mImagePath);
                    break;
                }

                case INTENT_REQUEST_GALLERY: {
                    // getImagePath turns the picked content Uri into a file path; an empty or
                    // missing path shows a toast and nothing is previewed.
                    String path = FileUtil.getImagePath(this, data.getData());
                    if (TextUtils.isEmpty(path) || !FileUtil.isExist(path)) {
                        CustomToast.showGrayToast(this, getString(R.string.toast_image_not_exist));
                        FileUtil.scanFileByMediaScanner(this, path);
                        return;
                    }

                    if (!FileUtil.isSupportedImageFormat(path)) {
                        CustomToast.showGrayToast(getString(R.string.picture_format_is_not_supported));
                        return;
                    }

                    //scale图片
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The picked file is not previewed directly. A resized copy is written under a
                    // time-stamped name in the projection directory, and that copy is opened.
                    String filename = format.format(new Date());
                    mImagePath = Params.IMAGE_PROJECTION_DIR + filename + ".jpg";
                    //根据原图生成新图
                    ImageUtil.resizeByMaxWH(path, mImagePath);

                    jumpPreviewImage(mImagePath);
                    break;
                }

                // 屏幕录制授权返回
                case ScreenProjectionManager.REQUEST_CODE_SCREEN_CAPTURE: {
                    // A null data is only logged; the manager still receives the result code and
                    // data and starts projecting.
                    if (data == null) {
                        SmartLogger.info(TAG, "REQUEST_CODE_SCREEN_CAPTURE onActivityResult, data is null");
                    }

                    mScreenProjectionManager.setPermissionResultCodeAndData(resultCode, data);
                    mScreenProjectionManager.startProjection();

                    // 发通知
                    if (!NotificationManagerCompat.from(PreviewPPTActivity.this).areNotificationsEnabled()) {
                        // With notifications blocked, the dialog asks the user to enable them;
                        // otherwise the notification event is posted at once.
                        new NotificationPermissionDialog(this)
                                .setListener(v -> PermissionUtil.requestNotify(PreviewPPTActivity.this)).show();
                    } else {
                        EventBus.getDefault().post(new ScreenProjectionNotificationEventBean());
                    }

                    // The button switches to "stop" as soon as projection is started; onEventBus
                    // also updates it from projection state events.
                    showScreenState(true);
                    break;
                }
            }
        } else {
            if (requestCode == 5) {
                EventBus.getDefault().post(new ScreenProjectionNotificationEventBean());
            } else if (requestCode == INTENT_REQUEST_CAN_DRAW_OVERLAYS) {
                if (Settings.canDrawOverlays(this)) {
                    SmartLogger.info(TAG, "Call ScreenProjectionManager requestScreenCapturePermission()");
                    mScreenProjectionManager.requestScreenCapturePermission(PreviewPPTActivity.this, ScreenProjectionManager.REQUEST_CODE_SCREEN_CAPTURE);
                }
            }
        }
    }

    /**
     * Changes only the projection button's label and icon, not the projection itself.
     */
    void showScreenState(boolean isProject) {
        if (isProject) {
            mTvPreviewPptProjectScreen.setText(getString(R.string.stop_project_screen));
            mIvPreviewPptProjectScreen.setImageResource(R.drawable.icon_project_screen_ing);
        } else {
            mTvPreviewPptProjectScreen.setText(getString(R.string.project_screen));
            mIvPreviewPptProjectScreen.setImageResource(R.drawable.icon_project_screen);
        }
    }

    /**
     * 接收事件
     *
     * @param eventBus
     */
    @Override
    protected void onEventBus(BaseEventBean eventBus) {
        super.onEventBus(eventBus);

        // Keeps the projection button in step with the open and close states of ScreenEventBean;
        // other states and event types leave it as it is.
        if (eventBus instanceof ScreenEventBean) {
            int state = ((ScreenEventBean) eventBus).getState();
            switch (state) {
                // 开始投屏
                case ScreenProjectionManager.MSG_STATE_SCREEN_PROJECTION_OPEN: {
                    showScreenState(true);
                    break;
                }

                // 停止投屏
                case ScreenProjectionManager.MSG_STATE_SCREEN_PROJECTION_CLOSE: {
                    showScreenState(false);
                    break;
                }
            }
        }
    }

    /**
     * 跳转到图片预览
     *
     * @param path
     */
    private void jumpPreviewImage(String path) {
        // Opens PreviewImageActivity with path as its first image.
        Intent intent = new Intent(this, PreviewImageActivity.class);
        intent.putExtra(PreviewImageActivity.INTENT_FIRST_IMAGE_PATH, path);
        startActivity(intent);
    }

    /**
     * The back key behaves like the title-bar back button: it sends the stop message and closes.
     */
    @Override
    public void onBackPressed() {
        exit(true);
    }

    /**
     * Glide's memory cache is cleared here on the main thread, as clearMemory requires. The disk
     * cache is cleared on a new thread because clearDiskCache must not run on the main thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 主线程，立即清除内存缓存
        Glide.get(this).clearMemory();

        // 使用子线程清除硬盘缓存
        new Thread(() -> Glide.get(PreviewPPTActivity.this).clearDiskCache()).start();
    }

    /**
     * Setting the transition right after super.finish suppresses the exit animation, matching the
     * entry set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();

        // 屏蔽退出动画
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
    }
}
