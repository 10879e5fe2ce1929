/*
 * Previews a recorded video, plays it on a SurfaceView, and lets the user keep it or send its path
 * to the Windows side through AssistantManager. onCreate reads the path from the intent, shows a
 * Glide thumbnail of the file, and installs a surface callback that builds and prepares a
 * MediaPlayer when a surface appears and releases it when the surface goes away. The play button
 * toggles that player. The save button's enabled state doubles as the "kept" flag: exit deletes
 * the file only while save is still enabled. The activity registers itself in GlobalData while
 * open and clears that entry on exit.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lenovo.smartedu.common.utils.FileUtil;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.base.SmartClickListener;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.connection.AssistantMessage;

import java.io.IOException;

public class PreviewVideoActivity extends BaseChenjinActivity {

    /**
     * Intent extra key for the video file path; initData reads it, and playback, the thumbnail,
     * sharing and deletion all use that one value.
     */
    public static final String INTENT_VIDEO_PATH = "intent_video_path";

    @Bind(R.id.title_bar_left_text)
    TextView mTvTitleBarLeftText;
    @Bind(R.id.tv_save_video)
    TextView mTvSaveVideo;
    @Bind(R.id.tv_share_to_win)
    TextView mTvShareToWin;
    @Bind(R.id.sfv_preview_video)
    SurfaceView mSurfaceView;
    @Bind(R.id.iv_video_preview_image)
    ImageView mIvVideoPreviewImage;
    @Bind(R.id.iv_play)
    ImageView mIvPlay;
    @Bind(R.id.ctl_root)
    ConstraintLayout mCtlRoot;

    private AssistantManager mAssistantManager;
    private GlobalData mGlobalData;
    /**
     * Null until a surface is created, and again after any release, so play taps do nothing while
     * it is null.
     */
    MediaPlayer mMediaPlayer;
    String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both enter and exit use no_slide; finish applies the same pair on the way out.
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        initData();
        initListener();
    }

    @Override
    protected int getRootViewId() {
        return R.layout.activity_preview_video;
    }

    private void initData() {
        mTvTitleBarLeftText.setText(getString(R.string.preview_camera));
        mAssistantManager = AssistantManager.getInstance(this);
        mGlobalData = GlobalData.getInstance();
        // Registers this activity in GlobalData; exit sets the entry back to null.
        mGlobalData.setPreviewVideoActivity(this);
        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra(INTENT_VIDEO_PATH);
        // The thumbnail covers the surface until playback first starts, and the play handler then
        // hides it.
        Glide.with(this)
                .load(Uri.fromFile(FileUtil.createFile(mVideoPath)))
                .into(mIvVideoPreviewImage);

        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Skips setup when a player already exists, so a repeated callback cannot leak a
                // second player.
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mMediaPlayer.setDataSource(mVideoPath);
                        // The display is attached before prepare so decoded frames go to this
                        // surface.
                        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                        mMediaPlayer.prepare();
                        // On completion the icon returns to ic_stop, the same icon the pause
                        // branch shows, so the next tap restarts playback.
                        mMediaPlayer.setOnCompletionListener(mp -> mIvPlay.setImageResource(R.drawable.ic_stop));
                    } catch (IOException e) {
                        // A failed setDataSource or prepare is logged and the player released, so
                        // play taps are ignored and the next surface builds a new one.
                        e.printStackTrace();
                        releaseMediaPlayer();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // When the surface is destroyed the player is released and the icon reset. A new
                // surface then builds a fresh player that plays from the start.
                mIvPlay.setImageResource(R.drawable.ic_stop);
                releaseMediaPlayer();
            }
        });
    }

    private void initListener() {
        mIvPlay.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                // If the player is playing, the tap pauses it and shows ic_stop. Otherwise it
                // starts the player, shows ic_play and hides the thumbnail, which stays hidden
                // after a later pause.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mIvPlay.setImageResource(R.drawable.ic_stop);
                        mMediaPlayer.pause();
                    } else {
                        mIvPlay.setImageResource(R.drawable.ic_play);
                        mMediaPlayer.start();
                        mIvVideoPreviewImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        mTvSaveVideo.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                // Saving only gives feedback, since the file is already on disk. Disabling the
                // button is what stops exit from deleting it.
                CustomToast.showGrayToast(
                        PreviewVideoActivity.this,
                        PreviewVideoActivity.this.getString(R.string.toast_video_has_save));
                mTvSaveVideo.setTextColor(PreviewVideoActivity.this.getResources().getColor(R.color.color_4d000000));
                mTvSaveVideo.setEnabled(false);
            }
        });

        mTvShareToWin.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View view) {
                CustomToast.showGrayToast(
                        PreviewVideoActivity.this,
                        PreviewVideoActivity.this.getString(R.string.toast_video_and_share));
                // Sharing also disables save, so exit keeps the file, and disables itself so the
                // path is sent only once.
                mTvSaveVideo.setTextColor(PreviewVideoActivity.this.getResources().getColor(R.color.color_4d000000));
                mTvSaveVideo.setEnabled(false);
                mTvShareToWin.setTextColor(PreviewVideoActivity.this.getResources().getColor(R.color.color_4d000000));
                mTvShareToWin.setEnabled(false);

                SmartLogger.info("AssistantManager", "Send CAMERA_RECORDED_VIDEO: " + mVideoPath);
                // Only the path string is sent, not the file's contents.
                mAssistantManager.sendAssistantMessage(AssistantMessage.ID_CAMERA_RECORDED_VIDEO, mVideoPath);
            }
        });
    }

    @OnClick({R.id.title_bar_left_btn})
    public void buttOnclick(View view) {
        // The switch handles just the title bar button, the only id wired to this method.
        int id = view.getId();
        switch (id) {
            case R.id.title_bar_left_btn:
                exit();
                break;
        }
    }

    /**
     * runOnUiThread lets a caller on any thread show the toast safely on the UI thread.
     */
    public void windowsReceivedVideo() {
        runOnUiThread(() -> CustomToast.showGrayToast(
                PreviewVideoActivity.this,
                PreviewVideoActivity.this.getString(R.string.toast_video_has_shared)));
    }

    public void exit() {
        // 未保存也未分享时删除该视频并刷新相册
        if (mTvSaveVideo.isEnabled()) {
            // The file is deleted first and then scanned, so the media store drops its entry.
            com.lenovo.teachingaio.common.FileUtil.deleteFile(mVideoPath);
            com.lenovo.teachingaio.common.FileUtil.scanFileByMediaScanner(this, mVideoPath);
        }
        mGlobalData.setPreviewVideoActivity(null);
        // The player is released here because finishing may happen before surfaceDestroyed.
        // releaseMediaPlayer's null check makes the later call do nothing.
        releaseMediaPlayer();
        PreviewVideoActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void finish() {
        super.finish();
        // Repeats the no_slide pair so the closing transition matches the opening one.
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
    }

    /**
     * Pauses a playing player before release, then nulls the field. This makes repeated calls,
     * such as exit followed by surfaceDestroyed, harmless.
     */
    final void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
