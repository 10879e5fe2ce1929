/*
 * Builds the row view for each chapter node of a left-drawer tree and handles taps on it.
 * createNodeView inflates the row, stores its NodeRelativeLayout in the node's IconTreeItem, and
 * styles the row by tree level and by whether the item's id equals its selectId. It also wires a
 * click that posts the chapter and textbook as a LessonFilter on EventBus, then highlights the row
 * and its ancestors. Ancestor highlighting reads root from the ancestors' items, so their views
 * must have been created first. toggle swaps the expand arrow.
 */
package com.lenovo.teachingaio.activity.home.leftdraw;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.SmartClickListener;
import com.lenovo.teachingaio.common.PixelUtil;
import com.lenovo.teachingaio.eventbus.LeftDrawChapterEventBean;
import com.lenovo.teachingaio.fragment.home.bean.Chapter;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;
import com.lenovo.teachingaio.view.NodeRelativeLayout;
import com.unnamed.b.atv.model.TreeNode;

import org.greenrobot.eventbus.EventBus;

public class TreeHolder extends TreeNode.BaseNodeViewHolder<TreeHolder.IconTreeItem> {
    /**
     * Overwritten by every createNodeView call, so toggle changes the arrow of the row this holder
     * created last.
     */
    private ImageView iv_arrow;
    private Context mContext;

    public TreeHolder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_left_drawer_node, null, false);
        final TextView tvValue = view.findViewById(R.id.node_value);
        final View lineView = view.findViewById(R.id.vv_line_left_drawer_node);
        iv_arrow = view.findViewById(R.id.iv_arrow);
        NodeRelativeLayout rl_root = view.findViewById(R.id.rl_root);
        // Kept on the item so taps on descendant rows can reach this row's layout through the
        // parent node's value.
        value.root = rl_root;
        tvValue.setText(value.text);

        tvValue.setOnClickListener(new SmartClickListener() {
            @Override
            public void onSmartClick(View v) {
                // The event carries the tapped chapter's id and text together with the textbook
                // held by the node's item.
                LeftDrawChapterEventBean<LessonFilter> chapterEventBean = new LeftDrawChapterEventBean<>(true);
                LessonFilter filter = new LessonFilter();
                Textbook textbook = ((IconTreeItem) node.getValue()).textbook;
                Chapter chapter = new Chapter();
                chapter.setChapterId(value.id);
                chapter.setName(value.text);
                filter.setChapter(chapter);
                filter.setTextbook(textbook);
                chapterEventBean.setData(filter);
                EventBus.getDefault().post(chapterEventBean);

                // Only this row and its ancestors are restyled here; other rows keep their current
                // highlight until rebuilt.
                rl_root.setBackgroundColor(mContext.getColor(R.color.color_0ED04B));
                tvValue.setTextColor(Color.WHITE);
                // 让所有上级节点都变成绿色文字样式
                int level = node.getLevel();
                TreeNode current_p = node;
                // Walks up level - 1 parents; a level-3 node, for example, greens the text of its
                // two nearest ancestors. Each ancestor's root must already be set by its own
                // createNodeView.
                for (int i = 0; i < level - 1; i++) {
                    TreeNode parent = current_p.getParent();
                    IconTreeItem value = (IconTreeItem) parent.getValue();
                    value.root.setGreenText();
                    current_p = parent;
                }
            }
        });

        int level = node.getLevel();
        // Leaves use INVISIBLE rather than GONE, so the arrow keeps its space and leaf text lines
        // up with rows that have an arrow.
        if (node.getChildren().size() == 0) {
            iv_arrow.setVisibility(View.INVISIBLE);
        } else {
            iv_arrow.setVisibility(View.VISIBLE);
        }
        int selectId = value.selectId;
        // selectId was copied into every item when the tree was built, so rows whose id matches it
        // start highlighted.
        if (selectId == value.id) {
            rl_root.setBackgroundColor(mContext.getColor(R.color.color_0ED04B));
            tvValue.setTextColor(Color.WHITE);
            lineView.setBackgroundResource(R.color.color_05AC5A);
        } else {
            // Level 3 is the deepest level styled here; unselected rows at that level get a grey
            // background, higher levels white.
            if (level == 3) {
                // 是最后一个
                rl_root.setBackgroundColor(mContext.getColor(R.color.color_F2F2F2));
            } else {
                rl_root.setBackgroundColor(mContext.getColor(R.color.color_white));
            }
            tvValue.setTextColor(mContext.getColor(R.color.color_4D5551));
            lineView.setBackgroundResource(R.color.color_99D6D6D6);
        }

        // Tells the layout whether this is a level-3 row.
        rl_root.setType(level == 3);

        if (level == 1) {
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX; level 1 uses the 16sp
            // size and deeper levels 14sp.
            int app_sp_16 = (int) mContext.getResources().getDimension(R.dimen.app_sp_16);
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, app_sp_16);
        } else {
            int app_sp_14 = (int) mContext.getResources().getDimension(R.dimen.app_sp_14);
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, app_sp_14);
        }

        // Left indent is 20dp for level 1 and 40dp for level 2 and deeper; right padding is 1 px.
        tvValue.setPadding(PixelUtil.dp2px(20.0F) * (level == 1 ? 1 : 2),
                0, 1, 0);
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // true shows the up arrow and false the down arrow.
        iv_arrow.setImageResource(active ? R.drawable.ic_up_arrow : R.drawable.ic_down_arrow);
    }

    /**
     * Value carried by each TreeNode; its fields are public and read directly by the holder and
     * the presenter.
     */
    public static class IconTreeItem {
        /**
         * The id chosen for highlighting at build time, shared by all items of one tree.
         */
        public int selectId;
        public String text;
        public int id;
        public Textbook textbook;
        /**
         * Set only by createNodeView, so it is null until that node's view has been created.
         */
        public NodeRelativeLayout root;

        public void setSelectId(int selectId) {
            this.selectId = selectId;
        }

        public int getSelectId() {
            return selectId;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public IconTreeItem() {

        }

        public IconTreeItem(String text) {
            this.text = text;
        }


        public IconTreeItem(int selectId, int id, String text, Textbook textbook) {
            this.selectId = selectId;
            this.text = text;
            this.id = id;
            this.textbook = textbook;
        }
    }
}
