/*
 * Click listener that forwards a click to onSmartClick only if more than the set interval has
 * passed since the last accepted click, and otherwise to onClickTooFast; both hooks do nothing
 * unless overridden.
 */
package com.lenovo.teachingaio.base;

import android.view.View;

/**
 * SmartClickListener类封装
 */
public class SmartClickListener implements View.OnClickListener{

    private long mLastClickTime;
    private static final int MIN_CLICK_INTERVAL = 500;
    private static final int MAX_CLICK_INTERVAL = 3000;
    private static final int DEFAULT_CLICK_INTERVAL = 1000;
    private int mClickInterVal;

    public SmartClickListener() {
        mClickInterVal = DEFAULT_CLICK_INTERVAL;
    }

    public SmartClickListener(int clickIntervalTime){
        // Clamps the interval to 500..3000 ms, so 100 becomes 500.
        mClickInterVal = Math.min(clickIntervalTime,MAX_CLICK_INTERVAL);
        mClickInterVal = Math.max(mClickInterVal,MIN_CLICK_INTERVAL);
    }

    @Override
    public void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        if((currentTimeMillis - mLastClickTime) > mClickInterVal){
            // Only accepted clicks reset the timer, so fast taps do not extend the wait.
            mLastClickTime = currentTimeMillis;
            onSmartClick(view);
        }else{
            onClickTooFast(view);
        }
    }

    public void onClickTooFast(View view){

    }

    public void onSmartClick(View view) {

    }
}
