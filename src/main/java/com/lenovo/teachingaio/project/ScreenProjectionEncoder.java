/*
 * Mirrors the device screen through MediaProjection into a virtual display whose surface feeds a
 * MediaCodec AVC encoder, and hands each encoded output buffer to a callback as a byte array.
 * startEncode spawns a worker thread that runs run(): prepare builds the codec, surface,
 * projection and display and reports onStart; encode drains output while mRunFlag stays set; end
 * of input is then signalled; and release frees everything in the finally block. stopEncode clears
 * the flag, joins the worker and calls onStop on the caller's thread. The callback must be set
 * before startEncode, because prepare and encode call it without a null check.
 */
package com.lenovo.teachingaio.project;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.view.Surface;

import com.lenovo.smartclass.connection.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class ScreenProjectionEncoder implements Runnable {

    /**
     * onStart fires once, after the codec has started; onGetFrameData fires for each non-empty
     * output buffer, including codec config; onStop fires only from stopEncode.
     */
    public interface ScreenProjectionEncoderCallback {
        void onStart(EncodeInfo info);
        void onGetFrameData(byte[] data);
        void onStop();
    }

    private final String TAG = "ScreenProjectionEncoder";

    private Thread mThread = null;
    /**
     * Volatile so the worker sees the write from stopEncode without locking; both run's loop and
     * encode's inner loop test it.
     */
    private volatile boolean mRunFlag = false;

    private ScreenProjectionEncoderCallback mCallback;

    private Context mContext = null;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Result code and data from the screen capture permission activity, handed to
     * getMediaProjection in prepare.
     */
    private int mScreenCapturePermissionResultCode;
    private Intent mScreenCapturePermissionResultData;
    private MediaCodec mMediaCodec;
    private Surface mInputSurface;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    public ScreenProjectionEncoder(Context ctx,
                                   MediaProjectionManager mgr,
                                   int permissionResultCode,
                                   Intent permissionResultData) {
        mContext = ctx;
        mMediaProjectionManager = mgr;
        mScreenCapturePermissionResultCode = permissionResultCode;
        mScreenCapturePermissionResultData = permissionResultData;
    }

    public void setCallback(ScreenProjectionEncoderCallback cb){
        mCallback = cb;
    }

    /**
     * The null check on mThread makes a second call while encoding do nothing; the flag is set
     * before the thread starts so that run's loop does not exit at once.
     */
    public void startEncode(){
        if (mThread == null) {
            Logger.info(TAG, "StartEncode()");
            mRunFlag = true;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    /**
     * Blocks until the worker's current dequeue, which waits up to 250 ms, and its release have
     * both finished. If join is interrupted, the exception is only logged and onStop still runs.
     */
    public void stopEncode(){
        if (mThread != null) {
            Logger.info(TAG, "StopEncode()");
            mRunFlag = false;
            try {
                mThread.join();
            } catch (InterruptedException ex) {
                Logger.info(TAG, "InterruptedException: " + ex.getMessage());
            }
            mCallback.onStop();
            // Clearing the thread reference lets startEncode start a new worker later.
            mThread = null;
        }
    }

    @Override
    public void run() {
        // An exception from prepare or encode is logged and ends the worker, and finally still
        // tears down whatever was created; the worker never calls onStop itself.
        try {
            prepare();
            // encode(false) returns after 250 ms with no output, so on a still screen the flag is
            // rechecked at least that often.
            while (mRunFlag) {
                encode(false);
            }
            encode(true);
        } catch (Exception e) {
            Logger.info(TAG, "In Run() exception: " + e.getMessage());
        } finally {
            release();
        }
    }

    void prepare(){
        MediaFormat format = MediaFormat.createVideoFormat(ScreenEncodeDefaultParams.MIME_TYPE_STR,
                ScreenEncodeDefaultParams.WIDTH, ScreenEncodeDefaultParams.HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, ScreenEncodeDefaultParams.BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, ScreenEncodeDefaultParams.FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, ScreenEncodeDefaultParams.IFRAME_INTERVAL);
        // Repeats the last frame after 1000 / 20 = 50 ms, that is 50,000 µs, without a new one, so
        // a static screen still produces output at about the frame rate.
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER,
                TimeUnit.MILLISECONDS.toMicros(1000 / ScreenEncodeDefaultParams.FRAME_RATE));
        format.setLong(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
        format.setLong(MediaFormat.KEY_PROFILE, 1024L);
        try {
            // The IOException is rethrown unchecked so that run's catch logs it and finally
            // releases what exists.
            mMediaCodec = MediaCodec.createEncoderByType(ScreenEncodeDefaultParams.MIME_TYPE_STR);
        } catch (IOException iox) {
            iox.fillInStackTrace();
            Logger.info(TAG, "MediaCodec.createEncoderByType exception: " + iox.getMessage());
            throw new RuntimeException(iox);
        }
        // MediaCodec requires this order: configure, then createInputSurface, then start; the
        // virtual display is created in between so it can draw into that surface.
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mMediaCodec.createInputSurface();
        // Uses the stored permission result; prepare cannot succeed until
        // setPermissionResultCodeAndData has supplied a granted result.
        mMediaProjection = mMediaProjectionManager.getMediaProjection(
                mScreenCapturePermissionResultCode, mScreenCapturePermissionResultData);
        // AUTO_MIRROR lets the virtual display show the main screen's contents, rendered at
        // 1280x800 straight into the encoder's input surface, so no frame copying happens in Java.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                "TeachingAIO",                              // virtualDisplayName
                ScreenEncodeDefaultParams.WIDTH,            // width
                ScreenEncodeDefaultParams.HEIGHT,           // height
                mContext.getResources().getDisplayMetrics().densityDpi, // densityDpi
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,        // flags
                mInputSurface,                              // surface
                null,                                       // callback
                null);                                      // handler
        mMediaCodec.start();

        EncodeInfo eInfo = new EncodeInfo();
        eInfo.encodeType = ScreenEncodeDefaultParams.MIME_TYPE_INT;
        eInfo.width = ScreenEncodeDefaultParams.WIDTH;
        eInfo.height = ScreenEncodeDefaultParams.HEIGHT;
        // Runs on the worker thread before any frame data is delivered.
        mCallback.onStart(eInfo);
    }

    void encode(boolean endOfStream){
        final int TIMEOUT_US = 250 * 1000;
        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        if (endOfStream) {
            mMediaCodec.signalEndOfInputStream();
            Logger.info(TAG, "Call signalEndOfInputStream()");
        }
        // Leaves the loop when the flag clears, when no output arrives within the timeout while
        // not ending the stream, or when a buffer carries the end-of-stream flag.
        while (mRunFlag) {
            int status = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (endOfStream) {      // no output available, spin to wait for EOS
                    Logger.info(TAG, "No output available");
                } else {                // no output available yet
                    Logger.info(TAG, "MediaCodec.INFO_TRY_AGAIN_LATER, endOfStream: " + endOfStream);
                    break;              // out of the loop
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Logger.info(TAG, "Output format changed");
            } else if (status < 0) {
                Logger.info(TAG, "Unexpected result from mMediaCodec.dequeueOutputBuffer: " + status);
            } else {
                ByteBuffer byteBuffer = mMediaCodec.getOutputBuffer(status);
                if (byteBuffer == null) {
                    throw new RuntimeException("getOutputBuffer(" + status + ") is null");
                }
                // For AVC the config buffer carries the parameter sets a decoder needs first;
                // zeroing size afterwards stops the same bytes being sent again below.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is passed on as its own frame
                    byte[] configData = new byte[bufferInfo.size];
                    byteBuffer.get(configData);
                    mCallback.onGetFrameData(configData);
                    bufferInfo.size = 0;
                }
                // Copies the bytes into a fresh array, so the codec buffer can be handed back at
                // once; a 12,000-byte frame becomes a 12,000-byte array.
                if (bufferInfo.size != 0) {
                    byte[] data = new byte[bufferInfo.size];
                    byteBuffer.get(data);
                    mCallback.onGetFrameData(data);
                }
                // Each dequeued buffer must be returned, or the codec runs out of output buffers
                // and stalls; false means nothing is rendered.
                mMediaCodec.releaseOutputBuffer(status, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Logger.info(TAG, "Reach end of stream unexpectedly");
                    } else {
                        Logger.info(TAG, "End of stream reached");
                    }
                    break;      // out of the loop
                }
            }
        }
    }

    /**
     * The display is released first so it stops drawing into the surface, and the surface is
     * released last; each field is nulled, so a repeat call skips what is already freed.
     */
    void release(){
        Logger.info(TAG, "Release");
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
