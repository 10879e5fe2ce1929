/*
 * Binds the book fragment's views: bind() runs the parent binder, stores the R.id.recycle_view
 * view in target.recycle_view, and sends clicks on R.id.ll_empty to target.buttonclick through a
 * debouncing listener; unbind() runs the parent unbind and clears that field.
 */
package com.lenovo.teachingaio.activity.home.leftdraw;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.ChildFragment$$ViewBinder;

public class LeftDrawerBookFragment$$ViewBinder<T extends LeftDrawerBookFragment> extends ChildFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView throws with the given description if the layout has no such id, so this
        // binding needs a layout that contains recycle_view.
        view = finder.findRequiredView(source, R.id.recycle_view, "field 'recycle_view'");
        target.recycle_view = finder.castView(view, R.id.recycle_view, "field 'recycle_view'");
        view = finder.findRequiredView(source, R.id.ll_empty, "method 'buttonclick'");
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
        // Only the field is cleared; the click listener set on ll_empty stays on that view.
        target.recycle_view = null;
    }
}
