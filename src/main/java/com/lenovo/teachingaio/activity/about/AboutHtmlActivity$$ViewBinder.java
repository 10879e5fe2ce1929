/*
 * Connects AboutHtmlActivity to its layout through ButterKnife. bind runs the parent binder first,
 * then looks up the title text view and the back button, and fails if either id is missing from
 * the layout. Back-button clicks go through a debouncing listener to buttonclick.
 */
package com.lenovo.teachingaio.activity.about;

import android.view.View;

import butterknife.ButterKnife;

import com.lenovo.teachingaio.R;

public class AboutHtmlActivity$$ViewBinder<T extends AboutHtmlActivity>
    extends com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.title_bar_left_text, "field 'mTvTitleBarLeftText'");
    target.mTvTitleBarLeftText = finder.castView(view, R.id.title_bar_left_text, "field 'mTvTitleBarLeftText'");
    view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttonclick'");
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

    // Only the activity's field reference is dropped; the click listener stays attached to the
    // back button.
    target.mTvTitleBarLeftText = null;
  }
}
