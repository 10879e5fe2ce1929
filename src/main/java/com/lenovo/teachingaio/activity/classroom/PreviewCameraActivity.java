/*
 * Shows the back camera on a surface and streams it to the assistant side. While the surface
 * exists, every preview frame is rotated, compressed to JPEG and sent as ID_CAMERA_PREVIEW_IMAGE,
 * with PREVIEW_START sent when preview begins and PREVIEW_STOP when it ends. The camera's life
 * follows the surface: it is opened in surfaceCreated and released in surfaceDestroyed, with
 * onDestroy releasing it if it is still held. Tapping the record button halts streaming and hands
 * off to the system video capture app, and the path of a returned video is forwarded to
 * PreviewVideoActivity. The activity registers itself in GlobalData on create and unregisters in
 * exit, which the back and capture-result paths go through.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.base.SmartClickListener;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.connection.AssistantMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 预览相机页面
 */
public class PreviewCameraActivity extends BaseChenjinActivity implements SurfaceHolder.Callback {

    private static final String TAG = "PreviewCameraActivity";

    /**
     * Target preview size; chooseCameraPreviewSize takes the supported size nearest to it.
     */
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 800;

    @Bind(R.id.sfv_preview_camera_preview)
    SurfaceView mPreviewCameraPreview; // 用于相机预览
    @Bind(R.id.iv_preview_camera_start_recording)
    ImageView mIvStartRecording; // 开始录制按钮

    /**
     * Non-null only from surfaceCreated until surfaceDestroyed or onDestroy releases it, which is
     * why the click handlers check for null.
     */
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private AssistantManager mAssistantManager;
    private GlobalData mGlobalData;

    /**
     * Pairs the capture launch in initView with its result in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 10;
    /**
     * 视频时长，单位：秒
     */
    public static final int VIDEO_DURATION = 10;

    @Override
    protected int getRootViewId() {
        return R.layout.activity_preview_camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        mAssistantManager = AssistantManager.getInstance(this);
        mGlobalData = GlobalData.getInstance();
        mGlobalData.setPreviewCameraActivity(this);
        initView();
        setStatusBarColor(R.color.color_black);
    }

    private void initView() {
        // Registering as surface callback is what starts the camera: nothing opens it until
        // surfaceCreated fires.
        mSurfaceHolder = mPreviewCameraPreview.getHolder();
        mSurfaceHolder.addCallback(this);
        mPreviewCameraPreview.setOnClickListener(new SmartClickListener(1000) {
            @Override
            public void onSmartClick(View view) {
                if (mCamera != null) {
                    mCamera.autoFocus(null); // 点击屏幕聚焦
                }
            }
        });
        mIvStartRecording.setOnClickListener(new SmartClickListener(2000) {
            @Override
            public void onSmartClick(View view) {
                if (mCamera != null) {
                    // Stopping preview first ends the frame callbacks, so no image follows the
                    // STOP message. The camera itself stays held until the surface is destroyed as
                    // the capture app comes forward.
                    mCamera.stopPreview();
                }
                SmartLogger.info("AssistantManager", "Send CAMERA_PREVIEW_STOP");
                mAssistantManager.sendAssistantMessage(AssistantMessage.ID_CAMERA_PREVIEW_STOP, null); // 停止预览
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Quality 1 asks the capture app for high quality, and the duration limit is in
                // seconds, so clips stop at VIDEO_DURATION seconds.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 视频质量高
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_DURATION); // 10秒
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        });
    }

