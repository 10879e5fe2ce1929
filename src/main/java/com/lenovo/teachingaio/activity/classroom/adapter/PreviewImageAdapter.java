/*
 * Lists picked images, where an empty or null path marks an "add" slot instead of a photo. Each
 * bound row shows either the Glide-loaded photo or the add icon, never both. A tap on the add icon
 * reports the row position to CompositeImageListener, and a tap on the photo reports it to
 * SeeBigImageListener. A null listener simply ignores that kind of tap.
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

public class PreviewImageAdapter extends RecyclerView.Adapter<PreviewImageAdapter.Holder> {

    private Context mContext;

    private ArrayList<String> mData;

    private CompositeImageListener mListener;

    private SeeBigImageListener mSeeBigImageListener;

    public PreviewImageAdapter(Context context, ArrayList<String> data, CompositeImageListener listener, SeeBigImageListener seeBigImageListener) {
        mContext = context;
        mData = data;
        mListener = listener;
        mSeeBigImageListener = seeBigImageListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_preview_image, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        // For example, the data ["a.jpg", ""] binds a photo row and then an add row. Both branches
        // set both views' visibility, so a recycled holder cannot keep the other row's state.
        if (!TextUtils.isEmpty(mData.get(position))) {
            holder.ivPhoto.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mData.get(position)).into(holder.ivPhoto);
            holder.ivPhotoAdd.setVisibility(View.GONE);
        } else {
            holder.ivPhoto.setVisibility(View.GONE);
            holder.ivPhotoAdd.setVisibility(View.VISIBLE);
        }
        // Listeners are reattached on every bind because holders are reused. The captured position
        // is the one at bind time, so the list must be rebound if rows move.
        holder.ivPhotoAdd.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                if (mListener != null) {
                    mListener.itemClick(position);
                }
            }
        });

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
        // Null data yields zero rows, so onBindViewHolder is never reached with a null list.
        return mData != null ? mData.size() : 0;
    }

    class Holder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;

        private ImageView ivPhotoAdd;

        public Holder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            ivPhotoAdd = itemView.findViewById(R.id.iv_photo_add);
        }
    }

    /**
     * Receives the position of an add slot that was tapped.
     */
    public interface CompositeImageListener {
        void itemClick(int position);
    }

    /**
     * Receives the position of a photo that was tapped.
     */
    public interface SeeBigImageListener {
        void itemClick(int position);
    }
}
