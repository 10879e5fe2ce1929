/*
 * Shows a presentation's slide thumbnails, each numbered from one, and highlights the row at
 * currentPos. Clicking any other row always forwards its position to PreviewPPTListener. The
 * adapter moves the highlight itself only after setReady(true); otherwise the caller must move it
 * with setCurrentPos and refresh the list. PreviewPPTBean holds each slide's index, URLs and
 * request flags, but this adapter reads only the index and the thumbnail URL.
 */
package com.lenovo.teachingaio.activity.classroom.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lenovo.teachingaio.R;

import java.util.List;

public class PreviewPPTAdapter extends RecyclerView.Adapter<PreviewPPTAdapter.Holder> {

    private Context mContext;

    private List<PreviewPPTBean> mData;

    /**
     * This is an adapter position, not a slide index. The default of 0 highlights the first row.
     */
    private int currentPos = 0;

    /**
     * While this is false, a click only notifies the listener and leaves the highlight where it
     * was.
     */
    private boolean isReady;

    private PreviewPPTListener listener;

    public PreviewPPTAdapter(Context context, List<PreviewPPTBean> data, PreviewPPTListener listener) {
        mContext = context;
        mData = data;
        this.listener = listener;
    }

    /**
     * Nothing is redrawn here, so the caller must notify the adapter before the new highlight
     * appears.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_preview_ppt, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The slide index is zero-based and shown plus one, so a bean with index 4 displays "5".
        int index = mData.get(position).index + 1;
        holder.tvIndex.setText(index + "");
        if (position == currentPos) {
            holder.mClPreviewPptItem.setBackgroundResource(R.color.title_bar_bg);
        } else {
            holder.mClPreviewPptItem.setBackgroundResource(android.R.color.transparent);
        }
        // A missing thumbnail loads the default drawable through Glide. That also replaces any
        // slide image a recycled holder still shows.
        if (!TextUtils.isEmpty(mData.get(position).thumbnailUrl)) {
            Glide.with(mContext).load(mData.get(position).thumbnailUrl).into(holder.ivPPTThumbnail);
        } else {
            Glide.with(mContext).load(R.drawable.ic_ppt_thumbnail_default).into(holder.ivPPTThumbnail);
        }
        holder.itemView.setOnClickListener(view -> {
            // Clicking the highlighted row does nothing, and the listener is not called.
            if (currentPos == position) {
                return;
            }
            if (isReady) {
                // The old position is kept so that both the previous row and the new row rebind,
                // one losing and one gaining the highlight.
                int tmp = currentPos;
                currentPos = position;
                notifyItemChanged(tmp);
                notifyItemChanged(currentPos);
            }
            // This runs whether or not the adapter is ready, so the caller always learns of the
            // click.
            if (listener != null) {
                listener.onPreviewPPTItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        private ConstraintLayout mClPreviewPptItem;

        private ImageView ivPPTThumbnail;

        private TextView tvIndex;

        public Holder(@NonNull View itemView) {
            super(itemView);
            mClPreviewPptItem = itemView.findViewById(R.id.cl_preview_ppt_item);
            ivPPTThumbnail = itemView.findViewById(R.id.iv_ppt_thumbnail);
            tvIndex = itemView.findViewById(R.id.tv_index);
        }
    }

    public static class PreviewPPTBean {

        /**
         * Defaults to 0 when the no-argument constructor is used.
         */
        private int index = 0;

        private String thumbnailUrl;

        private String imageUrl;

        private boolean hasRequestUrl;

        private boolean hasRequestThumbnail;

        public PreviewPPTBean() {

        }

        public PreviewPPTBean(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public boolean isHasRequestUrl() {
            return hasRequestUrl;
        }

        public void setHasRequestUrl(boolean hasRequestUrl) {
            this.hasRequestUrl = hasRequestUrl;
        }

        public boolean isHasRequestThumbnail() {
            return hasRequestThumbnail;
        }

        public void setHasRequestThumbnail(boolean hasRequestThumbnail) {
            this.hasRequestThumbnail = hasRequestThumbnail;
        }
    }

    public interface PreviewPPTListener {

        void onPreviewPPTItemClick(int position);
    }
}
