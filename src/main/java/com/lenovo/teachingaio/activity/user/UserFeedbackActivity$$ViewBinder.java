/*
 * Binds the feedback screen's views onto the activity's fields and wires up their click handling.
 * bind first lets the parent binder attach the base screen's views. It then looks up each required
 * view by id, casts it into its field, and hooks the four type options and the submit button to
 * buttonclick. unbind clears the parent's fields first, then nulls every field set here.
 */
package com.lenovo.teachingaio.activity.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder;

/**
 * The type bound keeps bind and unbind typed to the feedback activity while the parent binder
 * handles the base class's part.
 */
public class UserFeedbackActivity$$ViewBinder<T extends UserFeedbackActivity> extends BaseChenjinActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent bindings go first, so base-class views are set before this screen's views.
    super.bind(finder, target, source);
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is not in the
    // layout, so a layout missing any of these ids stops binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.title_bar_left_text, "field 'title_bar_left_text'");
    target.title_bar_left_text = finder.castView(view, R.id.title_bar_left_text, "field 'title_bar_left_text'");
    view = finder.findRequiredView(source, R.id.recycle_feedback, "field 'mRecycleFeedback'");
    target.mRecycleFeedback = finder.castView(view, R.id.recycle_feedback, "field 'mRecycleFeedback'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tv_num'");
    target.tv_num = finder.castView(view, R.id.tv_num, "field 'tv_num'");
    // The description names both the field and the handler because this one view backs each of
    // them.
    view = finder.findRequiredView(source, R.id.tv_type1, "field 'tv_type1' and method 'buttonclick'");
    target.tv_type1 = finder.castView(view, R.id.tv_type1, "field 'tv_type1'");
    // DebouncingOnClickListener drops further clicks until the main thread has run again, so a
    // fast double tap reaches buttonclick only once; the same holds for the other four hooked
    // views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_type2, "field 'tv_type2' and method 'buttonclick'");
    target.tv_type2 = finder.castView(view, R.id.tv_type2, "field 'tv_type2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_type3, "field 'tv_type3' and method 'buttonclick'");
    target.tv_type3 = finder.castView(view, R.id.tv_type3, "field 'tv_type3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_type4, "field 'tv_type4' and method 'buttonclick'");
    target.tv_type4 = finder.castView(view, R.id.tv_type4, "field 'tv_type4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_content, "field 'et_content'");
    target.et_content = finder.castView(view, R.id.et_content, "field 'et_content'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.et_phone, "field 'et_phone'");
    // Submit goes to the same buttonclick as the type options, and the activity tells them apart
    // by view id.
    view = finder.findRequiredView(source, R.id.tv_submit, "field 'tv_submit' and method 'buttonclick'");
    target.tv_submit = finder.castView(view, R.id.tv_submit, "field 'tv_submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_user_feedback_select_type, "field 'mTvUserFeedbackSelectType'");
    target.mTvUserFeedbackSelectType = finder.castView(view, R.id.tv_user_feedback_select_type, "field 'mTvUserFeedbackSelectType'");
  }

  @Override
  public void unbind(T target) {
    // Parent fields are cleared first, then each field bound above is set to null so these fields
    // no longer point at views.
    super.unbind(target);
    target.title_bar_left_text = null;
    target.mRecycleFeedback = null;
    target.tv_num = null;
    target.tv_type1 = null;
    target.tv_type2 = null;
    target.tv_type3 = null;
    target.tv_type4 = null;
    target.et_content = null;
    target.et_phone = null;
    target.tv_submit = null;
    target.mTvUserFeedbackSelectType = null;
  }
}
