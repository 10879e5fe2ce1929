/*
 * Plays a frame-by-frame animation in an ImageView from a list of drawable resource ids. Frames
 * are added with addAllFrames, then start posts a FramesSequenceAnimation runnable on a Handler.
 * Each run takes the next frame from getNext, starts a GetImageDrawableTask to decode it off the
 * main thread, and reposts itself after that frame's duration. The decoded bitmap is kept in
 * mRecycleBitmap and passed back to the decoder as inBitmap, so later frames reuse its memory.
 * mRun gates the loop; stop clears it and drops any pending posts.
 */
package com.lenovo.teachingaio.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 自定义的帧序列动画类，按资源Id逐帧异步加载图像并复用Bitmap。
 */

public class CustomAnimationDrawable {
    /**
     * 每帧动画的默认持续时间
     */
    private static final int DEFAULT_FRAME_DURATION = 40;

    /**
     * 帧序列动画的任务处理类
     */
    private Handler mHandler;
    /**
     * 帧序列的图像集合
     */
    private ArrayList<AnimationFrame> mAnimationFrames;
    /**
     * 当前帧索引
     */
    private int mIndex;
    /**
     * 是否在继续运行中
     */
    private boolean mRun;
    /**
     * ImageView 的软引用
     */
    private SoftReference<ImageView> mSoftReferenceImageView;
    /**
     * 次数,是否是一次性动画
     */
    private boolean isOne;
    /**
     * 每帧间隔时长
     */
    private int mAnimationDuration;
    /**
     * 用于复用的Bitmap
     */
    private Bitmap mRecycleBitmap;

    public CustomAnimationDrawable(ImageView imageView, boolean once) {
        isOne = once;
        init(imageView);
    }

    public CustomAnimationDrawable(ImageView view) {
        this(view, false);
    }

    /**
     * 初始化
     */
    private void init(ImageView view) {
        mAnimationFrames = new ArrayList<>();
        mSoftReferenceImageView = new SoftReference<>(view);
        // A Handler built with no Looper binds to the calling thread's Looper, so the constructor
        // must run on a thread that has one, such as the main thread.
        mHandler = new Handler();
        mRun = false;
        // Starting at -1 makes the first getNext call land on frame 0.
        mIndex = -1;
    }

    /**
     * 一次性添加所绘制的所有图像
     *
     * @param drawableResIds 所有图像的Id  每帧间隔时间是40
     */
    public void addAllFrames(int[] drawableResIds) {
        addAllFrames(drawableResIds,DEFAULT_FRAME_DURATION);
    }

    public void addAllFrames(int[] drawableResIds, int time) {
        // Each call overwrites this shared value, which is only used as the retry delay while the
        // view is hidden; frames added earlier keep their own durations.
        mAnimationDuration=time;
        for (int id : drawableResIds) {
            mAnimationFrames.add(new AnimationFrame(id, time));
        }
    }

    /**
     * 获取下一帧动画
     */
    private AnimationFrame getNext() {
        mIndex++;
        // With three frames, an index of 2 becomes 3 here. Loop mode wraps it to 0; once mode
        // steps back to 2 and clears mRun, so the last frame stays shown and the next run returns
        // early. At least one frame must be added before start, since an empty list makes get
        // receive 0 or -1 and throw.
        if (mIndex >= mAnimationFrames.size()) {
            if (isOne) {
                mRun = false;
                mIndex--;
            } else {
                mIndex = 0;
            }
        }
        return mAnimationFrames.get(mIndex);
    }

    public synchronized void start() {
        // Without this guard a second runnable would be posted, and frames would advance twice as
        // fast.
        if (mRun) return;
        mRun = true;
        mHandler.post(new FramesSequenceAnimation());
    }

    public synchronized void stop() {
        mRun = false;
        // A null token removes every callback and message queued on this handler, including the
        // self-reposting runnable.
        mHandler.removeCallbacksAndMessages(null);
        if (isOne) {
            // Once mode replays from the first frame on the next start; loop mode resumes after
            // the last frame shown.
            mIndex = -1;
        }
    }

    /**
     * 单帧动画类
     */
    private class AnimationFrame {

        private int mResourceId;
        private int mDuration;

        AnimationFrame(int resourceId, int duration) {
            this.mResourceId = resourceId;
            this.mDuration = duration;
        }

        public int getResourceId() {
            return mResourceId;
        }

        public int getDuration() {
            return mDuration;
        }

    }

    /**
     * 帧序列动画类
     */
    private class FramesSequenceAnimation implements Runnable {
        @Override
        public void run() {
            if (!mRun) return;
            ImageView imageView = mSoftReferenceImageView.get();
            if (null == imageView) {
                mRun = false;
                return;
            }
            // While the view is not shown, the frame does not advance; the runnable only checks
            // again after mAnimationDuration.
            if (imageView.isShown()) {
                AnimationFrame frame = getNext();
                new GetImageDrawableTask(imageView).execute(frame.getResourceId());
                // The next tick is scheduled at once, whether or not the decode task has finished.
                mHandler.postDelayed(this, frame.getDuration());
            } else {
                mHandler.postDelayed(this, mAnimationDuration);
            }
        }
    }

    /**
     * 异步加载资源
     */
    private class GetImageDrawableTask extends AsyncTask<Integer, Void, Drawable> {
        private ImageView mImageView;

        public GetImageDrawableTask(ImageView imageView) {
            mImageView = imageView;
        }

        @SuppressLint("NewApi")
        @Override
        protected Drawable doInBackground(Integer... params) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return mImageView.getContext().getResources().getDrawable(params[0]);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder only accepts a reused inBitmap when decoding mutable bitmaps, and
                // the result becomes the next frame's reuse target.
                options.inMutable = true;

                if (mRecycleBitmap != null) {
                    options.inBitmap = mRecycleBitmap;
                }
                mRecycleBitmap = BitmapFactory.decodeResource(mImageView.getContext().
                        getResources(), params[0], options);
                return new BitmapDrawable(mImageView.getContext().getResources(),
                        mRecycleBitmap);
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // A null result leaves the current image unchanged.
            if (null != drawable)
                mImageView.setImageDrawable(drawable);
        }
    }

}
