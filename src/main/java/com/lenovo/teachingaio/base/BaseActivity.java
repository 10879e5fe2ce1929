/*
 * Base screen that inflates the subclass layout, binds views with ButterKnife, subscribes to
 * EventBus and makes the status bar translucent in onCreate, then undoes the binding and
 * subscription in onDestroy. Subclasses supply the layout through getRootViewId and receive bus
 * events by overriding onEventBus, which onEvent calls on the main thread.
 */
package com.lenovo.teachingaio.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.chenjinshi.StatusBarUtil;
import com.lenovo.teachingaio.eventbus.BaseEventBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类封装
 */
public abstract class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up views in it.
        setContentView(getRootViewId());
        // EventBus rejects a second registration of the same subscriber, so register only when not
        // yet registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setStatusBar();
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_slide);
    }


    /**
     * 设置状态栏为透明
     */
    protected void setStatusBar() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        setStatusBarTxtColor(false);
    }

    /**
     * 设置状态栏文字颜色，不支持时改为半透明黑色状态栏
     *
     * @param enable true，文字为黑色
     */
    protected void setStatusBarTxtColor(boolean enable) {
        if (!StatusBarUtil.setStatusBarDarkTheme(this, enable)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * No-op hook; override to handle events delivered through onEvent.
     */
    protected void onEventBus(BaseEventBean eventBean) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEventBean baseEvent) {
        if (baseEvent instanceof BaseEventBean) {
            onEventBus(baseEvent);
        }
    }

    protected abstract int getRootViewId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
    }
}
