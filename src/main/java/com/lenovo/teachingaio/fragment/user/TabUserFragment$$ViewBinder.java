/*
 * Wires the user tab's layout into a TabUserFragment. bind lets the parent binder fill its own
 * fields first, then looks up seven views by id, casts each to its field's type and stores it, and
 * gives four clickable views a listener that forwards to target.buttonclick. unbind clears the
 * same seven fields after the parent's unbind, so bind must run before the fields are used and
 * unbind only once the views are gone.
 */
package com.lenovo.teachingaio.fragment.user;

import android.view.View;

import butterknife.ButterKnife;

import com.lenovo.teachingaio.R;

public class TabUserFragment$$ViewBinder<T extends com.lenovo.teachingaio.fragment.user.TabUserFragment> extends com.lenovo.teachingaio.base.ChildFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Calling the parent first puts ChildFragment's own bindings in place before this fragment's;
    // unbind keeps the same order.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description if the id is absent from the inflated
    // layout, and castView fails the same way on a wrong view type, so layout and field types must
    // stay in step.
    view = finder.findRequiredView(source, R.id.iv_teacher_avatar, "field 'mIvTeacherAvatar'");
    target.mIvTeacherAvatar = finder.castView(view, R.id.iv_teacher_avatar, "field 'mIvTeacherAvatar'");
    view = finder.findRequiredView(source, R.id.tv_teacher_class, "field 'mTvTeacherClass'");
    target.mTvTeacherClass = finder.castView(view, R.id.tv_teacher_class, "field 'mTvTeacherClass'");
    view = finder.findRequiredView(source, R.id.tv_teacher_name, "field 'mTvTeacherName'");
    target.mTvTeacherName = finder.castView(view, R.id.tv_teacher_name, "field 'mTvTeacherName'");
    view = finder.findRequiredView(source, R.id.tv_check_update_hasnew, "field 'mIvCheckUpdateHasnew'");
    target.mIvCheckUpdateHasnew = finder.castView(view, R.id.tv_check_update_hasnew, "field 'mIvCheckUpdateHasnew'");
    view = finder.findRequiredView(source, R.id.tv_check_update_version_name, "field 'mTvCheckUpdateVersionName'");
    target.mTvCheckUpdateVersionName = finder.castView(view, R.id.tv_check_update_version_name, "field 'mTvCheckUpdateVersionName'");
    view = finder.findRequiredView(source, R.id.tv_teacher_version_info, "field 'mTvTeacherVersionInfo'");
    target.mTvTeacherVersionInfo = finder.castView(view, R.id.tv_teacher_version_info, "field 'mTvTeacherVersionInfo'");
    view = finder.findRequiredView(source, R.id.wwv_subjects, "field 'mWwvSubjects'");
    target.mWwvSubjects = finder.castView(view, R.id.wwv_subjects, "field 'mWwvSubjects'");
    view = finder.findRequiredView(source, R.id.tv_teacher_logout, "method 'buttonclick'");
    // All four listeners call the one buttonclick method, which tells them apart by the clicked
    // view's id; the debouncing listener drops a second click that arrives before it has
    // re-enabled itself.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cl_user_apk_about, "method 'buttonclick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cl_user_feedback_suggestions, "method 'buttonclick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cl_user_check_update, "method 'buttonclick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
  }

  /**
   * Only the seven fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mIvTeacherAvatar = null;
    target.mTvTeacherClass = null;
    target.mTvTeacherName = null;
    target.mIvCheckUpdateHasnew = null;
    target.mTvCheckUpdateVersionName = null;
    target.mTvTeacherVersionInfo = null;
    target.mWwvSubjects = null;
  }
}
