/*
 * Shows a two-column grid of up to four photos, taken with the camera or picked from the gallery,
 * and projects them as one image. mImageList is the shared model: photo paths first, then at most
 * one empty-string placeholder tile at the end. initData seeds it with the intent's first path,
 * addImageUpdateUI and the editor's result rewrite it, and the adapter renders it. Pressing start
 * copies the list, then merges or copies the photos into Params.IMAGE_PROJECTION_FILE_PATH on a
 * worker thread and sends the request message followed by the file message, while
 * isReqProjectImage turns other taps into a toast. jumpToProjectImage opens the projection screen,
 * and exit deletes the merged file before finishing.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.activity.classroom.adapter.PreviewImageAdapter;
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
import com.lenovo.teachingaio.dialog.GetImageDialog;
import com.lenovo.teachingaio.dialog.ToAppSettingDialog;
import com.lenovo.teachingaio.eventbus.CloseEditImgEventBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片预览页面
 * <p>
 * 图片来源：拍照，本地相册
 * <p>
 * func1:点击单张图片进入图片编辑页
 * <p>
 * func2：多张图片合成一张后请求投影
 */
public class PreviewImageActivity extends BaseChenjinActivity {
    private static final String TAG = "PreviewImageActivity";

    /* 第一张图片地址 */
    public static final String INTENT_FIRST_IMAGE_PATH = "INTENT_FIRST_IMAGE_PATH";

    /**
     * 默认容纳的照片数量
     */
    public static final int DEFAULT_ITEM_COUNT = 4;

    /**
     * These request codes tell the camera, gallery and editor results apart in onActivityResult.
     */
    private static final int INTENT_REQUEST_TAKE_PHOTO = 0;//拍照
    private static final int INTENT_REQUEST_GALLERY = 1;//相册
    private static final int INTENT_REQUEST_BACK_SEE_BIG = 2;//来自查看大图页面的返回

    @Bind(R.id.tv_start_speak_image)
    TextView mTvStartSpeakImage;
    @Bind(R.id.title_bar_left_text)
    TextView mTvTitleBarLeftText;
    @Bind(R.id.rcy_preview_image)
    RecyclerView mRcyPreviewImage;

