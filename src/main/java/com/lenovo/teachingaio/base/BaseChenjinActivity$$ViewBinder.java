package com.lenovo.teachingaio.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;

public class BaseChenjinActivity$$ViewBinder<T extends BaseChenjinActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttonclick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.buttonclick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
    }
}
