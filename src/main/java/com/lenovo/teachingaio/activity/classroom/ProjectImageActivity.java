/*
 * Shows the projected image file and overlays a ProjectImageView that carries touch annotations
 * between this device and the Windows side. initData loads the image through Glide with caching
 * off, reads only its pixel size to configure the overlay, and wires the overlay's callback to
 * send touch events as ratios. The brush button toggles isWriting, which turns local drawing on or
 * off and sends the matching comment message. processWindowsTouch replays remote touches on the
 * overlay. exit can send a stop message, unregisters from GlobalData and finishes on the UI
 * thread, and finish then clears Glide's memory and disk caches.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.connection.AssistantMessage;
import com.lenovo.teachingaio.view.ProjectImageView;

public class ProjectImageActivity extends BaseChenjinActivity {
    private static final String TAG = "ProjectImageActivity";
    @Bind(R.id.iv_project_image)
    ImageView mIvProjectImage;
    @Bind(R.id.iv_paint_brush)
    ImageView mIvPaintBrush;
    @Bind(R.id.piv_project_image)
    ProjectImageView mPivProjectImage;
    GlobalData mGlobalData;
    AssistantManager mAssistantManager;
    /**
     * Starts false; each brush tap flips it. True means local drawing is on and a comment-on
     * message has been sent.
     */
    private boolean isWriting;

    @Override
    protected int getRootViewId() {
        return R.layout.activity_project_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        initData();
    }

    @OnClick({R.id.title_bar_left_btn, R.id.iv_paint_brush})
    public void buttOnclick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_bar_left_btn:
                exit(true);
                break;
            case R.id.iv_paint_brush:
                // The value is flipped first and the branch follows the new value. For example,
                // the first tap goes from false to true and sends comment-on.
                isWriting = !isWriting;
                if (isWriting) {
                    mPivProjectImage.setCanDraw(true);
                    SmartLogger.info("AssistantManager", "Send " +
                                     "IMAGE_PROJECTION_ANDROID_COMMENT_ON");
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_IMAGE_PROJECTION_ANDROID_COMMENT_ON, null);
                    mIvPaintBrush.setImageResource(R.drawable.icon_paint_brush);
                } else {
                    mPivProjectImage.setCanDraw(false);
                    // Turning commenting off also resets the overlay before the off message is
                    // sent.
                    mPivProjectImage.reset();
                    SmartLogger.info("AssistantManager", "Send " +
                                                         "IMAGE_PROJECTION_ANDROID_COMMENT_OFF");
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_IMAGE_PROJECTION_ANDROID_COMMENT_OFF, null);
                    mIvPaintBrush.setImageResource(R.drawable.icon_paint_brush_dafault);
                }
                break;
        }
    }

    private void initData() {
        mGlobalData = GlobalData.getInstance();
        mGlobalData.setProjectImageActivity(this);
        mAssistantManager = AssistantManager.getInstance(this);

        // Memory and disk caching are skipped because the path is fixed, and a cached result for
        // that path could show an earlier image.
        Glide.with(this)
             .load(Params.IMAGE_PROJECTION_FILE_PATH)
             .apply(new RequestOptions()
                     .skipMemoryCache(true)
                     .diskCacheStrategy(DiskCacheStrategy.NONE))
             .into(mIvProjectImage);

        // 只读取图片尺寸，不解码像素
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap. BitmapFactory sets both to -1 when the file cannot be decoded.
        BitmapFactory.decodeFile(Params.IMAGE_PROJECTION_FILE_PATH, options);
        float density = getResources().getDisplayMetrics().density;
        // Converts the title bar height from pixels to dp; for example, 96 px at density 2.0 gives
        // 48.
        float titleBarHeightRatio = getResources().getDimension(R.dimen.app_title_height_landscape) / density;
        mPivProjectImage.initSet(options.outWidth, options.outHeight, titleBarHeightRatio);

        // Each local touch arrives as x and y ratios plus an event type and is sent with commentOn
        // always set to true.
        mPivProjectImage.setListener((xRatio, yRatio, event_type) -> {
            AssistantMessage.ImageProjectionAndroidTouchEvent androidTouchEvent = new
                    AssistantMessage.ImageProjectionAndroidTouchEvent();
            androidTouchEvent.commentOn = true;
            androidTouchEvent.event_type = event_type;
            androidTouchEvent.xRatio = xRatio;
            androidTouchEvent.yRatio = yRatio;
            SmartLogger.info("AssistantManager", "Send " +
                                                 "IMAGE_PROJECTION_ANDROID_TOUCH_EVENT");
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_IMAGE_PROJECTION_ANDROID_TOUCH_EVENT, androidTouchEvent);
        });
    }

    /**
     * With isStop true, the Windows side is told to stop projecting first. With false, the
     * activity only unregisters and finishes.
     */
    public void exit(boolean isStop) {
        if (isStop) {
            SmartLogger.info("AssistantManager", "Send IMAGE_PROJECTION_ANDROID_STOP");
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_IMAGE_PROJECTION_ANDROID_STOP, null);
        }
        mGlobalData.setProjectImageActivity(null);
        // finish is posted through runOnUiThread, so exit can be called from a non-UI thread.
        runOnUiThread(this::finish);
    }

    public void processWindowsTouch(AssistantMessage.ImageProjectionWindowsTouchEvent imageProjectionWindowsTouchEvent) {
        // Remote touches are applied only when the sender marks commenting on and the overlay is
        // still bound.
        if (imageProjectionWindowsTouchEvent.commentOn && mPivProjectImage != null)
            mPivProjectImage.winTouch(imageProjectionWindowsTouchEvent.xRatio,
                    imageProjectionWindowsTouchEvent.yRatio, imageProjectionWindowsTouchEvent.event_type);
    }

    @Override
    public void onBackPressed() {
        exit(true);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        Glide.get(this).clearMemory();
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the disk
        // clear runs on a new thread.
        new Thread(() -> Glide.get(this).clearDiskCache()).start();
    }
}
