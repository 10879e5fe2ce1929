/*
 * greenDAO DAO mapping TextbookChaptersRecord to the TEXTBOOK_CHAPTERS_RECORD table. The
 * Properties, the CREATE statement, the bind indexes and the cursor offsets all share one column
 * order, id, bookId, lastUpdateTime, chaptersContent, so values are bound by 1-based index and
 * read back by 0-based offset. DaoMaster calls the static table methods; the AbstractDao base
 * calls the instance methods during inserts, updates and loads.
 */
package com.lenovo.teachingaio.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for TextbookChaptersRecord, in the same form as LessonItemDownloadRecordDao.
 */
public class TextbookChaptersRecordDao extends AbstractDao<TextbookChaptersRecord, Long> {

    public static final String TABLENAME = "TEXTBOOK_CHAPTERS_RECORD";

    /**
     * Properties of entity TextbookChaptersRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal and must equal the column position; id maps to "_id"
         * and is the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, int.class, "bookId", false, "BOOK_ID");
        public final static Property LastUpdateTime = new Property(2, long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property ChaptersContent = new Property(3, String.class, "chaptersContent", false, "CHAPTERS_CONTENT");
    }


    public TextbookChaptersRecordDao(DaoConfig config) {
        super(config);
    }
    
    public TextbookChaptersRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails when the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted with a null id is
        // numbered automatically.
        db.execSQL("CREATE TABLE " + constraint + "\"TEXTBOOK_CHAPTERS_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 1: bookId
                "\"LAST_UPDATE_TIME\" INTEGER NOT NULL ," + // 2: lastUpdateTime
                "\"CHAPTERS_CONTENT\" TEXT);"); // 3: chaptersContent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXTBOOK_CHAPTERS_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TextbookChaptersRecord entity) {
        // Statements are reused across entities, so old values must be cleared; otherwise a null
        // id or content would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, inserting NULL so SQLite picks the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // bookId and lastUpdateTime are primitives, always bound, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getBookId());
        stmt.bindLong(3, entity.getLastUpdateTime());
 
        String chaptersContent = entity.getChaptersContent();
        if (chaptersContent != null) {
            stmt.bindString(4, chaptersContent);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload but on a raw SQLiteStatement; both must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TextbookChaptersRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBookId());
        stmt.bindLong(3, entity.getLastUpdateTime());
 
        String chaptersContent = entity.getChaptersContent();
        if (chaptersContent != null) {
            stmt.bindString(4, chaptersContent);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TextbookChaptersRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first, because reading a NULL column as a number
        // gives 0 rather than null.
        TextbookChaptersRecord entity = new TextbookChaptersRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // bookId
                cursor.getLong(offset + 2), // lastUpdateTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // chaptersContent
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TextbookChaptersRecord entity, int offset) {
        // Same reads as above, written into an existing object instead of a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.getInt(offset + 1));
        entity.setLastUpdateTime(cursor.getLong(offset + 2));
        entity.setChaptersContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TextbookChaptersRecord entity, long rowId) {
        // Copies the rowid SQLite assigned back into the entity; inserting with a null id into an
        // empty table gives rowid 1, so getId becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TextbookChaptersRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TextbookChaptersRecord entity) {
        // A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the base class run updates on entities of this type.
        return true;
    }
    
}
