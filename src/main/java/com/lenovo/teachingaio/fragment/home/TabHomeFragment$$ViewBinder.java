/*
 * Connects TabHomeFragment's @Bind fields and @OnClick method to the views of its inflated layout,
 * after the base ChildFragment binder has done its own binding. bind looks up each id in the
 * source view, casts it to the field's type and stores it on the target. Four ids also get a click
 * listener that forwards to target.buttonclick. unbind clears the fields again. Ids and field
 * names here must stay in step with the annotations in TabHomeFragment, or a lookup fails or the
 * wrong field is filled.
 */
package com.lenovo.teachingaio.fragment.home;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.ChildFragment$$ViewBinder;
import com.lenovo.teachingaio.view.Reddot;

public class TabHomeFragment$$ViewBinder<T extends TabHomeFragment> extends ChildFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The base binder runs first, so its bindings are in place before this subclass adds its
        // own.
        super.bind(finder, target, source);
        View view;
        // findRequiredView throws when the id is not found in the source instead of returning
        // null, and the quoted text names the field in the error. So every id listed here must
        // exist in the inflated layout, or binding fails.
        view = finder.findRequiredView(source, R.id.tv_newchapter, "field 'tv_newchapter'");
        // castView casts to the field's declared type, TextView here; a layout view of another
        // type fails with a message naming this field.
        target.tv_newchapter = finder.castView(view, R.id.tv_newchapter, "field 'tv_newchapter'");
        view = finder.findRequiredView(source, R.id.recycle_home_lessons, "field 'mRecycleHomeLessons'");
        target.mRecycleHomeLessons = finder.castView(view, R.id.recycle_home_lessons, "field 'mRecycleHomeLessons'");
        view = finder.findRequiredView(source, R.id.ll_home_tips_no_lesson, "field 'mLlHomeTipsNoLesson'");
        target.mLlHomeTipsNoLesson = finder.castView(view, R.id.ll_home_tips_no_lesson, "field 'mLlHomeTipsNoLesson'");
        // This id is both a field and a click target, so the view is cast for the field and then
        // also gets a listener.
        view = finder.findRequiredView(source, R.id.tv_connected_or_disconnected, "field 'mTvConnectedOrDisconnected' and method 'buttonclick'");
        target.mTvConnectedOrDisconnected = finder.castView(view, R.id.tv_connected_or_disconnected, "field 'mTvConnectedOrDisconnected'");
        // DebouncingOnClickListener filters out rapid repeat clicks before doClick runs. doClick
        // passes the clicked view on, so buttonclick can switch on its id.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.buttonclick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.cl_main_connected_state, "field 'mClMainConnectedState'");
        target.mClMainConnectedState = finder.castView(view, R.id.cl_main_connected_state, "field 'mClMainConnectedState'");
        view = finder.findRequiredView(source, R.id.reddot_main_connected_state, "field 'mReddotMainConnectedState'");
        target.mReddotMainConnectedState = finder.castView(view, R.id.reddot_main_connected_state, "field 'mReddotMainConnectedState'");
        view = finder.findRequiredView(source, R.id.tv_main_connected_state, "field 'mTvMainConnectedState'");
        target.mTvMainConnectedState = finder.castView(view, R.id.tv_main_connected_state, "field 'mTvMainConnectedState'");
        view = finder.findRequiredView(source, R.id.cl_home_show_interaction, "field 'mClHomeShowInteraction'");
        target.mClHomeShowInteraction = finder.castView(view, R.id.cl_home_show_interaction, "field 'mClHomeShowInteraction'");
        view = finder.findRequiredView(source, R.id.iv_show_top_interaction, "field 'mIvShowTopInteraction' and method 'buttonclick'");
        target.mIvShowTopInteraction = finder.castView(view, R.id.iv_show_top_interaction, "field 'mIvShowTopInteraction'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.buttonclick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_show_top_lock_status, "field 'mIvShowTopLockStatus'");
        target.mIvShowTopLockStatus = finder.castView(view, R.id.iv_show_top_lock_status, "field 'mIvShowTopLockStatus'");
        view = finder.findRequiredView(source, R.id.cl_main_preview_camera, "field 'mClMainPreviewCamera'");
        target.mClMainPreviewCamera = finder.castView(view, R.id.cl_main_preview_camera, "field 'mClMainPreviewCamera'");
        view = finder.findRequiredView(source, R.id.cl_main_photo_interpretation, "field 'mClMainPhotoInterpretation'");
        target.mClMainPhotoInterpretation = finder.castView(view, R.id.cl_main_photo_interpretation, "field 'mClMainPhotoInterpretation'");
        view = finder.findRequiredView(source, R.id.cl_main_project_screen, "field 'mClMainProjectScreen'");
        target.mClMainProjectScreen = finder.castView(view, R.id.cl_main_project_screen, "field 'mClMainProjectScreen'");
        view = finder.findRequiredView(source, R.id.iv_main_project_screen, "field 'mIvMainProjectScreen'");
        target.mIvMainProjectScreen = finder.castView(view, R.id.iv_main_project_screen, "field 'mIvMainProjectScreen'");
        view = finder.findRequiredView(source, R.id.tv_main_project_screen, "field 'mTvMainProjectScreen'");
        target.mTvMainProjectScreen = finder.castView(view, R.id.tv_main_project_screen, "field 'mTvMainProjectScreen'");
        view = finder.findRequiredView(source, R.id.vv_show_more_connected_function, "field 'mVvShowMoreConnectedFunction' and method 'buttonclick'");
        // The field is declared as a plain View, so the found view is stored without a cast;
        // mVvHomeNoNetwork below is handled the same way.
        target.mVvShowMoreConnectedFunction = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.buttonclick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.iv_bottom_desktop_screen, "field 'mIvBottomDesktopScreen'");
        target.mIvBottomDesktopScreen = finder.castView(view, R.id.iv_bottom_desktop_screen, "field 'mIvBottomDesktopScreen'");
        view = finder.findRequiredView(source, R.id.iv_bottom_bg, "field 'mIvBottomBg'");
        target.mIvBottomBg = finder.castView(view, R.id.iv_bottom_bg, "field 'mIvBottomBg'");
        view = finder.findRequiredView(source, R.id.vv_home_no_network, "field 'mVvHomeNoNetwork'");
        target.mVvHomeNoNetwork = view;
        view = finder.findRequiredView(source, R.id.tv_no_network_refresh, "field 'mTvNoNetworkRefresh'");
        target.mTvNoNetworkRefresh = finder.castView(view, R.id.tv_no_network_refresh, "field 'mTvNoNetworkRefresh'");
        // iv_left has no field in the fragment, only the click method. The view is looked up just
        // to attach the listener, and unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.iv_left, "method 'buttonclick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.buttonclick(p0);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are nulled here. The click listeners set in bind stay on their views and
        // keep their captured reference to target until those views are discarded.
        super.unbind(target);

        target.tv_newchapter = null;
        target.mRecycleHomeLessons = null;
        target.mLlHomeTipsNoLesson = null;
        target.mTvConnectedOrDisconnected = null;
        target.mClMainConnectedState = null;
        target.mReddotMainConnectedState = null;
        target.mTvMainConnectedState = null;
        target.mClHomeShowInteraction = null;
        target.mIvShowTopInteraction = null;
        target.mIvShowTopLockStatus = null;
        target.mClMainPreviewCamera = null;
        target.mClMainPhotoInterpretation = null;
        target.mClMainProjectScreen = null;
        target.mIvMainProjectScreen = null;
        target.mTvMainProjectScreen = null;
        target.mVvShowMoreConnectedFunction = null;
        target.mIvBottomDesktopScreen = null;
        target.mIvBottomBg = null;
        target.mVvHomeNoNetwork = null;
        target.mTvNoNetworkRefresh = null;
    }
}
