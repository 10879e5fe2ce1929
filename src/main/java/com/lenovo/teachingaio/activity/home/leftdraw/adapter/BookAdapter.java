/*
 * Shows textbooks in the left drawer as a single-type RecyclerView list, using the data list and
 * click listener held by the base adapter. Each row shows stage, subject, version and book name.
 * The row whose bookId equals the value set through setSelectBookId is drawn green with white
 * text.
 */
package com.lenovo.teachingaio.activity.home.leftdraw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.BaseAdapter;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;

public class BookAdapter extends BaseAdapter<Textbook> {
    private Context mContext;
    /**
     * Starts at 0, so a book whose id is 0 is highlighted until setSelectBookId is called.
     */
    private int bookId;

    public BookAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder CreateVH(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns TYPE_ITEM for every position, so the null branch is not reached.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_left_draw_book_item, parent, false);
            return new BViewHolder(view);
        } else {
            return null;
        }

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
    protected void BindVH(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BViewHolder) {
            final Textbook textbook = mValues.get(position);
            // Stage and subject are joined without a separator: stage "A", subject "B", version
            // "V", book "N" give "AB/V/N".
            String bookName = textbook.getStageName() + textbook.getSubjectName() + "/" +
                    textbook.getVersionName() + "/" + textbook.getBookName();
            // Colors are set in both branches because a recycled holder keeps the previous row's
            // colors.
            if (bookId == textbook.getBookId()) {
                ((BViewHolder) holder).mView.setBackgroundColor(mContext.getColor(R.color.color_0ED04B));
                ((BViewHolder) holder).tv_bookname.setTextColor(Color.WHITE);
                ((BViewHolder) holder).mVvLineLeftDrawerBookItem.setBackgroundResource(R.color.color_05AC5A);
            } else {
                ((BViewHolder) holder).mView.setBackgroundColor(mContext.getColor(R.color.color_white));
                ((BViewHolder) holder).tv_bookname.setTextColor(mContext.getColor(R.color.color_4D5551));
                ((BViewHolder) holder).mVvLineLeftDrawerBookItem.setBackgroundResource(R.color.color_99D6D6D6);
            }
            ((BViewHolder) holder).tv_bookname.setText(bookName);
            ((BViewHolder) holder).tv_bookname.setTag(textbook);
            ((BViewHolder) holder).tv_bookname.setOnClickListener(mListener);
        }
    }

    /**
     * Takes effect only when rows are bound again; the caller must refresh the list for visible
     * rows to change.
     */
    public void setSelectBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * Caches the row's root, divider and title views so binding avoids repeated findViewById
     * lookups.
     */
    public class BViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private final TextView tv_bookname;
        public final View mVvLineLeftDrawerBookItem;

        public BViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.item_root);
            mVvLineLeftDrawerBookItem = view.findViewById(R.id.vv_line_left_drawer_book_item);
            tv_bookname = view.findViewById(R.id.tv_bookname);
        }

    }
}
