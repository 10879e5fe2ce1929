/*
 * Binds AboutMeActivity to its layout through ButterKnife, after the parent binder has run. It
 * stores the title TextView and the log Switch in the activity's fields. It attaches a debouncing
 * click listener to five views, the back button and four entry rows, and each listener calls the
 * same buttonclick method, which tells them apart by view id. Every lookup is required, so bind
 * fails if the layout lacks any of these ids.
 */
package com.lenovo.teachingaio.activity.about;

import android.view.View;

import butterknife.ButterKnife;

import com.lenovo.teachingaio.R;

public class AboutMeActivity$$ViewBinder<T extends AboutMeActivity>
    extends com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.title_bar_left_text, "field 'mTvTitleBarLeftText'");
    target.mTvTitleBarLeftText = finder.castView(view, R.id.title_bar_left_text, "field 'mTvTitleBarLeftText'");
    // The field is typed Switch, so a different widget under sch_log makes bind fail here.
    view = finder.findRequiredView(source, R.id.sch_log, "field 'schLog'");
    target.schLog = finder.castView(view, R.id.sch_log, "field 'schLog'");
    view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttonclick'");
    ((android.view.View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view) {
          target.buttonclick(view);
        }
      });
    // The four entry rows share buttonclick with the back button. Only the back button is acted on
    // there, and the row ids are switched on in onSmartClick.
    view = finder.findRequiredView(source, R.id.cl_user_license_agreement, "method 'buttonclick'");
    ((android.view.View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view) {
          target.buttonclick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.cl_about_privacy_policy, "method 'buttonclick'");
    ((android.view.View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view) {
          target.buttonclick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.cl_open_source_statement, "method 'buttonclick'");
    ((android.view.View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view) {
          target.buttonclick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.cl_children_rule, "method 'buttonclick'");
    ((android.view.View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view) {
          target.buttonclick(view);
        }
      });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mTvTitleBarLeftText = null;
    // Only references held by the activity are cleared; the listeners set in bind stay on their
    // views.
    target.schLog = null;
  }
}
