/*
 * Binds PreviewImageActivity's views for ButterKnife. bind runs the parent binder first. It then
 * finds three required views by id, casts them into the activity's fields, and sends clicks on the
 * start button and the title-bar back button to buttOnclick through debouncing listeners. unbind
 * calls the parent first and then nulls the same three fields.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder;

public class PreviewImageActivity$$ViewBinder<T extends PreviewImageActivity> extends BaseChenjinActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.title_bar_left_text, "field 'mTvTitleBarLeftText'");
        target.mTvTitleBarLeftText = finder.castView(view, R.id.title_bar_left_text, "field 'mTvTitleBarLeftText'");
        view = finder.findRequiredView(source, R.id.rcy_preview_image, "field 'mRcyPreviewImage'");
        target.mRcyPreviewImage = finder.castView(view, R.id.rcy_preview_image, "field 'mRcyPreviewImage'");
        // The start button has both a field and a click method, so the view found here is cast
        // into the field and then also gets the listener.
        view = finder.findRequiredView(source, R.id.tv_start_speak_image, "field 'mTvStartSpeakImage' and method 'buttOnclick'");
        target.mTvStartSpeakImage = finder.castView(view, R.id.tv_start_speak_image, "field 'mTvStartSpeakImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.buttOnclick(p0);
            }
        });
        // The back button has no field, so it is looked up only to attach the listener.
        view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttOnclick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.buttOnclick(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.mTvTitleBarLeftText = null;
        target.mRcyPreviewImage = null;
        target.mTvStartSpeakImage = null;
    }
}
