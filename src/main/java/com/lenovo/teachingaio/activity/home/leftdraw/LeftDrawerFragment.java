/*
 * Shows the chapter tree of one textbook in an AndroidTreeView and keeps it in step with the book
 * and lesson chosen elsewhere. getInstance keeps the LessonFilter in the static mLessonFilter and
 * copies the book id, the chapter id (-1 when there is none) and two labels into the arguments;
 * onViewCreated asks the presenter for that book's chapters. The presenter answers through mView
 * with the tree root and the node to select; the tree is then added to ll_root and the ancestors
 * of that node are expanded. EventBus events switch the book, report a chapter or bring a new
 * lesson, and the mIsFirst and mIsMe flags decide whether a tree load posts a chapter event.
 */
package com.lenovo.teachingaio.activity.home.leftdraw;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.activity.home.leftdraw.TreeHolder.IconTreeItem;
import com.lenovo.teachingaio.activity.home.leftdraw.presenter.LeftDrawerPresenter;
import com.lenovo.teachingaio.activity.home.leftdraw.view.LeftDrawerViewCallback;
import com.lenovo.teachingaio.base.ChildFragment;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.connection.AssistantManager;
import com.lenovo.teachingaio.eventbus.BaseEventBean;
import com.lenovo.teachingaio.eventbus.LeftDrawBookEventBean;
import com.lenovo.teachingaio.eventbus.LeftDrawChapterEventBean;
import com.lenovo.teachingaio.eventbus.LeftDrawEventBean;
import com.lenovo.teachingaio.eventbus.LessonInfoEventBean;
import com.lenovo.teachingaio.fragment.home.bean.Chapter;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LeftDrawerFragment extends ChildFragment {

    @Bind(R.id.ll_root)
    LinearLayout ll_root;
    @Bind(R.id.tv_name)
    TextView tv_name;
    @Bind(R.id.tv_msg)
    TextView tv_msg;

    private LeftDrawerPresenter mPresenter;
    /**
     * Presenter callback: dataList must hold the tree root at index 0 and the node to select at
     * index 1, so a null list, a list shorter than two or a null select node is ignored.
     */
    private LeftDrawerViewCallback mView = new LeftDrawerViewCallback() {
        @Override
        public void onGetData(final List<TreeNode> dataList) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            getActivity().runOnUiThread(() -> {
                if (dataList != null && dataList.size() >= 2) {

                    TreeNode root = dataList.get(0);
                    TreeNode selectNode = dataList.get(1);

                    if (selectNode == null) {
                        return;
                    }
                    // The selected node's selectId and text become the chapter id and chapter name
                    // sent below.
                    int selectId = ((IconTreeItem) selectNode.getValue()).selectId;
                    String lastChapterName = ((IconTreeItem) selectNode.getValue()).text;

                    // A chapter event is posted only when both flags are false. On the first load
                    // after creation mIsFirst is true, so nothing is posted; after a book switch
                    // both are false, so the new tree's selected chapter is announced; after a
                    // lesson change while the assistant is disconnected, mIsMe blocks it.
                    if (!mIsFirst && !mIsMe) {
                        LeftDrawChapterEventBean<LessonFilter> eventBean = new LeftDrawChapterEventBean<>(false);
                        LessonFilter lessonFilter = new LessonFilter();

                        // The event carries a fresh Textbook copy, so receivers do not share the
                        // object held in the static mLessonFilter.
                        Textbook book = new Textbook();
                        book.setStageName(mLessonFilter.getTextbook().getStageName());
                        book.setSubjectName(mLessonFilter.getTextbook().getSubjectName());
                        book.setVersionName(mLessonFilter.getTextbook().getVersionName());
                        book.setBookId(mLessonFilter.getTextbook().getBookId());
                        book.setTextbookId(mLessonFilter.getTextbook().getTextbookId());
                        book.setBookName(mLessonFilter.getTextbook().getBookName());

                        // getInstance accepts a filter without a chapter; it gets one here.
                        if (mLessonFilter.getChapter() == null) {
                            mLessonFilter.setChapter(new Chapter());
                        }
                        // The static filter also records the selected chapter id, matching the id
                        // in the posted event.
                        mLessonFilter.getChapter().setChapterId(selectId);

                        Chapter chapter = new Chapter();
                        chapter.setChapterId(selectId);
                        chapter.setName(lastChapterName);

                        lessonFilter.setChapter(chapter);
                        lessonFilter.setTextbook(book);
                        eventBean.setData(lessonFilter);
                        EventBus.getDefault().post(eventBean);
                        mIsFirst = false;
                    }
                    // mIsMe covers a single load, so it is reset whether or not an event was
                    // posted.
                    mIsMe = false;
                    // addView appends, so ll_root would hold several trees unless emptied; the
                    // handlers that reload call removeAllViews.
                    tView.setRoot(root);
                    ll_root.addView(tView.getView());

                    openParents(selectNode);
                }
            });

        }

        // Errors appear as a gray toast, and nothing is added to ll_root.
        @Override
        public void onError(String error) {
            CustomToast.showGrayToast(getActivity(), error);
        }
    };
    /**
     * Book and chapter of the tree shown now; chapterId is -1 when no chapter is chosen.
     */
    private int bookId;
    private int chapterId;
    /**
     * Book last picked through LeftDrawBookEventBean; it stays null until then, and until then
     * chapter events re-post nothing.
     */
    private Textbook mBook;
    /**
     * mIsFirst is set false by book and lesson changes and is never set back to true in this
     * class.
     */
    boolean mIsFirst = true;
    boolean mIsMe = false;
    /**
     * Created in onViewCreated; the presenter callback gives it its root.
     */
    AndroidTreeView tView;

    /**
     * Static, so every instance shares it and it outlives any one fragment; getInstance overwrites
     * it, and the event handlers replace its textbook or the whole filter.
     */
    static LessonFilter mLessonFilter;

    /**
     * The filter must carry a textbook because getTextbook() is read without a check; a missing
     * chapter becomes chapterId -1. The title joins stage name and subject name with no separator,
     * and the subtitle joins version name and book name with two spaces.
     */
    public static LeftDrawerFragment getInstance(LessonFilter lessonFilter) {
        LeftDrawerFragment fragment = new LeftDrawerFragment();

        Bundle bundle = new Bundle();
        mLessonFilter = lessonFilter;
        int bookId = mLessonFilter.getTextbook().getBookId();

        String bookName = mLessonFilter.getTextbook().getStageName() + mLessonFilter.getTextbook().getSubjectName();
        int chapterId = mLessonFilter.getChapter() == null ? -1 : mLessonFilter.getChapter().getChapterId();
        bundle.putInt("bookId", bookId);
        bundle.putInt("chapterId", chapterId);
        bundle.putString("bookName", bookName);
        bundle.putString("bookMsg", mLessonFilter.getTextbook().getVersionName() + "  " + mLessonFilter.getTextbook().getBookName());
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_left_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPresenter = new LeftDrawerPresenter(mView);
        bookId = getArguments().getInt("bookId");
        chapterId = getArguments().getInt("chapterId");
        String msg = getArguments().getString("bookMsg");
        String bookName = getArguments().getString("bookName");

        tv_msg.setText(msg);
        tv_name.setText(bookName);

        // The tree view is set up before the chapter request so that the callback has a view to
        // fill; nodes use TreeHolder, and expanding is not animated.
        tView = new AndroidTreeView(getContext());
        tView.setDefaultViewHolder(TreeHolder.class);
        tView.setDefaultAnimation(false);

        // The request gets a copy of the static filter's book, with the id taken from the
        // arguments.
        Textbook book = new Textbook();
        book.setStageName(mLessonFilter.getTextbook().getStageName());
        book.setSubjectName(mLessonFilter.getTextbook().getSubjectName());
        book.setVersionName(mLessonFilter.getTextbook().getVersionName());
        book.setBookId(bookId);
        book.setTextbookId(mLessonFilter.getTextbook().getTextbookId());
        book.setBookName(mLessonFilter.getTextbook().getBookName());


        mPresenter.getBookChapters(book, chapterId);

    }

    /**
     * ll_empty leaves through back handling; tv_exchange pushes LeftDrawerBookFragment with the
     * current bookId, so that book starts highlighted.
     */
    @OnClick({R.id.ll_empty, R.id.tv_exchange})
    @Override
    public void buttonclick(View view) {
        super.buttonclick(view);
        int id = view.getId();
        if (id == R.id.ll_empty) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_exchange) {
            addFragmentToStack(LeftDrawerBookFragment.getInstance(bookId));
        }
    }

    @Override
    protected void onEventBus(BaseEventBean event) {
        super.onEventBus(event);
        // A book chosen earlier through LeftDrawBookEventBean is re-posted as a LeftDrawEventBean;
        // while mBook is null nothing is posted.
        if (event instanceof LeftDrawChapterEventBean) {
            if (mBook != null) {
                LeftDrawEventBean<Textbook> eventBean = new LeftDrawEventBean<>();
                eventBean.setData(mBook);
                EventBus.getDefault().post(eventBean);
            }
            LeftDrawChapterEventBean eventBean = (LeftDrawChapterEventBean) event;
            // Only an event whose getIsClick() is true closes the screen, 200 ms later, the same
            // as the animation duration.
            if (eventBean.getIsClick()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 200);
            }

        } else if (event instanceof LeftDrawBookEventBean) {
            // A book switch resets chapterId to -1, shows the new labels, stores a copy of the
            // book in the static filter and reloads the tree.
            LeftDrawBookEventBean eventBean = (LeftDrawBookEventBean) event;
            Textbook data = (Textbook) eventBean.getData();
            mBook = data;
            bookId = mBook.getBookId();
            chapterId = -1;
            String msg = mBook.getVersionName() + " " + mBook.getBookName();
            String bookName = mBook.getStageName() + mBook.getSubjectName();
            tv_msg.setText(msg);
            tv_name.setText(bookName);

            Textbook book = new Textbook();
            book.setStageName(mBook.getStageName());
            book.setSubjectName(mBook.getSubjectName());
            book.setVersionName(mBook.getVersionName());
            book.setBookId(mBook.getBookId());
            book.setTextbookId(mBook.getTextbookId());
            book.setBookName(mBook.getBookName());

            mLessonFilter.setTextbook(book);

            // With mIsFirst false, the reload lets mView post the new book's selected chapter.
            mIsFirst = false;
            mPresenter.getBookChapters(book, chapterId);
            // The old tree is removed so that only the reloaded one stays in ll_root.
            ll_root.removeAllViews();
        } else if (event instanceof LessonInfoEventBean) {
            LessonInfoEventBean eventBean = (LessonInfoEventBean) event;
            LessonFilter lessonFilter = eventBean.getCurrentSelectedLessonInfo().lessonFilter;
            // A lesson whose chapter id equals chapterId changes nothing. Otherwise mLessonFilter
            // is replaced, even by null, and if the filter has a textbook the labels, bookId and
            // chapterId follow it and the tree reloads. Example: chapterId 12 and an event for
            // chapter 15 of book 3 request book 3's chapters with chapterId 15.
            if (lessonFilter != null && lessonFilter.getChapter() != null
                    && lessonFilter.getChapter().getChapterId() == chapterId) {
            } else {
                mLessonFilter = lessonFilter;
                if (lessonFilter != null && lessonFilter.getTextbook() != null) {

                    String bookName = lessonFilter.getTextbook().getStageName() + lessonFilter.getTextbook().getSubjectName();
                    String msg = lessonFilter.getTextbook().getVersionName() + "  " + lessonFilter.getTextbook().getBookName();
                    tv_msg.setText(msg);
                    tv_name.setText(bookName);

                    bookId = lessonFilter.getTextbook().getBookId();
                    chapterId = -1;
                    if (lessonFilter.getChapter() != null) {
                        chapterId = lessonFilter.getChapter().getChapterId();
                    }

                    Textbook book = new Textbook();
                    book.setStageName(lessonFilter.getTextbook().getStageName());
                    book.setSubjectName(lessonFilter.getTextbook().getSubjectName());
                    book.setVersionName(lessonFilter.getTextbook().getVersionName());
                    book.setBookId(lessonFilter.getTextbook().getBookId());
                    book.setTextbookId(lessonFilter.getTextbook().getTextbookId());
                    book.setBookName(lessonFilter.getTextbook().getBookName());

                    mLessonFilter.setTextbook(book);

                    mIsFirst = false;
                    // When the assistant is not connected, mIsMe keeps this reload from posting a
                    // chapter event.
                    if (!AssistantManager.getInstance(TeachingAIOApplication.getAppContext()).isConnected()) {
                        mIsMe = true;
                    }
                    mPresenter.getBookChapters(book, chapterId);
                    ll_root.removeAllViews();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestory();
    }

    /**
     * Expands each ancestor of node down to tree level 1 and turns its text green, taking
     * getLevel() - 1 steps. Example: a node at level 3 expands and colours its parent and its
     * grandparent, while a level-1 node changes nothing.
     */
    final void openParents(TreeNode node) {
        int level = node.getLevel();
        for (int i = 0; i < level - 1; i++) {
            node = node.getParent();
            tView.expandNode(node);
            IconTreeItem value = (IconTreeItem) node.getValue();
            value.root.setGreenText();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Same rule as in LeftDrawerBookFragment: for open and close, entering slides from -1 to 0
        // and leaving from 0 to -1, other transits get a motionless animation, and every case
        // lasts 200 ms.
        Animation anim = null;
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
}
