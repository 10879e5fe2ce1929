/*
 * Keeps log events in a local SQLite table so they can be read in id order and later deleted by id
 * or by age. Each public method opens the database, does one operation and closes it again. Each
 * one swallows any exception and prints it only when Logger.DEBUG is set. Params are flattened
 * into one text column on insert and split back on read, so callers of queryLogs see one extra
 * trailing element.
 */
package com.lenovo.smartedu.core.log.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.utils.Logger;
import com.lenovo.smartedu.core.log.model.Log;

import java.util.ArrayList;
import java.util.List;

public class NewLogDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing databases, while onCreate already builds the current
     * schema with the username column.
     */
    public static final int VERSION = 2;

    private static final String TAG = Logger.getTag();

    public NewLogDBOpenHelper(@NonNull Context context) {
        super(context, "nlog.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder();
        sql.append("create table log(");
        sql.append("id integer primary key autoincrement,");
        sql.append("deviceid varchar(64),");
        sql.append("userid varchar(64),");
        sql.append("username varchar(64),");
        sql.append("pkg varchar(255),");
        sql.append("event varchar(255),");
        sql.append("params text,");
        sql.append("timestamp integer)");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; any other version pair leaves the table unchanged.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("ALTER TABLE log add username varchar(64)");
        }
    }

    public void addLog(Log lg) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("deviceid", lg.deviceId);
            values.put("userid", lg.userId);
            values.put("username", lg.userName);
            values.put("pkg", lg.pkg);
            values.put("event", lg.event);
            // params are joined by a separator, with the SDK version name as the last entry
            if (lg.params != null && lg.params.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (String param : lg.params) {
                    sb.append(param);
                    sb.append("@@@@@");
                }
                // For example, params {"a","b"} are stored as a@@@@@b@@@@@ followed by the version
                // name, and queryLogs reads them back as three elements.
                sb.append(SmartEduSDK.getInstance().getVersionName());
                values.put("params", sb.toString());
            } else {
                values.put("params", SmartEduSDK.getInstance().getVersionName());
            }
            values.put("timestamp", lg.timeStamp);
            // insert returns the new row id, or -1 when the row could not be added.
            long result = db.insert("log", null, values);
            Logger.d(TAG, "addLog result:id=" + result);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public List<Log> queryLogs(int count) {
        List<Log> logList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            // Rows come back in ascending id order, at most count of them, so the oldest entries
            // are returned first.
            cursor = db.query("log", new String[]{"id", "deviceid", "userid", "username", "pkg", "event", "params", "timestamp"},
                    null, null, null, null, " id ", String.valueOf(count));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Log lg = new Log();
                    lg.id = cursor.getInt(0);
                    lg.deviceId = cursor.getString(1);
                    lg.userId = cursor.getString(2);
                    lg.userName = cursor.getString(3);
                    lg.pkg = cursor.getString(4);
                    lg.event = cursor.getString(5);
                    lg.timeStamp = cursor.getLong(7);
                    String str = cursor.getString(6);
                    // A null params column leaves params null; split also drops trailing empty
                    // entries.
                    if (str != null) {
                        lg.params = str.split("@@@@@");
                    }
                    logList.add(lg);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // If an exception stops the loop, the rows read so far are still returned.
        return logList;
    }

    /**
     * Deletes every row whose id is up to and including maxId. Autoincrement ids only grow, so
     * passing the largest id from a queryLogs batch removes that batch and no row added later.
     */
    public void deleteLogs(int maxId) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete("log", " id<=?", new String[]{String.valueOf(maxId)});
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void deleteLogsBefore(long time) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The cutoff is inclusive and is compared with the stored timestamp. Log sets that
            // timestamp in seconds, so time should also be given in seconds.
            db.delete("log", " timestamp<=?", new String[]{String.valueOf(time)});
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
