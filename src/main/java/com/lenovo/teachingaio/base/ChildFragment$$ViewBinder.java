package com.lenovo.teachingaio.base;

import butterknife.ButterKnife;

public class ChildFragment$$ViewBinder<T extends ChildFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
    }

    @Override
    public void unbind(T target) {
    }
}
