/*
 * Binds the image projection screen's three views into the activity's fields after the base binder
 * runs. Both the paint brush and the title bar's left button get debouncing click listeners that
 * forward to buttOnclick, which tells them apart by view id. unbind calls the superclass and then
 * nulls the three stored fields; the left button has no field to clear.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder;

public class ProjectImageActivity$$ViewBinder<T extends ProjectImageActivity> extends BaseChenjinActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.iv_project_image, "field 'mIvProjectImage'");
    target.mIvProjectImage = finder.castView(view, R.id.iv_project_image, "field 'mIvProjectImage'");
    // The paint brush is both stored in a field and given a listener, so the error text names the
    // field and the method.
    view = finder.findRequiredView(source, R.id.iv_paint_brush, "field 'mIvPaintBrush' and method 'buttOnclick'");
    target.mIvPaintBrush = finder.castView(view, R.id.iv_paint_brush, "field 'mIvPaintBrush'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.buttOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.piv_project_image, "field 'mPivProjectImage'");
    target.mPivProjectImage = finder.castView(view, R.id.piv_project_image, "field 'mPivProjectImage'");
    // The left button is looked up only to attach its listener and is never stored.
    view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttOnclick'");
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

    target.mIvProjectImage = null;
    target.mIvPaintBrush = null;
    target.mPivProjectImage = null;
  }
}
