/*
 * Wires the activity's views for ButterKnife. bind runs the base binder first, then looks up the
 * preview surface and the record button by id and stores them in the target's fields. It also
 * routes back-button taps to buttOnclick through a debounced listener. unbind clears the same
 * fields after the base class clears its own, so the target holds no views once unbound.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder;

public class PreviewCameraActivity$$ViewBinder<T extends PreviewCameraActivity>
        extends BaseChenjinActivity$$ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        // findRequiredView fails with the quoted field description when the layout lacks this id,
        // so a missing or renamed id shows up at bind time.
        target.mPreviewCameraPreview = finder.castView
                (finder.findRequiredView(source, R.id.sfv_preview_camera_preview,
                        "field 'mPreviewCameraPreview'"),R.id.sfv_preview_camera_preview,
                        "field 'mPreviewCameraPreview'");
        target.mIvStartRecording = finder.castView
                (finder.findRequiredView(source, R.id.iv_preview_camera_start_recording,
                        "field 'mIvStartRecording'"),R.id.iv_preview_camera_start_recording,
                        "field 'mIvStartRecording'");
        ((View) finder.findRequiredView(source, R.id.title_bar_left_btn,
                "method 'buttOnclick'"))
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.buttOnclick(view);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.mPreviewCameraPreview = null;
        target.mIvStartRecording = null;
    }
}
