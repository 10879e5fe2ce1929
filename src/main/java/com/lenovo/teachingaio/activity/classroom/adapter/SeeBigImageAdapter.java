/*
 * Shows a strip of image thumbnails, framing the one at mSelectedPosition in green and all others
 * with a transparent frame. A tap reports the row position to SeeBigImageListener. The adapter
 * never changes its own selection on a click; the caller decides and calls updateSelectedPosition,
 * which redraws every row.
 */
package com.lenovo.teachingaio.activity.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.SmartClickListener;

import java.util.ArrayList;

public class SeeBigImageAdapter extends RecyclerView.Adapter<SeeBigImageAdapter.Holder> {

    private Context mContext;

    private ArrayList<String> mData;

    /**
     * Index into mData. A value outside the list's range leaves every row unframed.
     */
    private int mSelectedPosition;

    private SeeBigImageListener mSeeBigImageListener;

    public SeeBigImageAdapter(Context context, ArrayList<String> data, int selectedPosition, SeeBigImageListener listener) {
        mContext = context;
        mData = data;
        mSelectedPosition = selectedPosition;
        mSeeBigImageListener = listener;
    }

    /**
     * A full data-set change rebinds all rows, so the old frame is cleared and the new one drawn
     * without tracking the previous index.
     */
    public void updateSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_see_big_image, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        // An empty path clears the image and the frame a recycled holder still shows.
        if (!TextUtils.isEmpty(mData.get(position))) {
            Glide.with(mContext).load(mData.get(position)).into(holder.ivPhoto);
            // With a selected position of 2, only row 2 gets the green frame. Every other row is
            // reset to transparent, which also clears a frame left on a recycled holder.
            if (position == mSelectedPosition) {
                holder.ivPhoto.setBackgroundResource(R.drawable.shape_see_big_image_green);
            } else {
                holder.ivPhoto.setBackgroundResource(R.drawable.shape_see_big_image_transparent);
            }
        } else {
            Glide.with(mContext).clear(holder.ivPhoto);
            holder.ivPhoto.setBackgroundResource(R.drawable.shape_see_big_image_transparent);
        }
        // The listener is rebuilt on each bind, and the position it reports is the one captured at
        // bind time.
        holder.ivPhoto.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                if (mSeeBigImageListener != null) {
                    mSeeBigImageListener.itemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null data counts as an empty strip.
        return mData != null ? mData.size() : 0;
    }

    class Holder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;

        public Holder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }

    public interface SeeBigImageListener {
        void itemClick(int position);
    }
}