    /**
     * 按钮的点击事件，返回按钮的点击事件
     */
    @OnClick({R.id.title_bar_left_btn})
    public void buttOnclick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_btn: // 返回按钮的点击事件
                // true because preview is still streaming here, so the assistant side must be told
                // to stop.
                exit(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished capture is handled. On cancel the activity stays, and returning to it
        // recreates the surface, which reopens the camera and sends PREVIEW_START again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            String videoFullPath = getRealPathFromURI(this, data.getData());
            if (!TextUtils.isEmpty(videoFullPath)) {
                Intent intent = new Intent(this, PreviewVideoActivity.class);
                intent.putExtra(PreviewVideoActivity.INTENT_VIDEO_PATH, videoFullPath);
                startActivity(intent);
                // false since PREVIEW_STOP was already sent when recording started.
                exit(false);
            } else {
                CustomToast.showGrayToast(this, getString(R.string.video_has_deleted)); // 已删除
                exit(false);
            }
        }
    }

    /**
     * Resolves a content URI to a file path through its DATA column. Any exception, such as a null
     * cursor or an absent column, and an empty result set all yield an empty string, which
     * onActivityResult treats as a deleted video.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return cursor.getString(column_index);
            }
            return "";
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 初始化摄像头，选择预览尺寸并设置预览帧回调
     */
    private void initCamera() {
        // The chosen preview size is only written into the parameters object, and it takes effect
        // when setParameters applies it as the last step.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera.Parameters parameters = mCamera.getParameters();
        chooseCameraPreviewSize(parameters);
        // Display orientation turns only the on-screen preview, not the callback frames, which is
        // why getPreviewData rotates each frame itself.
        mCamera.setDisplayOrientation(90); // 预览旋转角度
        mCamera.setPreviewCallback(this::getPreviewData); // 添加预览帧数据回调函数
        mCamera.setParameters(parameters);
    }

    /**
     * 选择最接近 1280 * 800 的摄像头预览尺寸
     */
    private void chooseCameraPreviewSize(Camera.Parameters parameter) {
        List<Camera.Size> sizes = parameter.getSupportedPreviewSizes();
        SmartLogger.info(TAG, "Current camera support preview size: ");
        for (Camera.Size size : sizes) {
            SmartLogger.info(TAG, size.width + " * " + size.height);
        }
        // Picks the nearest size by squared distance, and the first size wins ties. Example:
        // against 1280x800, 1280x720 scores 0 + 80² = 6400 and 1920x1080 scores 640² + 280² =
        // 488000, so 1280x720 is chosen.
        int minDiff = Integer.MAX_VALUE;
        int pw = 0, ph = 0;
        for (Camera.Size size : sizes) {
            if (size.width == PREVIEW_WIDTH && size.height == PREVIEW_HEIGHT) { // 完全匹配时直接使用
                pw = PREVIEW_WIDTH; ph = PREVIEW_HEIGHT;
                break;
            }
            // 尺寸差距 = (width - 1280)² + (height - 800)²
            int diff = (size.width - PREVIEW_WIDTH) * (size.width - PREVIEW_WIDTH)
                    + (size.height - PREVIEW_HEIGHT) * (size.height - PREVIEW_HEIGHT);
            if (diff < minDiff) {
                pw = size.width;
                ph = size.height;
                minDiff = diff;
            }
        }
        parameter.setPreviewSize(pw, ph);
        SmartLogger.info(TAG, "Set camera preview width = " + pw + ", height = " + ph);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initCamera();
        try {
            mCamera.setPreviewDisplay(holder);
            SmartLogger.info("AssistantManager", "Send CAMERA_PREVIEW_START");
            // START goes out just before frames begin, so the assistant side hears it before the
            // first ID_CAMERA_PREVIEW_IMAGE.
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_CAMERA_PREVIEW_START, null); // 开始预览
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is let go with its surface, so the capture app can use it and surfaceCreated
        // opens it again.
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
        mCamera.release();
        // Nulling the field makes onDestroy skip a second release and lets the click handlers see
        // there is no camera.
        mCamera = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only if the surface was not already torn down, since surfaceDestroyed nulls
        // mCamera.
        if (mCamera != null) {
            mCamera.stopPreview();//停掉camera的预览
            mCamera.setPreviewCallback(null); //停掉回调
            mCamera.release();        //释放camera
            mCamera = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the same no_slide transition for closing as onCreate uses for opening.
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
    }

    /**
     * 获取预览时摄像机采集到的视频帧，旋转并压缩为JPEG后发送给助教端
     */
    private void getPreviewData(byte[] data, Camera camera) {
        // Called for every preview frame; a frame is dropped when the parameters or preview size
        // are missing.
        if (camera.getParameters() == null || camera.getParameters().getPreviewSize() == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Frames use the default NV21 layout. After rotation, width and height swap, so YuvImage
        // and the crop rect take height as width. Example: a 1280x720 frame becomes a 720x1280
        // JPEG at quality 80.
        byte[] rotatedData = rotateYUV420Degree90(data, size.width, size.height);
        YuvImage yuvImage = new YuvImage(rotatedData, ImageFormat.NV21, size.height, size.width, null);
        ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, size.height, size.width), 80, outputSteam);
        byte[] jpgData = outputSteam.toByteArray();
        long endTime = System.currentTimeMillis();
        SmartLogger.info("AssistantManager", "Send CAMERA_PREVIEW_IMAGE: " + jpgData.length + ", " + "process cost " + (endTime - startTime));
        mAssistantManager.sendAssistantMessage(AssistantMessage.ID_CAMERA_PREVIEW_IMAGE, jpgData); // 发送预览图片
        try {
            outputSteam.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * YUV420旋转90度
     * @return byte[]
     */
    private byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        // Expects NV21 data of even width and height: a Y plane of width*height bytes, then
        // height/2 rows of interleaved V/U pairs of width bytes each, giving width*height*3/2
        // bytes in all.
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        // Rotates clockwise by walking each source column from bottom to top into one output row.
        // Example: for a 4x2 image the output starts data[4], data[0], then data[5], data[1].
        for (int x = 0; x < imageWidth; x++) {
            for (int y = imageHeight - 1; y >= 0; y--) {
                yuv[i++] = data[y * imageWidth + x];
            }
        }
        // Rotate the U and V color components
        i = imageWidth * imageHeight * 3 / 2 - 1;
        // x steps by 2 from width-1, visiting width/2 pairs.
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                yuv[i--] = data[(imageWidth * imageHeight) + (y * imageWidth) + x];
                yuv[i--] = data[(imageWidth * imageHeight) + (y * imageWidth) + (x - 1)];
            }
        }
        return yuv;
    }


    @Override
    public void onBackPressed() {
        // The back key leaves like the title bar button, telling the assistant side to stop.
        exit(true);
    }

    /**
     * 退出摄像头页面
     */
    public void exit(boolean needSendCmd) {
        // false is passed only when PREVIEW_STOP was already sent, as after starting a capture.
        if (needSendCmd) {
            SmartLogger.info("AssistantManager", "Send CAMERA_PREVIEW_STOP");
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_CAMERA_PREVIEW_STOP, null); // 停止预览
        }
        // Clears the reference registered in onCreate before finishing.
        mGlobalData.setPreviewCameraActivity(null);
        finish();
    }
}
