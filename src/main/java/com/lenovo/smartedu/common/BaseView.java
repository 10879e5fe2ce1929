package com.lenovo.smartedu.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Inflates layoutId() into itself, then runs initViews() and init(). Subclass fields with
 * initializers are set only after this constructor returns.
 */
public abstract class BaseView extends FrameLayout {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layoutId(), this);
        initViews();
        init();
    }

    protected abstract int layoutId();

    protected void initViews() {
    }

    protected void init() {
    }

    protected void addSubscribe(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
