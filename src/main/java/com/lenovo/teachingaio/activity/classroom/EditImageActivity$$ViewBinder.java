/*
 * Connects each view field of EditImageActivity to the view with the matching id in its layout,
 * and routes clicks on the title bar's left button to buttOnclick. bind lets the base binder
 * handle the inherited fields first, then looks up each required view by id and casts it to the
 * type of its field. unbind clears the same fields after the base binder clears its own. The
 * quoted strings only describe the field or method, for the message raised when a view is missing
 * or has the wrong type.
 */
package com.lenovo.teachingaio.activity.classroom;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseChenjinActivity$$ViewBinder;

/**
 * Typed on T, so the same binder works for EditImageActivity or any subclass of it.
 */
public class EditImageActivity$$ViewBinder<T extends EditImageActivity> extends BaseChenjinActivity$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base binder sets the fields declared in BaseChenjinActivity, so those are filled
        // before the fields below.
        super.bind(finder, target, source);
        // One local is reused for every lookup; each found view is stored only in its target
        // field.
        View view;
        // findRequiredView fails when the id is absent, so the layout must contain every id bound
        // here, or binding stops at the first one missing.
        view = finder.findRequiredView(source, R.id.title_bar_title, "field 'mTvTitleBarText'");
        // castView converts the found view to the field's declared type, and fails with the given
        // description if the layout declares another view class for this id.
        target.mTvTitleBarText = finder.castView(view, R.id.title_bar_title, "field 'mTvTitleBarText'");
        view = finder.findRequiredView(source, R.id.rcy_see_big_image, "field 'mRcySeeBigImage'");
        target.mRcySeeBigImage = finder.castView(view, R.id.rcy_see_big_image, "field 'mRcySeeBigImage'");
        view = finder.findRequiredView(source, R.id.vp_see_big_image, "field 'mVpSeeBigImage'");
        target.mVpSeeBigImage = finder.castView(view, R.id.vp_see_big_image, "field 'mVpSeeBigImage'");
        view = finder.findRequiredView(source, R.id.iv_delete_image, "field 'mIvDeleteImage'");
        target.mIvDeleteImage = finder.castView(view, R.id.iv_delete_image, "field 'mIvDeleteImage'");
        view = finder.findRequiredView(source, R.id.cl_start_edit_image, "field 'mClStartEditImage'");
        target.mClStartEditImage = finder.castView(view, R.id.cl_start_edit_image, "field 'mClStartEditImage'");
        view = finder.findRequiredView(source, R.id.cl_see_big_image, "field 'mClSeeBigImage'");
        target.mClSeeBigImage = finder.castView(view, R.id.cl_see_big_image, "field 'mClSeeBigImage'");
        view = finder.findRequiredView(source, R.id.iv_edit_big_image, "field 'mIvEditBigImage'");
        target.mIvEditBigImage = finder.castView(view, R.id.iv_edit_big_image, "field 'mIvEditBigImage'");
        view = finder.findRequiredView(source, R.id.iv_image_edit_original, "field 'mIvImageEditOriginal'");
        target.mIvImageEditOriginal = finder.castView(view, R.id.iv_image_edit_original, "field 'mIvImageEditOriginal'");
        view = finder.findRequiredView(source, R.id.tv_image_edit_original, "field 'mTvImageEditOriginal'");
        target.mTvImageEditOriginal = finder.castView(view, R.id.tv_image_edit_original, "field 'mTvImageEditOriginal'");
        view = finder.findRequiredView(source, R.id.iv_image_edit_cut, "field 'mIvImageEditCut'");
        target.mIvImageEditCut = finder.castView(view, R.id.iv_image_edit_cut, "field 'mIvImageEditCut'");
        view = finder.findRequiredView(source, R.id.tv_image_edit_cut, "field 'mTvImageEditCut'");
        target.mTvImageEditCut = finder.castView(view, R.id.tv_image_edit_cut, "field 'mTvImageEditCut'");
        view = finder.findRequiredView(source, R.id.iv_image_edit_contrast, "field 'mIvImageEditContrast'");
        target.mIvImageEditContrast = finder.castView(view, R.id.iv_image_edit_contrast, "field 'mIvImageEditContrast'");
        view = finder.findRequiredView(source, R.id.tv_image_edit_contrast, "field 'mTvImageEditContrast'");
        target.mTvImageEditContrast = finder.castView(view, R.id.tv_image_edit_contrast, "field 'mTvImageEditContrast'");
        view = finder.findRequiredView(source, R.id.iv_image_gray_scale, "field 'mIvImageGrayScale'");
        target.mIvImageGrayScale = finder.castView(view, R.id.iv_image_gray_scale, "field 'mIvImageGrayScale'");
        view = finder.findRequiredView(source, R.id.tv_image_gray_scale, "field 'mTvImageGrayScale'");
        target.mTvImageGrayScale = finder.castView(view, R.id.tv_image_gray_scale, "field 'mTvImageGrayScale'");
        view = finder.findRequiredView(source, R.id.iv_image_black_and_white, "field 'mIvImageBlackAndWhite'");
        target.mIvImageBlackAndWhite = finder.castView(view, R.id.iv_image_black_and_white, "field 'mIvImageBlackAndWhite'");
        view = finder.findRequiredView(source, R.id.tv_image_black_and_white, "field 'mTvImageBlackAndWhite'");
        target.mTvImageBlackAndWhite = finder.castView(view, R.id.tv_image_black_and_white, "field 'mTvImageBlackAndWhite'");
        view = finder.findRequiredView(source, R.id.tv_edit_big_image_cancel, "field 'mTvEditBigImageCancel'");
        target.mTvEditBigImageCancel = finder.castView(view, R.id.tv_edit_big_image_cancel, "field 'mTvEditBigImageCancel'");
        view = finder.findRequiredView(source, R.id.tv_edit_big_image_save, "field 'mTvEditBigImageSave'");
        target.mTvEditBigImageSave = finder.castView(view, R.id.tv_edit_big_image_save, "field 'mTvEditBigImageSave'");
        view = finder.findRequiredView(source, R.id.cl_cut_big_image, "field 'mClCutBigImage'");
        target.mClCutBigImage = finder.castView(view, R.id.cl_cut_big_image, "field 'mClCutBigImage'");
        view = finder.findRequiredView(source, R.id.iv_cut_big_image, "field 'mIvCutBigImage'");
        target.mIvCutBigImage = finder.castView(view, R.id.iv_cut_big_image, "field 'mIvCutBigImage'");
        view = finder.findRequiredView(source, R.id.iv_cut_image_close, "field 'mIvCutImageClose'");
        target.mIvCutImageClose = finder.castView(view, R.id.iv_cut_image_close, "field 'mIvCutImageClose'");
        view = finder.findRequiredView(source, R.id.iv_cut_image_rotate, "field 'mIvCutImageRotate'");
        target.mIvCutImageRotate = finder.castView(view, R.id.iv_cut_image_rotate, "field 'mIvCutImageRotate'");
        view = finder.findRequiredView(source, R.id.iv_cut_image_complete, "field 'mIvCutImageComplete'");
        target.mIvCutImageComplete = finder.castView(view, R.id.iv_cut_image_complete, "field 'mIvCutImageComplete'");
        // The layout must declare a CutImageView at this id, because the cast targets that custom
        // class.
        view = finder.findRequiredView(source, R.id.civ_cut_big_image, "field 'mCivCutBigImage'");
        target.mCivCutBigImage = finder.castView(view, R.id.civ_cut_big_image, "field 'mCivCutBigImage'");
        // No field is stored for the title bar's left button; the view is looked up only to attach
        // the click handler for buttOnclick.
        view = finder.findRequiredView(source, R.id.title_bar_left_btn, "method 'buttOnclick'");
        // DebouncingOnClickListener drops a click that arrives before the previous click has been
        // handled, so fast double taps reach buttOnclick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Passes the clicked view on, and buttOnclick checks its id.
                target.buttOnclick(clickedView);
            }
        });
    }

    /**
     * Drops every reference set in bind, so the activity holds no views once it is unbound.
     */
    @Override
    public void unbind(T target) {
        // Base fields are cleared first, in the same order as bind.
        super.unbind(target);
        // This list must match bind: any field bound above needs its own line here.
        target.mTvTitleBarText = null;
        target.mRcySeeBigImage = null;
        target.mVpSeeBigImage = null;
        target.mIvDeleteImage = null;
        target.mClStartEditImage = null;
        target.mClSeeBigImage = null;
        target.mIvEditBigImage = null;
        target.mIvImageEditOriginal = null;
        target.mTvImageEditOriginal = null;
        target.mIvImageEditCut = null;
        target.mTvImageEditCut = null;
        target.mIvImageEditContrast = null;
        target.mTvImageEditContrast = null;
        target.mIvImageGrayScale = null;
        target.mTvImageGrayScale = null;
        target.mIvImageBlackAndWhite = null;
        target.mTvImageBlackAndWhite = null;
        target.mTvEditBigImageCancel = null;
        target.mTvEditBigImageSave = null;
        target.mClCutBigImage = null;
        target.mIvCutBigImage = null;
        target.mIvCutImageClose = null;
        target.mIvCutImageRotate = null;
        target.mIvCutImageComplete = null;
        target.mCivCutBigImage = null;
    }
}
