/*
 * Opens PreviewVideoActivity directly on a 20000-byte file in the app's cache and creates its
 * surface by hand. It checks play and pause, and that sharing delivers the same bytes to the PC
 * under 2204 with the file name in message 100. A saved video survives leaving the screen, and an
 * unsaved one is deleted by back. Each test gets a freshly connected Classroom in setUp, which is
 * closed in tearDown.
 */
package com.lenovo.teachingaio.activity.classroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;

import com.lenovo.teachingaio.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import testsupport.App;
import testsupport.Classroom;
import testsupport.Cloud;
import testsupport.Phone;

/** The recorded video played, kept or shared with the PC. */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
    private Classroom room;
    private File video;
    private PreviewVideoActivity player;

    @Before
    public void setUp() throws Exception {
        room = Classroom.connected();
        video = new File(Phone.app().getCacheDir(), "v.mp4");
        Files.write(video.toPath(), new byte[20000]);
        // Robolectric's media player accepts only sources it has media info for. This entry gives
        // 10000 ms of playback and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Intent intent = new Intent(Phone.app(), PreviewVideoActivity.class).putExtra(PreviewVideoActivity.INTENT_VIDEO_PATH, video.getPath());
        player = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
        // The player needs its surface before play is tapped; the surface helper is reused from
        // the camera test.
        PreviewCameraActivityTest.createSurface(player.findViewById(R.id.sfv_preview_video));
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void playPauseSaveAndShareKeepTheVideoAndThePcSaysItHasIt() throws Exception {
        // Read from the private mMediaPlayer field to check the real playing state.
        MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
        player.findViewById(R.id.iv_play).performClick();
        assertTrue(media.isPlaying());
        // The second tap comes more than a second after the first.
        Thread.sleep(1100);
        player.findViewById(R.id.iv_play).performClick();
        assertFalse(media.isPlaying());
        player.findViewById(R.id.tv_save_video).performClick();
        player.findViewById(R.id.tv_share_to_win).performClick();
        Cloud.until(() -> player.getString(R.string.toast_video_has_shared).equals(App.toast()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(room.pc.file(2204).toPath()));
        // Message 100 names the bare file name, not its full path.
        assertEquals("v.mp4", room.pc.json(100).get("strparameter").getAsString());
        player.findViewById(R.id.title_bar_left_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
        // The video was saved first, so leaving the screen keeps the file.
        assertTrue(video.exists());
    }

    @Test
    public void leavingAnUnkeptVideoDeletesIt() {
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // With no save, leaving deletes the recording.
        assertFalse(video.exists());
    }
}
