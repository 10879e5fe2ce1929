/*
 * RecyclerView adapter base that holds a list of rows and, once the list reaches
 * MAX_NUM_TO_LOADMORE entries, appends one footer row for load-more. Subclasses create and bind
 * their own rows through CreateVH and BindVH, while the adapter builds and binds the footer
 * itself, reading load_more_status as set by changeMoreStatus. refreshList, loadMore and resetList
 * change the data and redraw the whole list.
 */
package com.lenovo.teachingaio.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.teachingaio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter类封装
 *
 * @param <T>
 */
public abstract class BaseAdapter<T> extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int MAX_NUM_TO_LOADMORE = 5;// 开始提供加载更多的个数
    public static final int PULLUP_LOAD_MORE = 0;// 正在上拉加载更多
    public static final int LOADING_MORE = 1;// 正在加载更多
    public static final int NO_LOAD_MORE = 2;// 上拉没有更多数据

    public List<T> mValues;
    protected OnActionViewClickListener mListener;
    /**
     * One of PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE; read when the footer is bound.
     */
    public int load_more_status = 0;

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_FOOTER = 1;
    protected static final int TYPE_FOOTER_NO_DATA = 2;
    protected Context mContext;

    public BaseAdapter() {
        this.mValues = new ArrayList<T>();
        // Default no-op listener so subclasses can call mListener without a null check.
        mListener = new OnActionViewClickListener() {

            @Override
            public void onClick(View v) {

            }
        };
    }

    // 改变加载更多的状态
    public void changeMoreStatus(int status) {
        load_more_status = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 values give 3 rows and no footer; 7 values give 8 rows, the last being the
        // footer.
        int itemCount = mValues.size();
        if (itemCount < MAX_NUM_TO_LOADMORE) {
            return itemCount;
        }
        return itemCount + 1;
    }

    // 刷新数据
    public void refreshList(List<T> list) {
        // Keeps the caller's list itself, so later loadMore or resetList calls change that same
        // list.
        mValues = list;
        notifyDataSetChanged();
    }

    // 加载更多数据
    public void loadMore(List<T> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    // 清除数据
    public void resetList() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount: below the threshold there is no footer, otherwise only the
        // last position is the footer.
        if (mValues.size() < MAX_NUM_TO_LOADMORE) {
            return TYPE_ITEM;
        }
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else
            return TYPE_ITEM;

    }

    public List<T> getList() {
        return mValues;
    }

    /**
     * Unlike resetList, this does not notify the view; the caller must refresh it.
     */
    public void clearList() {
        this.mValues.clear();
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView foot_view_item_tv;
        public ProgressBar foot_view_item_progress;
        public View parentView;

        public FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = (TextView) view
                    .findViewById(R.id.foot_view_item_tv);
            foot_view_item_progress = (ProgressBar) view
                    .findViewById(R.id.foot_view_item_progress);
            parentView = view;
        }
    }

    /**
     * A null listener is ignored and the previous one stays.
     */
    public void setOnActionViewClickListener(OnActionViewClickListener l) {
        if (l == null)
            return;
        this.mListener = l;
    }

    // 后面的继承实现条目的声明和绑定
    protected abstract void BindVH(RecyclerView.ViewHolder holder, int i);

    protected abstract RecyclerView.ViewHolder CreateVH(ViewGroup parent,
                                                        int ViewType);

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when rows shift.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int ViewType) {
        // TYPE_FOOTER is taken by the footer, so subclass rows must not use that view type in
        // CreateVH.
        if (ViewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.load_more_footer, parent, false);
            return new FootViewHolder(view);
        }
        return CreateVH(parent, ViewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder foot = (FootViewHolder) holder;
            // Each of the three statuses hides the footer text view; any other value leaves it as
            // inflated.
            switch (load_more_status) {
                case PULLUP_LOAD_MORE:
                    foot.foot_view_item_tv.setVisibility(View.GONE);
                    break;
                case LOADING_MORE:
                    foot.foot_view_item_tv.setVisibility(View.GONE);
                    break;
                case NO_LOAD_MORE:
                    foot.foot_view_item_tv.setVisibility(View.GONE);
                    break;
            }
        } else
            BindVH(holder, position);
    }
}
