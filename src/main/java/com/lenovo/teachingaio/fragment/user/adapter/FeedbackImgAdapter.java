/*
 * Shows the pictures attached to a feedback form in a RecyclerView, as paths or URLs loaded with
 * Glide, plus an add tile stored in the list as the string "+". addPic and delPic edit the list so
 * it holds at most three entries, with "+" last whenever fewer than three pictures are present.
 * Both icons share the click listener inherited from the base adapter.
 */
package com.lenovo.teachingaio.fragment.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseAdapter;

public class FeedbackImgAdapter extends BaseAdapter<String> {

    private Context mContext;

    public FeedbackImgAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    protected RecyclerView.ViewHolder CreateVH(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_user_feedback_item, parent, false);
            return new BViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    protected void BindVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BViewHolder) {
            String imgstr = mValues.get(position);
            // The "+" entry shows only the add icon; any other string is treated as an image
            // source, showing the picture with its delete icon and falling back to a light grey
            // colour if loading fails.
            if (imgstr.equals("+")) {
                ((BViewHolder) holder).iv_add.setVisibility(View.VISIBLE);
                ((BViewHolder) holder).iv_del.setVisibility(View.GONE);
                ((BViewHolder) holder).iv_pic.setVisibility(View.GONE);
            } else {
                ((BViewHolder) holder).iv_add.setVisibility(View.GONE);
                ((BViewHolder) holder).iv_del.setVisibility(View.VISIBLE);
                ((BViewHolder) holder).iv_pic.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(imgstr)
                        .apply(RequestOptions.noTransformation()
                                .error(R.color.color_f7f7f7))
                        .into(((BViewHolder) holder).iv_pic);
            }
            ((BViewHolder) holder).iv_add.setOnClickListener(mListener);
            ((BViewHolder) holder).iv_del.setTag(position);
            ((BViewHolder) holder).iv_del.setOnClickListener(mListener);
        }
    }

    /**
     * The list must not be empty, since the insert index would be -1. With fewer than three
     * entries the path goes just before the last one, so ["+"] becomes ["a","+"] and then
     * ["a","b","+"]. At three entries the third slot is replaced, so ["a","b","+"] becomes
     * ["a","b","c"], and a further add swaps out "c".
     */
    public void addPic(String path) {
        if (mValues.size() < 3) {
            mValues.add(mValues.size() - 1, path);
        } else {
            mValues.remove(2);
            mValues.add(2, path);
        }
        notifyDataSetChanged();
    }

    /**
     * Re-adds "+" once the list drops below three and the add tile is not already last; for
     * example, deleting index 1 from ["a","b","c"] gives ["a","c","+"].
     */
    public void delPic(int position) {
        mValues.remove(position);
        if (mValues.size() < 3) {
            //最后一张不是设置图片
            if (!mValues.get(mValues.size() - 1).equals("+")) {
                mValues.add("+");
            }
        }
        notifyDataSetChanged();
    }

    public class BViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        private final ImageView iv_add;
        private final ImageView iv_del;
        private final ImageView iv_pic;

        public BViewHolder(View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.item_root);
            iv_del = itemView.findViewById(R.id.iv_del);
            iv_add = itemView.findViewById(R.id.iv_add);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
