/*
 * Checks SmartDownloadManager's status and path lookups, which are keyed by URL and lesson
 * version, against files served by the local cloud. One test downloads a file and waits for
 * DOWNLOADED. It then shows that the same URL with another version, or with its file deleted,
 * reads as UNDOWNLOAD with a null path. The other test asks for a file the cloud lacks and expects
 * the failure toast and no record.
 */
package com.lenovo.teachingaio.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lenovo.teachingaio.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import testsupport.App;
import testsupport.Cloud;
import testsupport.Phone;

/** The download record that opening a downloaded lesson file rests on: reused for the same lesson version while its file is there. */
@RunWith(RobolectricTestRunner.class)
public class SmartDownloadManagerTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = App.start();
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    @Test
    public void recordServesTheSameVersionWhileItsFileExists() {
        SmartDownloadManager downloads = SmartDownloadManager.getInstance(Phone.app());
        // The cloud's port can change from run to run, so the URL is built from port() each time.
        String url = "http://127.0.0.1:" + cloud.port() + "/files/lessons/exercises.pdf";
        downloads.downloadLessonItem(url, 1L, "课堂练习");
        // The download runs in the background, so the status is polled until it turns DOWNLOADED.
        Cloud.until(() -> downloads.getLessonItemDownloadStatus(url, 1L) == SmartDownloadManager.STATUS_DOWNLOADED);
        // Version 2 of the same URL does not match the record for version 1, so a lesson update
        // reads as not downloaded.
        assertEquals(SmartDownloadManager.STATUS_UNDOWNLOAD, downloads.getLessonItemDownloadStatus(url, 2L));
        File file = new File(downloads.getLessonItemDownloadPath(url, 1L));
        // Deleting the file must void the record even though URL and version still match.
        assertTrue(file.delete());
        assertEquals(SmartDownloadManager.STATUS_UNDOWNLOAD, downloads.getLessonItemDownloadStatus(url, 1L));
        assertNull(downloads.getLessonItemDownloadPath(url, 1L));
    }

    @Test
    public void fileTheCloudLacksFailsAndIsNotRecorded() {
        SmartDownloadManager downloads = SmartDownloadManager.getInstance(Phone.app());
        String url = "http://127.0.0.1:" + cloud.port() + "/files/lessons/missing.pdf";
        downloads.downloadLessonItem(url, 1L, "课堂练习");
        // The failure toast is the download_fail_tip string with the lesson title appended.
        App.awaitToast(Phone.app().getString(R.string.download_fail_tip) + "课堂练习");
        assertEquals(SmartDownloadManager.STATUS_UNDOWNLOAD, downloads.getLessonItemDownloadStatus(url, 1L));
    }
}
