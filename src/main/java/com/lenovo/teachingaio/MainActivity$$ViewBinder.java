/*
 * Looks up the required home-cover view through the ButterKnife finder and stores it in the target
 * activity's field; unbind sets that field back to null.
 */
package com.lenovo.teachingaio;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mVvHomeCover = (View) finder.findRequiredView(source, R.id.vv_home_cover, "field 'mVvHomeCover'");
    }

    @Override
    public void unbind(T target) {
        target.mVvHomeCover = null;
    }
}
