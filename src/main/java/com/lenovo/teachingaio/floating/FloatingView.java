/*
 * LinearLayout used as the overlay button's content. Whichever constructor is used, it inflates
 * layout_float_view and adds the result as its only child. FloatingManager creates it with the
 * context-only constructor and adds it to the window manager.
 */
package com.lenovo.teachingaio.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.lenovo.teachingaio.R;

public class FloatingView extends LinearLayout {
    private static final String TAG = "FloatingView";

    public FloatingView(Context context) {
        super(context);
        init(context);
    }

    public FloatingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated with no root and then added with addView, so the child gets this
        // LinearLayout's default layout params rather than any set on the XML root.
        View view = inflate(context, R.layout.layout_float_view, null);
        this.addView(view);
    }
}
