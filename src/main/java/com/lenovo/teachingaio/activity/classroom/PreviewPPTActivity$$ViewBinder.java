/*
 * Binds the preview activity's views. After the base binder runs, it looks up twenty views by
 * resource id in source, casts each one and stores it in the matching field of target. Clicks on
 * the paint brush, the title-bar back button and the page-switch row are routed to
 * target.buttOnclick. unbind clears the same twenty fields after the base unbind, so both methods
 * must be edited together whenever a bound field is added or removed.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder;

/**
 * T is bounded by PreviewPPTActivity so that the field writes and buttOnclick calls below compile
 * against that class; the superclass binds the views declared by the base activity.
 */
public class PreviewPPTActivity$$ViewBinder<T extends PreviewPPTActivity> extends BaseChenjinActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base activity's bindings run before this class's, the same order unbind uses when it
    // calls super first.
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws when the id is absent from the layout, and the message string names
    // the field and method involved. This view is kept in the local view because it gets both a
    // field and a click listener.
    view = finder.findRequiredView(source, R.id.iv_preview_ppt_paint_brush, "field 'mIvPreviewPPTPaintBrush' and method 'buttOnclick'");
    target.mIvPreviewPPTPaintBrush = finder.castView(view, R.id.iv_preview_ppt_paint_brush, "field 'mIvPreviewPPTPaintBrush'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // reaches buttOnclick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
    // castView throws if the found view is not of the field's declared type, for example a
    // TextView id bound to an ImageView field.
    target.mIvPreviewPPTRemark = finder.castView(finder.findRequiredView(source, R.id.iv_preview_ppt_remark, "field 'mIvPreviewPPTRemark'"), R.id.iv_preview_ppt_remark, "field 'mIvPreviewPPTRemark'");
    target.mIvPreviewPPTMore = finder.castView(finder.findRequiredView(source, R.id.iv_preview_ppt_more, "field 'mIvPreviewPPTMore'"), R.id.iv_preview_ppt_more, "field 'mIvPreviewPPTMore'");
    target.mTvPreviewPPTReceiving = finder.castView(finder.findRequiredView(source, R.id.tv_preview_ppt_receiving, "field 'mTvPreviewPPTReceiving'"), R.id.tv_preview_ppt_receiving, "field 'mTvPreviewPPTReceiving'");
    target.mTvPreviewPPTRemark = finder.castView(finder.findRequiredView(source, R.id.tv_preview_ppt_remark, "field 'mTvPreviewPPTRemark'"), R.id.tv_preview_ppt_remark, "field 'mTvPreviewPPTRemark'");
    target.mRcvPreviewPPT = finder.castView(finder.findRequiredView(source, R.id.rcv_preview_ppt, "field 'mRcvPreviewPPT'"), R.id.rcv_preview_ppt, "field 'mRcvPreviewPPT'");
    target.mIvPreviewPpt = finder.castView(finder.findRequiredView(source, R.id.iv_preview_ppt, "field 'mIvPreviewPpt'"), R.id.iv_preview_ppt, "field 'mIvPreviewPpt'");
    target.mTvPreviewPptLoading = finder.castView(finder.findRequiredView(source, R.id.tv_preview_ppt_loading, "field 'mTvPreviewPptLoading'"), R.id.tv_preview_ppt_loading, "field 'mTvPreviewPptLoading'");
    target.mProjectPPTView = finder.castView(finder.findRequiredView(source, R.id.project_ppt_view, "field 'mProjectPPTView'"), R.id.project_ppt_view, "field 'mProjectPPTView'");
    target.mLlPreviewPptRightMore = finder.castView(finder.findRequiredView(source, R.id.ll_preview_ppt_right_more, "field 'mLlPreviewPptRightMore'"), R.id.ll_preview_ppt_right_more, "field 'mLlPreviewPptRightMore'");
    target.mLlPreviewPptPreviewCamera = finder.castView(finder.findRequiredView(source, R.id.ll_preview_ppt_preview_camera, "field 'mLlPreviewPptPreviewCamera'"), R.id.ll_preview_ppt_preview_camera, "field 'mLlPreviewPptPreviewCamera'");
    target.mLlPreviewPptPhotoInterpretation = finder.castView(finder.findRequiredView(source, R.id.ll_preview_ppt_photo_interpretation, "field 'mLlPreviewPptPhotoInterpretation'"), R.id.ll_preview_ppt_photo_interpretation, "field 'mLlPreviewPptPhotoInterpretation'");
    target.mLlPreviewPptProjectScreen = finder.castView(finder.findRequiredView(source, R.id.ll_preview_ppt_project_screen, "field 'mLlPreviewPptProjectScreen'"), R.id.ll_preview_ppt_project_screen, "field 'mLlPreviewPptProjectScreen'");
    target.mIvPreviewPptProjectScreen = finder.castView(finder.findRequiredView(source, R.id.iv_preview_ppt_project_screen, "field 'mIvPreviewPptProjectScreen'"), R.id.iv_preview_ppt_project_screen, "field 'mIvPreviewPptProjectScreen'");
    target.mTvPreviewPptProjectScreen = finder.castView(finder.findRequiredView(source, R.id.tv_preview_ppt_project_screen, "field 'mTvPreviewPptProjectScreen'"), R.id.tv_preview_ppt_project_screen, "field 'mTvPreviewPptProjectScreen'");
    target.mClPreviewPptRightPage = finder.castView(finder.findRequiredView(source, R.id.cl_preview_ppt_right_page, "field 'mClPreviewPptRightPage'"), R.id.cl_preview_ppt_right_page, "field 'mClPreviewPptRightPage'");
    target.mIvPreviewPptRightPre = finder.castView(finder.findRequiredView(source, R.id.iv_preview_ppt_right_pre, "field 'mIvPreviewPptRightPre'"), R.id.iv_preview_ppt_right_pre, "field 'mIvPreviewPptRightPre'");
    target.mIvPreviewPptRightNext = finder.castView(finder.findRequiredView(source, R.id.iv_preview_ppt_right_next, "field 'mIvPreviewPptRightNext'"), R.id.iv_preview_ppt_right_next, "field 'mIvPreviewPptRightNext'");
    target.mTvPreviewPPTRightCurrentPage = finder.castView(finder.findRequiredView(source, R.id.tv_preview_ppt_right_current_page, "field 'mTvPreviewPPTRightCurrentPage'"), R.id.tv_preview_ppt_right_current_page, "field 'mTvPreviewPPTRightCurrentPage'");
    target.mTvPreviewPPTRightTotalPage = finder.castView(finder.findRequiredView(source, R.id.tv_preview_ppt_right_total_page, "field 'mTvPreviewPPTRightTotalPage'"), R.id.tv_preview_ppt_right_total_page, "field 'mTvPreviewPPTRightTotalPage'");
    // The back button and the page-switch row have no field. They are looked up only to attach the
    // listener, reusing the same local variable.
    view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_preview_ppt_right_page, "method 'buttOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttOnclick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    // Nulling the fields drops this object's references to the views; the listeners set in bind
    // stay on the views themselves.
    target.mIvPreviewPPTPaintBrush = null;
    target.mIvPreviewPPTRemark = null;
    target.mIvPreviewPPTMore = null;
    target.mTvPreviewPPTReceiving = null;
    target.mTvPreviewPPTRemark = null;
    target.mRcvPreviewPPT = null;
    target.mIvPreviewPpt = null;
    target.mTvPreviewPptLoading = null;
    target.mProjectPPTView = null;
    target.mLlPreviewPptRightMore = null;
    target.mLlPreviewPptPreviewCamera = null;
    target.mLlPreviewPptPhotoInterpretation = null;
    target.mLlPreviewPptProjectScreen = null;
    target.mIvPreviewPptProjectScreen = null;
    target.mTvPreviewPptProjectScreen = null;
    target.mClPreviewPptRightPage = null;
    target.mIvPreviewPptRightPre = null;
    target.mIvPreviewPptRightNext = null;
    target.mTvPreviewPPTRightCurrentPage = null;
    target.mTvPreviewPPTRightTotalPage = null;
  }
}
