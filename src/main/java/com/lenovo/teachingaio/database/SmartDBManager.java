/*
 * Single entry point for the local database file TeachingAIO.db. It opens the file, creates one
 * DAO session, and keeps the two DAOs for download records and textbook chapter caches. Download
 * records are looked up by the pair (url, lastUpdateTime) and carry a lastUsedTime, which
 * updateLessonItemDownloadRecordLastUsedTime refreshes and getUnusedDownloadRecords compares
 * against a 30-day cutoff. Chapter records are looked up by bookId and are dropped on read once
 * they are more than 14 days old.
 */
package com.lenovo.teachingaio.database;

import android.content.Context;

import java.util.List;

public class SmartDBManager {

    private DaoMaster mDaoMaster;
    //负责管理DAO，提供相应的Session对象
    private DaoSession mDaoSession;
    private LessonItemDownloadRecordDao mLessonItemDownloadRecordDao;
    private TextbookChaptersRecordDao mTextbookChaptersRecordDao;
    private static SmartDBManager mInstance;
    private Context mContext;
    private static String TAG = "SmartDBManager";

    public SmartDBManager(Context mContext) {
        this.mContext = mContext;
        // The database is opened writable here, on the constructing thread, so the first
        // getInstance call bears the cost of opening or creating the file.
        DaoMaster.OpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(mContext, "TeachingAIO.db");
        mDaoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        mLessonItemDownloadRecordDao = mDaoSession.getLessonItemDownloadRecordDao();
        mTextbookChaptersRecordDao = mDaoSession.getTextbookChaptersRecordDao();
    }

    /**
     * Being synchronized stops two threads calling at once from both constructing an instance.
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized SmartDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SmartDBManager(context);
        }

        return mInstance;
    }

    public List<LessonItemDownloadRecord> getUnusedDownloadRecords() {
        // 30 * 24 * 60 * 60 * 1000L is 2,592,000,000 ms (30 days), which is above the int limit of
        // 2,147,483,647; the final long literal makes the last multiplication long. Records last
        // used before now minus that span are returned, not deleted.
        List<LessonItemDownloadRecord> records = mLessonItemDownloadRecordDao.queryBuilder().where(LessonItemDownloadRecordDao.Properties.LastUsedTime.lt(System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L)).build().list();
        return records;
    }

    public String getLessonItemDownloadLocalPath(String url, long lastUpdateTime) {
        // Both url and lastUpdateTime must match, so a resource whose update time changed misses
        // and null is returned. If several rows match, the first one is used.
        List<LessonItemDownloadRecord> records = mLessonItemDownloadRecordDao.queryBuilder().where(LessonItemDownloadRecordDao.Properties.Url.eq(url), LessonItemDownloadRecordDao.Properties.LastUpdateTime.eq(lastUpdateTime)).build().list();
        if (records.size() > 0) {
            return records.get(0).getLocalPath();
        } else {
            return null;
        }
    }

    public void createLessonItemDownloadRecord(String url, long lastUpdateTime, String localPath) {
        // A null id lets the database assign the key, and lastUsedTime starts at the insert time.
        // No existing row with the same url and lastUpdateTime is looked for, so repeated calls
        // add more rows.
        LessonItemDownloadRecord record = new LessonItemDownloadRecord(null, url, lastUpdateTime, localPath, System.currentTimeMillis());
        mLessonItemDownloadRecordDao.insert(record);
    }

    public void deleteLessonItemDownloadRecord(String url, long lastUpdateTime) {
        List<LessonItemDownloadRecord> records = mLessonItemDownloadRecordDao.queryBuilder().where(LessonItemDownloadRecordDao.Properties.Url.eq(url), LessonItemDownloadRecordDao.Properties.LastUpdateTime.eq(lastUpdateTime)).build().list();
        if (records.size() > 0) {
            // Only the first matching row is removed.
            mLessonItemDownloadRecordDao.delete(records.get(0));
        }
    }

    public void updateLessonItemDownloadRecordLastUsedTime(String url, long lastUpdateTime) {
        List<LessonItemDownloadRecord> records = mLessonItemDownloadRecordDao.queryBuilder().where(LessonItemDownloadRecordDao.Properties.Url.eq(url), LessonItemDownloadRecordDao.Properties.LastUpdateTime.eq(lastUpdateTime)).build().list();
        if (records.size() > 0) {
            // Setting lastUsedTime to now keeps this record out of getUnusedDownloadRecords for
            // another 30 days.
            records.get(0).setLastUsedTime(System.currentTimeMillis());
            mLessonItemDownloadRecordDao.update(records.get(0));
        }
    }

    public String getTextbookChaptersContent(int bookId) {
        List<TextbookChaptersRecord> records = mTextbookChaptersRecordDao.queryBuilder().where(TextbookChaptersRecordDao.Properties.BookId.eq(bookId)).build().list();
        if (records.size() == 0) {
            return null;
        } else if (records.size() > 1) {
            // More than one row for a book is treated as inconsistent. All of them are deleted in
            // one transaction and null is returned, so the next createTextbookChaptersRecord
            // leaves a single row.
            mTextbookChaptersRecordDao.deleteInTx(records);
            return null;
        } else {
            // 14 * 24 * 60 * 60 * 1000L is 1,209,600,000 ms (14 days). A row written 15 days ago
            // is deleted and null is returned, while a row written 13 days ago returns its
            // content.
            if (System.currentTimeMillis() - records.get(0).getLastUpdateTime() > 14 * 24 * 60 * 60 * 1000L) {
                mTextbookChaptersRecordDao.delete(records.get(0));
                return null;
            } else {
                return records.get(0).getChaptersContent();
            }
        }
    }

    public void createTextbookChaptersRecord(int bookId, String chaptersContent) {
        TextbookChaptersRecord record = new TextbookChaptersRecord(null, bookId, System.currentTimeMillis(), chaptersContent);
        // No existing row is replaced, so inserting twice for the same bookId makes the next read
        // delete both rows.
        mTextbookChaptersRecordDao.insert(record);
    }

    public void deleteAllData() {
        // Only the textbook chapters table is emptied; download records are left in place.
        mTextbookChaptersRecordDao.deleteAll();
    }
}