    private ArrayList<String> mImageList;
    private PreviewImageAdapter mPreviewImageAdapter;
    private GetImageDialog mGetImageDialog;
    /**
     * Set by takePhoto before the camera starts and by the gallery branch after resizing;
     * addImageUpdateUI appends whatever path it holds.
     */
    private String mImagePath;//拍摄的照片，对应着照片列表文件夹下的路径
    /**
     * Set before the merge thread starts and cleared once it has sent the request, or in
     * jumpToProjectImage; while true, back, add, view and start only show a toast.
     */
    private boolean isReqProjectImage = false;//正在请求投影，不可点击删除等事件
    private AssistantManager mAssistantManager;
    private GlobalData mGlobalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the same override in finish, so entering and leaving use the same animation.
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        initData();
    }

    private void initData() {

        mTvTitleBarLeftText.setText(getString(R.string.photo_interpretation));

        // The label starts at one, because the intent supplies exactly one photo.
        mTvStartSpeakImage.setText(getString(R.string.start_speak_image, 1));

        mAssistantManager = AssistantManager.getInstance(this);

        mGlobalData = GlobalData.getInstance();
        // Registers this activity in the GlobalData singleton; exit sets it back to null.
        mGlobalData.setPreviewImageActivity(this);

        String imagePath = getIntent().getStringExtra(INTENT_FIRST_IMAGE_PATH);
        mImageList = new ArrayList<>();
        mImageList.add(imagePath);
        // The placeholder entry becomes the add tile, giving the starting list [first, ""].
        mImageList.add("");
        // The first callback opens the image-source dialog and the second opens the editor at the
        // tapped position. Both only show a toast while a projection is in progress.
        mPreviewImageAdapter = new PreviewImageAdapter(this, mImageList, position -> {
            if (isReqProjectImage) {
                showTipsToast();
                return;
            }
            showGetImageDialog();
        }, position -> {
            if (isReqProjectImage) {
                showTipsToast();
                return;
            }
            seeBigImage(position);
        });
        mRcyPreviewImage.setAdapter(mPreviewImageAdapter);
        // Two columns, so a full list of four tiles forms a 2x2 grid.
        mRcyPreviewImage.setLayoutManager(new GridLayoutManager(this, 2));
        mRcyPreviewImage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every tile gets the app_dp_10 dimension as its top and right offsets, and no
                // left or bottom offset.
                int margin = (int) getResources().getDimension(R.dimen.app_dp_10);
                outRect.set(0, margin, margin, 0);
            }
        });
    }

    @OnClick({R.id.title_bar_left_btn, R.id.tv_start_speak_image})
    public void buttOnclick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                if (isReqProjectImage) {
                    showTipsToast();
                    return;
                }
                exit(true);
                break;
            case R.id.tv_start_speak_image:
                if (isReqProjectImage) {
                    showTipsToast();
                    return;
                }
                // The flag is set on the UI thread before the worker starts, so a second tap in
                // between is already rejected.
                isReqProjectImage = true;
                // The worker trims a copy, so the grid's list never changes off the UI thread.
                ArrayList<String> images = new ArrayList<>(mImageList);
                // Merging and sending run off the UI thread; only the flag reset is posted back to
                // it.
                new Thread(() -> {
                    //将多张合成一张
                    if (images.size() == 2) {//只有一张照片+加号图片
                        FileUtil.copyFile(images.get(0), Params.IMAGE_PROJECTION_FILE_PATH);
                    } else { //是添加了两张或者三张
                        // Size 4 is either three photos plus the placeholder, trimmed to [a, b,
                        // c], or four photos, kept whole. Size 3 is [a, b, ""], trimmed to [a, b].
                        if (images.size() == DEFAULT_ITEM_COUNT) {
                            if (TextUtils.isEmpty(images.get(images.size() - 1))) {
                                images.remove(images.size() - 1); //只有三张照不需要那么多加号图片.
                            }
                        } else { //删除加号图片 , 只保留N张照片
                            images.remove(images.size() - 1);
                        }
                        // The placeholder is removed from the copy so only real paths reach the
                        // merge.
                        ImageUtil.mergeImages(images, Params.IMAGE_PROJECTION_FILE_PATH);
                    }
                    SmartLogger.info("AssistantManager", "Send IMAGE_PROJECTION_REQUEST");
                    // The request message goes first, then the file message carrying the
                    // projection path.
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_IMAGE_PROJECTION_REQUEST, null);

                    SmartLogger.info("AssistantManager", "Send IMAGE_PROJECTION_FILE: " + Params.IMAGE_PROJECTION_FILE_PATH);
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_IMAGE_PROJECTION_FILE, Params.IMAGE_PROJECTION_FILE_PATH);
                    // The image is processed and the request is out; the PC may never answer.
                    runOnUiThread(() -> isReqProjectImage = false);
                }).start();
                break;
        }
    }

    void showTipsToast() {
        CustomToast.showGrayToast(this, getString(R.string.toast_multi_images_processing_image));
    }

    /**
     * 查看大图
     *
     * @param position 点击的图片位置
     */
    void seeBigImage(int position) {
        // The whole list is passed, placeholder included; the list the editor returns replaces
        // mImageList in onActivityResult.
        Intent intent = new Intent(this, EditImageActivity.class);
        intent.putExtra(EditImageActivity.INTENT_CURRENT_SEE_IMAGE_POSITION, position);
        intent.putStringArrayListExtra(EditImageActivity.INTENT_IMAGE_PATH_lIST, mImageList);
        startActivityForResult(intent, INTENT_REQUEST_BACK_SEE_BIG);
    }

    void showGetImageDialog() {
        // A new dialog is made per tap, and each listener dismisses this instance before acting.
        mGetImageDialog = new GetImageDialog(this);
        mGetImageDialog.show();
        mGetImageDialog.setListener(new SmartClickListener() {//拍照
            @Override
            public void onSmartClick(View v) {
                mGetImageDialog.dismiss();
                // Request code 2 marks the camera prompt; onRequestPermissionsResult treats any
                // code other than 3 as the camera.
                if (PermissionUtil.isAllEmpower(PreviewImageActivity.this, PermissionUtil.EXTERNAL_CAMERA_STORAGE_PERMISSION)) {
                    takePhoto();
                } else {
                    PermissionUtil.cameraPermissionPrompt(PreviewImageActivity.this, 2);
                }
            }
        }, new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {//相册
                mGetImageDialog.dismiss();
                // The check result is stored in FileLogger's static flag and also used to choose
                // between picking and prompting with code 3.
                FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(PreviewImageActivity.this, PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
                if (FileLogger.hasStoragePermission) {
                    selectImage();
                } else {
                    PermissionUtil.storagePermissionPrompt(PreviewImageActivity.this, 3);
                }
            }
        });
    }

    private void selectImage() {
        // A false return only shows a toast; nothing is added to the list.
        if (!FileUtil.pickImageFile(this, INTENT_REQUEST_GALLERY)) {
            CustomToast.showGrayToast(getResources().getString(R.string.toast_select_image_fail));
        }
    }

    private void takePhoto() {
        String fileName;
        // The file is named by a timestamp to the second, under IMAGE_PROJECTION_DIR.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = format.format(new Date());
        fileName = Params.IMAGE_PROJECTION_DIR + timestamp + ".jpg";
        // The path is recorded before the camera starts, because onActivityResult reads it to find
        // the saved file.
        mImagePath = fileName;        //记录拍照保存的路径
        if (!FileUtil.captureImageFile(this, fileName, INTENT_REQUEST_TAKE_PHOTO)) {
            CustomToast.showGrayToast(getResources().getString(R.string.toast_open_camera_fail));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first denied permission; only when every result is granted does it go on to
        // the action.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // shouldShowRequestPermissionRationale returns false once the user has refused
                // further prompts, so the dialog offers the app's system settings page instead.
                boolean isOk = shouldShowRequestPermissionRationale(permissions[i]);
                if (!isOk) {
                    String str = getResources().getString(R.string.camera_and_storage);
                    // Code 3 comes from the album prompt, so only storage is named; any other code
                    // names camera and storage.
                    if (requestCode == 3)
                        str = getResources().getString(R.string.storage);
                    new ToAppSettingDialog(PreviewImageActivity.this, str).setListener((v) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", TeachingAIOApplication.getAppContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }).show();
                }
                return;
            }
        }
        // Everything was granted, so the action that triggered the prompt resumes.
        if (requestCode == 3) {
            selectImage();
        } else {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the list and the button unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case INTENT_REQUEST_TAKE_PHOTO: //拍摄

                // Nothing is added unless a file exists at the recorded camera path.
                if (!FileUtil.isExist(mImagePath)) {
                    return;
                }
                // The photo is shrunk in place and handed to the media scanner before it joins the
                // list.
                ImageUtil.resizeByMaxWH(mImagePath);//缩小拍摄的大图
                FileUtil.scanFileByMediaScanner(PreviewImageActivity.this, mImagePath);//通知更新图库

                addImageUpdateUI();
                break;
            case INTENT_REQUEST_GALLERY:
                // Converts the gallery URI into a file path, which must be non-empty, exist and
                // have a supported format.
                String imgPath = FileUtil.getImagePath(this, data.getData());
                if (TextUtils.isEmpty(imgPath) || !FileUtil.isExist(imgPath)) {
                    CustomToast.showGrayToast(PreviewImageActivity.this, getString(R.string.toast_image_not_exist));
                    FileUtil.scanFileByMediaScanner(PreviewImageActivity.this, imgPath);//通知更新图库
                    return;
                }

                if (!FileUtil.isSupportedImageFormat(imgPath)) {
                    CustomToast.showGrayToast(getString(R.string.picture_format_is_not_supported));
                    return;
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                String timestamp = format.format(new Date());
                // The list gets a resized copy under IMAGE_PROJECTION_DIR with a timestamp name,
                // not the picked path itself.
                String toImgPath = Params.IMAGE_PROJECTION_DIR + timestamp + ".jpg";
                ImageUtil.resizeByMaxWH(imgPath, toImgPath);
                mImagePath = toImgPath;            //记录从相册保存的路径

                addImageUpdateUI();
                break;
            case INTENT_REQUEST_BACK_SEE_BIG:
                //从编辑页返回，用返回的图片列表刷新
                ArrayList<String> imagePaths = data.getStringArrayListExtra(EditImageActivity.INTENT_IMAGE_PATH_lIST);
                if (imagePaths != null) {
                    mImageList.clear();
                    mImageList.addAll(imagePaths);
                    // Four entries ending in a photo mean four photos. Otherwise the last entry is
                    // the placeholder and the count is size minus one, so [a, b, ""] shows 2.
                    if (mImageList.size() == DEFAULT_ITEM_COUNT && !TextUtils.isEmpty(mImageList.get(mImageList.size() - 1)))
                        mTvStartSpeakImage.setText(getString(R.string.start_speak_image, mImageList.size()));
                    else {
                        mTvStartSpeakImage.setText(getString(R.string.start_speak_image, mImageList != null ? mImageList.size() - 1 : 1));
                        // [""] alone means no photos remain. The button is greyed out and disabled
                        // until addImageUpdateUI enables it again.
                        if (mImageList.size() == 1) {//删除了所有照片
                            mTvStartSpeakImage.setBackgroundResource(R.drawable.btn_bg_shape_solid_gray);
                            mTvStartSpeakImage.setEnabled(false);
                        }
                    }
                    mPreviewImageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 拍照和选择相册图片都需要刷新
     */
    void addImageUpdateUI() {
        // Sizes 1 to 3 have room: the placeholder is swapped for the new path and a new
        // placeholder is appended. For example, [a, ""] becomes [a, b, ""] and the label shows 2.
        if (mImageList.size() <= DEFAULT_ITEM_COUNT - 1) {
            mImageList.remove(mImageList.size() - 1);   //移除加号
            mImageList.add(mImagePath);
            mImageList.add("");
            mTvStartSpeakImage.setText(getString(R.string.start_speak_image, mImageList != null ? mImageList.size() - 1 : 1));
        } else if (mImageList.size() == DEFAULT_ITEM_COUNT) {       //3 + 1
            mImageList.remove(mImageList.size() - 1);   //移除加号
            mImageList.add(mImagePath);
            mTvStartSpeakImage.setText(getString(R.string.start_speak_image, mImageList != null ? mImageList.size() : 1));
        }

        // Enabling the button here undoes the disabled state left behind when the editor returned
        // no photos.
        mTvStartSpeakImage.setBackgroundResource(R.drawable.btn_bg_green_selector);
        mTvStartSpeakImage.setEnabled(true);
        mPreviewImageAdapter.notifyDataSetChanged();
    }

    public void jumpToProjectImage() {
        // runOnUiThread lets this be called from any thread, while the flag and list are still
        // touched only on the UI thread.
        runOnUiThread(() -> {
            isReqProjectImage = false;
            // mImageList is null once finish has run.
            if (mImageList != null) {
                // A short list that ends in a photo gets the placeholder back, e.g. [a, b] becomes
                // [a, b, ""]. A full list of four stays as is.
                if (mImageList.size() <= DEFAULT_ITEM_COUNT - 1 && !TextUtils.isEmpty(mImageList.get(mImageList.size() - 1)))
                    mImageList.add("");
            }
            CustomToast.showGrayToast(this, getString(R.string.project_image_success));
            Intent intent = new Intent(this, ProjectImageActivity.class);
            startActivity(intent);
        });
    }

    /**
     * 点击退出按钮
     */
    public void exit(boolean needClearedData) {
        // Back and the title button pass true, so the editor close event is posted only by callers
        // passing false.
        if (!needClearedData) {
            CloseEditImgEventBean bean = new CloseEditImgEventBean();
            EventBus.getDefault().post(bean);
        }
        mGlobalData.setPreviewImageActivity(null);
        // Deletes the merged image that the start worker wrote.
        FileUtil.deleteFile(Params.IMAGE_PROJECTION_FILE_PATH);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        // Clearing and nulling the list means later callbacks such as jumpToProjectImage see null
        // and skip it.
        if (mImageList != null) {
            mImageList.clear();
            mImageList = null;
        }
    }

    @Override
    protected int getRootViewId() {
        return R.layout.activity_preview_image;
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while a projection is in progress, the same as the title button.
        if (isReqProjectImage) {
            showTipsToast();
            return;
        }
        exit(true);
    }
}
