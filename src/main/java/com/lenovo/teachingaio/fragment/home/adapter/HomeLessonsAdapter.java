/*
 * RecyclerView adapter over the LessonItem list held in mValues by BaseAdapter. The last position
 * is rendered as the no-data footer and each earlier position as a lesson row, whose label, label
 * colour and icon all come from the item's resource type; file-based types also take the file
 * extension into account. Row titles of the question, paper, paint and exper types use a different
 * colour while AssistantManager reports no connection. Row clicks go to the LessonItemListener set
 * through setLessonItemClickListener.
 */
package com.lenovo.teachingaio.fragment.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.base.BaseAdapter;
import com.lenovo.teachingaio.base.SmartClickListener;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.fragment.home.bean.LessonItem;

public class HomeLessonsAdapter extends BaseAdapter<LessonItem> {

    private Context mContext;

    public void setLessonItemClickListener(LessonItemListener lessonItemClickListener) {
        mLessonItemClickListener = lessonItemClickListener;
    }

    /**
     * May stay null; the click handler checks it at click time, so a listener set after binding
     * still receives clicks.
     */
    private LessonItemListener mLessonItemClickListener;

    public HomeLessonsAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected RecyclerView.ViewHolder CreateVH(ViewGroup parent, int viewType) {
        // Any view type other than the two below yields null; getItemViewType only ever returns
        // those two.
        if (viewType == TYPE_ITEM) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tab_home_lesson_item, parent, false);
            return new BViewHolder(view);
        } else if (viewType == TYPE_FOOTER_NO_DATA) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_footer_no_data, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The count is mValues.size() with no extra slot, so the footer takes the last entry's
        // position. For example, with 3 entries, positions 0 and 1 are lesson rows and position 2
        // is the footer; an empty list shows nothing.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER_NO_DATA;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    protected void BindVH(RecyclerView.ViewHolder holder, int position) {
        // Footer holders get no binding here and keep the text of their inflated layout.
        if (holder instanceof BViewHolder) {
            final LessonItem lessonItem = mValues.get(position);
            int type=lessonItem.getItemType();
            String typeName = getTypeName(type);
            BViewHolder viewHolder = (BViewHolder) holder;
            viewHolder.tv_type_name.setText(typeName);
            int imageDrawableResource = getImageDrawableResource(type, lessonItem.getItemFilePath());
            viewHolder.iv_icon.setImageResource(imageDrawableResource);
            int typeColor=getTypeColor(type);
            viewHolder.tv_type_name.setTextColor(mContext.getColor(typeColor));
            viewHolder.tv_name.setText(lessonItem.getItemTitle());
            // While connected, every title uses the normal colour. While disconnected, only the
            // question, paper, paint and exper types switch to the alternate colour.
            if (AssistantManager.getInstance(TeachingAIOApplication.getAppContext()).isConnected()) {
                viewHolder.tv_name.setTextColor(mContext.getColor(R.color.color_4D5551));
            } else {
                if (type == Params.LESSON_RESOURCE_TYPE_QUESTION || type == Params.LESSON_RESOURCE_TYPE_PAPER || type == Params.LESSON_RESOURCE_TYPE_PAINT|| type == Params.LESSON_RESOURCE_TYPE_EXPER) {
                    viewHolder.tv_name.setTextColor(mContext.getColor(R.color.color_664D5551));
                }else {
                    viewHolder.tv_name.setTextColor(mContext.getColor(R.color.color_4D5551));
                }
            }
            // Each bind replaces the row's listener with one that captures the item now being
            // bound, so a recycled holder reports the item it currently shows.
            viewHolder.mRlHomeLessonItem.setOnClickListener(new SmartClickListener() {
                @Override
                public void onSmartClick(View view) {
                    super.onSmartClick(view);
                    if (mLessonItemClickListener != null) {
                        mLessonItemClickListener.onLessonItemClick(lessonItem);
                    }
                }
            });
        }
    }

    /**
     * Caches the four row views, looked up once per inflated row.
     */
    public class BViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout mRlHomeLessonItem;
        private final ImageView iv_icon;
        private final TextView tv_type_name;
        private final TextView tv_name;

        public BViewHolder(View view) {
            super(view);
            mRlHomeLessonItem = view.findViewById(R.id.rl_home_lesson_item);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_type_name = view.findViewById(R.id.tv_type_name);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Any type not listed returns an empty string, which leaves the type label blank.
     */
    String getTypeName(int type) {
        switch (type) {
            case Params.LESSON_RESOURCE_TYPE_MATERIAL:
                return mContext.getString(R.string.material_typename);
            case Params.LESSON_RESOURCE_TYPE_COURSEWARE:
                return mContext.getString(R.string.doc_typename);
            case Params.LESSON_RESOURCE_TYPE_MICRO:
                return mContext.getString(R.string.microlist_typename);
            case Params.LESSON_RESOURCE_TYPE_QUESTION:
                return mContext.getString(R.string.question_typename);
            case Params.LESSON_RESOURCE_TYPE_PAPER:
                return mContext.getString(R.string.paper_typename);
            case Params.LESSON_RESOURCE_TYPE_PAINT:
                return mContext.getString(R.string.url_typename);
            case Params.LESSON_RESOURCE_TYPE_EXPER:
                return mContext.getString(R.string.nobook_typename);
        }
        return "";
    }

    /**
     * Material, courseware and micro types pick an icon by file extension; an empty path breaks
     * out to the fallback icon. For example, if the extension comes back as "pptx" the row shows
     * icon_pptx, and an unlisted extension shows icon_unkown. The other four types have fixed
     * icons.
     */
    int getImageDrawableResource(int type, String itemPath) {
        switch (type) {
            case Params.LESSON_RESOURCE_TYPE_MATERIAL:
            case Params.LESSON_RESOURCE_TYPE_COURSEWARE:
            case Params.LESSON_RESOURCE_TYPE_MICRO:
                if (!TextUtils.isEmpty(itemPath)) {
                    String fileExtensionName = FileUtil.getFileExtensionName(itemPath);
                    // String switch cases match exactly, so "PDF" matches only if the extension
                    // helper returns it in lower case.
                    switch (fileExtensionName) {
                        case "pdf":
                            return R.drawable.icon_pdf;
                        case "jpg":
                        case "jpeg":
                        case "png":
                        case "bmp":
                        case "svg":
                            return R.drawable.icon_image;
                        case "txt":
                            return R.drawable.icon_txt;
                        case "mp3":
                        case "wma":
                        case "wav":
                            return R.drawable.icon_audio;
                        case "zip":
                        case "rar":
                            return R.drawable.icon_zip;
                        case "mp4":
                        case "rm":
                        case "wmv":
                        case "avi":
                        case "rmvb":
                        case "flv":
                            return R.drawable.icon_video;
                        case "doc":
                            return R.drawable.icon_doc;
                        case "docx":
                            return R.drawable.icon_docx;
                        case "ppt":
                            return R.drawable.icon_ppt;
                        case "pptm":
                            return R.drawable.icon_pptm;
                        case "pptx":
                            return R.drawable.icon_pptx;
                        case "xls":
                            return R.drawable.icon_xls;
                        case "xlsx":
                            return R.drawable.icon_xlsx;
                        default:
                            return R.drawable.icon_unkown;
                    }
                }
                // Reached only when the path is empty, and it falls through to the fallback icon
                // below.
                break;
            case Params.LESSON_RESOURCE_TYPE_QUESTION:
                return R.drawable.icon_question;
            case Params.LESSON_RESOURCE_TYPE_PAPER:
                return R.drawable.icon_paper;
            case Params.LESSON_RESOURCE_TYPE_PAINT:
                return R.drawable.icon_paint;
            case Params.LESSON_RESOURCE_TYPE_EXPER:
                return R.drawable.icon_exper;
        }
        return R.drawable.icon_unkown;
    }

    /**
     * Returns a colour resource id, which BindVH resolves with getColor. Unknown types fall back
     * to the exper colour.
     */
    int getTypeColor(int type){
        switch (type) {
            case Params.LESSON_RESOURCE_TYPE_MATERIAL:
                return R.color.color_type_material;
            case Params.LESSON_RESOURCE_TYPE_COURSEWARE:
                return R.color.color_type_courseware;
            case Params.LESSON_RESOURCE_TYPE_MICRO:
                return R.color.color_type_micro;
            case Params.LESSON_RESOURCE_TYPE_QUESTION:
                return R.color.color_type_question;
            case Params.LESSON_RESOURCE_TYPE_PAPER:
                return R.color.color_type_paper;
            case Params.LESSON_RESOURCE_TYPE_PAINT:
                return R.color.color_type_paint;
            case Params.LESSON_RESOURCE_TYPE_EXPER:
                return R.color.color_type_exper;
        }
        return R.color.color_type_exper;
    }

    /**
     * Holds the footer's root view and text view in public fields; this adapter does not write to
     * them.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView foot_view_item_tv;
        public View parentView;

        public FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = (TextView) view.findViewById(R.id.foot_view_item_tv);
            parentView = view;
        }
    }

    /**
     * Receives the LessonItem bound to a row when that row is clicked.
     */
    public interface LessonItemListener {
        void onLessonItemClick(LessonItem lessonItem);
    }
}
