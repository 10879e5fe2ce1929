/*
 * Starts the app with its cloud server and collects every LeftDrawChapterEventBean posted on the
 * default EventBus in Picks. It then opens LeftDrawActivity with a LessonFilter built from JSON.
 * Tests check that opening, or a lesson change from the PC, posts nothing. A textbook change posts
 * its first chapter with isClick false, and a tapped chapter posts with isClick true and closes
 * the drawer. The chapter cache in TeachingAIO.db is reused while younger than 14 days.
 */
package com.lenovo.teachingaio.activity.home.leftdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.activity.home.LeftDrawActivity;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.connection.AssistantMessage;
import com.lenovo.teachingaio.database.DaoMaster;
import com.lenovo.teachingaio.database.SmartDBManager;
import com.lenovo.teachingaio.database.TextbookChaptersRecord;
import com.lenovo.teachingaio.database.TextbookChaptersRecordDao;
import com.lenovo.teachingaio.eventbus.LeftDrawBookEventBean;
import com.lenovo.teachingaio.eventbus.LeftDrawChapterEventBean;
import com.lenovo.teachingaio.eventbus.LessonInfoEventBean;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import testsupport.App;
import testsupport.Cloud;
import testsupport.Phone;

/** Textbook and chapter choice in the drawer, the 14-day chapter cache, and when the drawer posts a chapter. */
@RunWith(RobolectricTestRunner.class)
public class LeftDrawerFragmentTest {
    private CloudServer cloud;
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final Picks picks = new Picks();

