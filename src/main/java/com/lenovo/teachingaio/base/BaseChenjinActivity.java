package com.lenovo.teachingaio.base;

import android.view.View;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.chenjinshi.StatusBarUtil;

/**
 * 沉浸式Activity基类：点击防抖，标题栏返回键关闭页面
 */
public abstract class BaseChenjinActivity extends BaseActivity {

    private final SmartClickListener mClickListener = new SmartClickListener() {
        @Override
        public void onSmartClick(View view) {
            BaseChenjinActivity.this.onSmartClick(view);
        }

        @Override
        public void onClickTooFast(View view) {
            BaseChenjinActivity.this.onClickTooFast(view);
        }
    };

    public void buttonclick(View view) {
        mClickListener.onClick(view);
    }

    protected void onSmartClick(View view) {
        if (view.getId() == R.id.title_bar_left_btn) {
            finish();
        }
    }

    protected void onClickTooFast(View view) {
    }

    protected void setStatusBarColor(int colorResId) {
        StatusBarUtil.setStatusBarColor(this, getColor(colorResId));
    }
}
