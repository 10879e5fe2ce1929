/*
 * Row view for one node that registers itself on the default EventBus while attached. Whenever a
 * LeftDrawChapterEventBean is posted, it resets its look: the background takes one of two colors
 * chosen by the last-node flag, and the child with id node_value gets a neutral text color.
 * setGreenText recolors that text, and the change lasts only until the next such event resets
 * every attached node.
 */
package com.lenovo.teachingaio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.eventbus.BaseEventBean;
import com.lenovo.teachingaio.eventbus.LeftDrawChapterEventBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 节点RelativeLayout
 */
public class NodeRelativeLayout extends RelativeLayout {
    private Context mContext;
    /**
     * Set through setType and read only when an event arrives, so a change shows at the next
     * reset.
     */
    private boolean mIsLastNode;

    public NodeRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public NodeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NodeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NodeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps a reattached view from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void setType(boolean isLastNode) {
        mIsLastNode = isLastNode;
    }

    /**
     * MAIN delivers on the UI thread so views can be changed here. The parameter is the base event
     * type, so other event kinds also arrive and are filtered below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEventBean eventBean) {
        if (eventBean instanceof LeftDrawChapterEventBean) {
            if (mIsLastNode)
                setBackgroundColor(mContext.getColor(R.color.color_F2F2F2));
            else
                setBackgroundColor(mContext.getColor(R.color.color_white));
            // Requires a child with id node_value; without one, findViewById returns null and the
            // call below fails.
            TextView tv_nodeValue = findViewById(R.id.node_value);
            tv_nodeValue.setTextColor(mContext.getColor(R.color.color_4D5551));
        }
    }

    public void setGreenText() {
        TextView tv_nodeValue = findViewById(R.id.node_value);
        tv_nodeValue.setTextColor(mContext.getColor(R.color.color_0ED04B));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registration made in onAttachedToWindow, so a detached row no longer
        // receives resets.
        EventBus.getDefault().unregister(this);
    }
}