    public static class Picks {
        /**
         * Posts may be delivered on the thread that posts them, so the list must tolerate a write
         * from one thread while the test reads from another.
         */
        final List<LeftDrawChapterEventBean<?>> chapters = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(LeftDrawChapterEventBean<?> pick) {
            chapters.add(pick);
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = App.start();
        EventBus.getDefault().register(picks);
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    /** The filter the home tab hands to the drawer: book 11 at chapter 1103. */
    private LeftDrawerFragment open(String filterJson) {
        LessonFilter filter = new Gson().fromJson(filterJson, LessonFilter.class);
        LeftDrawActivity drawer = Robolectric.buildActivity(LeftDrawActivity.class,
                new Intent(Phone.app(), LeftDrawActivity.class).putExtra("lessonFilter", filter)).setup().get();
        LeftDrawerFragment chapters = (LeftDrawerFragment) drawer.getSupportFragmentManager().findFragmentByTag("LeftDrawerFragment");
        // Chapters load asynchronously, so the fragment counts as open once its root holds views.
        Cloud.until(() -> chapters.ll_root.getChildCount() > 0);
        return chapters;
    }

    private static final String BOOK_11 = "{\"textbook\":{\"bookId\":11,\"bookName\":\"七年级上册\",\"stageName\":\"初中\","
            + "\"subjectName\":\"数学\",\"versionName\":\"人教版\"},\"chapter\":{\"chapterId\":1103,\"name\":\"1.1.1 认识负数\"}}";

    private void awaitReload(LeftDrawerFragment chapters) {
        Cloud.until(() -> chapters.ll_root.getChildCount() > 0);
        // After the views appear, posted main-thread work runs, so later checks see the finished
        // reload.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void otherTextbookThenChapter() {
        LeftDrawerFragment chapters = open(BOOK_11);
        LeftDrawActivity drawer = (LeftDrawActivity) chapters.getActivity();
        // A chapter row's text is 14sp, within one pixel.
        assertEquals(drawer.getResources().getDimension(R.dimen.app_sp_14), App.find(chapters.ll_root, "1.1.1 认识负数").getTextSize(), 1f);
        // Opening with a filter must not post a chapter.
        assertTrue(picks.chapters.isEmpty());

        drawer.findViewById(R.id.tv_exchange).performClick();
        LeftDrawerBookFragment books = (LeftDrawerBookFragment) chapters.getFragmentManager().findFragmentByTag("LeftDrawerBookFragment");
        RecyclerView list = books.recycle_view;
        Cloud.until(() -> list.getAdapter().getItemCount() >= 2);
        // Laid out so that the book rows exist as views to find and click.
        App.layout(list);
        App.find(list, "初中数学/人教版/七年级下册").performClick();
        Cloud.until(() -> !picks.chapters.isEmpty());
        LessonFilter posted = (LessonFilter) picks.chapters.get(0).getData();
        // isClick false marks a post caused by the book change, not by a tap. It carries book 12's
        // first chapter, 1201, and book 12's chapters are now stored locally.
        assertFalse(picks.chapters.get(0).getIsClick());
        assertEquals(12, posted.getTextbook().getBookId());
        assertEquals(1201, posted.getChapter().getChapterId());
        assertNotNull(SmartDBManager.getInstance(Phone.app()).getTextbookChaptersContent(12));

        // Advances the main looper by 300 ms, so work delayed by the book change runs before the
        // reload is awaited.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        awaitReload(chapters);
        App.find(chapters.ll_root, "第五章 相交线与平行线").performClick();
        assertTrue(picks.chapters.get(1).getIsClick());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The tap posts a second event with isClick true, and the drawer finishes after 300 ms of
        // looper time.
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void chaptersAreCachedForFourteenDays() {
        TextbookChaptersRecordDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(Phone.app(), "TeachingAIO.db")
                .getWritableDatabase()).newSession().getTextbookChaptersRecordDao();
        long now = System.currentTimeMillis();
        // Book 11's record is 13 days old, inside the 14 days, so the cached list comes back. Book
        // 12's is 15 days old, so its chapters come from the server and are written back.
        dao.insert(new TextbookChaptersRecord(null, 11, now - TimeUnit.DAYS.toMillis(13), "[{\"id\":1,\"name\":\"cached\"}]"));
        dao.insert(new TextbookChaptersRecord(null, 12, now - TimeUnit.DAYS.toMillis(15), "[{\"id\":1,\"name\":\"cached\"}]"));
        String token = GlobalData.getInstance().getUserToken();
        assertEquals("cached", CloudUtil.queryTextbookChapters(token, 11).get(0).name);
        assertEquals("第五章 相交线与平行线", CloudUtil.queryTextbookChapters(token, 12).get(0).name);
        assertTrue(SmartDBManager.getInstance(Phone.app()).getTextbookChaptersContent(12).contains("5.1 相交线"));
    }

    /** A lesson change from the PC holds back the reload it causes, and only that one. */
    @Test
    public void bookChangeAfterALessonChangeIsPosted() {
        LeftDrawerFragment chapters = open(BOOK_11);
        AssistantMessage.CurrentSelectedLessonInfo lesson = new Gson().fromJson("{\"lessonFilter\":"
                + BOOK_11.replace("1103", "1104") + "}", AssistantMessage.CurrentSelectedLessonInfo.class);
        EventBus.getDefault().post(new LessonInfoEventBean(lesson));
        awaitReload(chapters);
        // The reload caused by the PC's lesson change posts nothing.
        assertTrue(picks.chapters.isEmpty());

        LeftDrawBookEventBean<Textbook> book = new LeftDrawBookEventBean<>();
        book.setData(new Gson().fromJson("{\"bookId\":12,\"bookName\":\"七年级下册\"}", Textbook.class));
        // A book change after that reload is posted again, with the new book's first chapter.
        EventBus.getDefault().post(book);
        Cloud.until(() -> !picks.chapters.isEmpty());
        assertEquals(1201, ((LessonFilter) picks.chapters.get(0).getData()).getChapter().getChapterId());
    }

    /** A filter with no chapter yet (getInstance takes it), then another book: its first chapter is posted. */
    @Test
    public void bookChangeFromAFilterWithoutChapter() {
        // The regex cuts from ,"chapter" to the end and closes the outer object, leaving
        // {"textbook":{...}} with no chapter.
        open(BOOK_11.replaceAll(",\"chapter\".*", "}"));
        LeftDrawBookEventBean<Textbook> book = new LeftDrawBookEventBean<>();
        book.setData(new Gson().fromJson("{\"bookId\":12,\"bookName\":\"七年级下册\"}", Textbook.class));
        EventBus.getDefault().post(book);
        Cloud.until(() -> !picks.chapters.isEmpty());
        assertEquals(1201, ((LessonFilter) picks.chapters.get(0).getData()).getChapter().getChapterId());
    }
}
