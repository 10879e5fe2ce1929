package com.lenovo.smartedu.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

/**
 * The content is the view group from contentView(); initViews() then init() run after it is set.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = contentView();
        setContentView(rootView);
        initViews();
        init();
    }

    protected abstract ViewGroup contentView();

    protected void initViews() {
    }

    protected void init() {
    }
}
