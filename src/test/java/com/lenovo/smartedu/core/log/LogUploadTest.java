/*
 * Checks that the local log table is uploaded to the CloudServer once it reaches 1000 rows, and
 * only while local logging is switched on. The test fills the table with 999 rows directly and
 * logs one event with logging off, which adds no row. It then turns the switch on and logs again.
 * All 1000 rows reach the server with the new event last, the table empties, and a continue-upload
 * intent is started. Each log call's service intent is handled synchronously by logAndHandle.
 */
package com.lenovo.smartedu.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.lenovo.smartedu.core.log.database.NewLogDBOpenHelper;
import com.lenovo.smartedu.core.log.service.LogIntentService;
import com.lenovo.smartedu.log.business.SmartEduLogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.cloud.CloudServer;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Cloud.start();
    }

    @After
    public void tearDown() {
        Cloud.stop(cloud);
    }

    /** SmartEduLogUtil.log, then the service handles the intent it started. */
    private static void logAndHandle(Context context, String event, String param) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the services started earlier, so the next intent taken is the one from this log
        // call. The loop has no body because getNextStartedService removes each intent it returns.
        while (app.getNextStartedService() != null) {
        }
        SmartEduLogUtil.log(context, event, param);
        // Runs the service's handler on this thread for that one intent, so its effects are
        // visible as soon as logAndHandle returns.
        Robolectric.buildIntentService(LogIntentService.class, app.getNextStartedService()).create().handleIntent();
    }

    @Test
    public void thousandthRowUploadsTheLog() {
        Context context = RuntimeEnvironment.getApplication();
        NewLogDBOpenHelper db = new NewLogDBOpenHelper(context);
        SQLiteDatabase sql = db.getWritableDatabase();
        // Wrapping the 999 inserts in one transaction commits them together.
        sql.beginTransaction();
        for (int i = 0; i < 999; i++) {
            ContentValues row = new ContentValues();
            row.put("userid", "t0001");
            row.put("event", "tap");
            row.put("params", "row" + i);
            row.put("timestamp", 1700000000L + i);
            sql.insert("log", null, row);
        }
        sql.setTransactionSuccessful();
        sql.endTransaction();
        sql.close();

        logAndHandle(context, "network", "off");
        // With the switch off, the event adds no row, so the table still holds exactly the 999
        // rows inserted above.
        assertEquals(999, db.queryLogs(1000).size());

        // The About screen's sch_log switch, as the app reads it back at start.
        SharedPreferences prefs = context.getSharedPreferences("sp_pa", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("local_log_open_state", true).commit();
        // Writing the preference alone does not change the static isOpenLog field, so the value is
        // copied into it by hand.
        SmartEduLogUtil.isOpenLog = prefs.getBoolean("local_log_open_state", false);
        logAndHandle(context, "network", "lost");

        // 999 inserted rows plus the one just logged make 1000, and index 999 is the newest.
        assertEquals(1000, cloud.logs.size());
        JsonObject last = cloud.logs.get(999);
        assertEquals("network", last.get("eventType").getAsString());
        assertEquals("lost", last.getAsJsonArray("params").get(0).getAsString());
        // After a successful upload the table is empty.
        assertTrue(db.queryLogs(1000).isEmpty());
        // Expects the next started service intent to carry the continue-upload action.
        Cloud.nextStarted(LogIntentService.ACTION_UPLOAD_LOG_CONTINUE);
    }
}
