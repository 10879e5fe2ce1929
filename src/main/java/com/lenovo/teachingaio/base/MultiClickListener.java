/*
 * Click listener that calls onMultiClick only after a run of count clicks, each within
 * INTERVAL_TIME of the one before; a slower click starts a new run.
 */
package com.lenovo.teachingaio.base;

import android.os.SystemClock;
import android.view.View;

/**
 * 多次连续点击（指定的x次）才触发OnClick回调
 */
public abstract class MultiClickListener implements View.OnClickListener {


    private static final int INTERVAL_TIME = 700;//点击有效时间间隔
    /**
     * 最大点击次数
     */
    private static final int MAX_COUNT = 7;
    /**
     * 默认点击次数
     */
    private static final int DEFALUT_COUNT = 7;
    /**
     * 最小点击次数
     */
    private static final int MIN_COUNT = 3;

    private long[] mHits;
    private long[] defaultArray;
    private int count;
    /**
     * 有效点击次数，曾经点过按钮的才算有效点击
     */
    private int effectiveCount;


    public MultiClickListener() {
        this(DEFALUT_COUNT);
    }

    public MultiClickListener(int count) {
        // Clamps count to MIN_COUNT..MAX_COUNT, so 1 becomes 3 and 10 becomes 7.
        if (count < MIN_COUNT) {
            count = MIN_COUNT;
        } else if (count > MAX_COUNT) {
            count = MAX_COUNT;
        }
        this.count = count;
        this.mHits = new long[this.count];
        this.defaultArray = new long[this.count];
    }

    @Override
    public void onClick(View v) {
        long uptimeMillis = SystemClock.uptimeMillis();
        //点击时间间隔超出INTERVAL_TIME，重新开始记数
        if (effectiveCount == 0) {
            mHits[0] = uptimeMillis;
            effectiveCount++;
        } else if ((SystemClock.uptimeMillis() - mHits[0] <= INTERVAL_TIME)) {
            effectiveCount++;
            //拷贝自己
            System.arraycopy(mHits, 0, mHits, 1, mHits.length - 1);
            mHits[0] = uptimeMillis;
            // Example with count 3: clicks at 0, 500 and 1100 ms each fall within 700 ms of the
            // one before, so the third fires the callback and the run resets.
            if (effectiveCount >= count) {
                onMultiClick(v);
                //清空数组值。
                clearArray();
                effectiveCount = 0;
            }
        } else {
            // A gap over INTERVAL_TIME makes this click the first of a new run.
            clearArray();
            effectiveCount = 1;
            mHits[0] = uptimeMillis;
        }
    }

    public void clearArray() {
        //将deflautArray空数组拷贝到mHits数组中。好处就是确保mHits数组是空的。
        System.arraycopy(defaultArray, 0, mHits, 0, count);
    }


    /**
     * 多次连续点击（指定的x次）才触发OnClick回调
     *
     * @param v
     */
    public abstract void onMultiClick(View v);
}
