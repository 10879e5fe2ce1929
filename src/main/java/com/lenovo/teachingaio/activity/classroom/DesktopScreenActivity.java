/*
 * Shows a remote desktop video stream that arrives as encoded frames in a queue held by
 * GlobalData, and sends touches, annotation mode and typed text back through AssistantManager.
 * initData fits the SurfaceView to the stream size. surfaceCreated then starts a VideoDecoder
 * thread that moves frames from the queue into a MediaCodec rendering onto that surface, and
 * dismisses the wait dialog once frames arrive. Touches on the DesktopScreenView overlay are sent
 * as ratio-based touch events, the brush button toggles comment mode, and the edit panel sends
 * text or delete messages. exit stops the decoder, clears the shared desktop-screen state,
 * optionally sends a stop message, and finishes.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.PixelUtil;
import com.lenovo.teachingaio.common.ScreenUtil;
import com.lenovo.teachingaio.common.SmartLogger;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.connection.AssistantMessage;
import com.lenovo.teachingaio.view.DesktopScreenView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DesktopScreenActivity extends BaseChenjinActivity implements SurfaceHolder.Callback {
    @Bind(R.id.sv_desktop_screen)
    SurfaceView mSurfaceView;
    @Bind(R.id.cl_desktop_screen)
    ConstraintLayout mClDesktopScreen;
    @Bind(R.id.dsv_paint_brush_image)
    DesktopScreenView mDesktopScreenView;
    @Bind(R.id.iv_desktop_screen_paint_brush)
    ImageView mIvDesktopScreenPaintBrush;
    @Bind(R.id.iv_desktop_screen_edit_keyboard)
    ImageView mIvDesktopScreenEditKeyboard;
    @Bind(R.id.iv_desktop_screen_edit_delete)
    ImageView mIvDesktopScreenEditDelete;
    @Bind(R.id.et_desktop_screen_edit)
    EditText mEtDesktopScreenEdit;
    @Bind(R.id.tv_desktop_screen_edit_send)
    TextView mTvDesktopScreenEditSend;
    @Bind(R.id.sv_desktop_screen_edit)
    ScrollView mSvDesktopScreenEdit;

    /**
     * Created lazily by showDialog and set back to null by dismissWaitDialog, so a later
     * showDialog builds a fresh dialog.
     */
    private Dialog waitDialog;
    private final String TAG = "DesktopScreenActivity";
    /**
     * True while the edit panel is open; the keyboard button passes it to setEditStatus, so each
     * tap flips the panel.
     */
    private boolean mIsEdit;
    private GlobalData mGlobalData;
    private VideoDecoder mVideoDecoder;
    private AssistantManager mAssistantManager;
    /**
     * Read once from GlobalData in initData; an encodeType of 0 selects AVC, and any other value
     * selects HEVC.
     */
    private int mEncodeType, mEncodeWidth, mEncodeHeight;
    /**
     * Comment-mode flag; it is copied into every touch event and flipped by the brush button.
     */
    private boolean skethpadCanDraw;
    /**
     * Loop condition of the decode thread: surfaceCreated sets it to true before starting the
     * thread, and stopDecode sets it to false.
     */
    private boolean mDecoderRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        // initView registers the surface callback and shows the wait dialog before initData reads
        // the stream info and sizes the surface.
        initView();
        initData();
    }

    /**
     * Starts with the edit panel closed and Send disabled, and shows the wait dialog that stays up
     * until the decoder takes its first frame.
     */
    public void initView() {
        mSurfaceView.getHolder().addCallback(this);
        mIsEdit = false;
        mTvDesktopScreenEditSend.setEnabled(false);
        // The keyboard's Send action acts like the Send button, but only when the field has text;
        // returning false leaves the action unconsumed.
        mEtDesktopScreenEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (!TextUtils.isEmpty(mEtDesktopScreenEdit.getText().toString())) {
                    setEditStatus(true);
                    sendInputEvent();
                }
            }
            return false;
        });

        mEtDesktopScreenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled and coloured only while the field has text, so the button cannot
                // send empty text; clearing the field in sendInputEvent disables it again.
                if (TextUtils.isEmpty(s.toString())) {
                    mTvDesktopScreenEditSend.setEnabled(false);
                    mTvDesktopScreenEditSend.setBackgroundColor(getResources().getColor(R.color.color_261000000));
                } else {
                    mTvDesktopScreenEditSend.setEnabled(true);
                    mTvDesktopScreenEditSend.setBackgroundColor(getResources().getColor(R.color.color_0ED04B));
                }
            }
        });
        showDialog();
    }

    void sendDeleteEvent() {
        SmartLogger.info("AssistantManager", "Send ID_DESKTOP_TEXT_DELETE");
        mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_TEXT_DELETE, null);
    }

    /**
     * Sends the whole field as one text-input message, then clears the field and shows a
     * confirmation toast; empty text sends nothing.
     */
    void sendInputEvent() {
        String strText = mEtDesktopScreenEdit.getText().toString();
        if (!TextUtils.isEmpty(strText)) {
            SmartLogger.info("AssistantManager", "Send ID_DESKTOP_TEXT_INPUT");
            AssistantMessage.DesktopScreenAndroidTextInput input = new AssistantMessage.DesktopScreenAndroidTextInput();
            input.text = strText;
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_TEXT_INPUT, input);
            mEtDesktopScreenEdit.setText("");
            CustomToast.showGrayToast(getResources().getString(R.string.desktop_screen_edit_send_toast));
        }
    }

    /**
     * true closes the panel (keyboard hidden, scroll view gone, mIsEdit false); false opens it and
     * focuses the field.
     */
    void setEditStatus(boolean status) {
        if (status) {
            hideKeyboard();
            mSvDesktopScreenEdit.setVisibility(View.GONE);
            mIvDesktopScreenEditKeyboard.setImageResource(R.drawable.icon_desktop_screen_edit_keyboard_default);
            mIsEdit = false;
        } else {
            // The cursor goes to the end of the existing text before focusing, so new typing
            // appends.
            mEtDesktopScreenEdit.setSelection(mEtDesktopScreenEdit.getText().toString().length());
            mEtDesktopScreenEdit.setFocusable(true);
            mEtDesktopScreenEdit.setFocusableInTouchMode(true);
            mEtDesktopScreenEdit.requestFocus();
            showKeyboard();
            mIvDesktopScreenEditKeyboard.setImageResource(R.drawable.icon_desktop_screen_edit_keyboard);
            mSvDesktopScreenEdit.setVisibility(View.VISIBLE);
            mIsEdit = true;
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtDesktopScreenEdit, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtDesktopScreenEdit.getWindowToken(), 0);
    }

    /**
     * Reuses a dialog that already exists; setCancelable(false) keeps the back key from dismissing
     * it while waiting for video.
     */
    private void showDialog() {
        if (waitDialog == null) {
            waitDialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_progressbar_wait, null);
            Window win = waitDialog.getWindow();
            win.setBackgroundDrawableResource(android.R.color.transparent);
            waitDialog.setContentView(view);
            waitDialog.setCancelable(false);
        }
        waitDialog.show();
    }

    /**
     * The decoder thread calls this for every frame; after the first dismissal the reference is
     * null, so later calls do nothing.
     */
    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    public void initData() {
        mDecoderRun = false;
        mGlobalData = GlobalData.getInstance();
        mGlobalData.setDesktopScreenActivity(this);

        mAssistantManager = AssistantManager.getInstance(this);

        mEncodeType = mGlobalData.getDesktopScreenInfo().encodeType;
        mEncodeWidth = mGlobalData.getDesktopScreenInfo().width;
        mEncodeHeight = mGlobalData.getDesktopScreenInfo().height;

        // titleHeight is the title bar height in dp (pixels divided by density); it is taken off
        // the usable height and is the base top margin.
        float density = getResources().getDisplayMetrics().density;
        float titleHeight = getResources().getDimension(R.dimen.app_title_height_landscape) / density;
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int screenHeight = ScreenUtil.getScreenHeightNoBottomBar(this) - PixelUtil.dp2px(titleHeight);

        // The smaller scale keeps the aspect ratio. Example: a 1000x500 stream on a 1600x1000 area
        // gives scales of 1.6 and 2.0, so 1.6 is used and the surface becomes 1600x800.
        float widthScale = (float) screenWidth / mEncodeWidth;
        float heightScale = (float) screenHeight / mEncodeHeight;

        int SurfaceViewWidth = (int) (mEncodeWidth * Math.min(widthScale, heightScale));
        int SurfaceViewHeight = (int) (mEncodeHeight * Math.min(widthScale, heightScale));

        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = SurfaceViewWidth;
        lp.height = SurfaceViewHeight;
        mSurfaceView.setLayoutParams(lp);

        // Centres the surface: in the example the 800 px height is below 1000, so half the 200 px
        // of spare height, in dp, is added to the title offset. When the heights are equal or
        // greater, half the spare width becomes the left margin instead.
        int leftMargin = 0;
        float topMargin = titleHeight;
        if (SurfaceViewHeight < screenHeight) {
            topMargin += (PixelUtil.px2dp(screenHeight - SurfaceViewHeight) / 2);
        } else {
            leftMargin = (PixelUtil.px2dp(screenWidth - SurfaceViewWidth) / 2);
        }
        mDesktopScreenView.initSet(SurfaceViewWidth, SurfaceViewHeight, topMargin, leftMargin);

        // Each overlay touch is sent with its position as x and y ratios and with the current
        // comment flag, so it does not depend on the surface's pixel size.
        mDesktopScreenView.setListener((xRatio, yRatio, type) -> {
            AssistantMessage.DesktopScreenAndroidTouchEvent event = new AssistantMessage.DesktopScreenAndroidTouchEvent();
            event.commentOn = skethpadCanDraw;
            event.event_type = type;
            event.xRatio = xRatio;
            event.yRatio = yRatio;
            SmartLogger.info("AssistantManager", "Send DESKTOP_SCREEN_ANDROID_TOUCH_EVENT");
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_SCREEN_ANDROID_TOUCH_EVENT, event);
        });

        // When the overlay reports that the keyboard should hide, the edit panel is closed.
        mDesktopScreenView.setHideKeyboardListener(() -> {
            setEditStatus(true);
        });

        // Comment mode starts off here, and the OFF message is sent so the remote side matches the
        // default brush icon.
        skethpadCanDraw = false;
        SmartLogger.info("AssistantManager", "Send DESKTOP_SCREEN_COMMENT_OFF");
        mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_SCREEN_COMMENT_OFF, null);
    }

    /**
     * The codec is configured with this surface, so each new surface gets a new decoder.
     * mDecoderRun must be true before startDecode, or the loop would end at once.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SmartLogger.info(TAG, "surfaceCreated");
        mVideoDecoder = new VideoDecoder(mSurfaceView.getHolder().getSurface(), mEncodeType, mEncodeWidth, mEncodeHeight);
        mDecoderRun = true;
        mVideoDecoder.startDecode();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The decoder renders into this surface; surfaceCreated builds a new one when it returns.
        mVideoDecoder.stopDecode();
    }

    /**
     * One handler serves all six clickable views, chosen by view id.
     */
    @OnClick({R.id.ctl_dedktop_screen_bottom, R.id.title_bar_left_btn, R.id.tv_desktop_screen_edit_send, R.id.iv_desktop_screen_edit_keyboard, R.id.iv_desktop_screen_paint_brush, R.id.iv_desktop_screen_edit_delete})
    public void buttOnclick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                exit(true);
                break;
            case R.id.tv_desktop_screen_edit_send:
                setEditStatus(true);
                sendInputEvent();
                break;
            case R.id.iv_desktop_screen_edit_keyboard:
                // Passing the current state toggles the panel: an open panel (true) is closed, and
                // a closed one (false) is opened.
                setEditStatus(mIsEdit);
                break;
            case R.id.iv_desktop_screen_paint_brush:
                // Switching comment mode off also calls reset on the overlay and sends
                // COMMENT_OFF, and the icon follows the new state.
                skethpadCanDraw = !skethpadCanDraw;
                if (skethpadCanDraw) {
                    mDesktopScreenView.setCanDraw(true);
                    SmartLogger.info("AssistantManager", "Send DESKTOP_SCREEN_COMMENT_ON");
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_SCREEN_COMMENT_ON, null);
                    mIvDesktopScreenPaintBrush.setImageResource(R.drawable.icon_paint_brush);
                } else {
                    mDesktopScreenView.setCanDraw(false);
                    mDesktopScreenView.reset();
                    SmartLogger.info("AssistantManager", "Send DESKTOP_SCREEN_COMMENT_OFF");
                    mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_SCREEN_COMMENT_OFF, null);
                    mIvDesktopScreenPaintBrush.setImageResource(R.drawable.icon_paint_brush_dafault);
                }
                break;
            case R.id.iv_desktop_screen_edit_delete:
                sendDeleteEvent();
                break;
            // Tapping the bottom area closes the edit panel.
            case R.id.ctl_dedktop_screen_bottom:
                setEditStatus(true);
                break;
        }
    }

    /**
     * The decoder is stopped, and its thread joined, before the screen info and the frame queue
     * are cleared. A false argument skips the stop message.
     */
    public void exit(boolean sendStopMessage) {
        SmartLogger.info(TAG, "exit()");
        mVideoDecoder.stopDecode();
        mGlobalData.setDesktopScreenInfo(null);
        mGlobalData.setDesktopScreenActivity(null);
        mGlobalData.clearDesktopScreenFrameQueue();
        if (sendStopMessage) {
            SmartLogger.info("AssistantManager", "Send DESKTOP_SCREEN_ANDROID_STOP");
            mAssistantManager.sendAssistantMessage(AssistantMessage.ID_DESKTOP_SCREEN_ANDROID_STOP, null);
        }
        dismissWaitDialog();
        finish();
    }

    /**
     * The back key does the same as the title bar back button, including the stop message.
     */
    @Override
    public void onBackPressed() {
        exit(true);
    }

    /**
     * Applying the no-slide transition here covers every path that finishes the activity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
    }

    @Override
    protected int getRootViewId() {
        return R.layout.activity_desktop_screen;
    }

    /**
     * Single use: its thread can be started only once, which is why surfaceCreated builds a new
     * VideoDecoder each time.
     */
    class VideoDecoder {
        private MediaCodec mMediaCodec;
        /**
         * The thread is created with the decoder but does not run until startDecode.
         */
        private Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DecodeScreen();
            }
        });

        /**
         * If codec creation throws IOException, mMediaCodec stays null and stopDecode then does
         * nothing.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        public VideoDecoder(Surface surface, int encodeType, int width, int height) {
            String mime = (encodeType == 0 ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC);
            try {
                mMediaCodec = MediaCodec.createDecoderByType(mime);
                MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
                mMediaCodec.configure(format, surface, null, 0);
            } catch (IOException e) {
                mMediaCodec = null;
                e.printStackTrace();
            }
        }

        public void startDecode() {
            mThread.start();
        }

        /**
         * Clearing the flag ends the loop, and interrupt cuts short the 4 ms sleep. join waits
         * until the thread has stopped and released the codec. Nulling mMediaCodec makes a second
         * call, such as exit after surfaceDestroyed, a no-op.
         */
        public void stopDecode() {
            if (mMediaCodec != null) {
                try {
                    mDecoderRun = false;
                    mThread.interrupt();
                    mThread.join();
                    mMediaCodec = null;
                    SmartLogger.info(TAG, "stopDecode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Runs on the decoder thread. Each pass feeds at most one queued frame into an input
         * buffer, or sleeps when the queue is empty. It then may render one decoded output buffer.
         */
        private void DecodeScreen() {
            try {
                long beginTime = System.currentTimeMillis();
                mMediaCodec.start();
                int waitDecodec = 0;

                while (mDecoderRun) {
                    if (mGlobalData.getDesktopScreenFrameCount() > 0) {
                        // The timeout is in microseconds, so a busy codec costs only 4 µs before
                        // the loop moves on.
                        int inputIndex = mMediaCodec.dequeueInputBuffer(4);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputIndex);
                            // A null frame still queues an empty buffer, so the dequeued index
                            // goes back to the codec.
                            byte[] frame = mGlobalData.getDesktopScreenFrame();
                            if (frame != null) {
                                // waitDecodec counts frames fed in but not yet rendered.
                                waitDecodec++;
                                dismissWaitDialog();
                                inputBuffer.put(frame);
                                mMediaCodec.queueInputBuffer(inputIndex, 0, frame.length, 0, 0);
                            } else {
                                mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, 0);
                            }
                        }
                    } else {
                        try {
                            // Sleeps 4 ms when no frame is waiting; an interrupt from stopDecode
                            // ends the sleep early, and the cleared flag then ends the loop.
                            Thread.sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Render pending decoded frames once more than 8 ms have passed
                    long frameTime = System.currentTimeMillis();
                    long sleepTime = frameTime - beginTime;
                    // One buffer is rendered per pass (releaseOutputBuffer with true draws it to
                    // the surface). When no output is ready, beginTime is reset, so the next try
                    // waits over 8 ms more. Example: after three frames are fed in, the next three
                    // passes with output ready render one each, bringing the count back to 0.
                    if (waitDecodec > 0 && sleepTime > 8) {
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        int outputIndex = mMediaCodec.dequeueOutputBuffer(info, 4);
                        if (outputIndex >= 0) {
                            mMediaCodec.releaseOutputBuffer(outputIndex, true);
                            waitDecodec--;
                        } else {
                            beginTime = System.currentTimeMillis();
                        }
                    }
                }
                // The codec is stopped and released on this thread, after the loop ends.
                mMediaCodec.stop();
                mMediaCodec.release();
                SmartLogger.info(TAG, "MediaCodec stopped");
            } catch (Exception e) {
                SmartLogger.info(TAG, e.getMessage());
                SmartLogger.info(TAG, "DecodeScreen exception");
                e.printStackTrace();
                exit(true);
            }
        }
    }
}
