/*
 * Tests the User tab of a logged-in MainActivity against the local cloud: teacher details and the
 * update check. setUp selects tab 1 and polls until the fragment and its view exist. Update tests
 * may first upload a version record with CloudUtil.uploadVersionInfo and the logged-in token, then
 * tap the check row and wait for the toast. A newer version is downloaded to DOWNLOAD_DIR and
 * opened with an install intent, and the test deletes the APK afterwards. Stopping the cloud
 * mid-test turns the next check into the failure toast.
 */
package com.lenovo.teachingaio.fragment.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.lenovo.teachingaio.MainActivity;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.Params;
import com.lenovo.teachingaio.model.VersionUploadInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import testsupport.App;
import testsupport.Cloud;
import testsupport.Phone;

/** Teacher info and the update check (newer, same, failure) on the User tab. */
@RunWith(RobolectricTestRunner.class)
public class TabUserFragmentTest {
    private CloudServer cloud;
    private MainActivity main;
    /**
     * Assigned inside the setUp poll, because the fragment exists only some time after the tab
     * switch.
     */
    private TabUserFragment user;

    /** The logged-in teacher's app, on the User tab. */
    @Before
    public void setUp() throws Exception {
        cloud = Cloud.start();
        main = Phone.startLoggedIn();
        ((TabLayout) main.findViewById(R.id.main_tab_bar)).getTabAt(1).select();
        // Polls for both the fragment and its view, since the click helper needs getView() to be
        // non-null.
        Cloud.until(() -> (user = App.fragment(main, TabUserFragment.class)) != null && user.getView() != null);
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    private void checkUpdate() {
        user.getView().findViewById(R.id.cl_user_check_update).performClick();
    }

    @Test
    public void teacherInfoFromTheCloud() {
        // Waiting for both subject views means the teacher info has arrived before the texts are
        // checked.
        Cloud.until(() -> user.mWwvSubjects.getChildCount() == 2);
        assertEquals("王丽老师", user.mTvTeacherName.getText().toString());
        // Class names are joined with " | " and keep a trailing space after the last one.
        assertEquals("Class 7-1 | Class 7-2 ", user.mTvTeacherClass.getText().toString());
        assertEquals("信息技术", ((TextView) user.mWwvSubjects.getChildAt(1).findViewById(R.id.tv_subject)).getText().toString());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        checkUpdate();
        App.awaitToast(Phone.app().getString(R.string.download_lastest_version));
        Intent[] install = {null};
        // The one-slot array lets the lambda store the intent it found for the checks that follow.
        Cloud.until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(View.VISIBLE, user.mIvCheckUpdateHasnew.getVisibility());
        // The APK's file name matches the last part of its download path.
        File apk = new File(Params.DOWNLOAD_DIR, "TeachingAIO-23080101.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/cloud/files/apk/TeachingAIO-23080101.apk").toPath()), Files.readAllBytes(apk.toPath()));
        apk.delete();
    }

    /** Version codes are numbers: 100000000 is newer than this app's 23071401. */
    @Test
    public void longerVersionCodeIsNewer() {
        VersionUploadInfo next = new VersionUploadInfo();
        next.packageName = Phone.app().getPackageName();
        next.versionCode = "100000000";
        // A relative downloadUrl; the check fetches it from the cloud the same way as the stored
        // record.
        next.downloadUrl = "files/apk/TeachingAIO-23080101.apk";
        // As text, "100000000" would sort before "23071401" because "1" comes before "2", so this
        // record only counts as newer if the codes are compared as numbers.
        CloudUtil.uploadVersionInfo(GlobalData.getInstance().getUserToken(), next);
        checkUpdate();
        App.awaitToast(Phone.app().getString(R.string.download_lastest_version));
        Cloud.until(() -> shadowOf(main).getNextStartedActivity() != null);
        new File(Params.DOWNLOAD_DIR, "TeachingAIO-23080101.apk").delete();
    }

    @Test
    public void sameVersionThenFailure() throws Exception {
        VersionUploadInfo current = new VersionUploadInfo();
        current.packageName = Phone.app().getPackageName();
        // Uploading a record with the app's own version code makes the check report it as up to
        // date.
        current.versionCode = TeachingAIOApplication.getVersionCode();
        CloudUtil.uploadVersionInfo(GlobalData.getInstance().getUserToken(), current);
        checkUpdate();
        App.awaitToast(Phone.app().getString(R.string.current_is_lastest_version));

        // Stopping the cloud makes the next version query fail; the sleep then lets the click
        // throttle pass before the second tap.
        cloud.stop();
        Thread.sleep(1000); // the tab's click throttle
        checkUpdate();
        App.awaitToast(Phone.app().getString(R.string.query_version_info_failed));
    }
}
