/*
 * Binds the drawer fragment's views: bind() runs the parent binder, stores ll_root, tv_name and
 * tv_msg in the target, and sends clicks on both ll_empty and tv_exchange to the same
 * target.buttonclick, which tells them apart by view id. unbind() runs the parent unbind and
 * clears the three fields.
 */
package com.lenovo.teachingaio.activity.home.leftdraw;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.ChildFragment$$ViewBinder;

public class LeftDrawerFragment$$ViewBinder<T extends LeftDrawerFragment> extends ChildFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.ll_root, "field 'll_root'");
        target.ll_root = finder.castView(view, R.id.ll_root, "field 'll_root'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
        target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
        view = finder.findRequiredView(source, R.id.tv_msg, "field 'tv_msg'");
        target.tv_msg = finder.castView(view, R.id.tv_msg, "field 'tv_msg'");
        view = finder.findRequiredView(source, R.id.ll_empty, "method 'buttonclick'");
        // A DebouncingOnClickListener drops a tap that comes while an earlier tap is still being
        // debounced, so a quick double tap calls buttonclick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.buttonclick(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_exchange, "method 'buttonclick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.buttonclick(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        // Only the view fields are nulled; the click listeners stay attached to their views.
        target.ll_root = null;
        target.tv_name = null;
        target.tv_msg = null;
    }
}
