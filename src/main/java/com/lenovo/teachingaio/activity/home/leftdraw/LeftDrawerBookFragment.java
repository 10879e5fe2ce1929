/*
 * Shows a selectable list of textbooks in a RecyclerView and reports the chosen one over EventBus.
 * getInstance stores the current book id in the arguments; onViewCreated builds the BookAdapter,
 * starts the presenter's book request and marks that id as selected. The presenter answers through
 * mView, which fills the adapter on the UI thread. A tapped book name posts a
 * LeftDrawBookEventBean if it differs from mBookId and then leaves through back handling, while
 * LessonInfoEventBean events keep the highlighted book in step with the lesson chosen elsewhere.
 */
package com.lenovo.teachingaio.activity.home.leftdraw;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import butterknife.Bind;
import butterknife.OnClick;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.activity.home.leftdraw.adapter.BookAdapter;
import com.lenovo.teachingaio.activity.home.leftdraw.presenter.LeftDrawerBookPresenter;
import com.lenovo.teachingaio.activity.home.leftdraw.view.LeftDrawerBookViewCallback;
import com.lenovo.teachingaio.base.ChildFragment;
import com.lenovo.teachingaio.base.OnActionViewClickListener;
import com.lenovo.teachingaio.eventbus.BaseEventBean;
import com.lenovo.teachingaio.eventbus.LeftDrawBookEventBean;
import com.lenovo.teachingaio.eventbus.LessonInfoEventBean;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LeftDrawerBookFragment extends ChildFragment implements OnActionViewClickListener {

    @Bind(R.id.recycle_view)
    RecyclerView recycle_view;

    BookAdapter mAdapter;

    private LeftDrawerBookPresenter mPresenter;
    /**
     * Presenter callback: nothing is done once the activity is gone or finishing, and the adapter
     * is only touched inside runOnUiThread.
     */
    private LeftDrawerBookViewCallback mView = new LeftDrawerBookViewCallback() {
        @Override
        public void onGetBooks(final List<Textbook> dataList) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                // A null or empty result leaves the list as it was, which is the empty list set in
                // initView.
                if (dataList != null && dataList.size() > 0) {
                    mAdapter.refreshList(dataList);
                }
            });
        }

        // Errors are ignored, so a failed load leaves the list unchanged.
        @Override
        public void onError(String error) {
        }

    };

    /**
     * Id of the book treated as current; a tapped book is compared with it to decide whether to
     * post a change, and LessonInfoEventBean events update it.
     */
    private int mBookId;

    public static LeftDrawerBookFragment getInstance(int defaultBookId) {

        LeftDrawerBookFragment fragment = new LeftDrawerBookFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("bookId", defaultBookId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_left_drawer_book, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    private void initView() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recycle_view.setLayoutManager(mLayoutManager);

        mAdapter = new BookAdapter(getContext());
        mAdapter.setOnActionViewClickListener(this);
        recycle_view.setAdapter(mAdapter);

        List<Textbook> dataList = new ArrayList<>();
        // The adapter starts with an empty list until the presenter's books arrive.
        mAdapter.refreshList(dataList);

        mPresenter = new LeftDrawerBookPresenter(mView);
        mPresenter.getBooks();

        // Needs the arguments set by getInstance; without them getArguments() returns null.
        mBookId = getArguments().getInt("bookId");
        mAdapter.setSelectBookId(mBookId);

    }

    @OnClick({R.id.ll_empty})
    @Override
    public void buttonclick(View view) {
        super.buttonclick(view);
        int id = view.getId();
        if (id == R.id.ll_empty) {
            // A tap on ll_empty leaves this screen through the activity's back handling.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestory();
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim = null;
        // Open and close use the same offsets: entering runs getAnimation(-1, 0) and leaving
        // getAnimation(0, -1); any other transit, or a null result, gets a zero-distance
        // TranslateAnimation, so a 200 ms animation is always returned.
        if (FragmentTransaction.TRANSIT_FRAGMENT_CLOSE == transit) {
            anim = enter ? getAnimation(-1, 0) : getAnimation(0, -1);
        } else if (FragmentTransaction.TRANSIT_FRAGMENT_OPEN == transit) {
            anim = enter ? getAnimation(-1, 0) : getAnimation(0, -1);
        }
        if (anim == null) {
            anim = new TranslateAnimation(0, 0, 0, 0);
        }
        anim.setDuration(200);
        return anim;
    }

    @Override
    public void onClick(View view) {
        // Only taps on tv_bookname are handled, and the cast needs the adapter to have set that
        // row's Textbook as the view's tag.
        if (view.getId() == R.id.tv_bookname) {
            Textbook data = (Textbook) view.getTag();
            int bookId = data.getBookId();
            // Tapping the book that matches mBookId posts nothing but still leaves after the
            // delay.
            if (mBookId != bookId) {

                mAdapter.setSelectBookId(bookId);
                mAdapter.notifyDataSetChanged();
                LeftDrawBookEventBean<Textbook> eventBean = new LeftDrawBookEventBean<>();
                eventBean.setData(data);
                EventBus.getDefault().post(eventBean);
            }
            // The 200 ms delay equals the duration set in onCreateAnimation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            }, 200);
        }
    }

    @Override
    protected void onEventBus(BaseEventBean event) {
        super.onEventBus(event);
        if (event instanceof LessonInfoEventBean) {
            LessonInfoEventBean eventBean = (LessonInfoEventBean) event;
            LessonFilter lessonFilter = eventBean.getCurrentSelectedLessonInfo().lessonFilter;

            // Nothing changes when the lesson's book id equals mBookId. Otherwise, if the filter
            // has a textbook, its id becomes the selection. Example: mBookId 5 and an event for
            // book 7 set mBookId to 7 and redraw the list; a filter without a textbook is ignored.
            if (lessonFilter != null && lessonFilter.getTextbook() != null
                    && lessonFilter.getTextbook().getBookId() == mBookId) {
            } else {
                if (lessonFilter != null && lessonFilter.getTextbook() != null) {
                    mBookId = lessonFilter.getTextbook().getBookId();
                    mAdapter.setSelectBookId(mBookId);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
