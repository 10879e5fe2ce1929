/*
 * Wraps one tab's icon and label views. bind picks the selected or normal icon and one of two
 * colour resources for the label; the label text is not set here.
 */
package com.lenovo.teachingaio.view.tab;

import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.teachingaio.R;

/**
 * tab_item_layout的图标和文字，按选中状态切换图标和文字颜色
 */
public class TabViewHolder {
    private final ImageView iconView;
    private final TextView textView;

    public TabViewHolder(ImageView iconView, TextView textView) {
        this.iconView = iconView;
        this.textView = textView;
    }

    public void bind(TabItem item, boolean selected) {
        iconView.setImageResource(selected ? item.getIconSelectedId() : item.getIconNormalId());
        // Context.getColor(int) needs API level 23 or higher.
        textView.setTextColor(textView.getContext().getColor(selected ? R.color.color_0ED04B : R.color.color_4D5551));
    }
}
