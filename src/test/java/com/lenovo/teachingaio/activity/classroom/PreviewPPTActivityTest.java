/*
 * Opens a PPT lesson through a classroom whose lessons come from the PC, then checks page turning,
 * thumbnail jumps, remarks, the pen and closing against the messages room.pc receives. A request
 * is identified by its pptBasicInfo, the file path plus pptRequestTimestamp. PC messages carrying
 * the same path with another timestamp must be ignored. open must run first in each test, because
 * it sets room and ppt, which text and click read.
 */
package com.lenovo.teachingaio.activity.classroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.view.ProjectPPTView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Classroom;
import testsupport.Cloud;
import testsupport.Phone;

/** A PPT lesson controlled on the PC. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPPTActivityTest {
    private Classroom room;
    /**
     * Reassigned when a test reopens the lesson, so text and click always act on the current
     * screen.
     */
    private PreviewPPTActivity ppt;

    @After
    public void tearDown() {
        // room stays null if open failed before assigning it.
        if (room != null) room.close();
    }

    private PreviewPPTActivity open() throws Exception {
        room = Classroom.lessonsFromPc();
        room.tapLesson("Shapes");
        ppt = Phone.startNext(room.main, PreviewPPTActivity.class);
        return ppt;
    }

    private String text(int id) {
        return ((TextView) ppt.findViewById(id)).getText().toString();
    }

    private void click(int id) throws InterruptedException {
        // Each tap comes at least 1.1 s after the previous step, and queued main-thread work runs
        // before the test reads the screen.
        Thread.sleep(1100);
        ppt.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void controlsThePptOnThePc() throws Exception {
        open();
        // The phone's open request; its pptBasicInfo holds the file path and the request time that
        // later messages must match.
        JsonObject request = room.pc.json(2101);
        assertEquals("lessons/shapes.pptx", request.getAsJsonObject("pptBasicInfo").get("pptFilePath").getAsString());
        Cloud.until(() -> ppt.findViewById(R.id.tv_preview_ppt_loading).getVisibility() == View.GONE);
        assertEquals("3", text(R.id.tv_preview_ppt_right_total_page));
        assertTrue(room.pc.count(2106) >= 1);
        long stamp = request.getAsJsonObject("pptBasicInfo").get("pptRequestTimestamp").getAsLong();
        // Pages are saved under PPT_CONTROL_DIR, named by request time and page index. Page 0
        // keeps the PC's PNG bytes unchanged even though its name ends in .jpg.
        File page = new File(Params.PPT_CONTROL_DIR + stamp + "_page_0.jpg");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/pc/page0.png").toPath()), Files.readAllBytes(page.toPath()));
        assertTrue(new File(Params.PPT_CONTROL_DIR + stamp + "_thumb_0.jpg").exists());

        click(R.id.iv_preview_ppt_right_next);
        // Next, then previous, then the third thumbnail. The display counts from 1, while
        // jumpToPageIndex and pageIndex count from 0, so page "3" is index 2.
        Cloud.until(() -> text(R.id.tv_preview_ppt_right_current_page).equals("2"));
        click(R.id.iv_preview_ppt_right_pre);
        Cloud.until(() -> text(R.id.tv_preview_ppt_right_current_page).equals("1"));
        RecyclerView thumbs = ppt.findViewById(R.id.rcv_preview_ppt);
        thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();
        Cloud.until(() -> text(R.id.tv_preview_ppt_right_current_page).equals("3"));
        assertEquals(2, room.pc.json(2110).get("jumpToPageIndex").getAsInt());
        assertEquals(2, room.pc.json(2108).get("pageIndex").getAsInt());

        click(R.id.iv_preview_ppt_remark);
        assertEquals(View.VISIBLE, ppt.findViewById(R.id.tv_preview_ppt_remark).getVisibility());
        assertEquals("A triangle has three sides.", text(R.id.tv_preview_ppt_remark));
        click(R.id.iv_preview_ppt_paint_brush);
        View pen = ppt.findViewById(R.id.project_ppt_view);
        // Only a down event is sent, enough to check that a pen touch in progress does not stop
        // the pen from being switched off or the screen from closing.
        pen.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200, 200, 0));
        click(R.id.iv_preview_ppt_paint_brush);
        click(R.id.title_bar_left_btn);
        assertTrue(room.pc.await(2119, 1, 5000));
        // The close message 2118 names the same request time as the original request.
        assertEquals(stamp, room.pc.json(2118).getAsJsonObject("pptBasicInfo").get("pptRequestTimestamp").getAsLong());
        assertTrue(ppt.isFinishing());
        List<Integer> seen = room.pc.seen();
        // The whole message order from the first 2110 onward is fixed, so any added, dropped or
        // reordered message fails the test.
        assertEquals(Arrays.asList(2110, 2108, 2110, 2110, 2108, 2114, 2118, 2115, 2119), seen.subList(seen.indexOf(2110), seen.size()));
    }

    /** 2102 and 2120 close the PPT screen only when they name this request (path and request time). */
    @Test
    public void onlyItsOwnPcMessagesCloseIt() throws Exception {
        open();
        for (int id : new int[]{2102, 2120}) {
            // Read anew in each round, after the reopen as well. The copy differs from the real
            // info only by a timestamp one higher.
            JsonObject info = room.pc.json(2101).getAsJsonObject("pptBasicInfo"), other = info.deepCopy();
            other.addProperty("pptRequestTimestamp", info.get("pptRequestTimestamp").getAsLong() + 1);
            room.pc.send(id, other);
            // Half a second gives the wrong-request message time to be handled before the test
            // checks that it did nothing.
            Thread.sleep(500);
            assertFalse(ppt.isFinishing());
            room.pc.send(id, info);
            Cloud.until(ppt::isFinishing);
            if (id == 2102) {
                // After the 2102 round the lesson is opened again, so the 2120 round has a live
                // screen. The 2 s wait comes before the tap.
                Thread.sleep(2000);
                room.tapLesson("Shapes");
                ppt = Phone.startNext(room.main, PreviewPPTActivity.class);
            }
        }
        // Closing on the PC's word sends no 2119 back.
        assertEquals(0, room.pc.count(2119));
    }

    /** A page-turn answer naming another request of the file turns no page. */
    @Test
    public void aSeekAnswerForAnotherRequestTurnsNoPage() throws Exception {
        open();
        Cloud.until(() -> ppt.findViewById(R.id.tv_preview_ppt_loading).getVisibility() == View.GONE);
        JsonObject info = room.pc.json(2101).getAsJsonObject("pptBasicInfo"), other = info.deepCopy();
        other.addProperty("pptRequestTimestamp", info.get("pptRequestTimestamp").getAsLong() + 1);
        JsonObject seek = new JsonObject();
        seek.add("pptBasicInfo", other);
        seek.addProperty("jumpToPageIndex", 1);
        seek.addProperty("currentPageIndex", 1);
        // Had the timestamp been accepted, jumpToPageIndex 1 would have shown page "2".
        room.pc.send(2111, seek);
        Thread.sleep(1000);
        // Idles the main looper so that any page change posted by the 2111 is applied before the
        // page is read.
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(R.id.tv_preview_ppt_right_current_page));
    }

    /** Strokes of the pen and strokes drawn from the PC show on the page's next draw. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void penAndRemoteStrokesShowOnTheNextDraw() throws Exception {
        open();
        Cloud.until(() -> ppt.findViewById(R.id.tv_preview_ppt_loading).getVisibility() == View.GONE);
        click(R.id.iv_preview_ppt_paint_brush);
        ProjectPPTView pen = ppt.findViewById(R.id.project_ppt_view);
        // Reads the private fields that place the page inside the view. The pen stroke is a 40 px
        // line through the page's horizontal centre at a quarter of its height.
        float left = ReflectionHelpers.getField(pen, "translateLeft"), top = ReflectionHelpers.getField(pen, "translateTop");
        int w = ReflectionHelpers.getField(pen, "drawWidth"), h = ReflectionHelpers.getField(pen, "drawHeight");
        float x = left + w / 2f, y = top + h / 4f;
        PhotoProjectionTest.touch(pen, MotionEvent.ACTION_DOWN, x - 20, y);
        PhotoProjectionTest.touch(pen, MotionEvent.ACTION_MOVE, x + 20, y);
        PhotoProjectionTest.touch(pen, MotionEvent.ACTION_UP, x + 20, y);
        assertTrue(Color.red(pen.getBitmap().getPixel((int) x, (int) y)) > 200);

        // The invalidation flag is reset, so wasInvalidated reflects only the PC's strokes.
        shadowOf(pen).clearWasInvalidated();
        // The PC's ratios are relative to the page, not the view. A stroke from 0.1 to 0.9 of the
        // width at 0.75 height crosses x, the page centre.
        pen.winTouch(.1f, .75f, 0);
        pen.winTouch(.9f, .75f, 1);
        pen.winTouch(.9f, .75f, 2);
        assertTrue(shadowOf(pen).wasInvalidated());
        assertTrue(Color.red(pen.getBitmap().getPixel((int) x, (int) (top + h * .75f))) > 200);
    }
}
