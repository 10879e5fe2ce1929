/*
 * Presenter base holding a CompositeDisposable; onDestory disposes every subscription added to it,
 * leaving the container reusable.
 */
package com.lenovo.teachingaio.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Presenter基类封装
 */
public abstract class BasePresenter {

    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    public void onDestory() {
        mCompositeDisposable.clear();
    }
}
