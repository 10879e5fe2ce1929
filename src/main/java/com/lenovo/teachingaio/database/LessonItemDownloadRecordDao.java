/*
 * Maps LessonItemDownloadRecord objects to rows of the LESSON_ITEM_DOWNLOAD_RECORD table for
 * greenDAO. createTable and dropTable manage the schema. The bindValues pair writes an entity's
 * fields into an insert or update statement, and the readEntity and readKey methods read them back
 * from a cursor at a column offset. updateKeyAfterInsert copies the row id that SQLite assigns
 * onto the entity. Column order is fixed by the ordinals in Properties and must match the SQL, the
 * bind positions and the cursor offsets.
 */
package com.lenovo.teachingaio.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LessonItemDownloadRecordDao extends AbstractDao<LessonItemDownloadRecord, Long> {

    public static final String TABLENAME = "LESSON_ITEM_DOWNLOAD_RECORD";

    /**
     * Properties of entity LessonItemDownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal (0 to 4) is the cursor offset added to the read offset, and is one less
         * than the 1-based bind position. So Url has ordinal 1, is read at offset + 1, and is
         * bound at position 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property LastUpdateTime = new Property(2, long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property LocalPath = new Property(3, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property LastUsedTime = new Property(4, long.class, "lastUsedTime", false, "LAST_USED_TIME");
    }


    public LessonItemDownloadRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor, so the DAO works on that session's config copy and
     * identity scope.
     */
    public LessonItemDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS, so running
        // it on an existing table does nothing. When it is false, the statement fails if the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two time columns are NOT NULL because they hold primitive longs, while URL and
        // LOCAL_PATH allow NULL to match the nullable String fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON_ITEM_DOWNLOAD_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"LAST_UPDATE_TIME\" INTEGER NOT NULL ," + // 2: lastUpdateTime
                "\"LOCAL_PATH\" TEXT," + // 3: localPath
                "\"LAST_USED_TIME\" INTEGER NOT NULL );"); // 4: lastUsedTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSON_ITEM_DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LessonItemDownloadRecord entity) {
        // Clearing first is needed because the statement is reused. A null field skips its bind,
        // and without the clear that position would keep the previous entity's value instead of
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 unbound, so on insert SQLite assigns the next rowid to the
        // INTEGER PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        // The primitive time fields cannot be null, so they are bound every time.
        stmt.bindLong(3, entity.getLastUpdateTime());
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(4, localPath);
        }
        stmt.bindLong(5, entity.getLastUsedTime());
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement; the two must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LessonItemDownloadRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        stmt.bindLong(3, entity.getLastUpdateTime());
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(4, localPath);
        }
        stmt.bindLong(5, entity.getLastUsedTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. It is 0 for a plain query,
        // but can be larger when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LessonItemDownloadRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that a NULL stays null instead of becoming
        // 0; the NOT NULL time columns are read directly.
        LessonItemDownloadRecord entity = new LessonItemDownloadRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.getLong(offset + 2), // lastUpdateTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localPath
                cursor.getLong(offset + 4) // lastUsedTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LessonItemDownloadRecord entity, int offset) {
        // Refreshes an existing object in place, using the same column order as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastUpdateTime(cursor.getLong(offset + 2));
        entity.setLocalPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastUsedTime(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LessonItemDownloadRecord entity, long rowId) {
        // Called after an insert so the entity carries its generated key. For example, a record
        // inserted with a null id that lands on row 42 then has getId() equal to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LessonItemDownloadRecord entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LessonItemDownloadRecord entity) {
        // A null id means the record has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() on this entity, which SmartDBManager uses to refresh
        // lastUsedTime.
        return true;
    }
    
}
