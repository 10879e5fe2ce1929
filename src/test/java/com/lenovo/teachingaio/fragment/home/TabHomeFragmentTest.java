/*
 * Tests the home tab of a logged-in MainActivity against the local cloud: the lesson list shown at
 * start, an empty chapter and the no-network view, downloading then opening a lesson file, and
 * HomePresenter's flattening of a chapter into typed rows. setUp waits until the adapter holds
 * items, so every test starts from the loaded list. Row views are reached through the RecyclerView
 * after forcing a layout. The presenter test skips the fragment and records the view callback
 * through Cloud.Calls.
 */
package com.lenovo.teachingaio.fragment.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.lenovo.teachingaio.MainActivity;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.eventbus.LeftDrawChapterEventBean;
import com.lenovo.teachingaio.eventbus.ServiceConnectEventBean;
import com.lenovo.teachingaio.fragment.home.bean.Chapter;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;
import com.lenovo.teachingaio.fragment.home.bean.LessonItem;
import com.lenovo.teachingaio.fragment.home.presenter.HomePresenter;
import com.lenovo.teachingaio.fragment.home.view.HomeViewCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import testsupport.App;
import testsupport.Cloud;
import testsupport.Phone;

/** The home lesson list, downloading and opening a lesson file, then HomePresenter's flattening. */
@RunWith(RobolectricTestRunner.class)
public class TabHomeFragmentTest {
    private CloudServer cloud;
    private MainActivity main;
    private TabHomeFragment home;

    /** A teacher logged in earlier starts the app: MainActivity posts ServiceConnectEventBean(1). */
    @Before
    public void setUp() throws Exception {
        cloud = Cloud.start();
        main = Phone.startLoggedIn();
        home = App.fragment(main, TabHomeFragment.class);
        // The list loads asynchronously after start, so setUp polls until the adapter is filled.
        Cloud.until(() -> home.mAdapter.getItemCount() > 0);
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V row(int position, int id) {
        // Lays out the list first; findViewHolderForAdapterPosition only finds holders for
        // positions that have been laid out.
        App.layout(home.mRecycleHomeLessons);
        return (V) home.mRecycleHomeLessons.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void loginShowsTheLatestEditedChapter() {
        assertEquals("1.1.1 认识负数", home.tv_newchapter.getText().toString());
        // Eleven entries: the ten rows the presenter test lists, plus a null entry at the end.
        assertEquals(11, home.mAdapter.getItemCount());
        assertNull(home.mAdapter.mValues.get(10));
        // Row 0 is the questions header, so it shows a type name; row 1 is the paper under it.
        assertEquals("习题", this.<TextView>row(0, R.id.tv_type_name).getText().toString());
        assertEquals("负数小测", this.<TextView>row(1, R.id.tv_name).getText().toString());
        assertEquals(View.VISIBLE, home.mRecycleHomeLessons.getVisibility());
        // The auto-login event reaches the cloud in the background, so this waits for the first
        // one to be recorded.
        Cloud.until(() -> !cloud.space.events.isEmpty());
        assertEquals("TEACHAUX-autoLogin-e001", cloud.space.events.get(0).get("eventCode").getAsString());
        assertEquals("t0001", cloud.space.events.get(0).get("userId").getAsString());
    }

    @Test
    public void chapterWithoutLessonsAndNoNetwork() {
        // A filter carrying only chapter 1104 is posted the way a pick in the chapter drawer would
        // be.
        LeftDrawChapterEventBean<LessonFilter> pick = new LeftDrawChapterEventBean<>(true);
        LessonFilter filter = new LessonFilter();
        Chapter chapter = new Chapter();
        chapter.setChapterId(1104);
        chapter.setName("1.2 数轴");
        filter.setChapter(chapter);
        pick.setData(filter);
        EventBus.getDefault().post(pick);
        // Chapter 1104 has no lessons in the cloud data, so the tip shows and the list is hidden.
        Cloud.until(() -> home.mLlHomeTipsNoLesson.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.mRecycleHomeLessons.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back after no network is simulated.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new ServiceConnectEventBean<>(1, "onServiceConnected"));
        // Checked without waiting: with no active network the connect event shows the no-network
        // view on the spot.
        assertEquals(View.VISIBLE, home.mVvHomeNoNetwork.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, refresh hides the view and reloads, which brings back the
        // 11-entry list.
        home.mTvNoNetworkRefresh.performClick();
        assertEquals(View.GONE, home.mVvHomeNoNetwork.getVisibility());
        Cloud.until(() -> home.mAdapter.getItemCount() == 11);
    }

    @Test
    public void fileLessonIsDownloadedThenOpened() throws Exception {
        // Index 4 is the guide document, a row backed by a file.
        LessonItem guide = home.mAdapter.mValues.get(4);
        assertEquals("导学案", guide.getItemTitle());
        row(4, R.id.rl_home_lesson_item).performClick();
        // The first tap downloads; the success toast is the download_success_tip string followed
        // by the title.
        App.awaitToast(Phone.app().getString(R.string.download_success_tip) + "导学案");

        Thread.sleep(1000); // the row's click throttle
        // The second tap finds the file already downloaded and opens it with a view intent through
        // the app's FileProvider.
        row(4, R.id.rl_home_lesson_item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("com.lenovo.teachingaio.fileprovider", open.getData().getAuthority());
        // The file is saved under DOWNLOAD_DIR with the name from its URL, compared with the
        // served bytes, then deleted so the next run starts without it.
        File saved = new File(Params.DOWNLOAD_DIR, "guide.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/cloud/files/lessons/guide.pdf").toPath()), Files.readAllBytes(saved.toPath()));
        saved.delete();
    }

    /** Questions add one header first; then papers, documents, materials, micro lessons, urls, nobook links; subsets replace their parent. */
    @Test
    public void presenterFlattensTheChapterByType() {
        Cloud.Calls calls = new Cloud.Calls();
        // Cloud.Calls makes a HomeViewCallback that records calls; await blocks until
        // onGetLessonDetailInfos arrives and returns its arguments.
        new HomePresenter(calls.of(HomeViewCallback.class)).getLessonDetailInfo(1103, false);
        @SuppressWarnings("unchecked")
        List<LessonItem> items = (List<LessonItem>) calls.await("onGetLessonDetailInfos")[0];
        StringBuilder seen = new StringBuilder();
        for (LessonItem item : items) seen.append(item.getItemType()).append(' ').append(item.getItemTitle()).append('\n');
        // Each line is an item's type number and title, in the order the presenter returns them.
        assertEquals("3 认识负数\n4 负数小测\n1 正数和负数\n1 课堂练习\n1 导学案\n0 数轴图\n0 温度计图片\n"
                + "2 微课：生活中的负数\n5 在线数轴\n6 虚拟实验：温度变化\n", seen.toString());
        // Item file paths come out as full URLs on the cloud's port.
        assertEquals("http://127.0.0.1:" + cloud.port() + "/files/lessons/exercises.pdf", items.get(3).getItemFilePath());
        assertEquals(7, items.get(1).getItemPaperId());
        assertEquals("https://nobook.example/thermometer", items.get(9).getItemUrl());
    }
}
