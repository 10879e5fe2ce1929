/*
 * Binds the video preview screen's views into the activity's fields, on top of whatever the base
 * binder sets, and detaches them again on unbind. bind looks up each required view by resource id
 * in source, casts it to the field's declared type and stores it. The title bar's left button gets
 * no field, only a click listener that forwards to buttOnclick. unbind runs the superclass first
 * and then nulls the same seven fields, so any use of them after unbind sees null.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder;

public class PreviewVideoActivity$$ViewBinder<T extends PreviewVideoActivity> extends BaseChenjinActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first so its fields are set before this class binds its own.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from source; the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.title_bar_left_text, "field 'mTvTitleBarLeftText'");
    target.mTvTitleBarLeftText = finder.castView(view, R.id.title_bar_left_text, "field 'mTvTitleBarLeftText'");
    view = finder.findRequiredView(source, R.id.tv_save_video, "field 'mTvSaveVideo'");
    target.mTvSaveVideo = finder.castView(view, R.id.tv_save_video, "field 'mTvSaveVideo'");
    view = finder.findRequiredView(source, R.id.tv_share_to_win, "field 'mTvShareToWin'");
    target.mTvShareToWin = finder.castView(view, R.id.tv_share_to_win, "field 'mTvShareToWin'");
    view = finder.findRequiredView(source, R.id.sfv_preview_video, "field 'mSurfaceView'");
    target.mSurfaceView = finder.castView(view, R.id.sfv_preview_video, "field 'mSurfaceView'");
    view = finder.findRequiredView(source, R.id.iv_video_preview_image, "field 'mIvVideoPreviewImage'");
    target.mIvVideoPreviewImage = finder.castView(view, R.id.iv_video_preview_image, "field 'mIvVideoPreviewImage'");
    view = finder.findRequiredView(source, R.id.iv_play, "field 'mIvPlay'");
    target.mIvPlay = finder.castView(view, R.id.iv_play, "field 'mIvPlay'");
    view = finder.findRequiredView(source, R.id.ctl_root, "field 'mCtlRoot'");
    target.mCtlRoot = finder.castView(view, R.id.ctl_root, "field 'mCtlRoot'");
    // This button is not stored in any field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttOnclick'");
    // The debouncing listener drops rapid repeat taps, so one burst of taps reaches buttOnclick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.buttOnclick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // The order matches bind, and each field bound there is cleared here.
    target.mTvTitleBarLeftText = null;
    target.mTvSaveVideo = null;
    target.mTvShareToWin = null;
    target.mSurfaceView = null;
    target.mIvVideoPreviewImage = null;
    target.mIvPlay = null;
    target.mCtlRoot = null;
  }
}
