/*
 * Click listener type held by BaseAdapter for its subclasses to use.
 */
package com.lenovo.teachingaio.base;

import android.view.View;

public interface OnActionViewClickListener extends View.OnClickListener {
    @Override
    void onClick(View v);
}
