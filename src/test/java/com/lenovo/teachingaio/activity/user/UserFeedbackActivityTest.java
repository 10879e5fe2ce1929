/*
 * Drives the feedback screen in Robolectric against a local cloud started before each test and
 * stopped after it, then checks what reached that cloud. Each test builds a fresh
 * UserFeedbackActivity, fills its views, feeds an image back through onActivityResult and taps
 * submit, sleeping between taps so the screen's click throttle lets the next one through. Results
 * are read from the cloud's feedbacks, uploads and versions lists. Stored files are fetched back
 * by the URL the record holds and compared byte for byte with the local source.
 */
package com.lenovo.teachingaio.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import testsupport.App;
import testsupport.Cloud;
import testsupport.Phone;

/** Feedback with an image and its three checks, and the APK record from the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {
    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so the copied and empty
     * images do not carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started by App.start(); its space lists record what the app sent, and the tests read them
     * for their checks.
     */
    private CloudServer cloud;
    /**
     * Taken through setup(), so the screen is created, started and resumed before any test touches
     * its views.
     */
    private UserFeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        cloud = App.start();
        feedback = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server from setUp is always stopped.
        Cloud.stop(cloud);
    }

    private void pickImage(File file) {
        // Calls the result hook directly with request code 110, RESULT_OK and a file Uri, in place
        // of the system picker's reply, so the screen reads and checks the file at once.
        feedback.onActivityResult(110, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A tap after the screen's looper ran, as between two real taps. */
    private void submit() {
        // Flushes work already posted to the main thread, so the screen has handled earlier input
        // before the click lands.
        ShadowLooper.idleMainLooper();
        feedback.findViewById(R.id.tv_submit).performClick();
    }

    private static byte[] fetch(String url) throws IOException {
        // Reads the URL with plain java.net, outside the app, so the check sees what the cloud
        // actually serves; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void feedbackWithAnImageIsSent() throws Exception {
        File image = folder.newFile("screen.png");
        // Copies a real PNG so the upload has non-empty bytes; REPLACE_EXISTING is needed because
        // newFile already created the empty target.
        Files.copy(new File("stubs/data/cloud/files/lessons/number-line.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        feedback.findViewById(R.id.tv_type2).performClick();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("投屏偶尔卡顿");
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13800000001");
        pickImage(image);
        Thread.sleep(1000); // the screen's click throttle
        submit();
        // Waits for the toast instead of reading it once, since the send finishes after submit
        // returns.
        App.awaitToast(feedback.getString(R.string.submit_success));
        assertTrue(feedback.isFinishing());
        JsonObject sent = cloud.space.feedbacks.get(0);
        assertEquals(2, sent.get("type").getAsInt());
        assertEquals("投屏偶尔卡顿", sent.get("content").getAsString());
        assertEquals("13800000001", sent.get("contact").getAsString());
        // Fetches the first urlList entry from the cloud and compares it with the local bytes, so
        // a truncated or altered upload fails here.
        assertArrayEquals(Files.readAllBytes(image.toPath()), fetch(sent.getAsJsonArray("urlList").get(0).getAsString()));
    }

    @Test
    public void noTypeNoTextOrEmptyImageSendsNothing() throws Exception {
        // With no type chosen, the type prompt is the first check to fire.
        submit();
        assertEquals(feedback.getString(R.string.please_select_type), App.toast());
        feedback.findViewById(R.id.tv_type1).performClick();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("   ");
        // Whitespace-only text must count as empty; the sleep lets the second submit pass the
        // click throttle.
        Thread.sleep(1000);
        submit();
        assertEquals(feedback.getString(R.string.please_input_feedback), App.toast());
        // The rejected blank text is also cleared from the field.
        assertEquals("", ((EditText) feedback.findViewById(R.id.et_content)).getText().toString());
        // The size check fires when the image is picked, not on submit: a zero-byte file is
        // refused with its own toast.
        pickImage(folder.newFile("empty.png"));
        assertEquals(feedback.getString(R.string.file_size_is_not_ok), App.toast());
        // Gives any background send time to reach the cloud, so the two empty checks below would
        // catch it.
        Thread.sleep(300);
        assertTrue(cloud.space.feedbacks.isEmpty());
        assertTrue(cloud.space.uploads.isEmpty());
    }

    @Test
    public void sevenTapsOpenTheApkUpload() throws Exception {
        View selectType = feedback.findViewById(R.id.tv_user_feedback_select_type);
        // Seven taps on the type label are what opens the APK upload screen.
        for (int i = 0; i < 7; i++) selectType.performClick();
        UploadAPKActivity upload = Phone.startNext(feedback, UploadAPKActivity.class);
        upload.findViewById(R.id.tv_upload_apk_submit).performClick();
        App.awaitToast(upload.getString(R.string.upload_apk_success));
        assertTrue(upload.isFinishing());
        // Takes the last version record, since the cloud's data may hold earlier ones.
        JsonObject record = cloud.space.versions.get(cloud.space.versions.size() - 1);
        assertEquals(TeachingAIOApplication.getVersionCode(), record.get("versionCode").getAsString());
        assertEquals(TeachingAIOApplication.getVersionInfo(), record.get("versionName").getAsString());
        assertEquals(upload.getPackageName(), record.get("packageName").getAsString());
        // The uploaded file must equal the app's own package file found at getPackageCodePath.
        assertArrayEquals(Files.readAllBytes(new File(upload.getPackageCodePath()).toPath()), fetch(record.get("downloadUrl").getAsString()));
    }
}
