/*
 * Holds one greenDAO session over a database. The constructor copies each DAO's shared
 * configuration, gives each copy an identity scope of the requested type, builds the two DAOs on
 * those copies, and registers them by entity class. Because the configs are clones, each session
 * has its own entity cache, and clear() empties only this session's caches.
 */
package com.lenovo.teachingaio.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final LessonItemDownloadRecordDao lessonItemDownloadRecordDao;
    private final TextbookChaptersRecordDao textbookChaptersRecordDao;

    private final DaoConfig lessonItemDownloadRecordDaoConfig;
    private final DaoConfig textbookChaptersRecordDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope out of the config held in daoConfigMap.
        // daoConfigMap must contain both DAO classes; otherwise get returns null and the clone
        // call throws.
        lessonItemDownloadRecordDaoConfig = daoConfigMap.get(LessonItemDownloadRecordDao.class).clone();
        lessonItemDownloadRecordDaoConfig.initIdentityScope(type);
        textbookChaptersRecordDaoConfig = daoConfigMap.get(TextbookChaptersRecordDao.class).clone();
        textbookChaptersRecordDaoConfig.initIdentityScope(type);
        lessonItemDownloadRecordDao = new LessonItemDownloadRecordDao(lessonItemDownloadRecordDaoConfig, this);
        textbookChaptersRecordDao = new TextbookChaptersRecordDao(textbookChaptersRecordDaoConfig, this);

        // Registration lets the session's generic entity methods find the right DAO from an
        // entity's class.
        registerDao(LessonItemDownloadRecord.class, lessonItemDownloadRecordDao);
        registerDao(TextbookChaptersRecord.class, textbookChaptersRecordDao);
    }
    
    /**
     * After this call, loads read rows from the database again instead of returning cached entity
     * objects.
     */
    public void clear() {
        lessonItemDownloadRecordDaoConfig.clearIdentityScope();
        textbookChaptersRecordDaoConfig.clearIdentityScope();
    }

    public LessonItemDownloadRecordDao getLessonItemDownloadRecordDao() {
        return lessonItemDownloadRecordDao;
    }

    public TextbookChaptersRecordDao getTextbookChaptersRecordDao() {
        return textbookChaptersRecordDao;
    }

}
