/*
 * Holds one greenDAO session over a database. The constructor clones the shared config for
 * XLVoiceCacheDao and gives the clone an identity scope of the requested type. It then builds the
 * DAO on that clone and registers it for XLVoiceCache, so objects the session caches stay separate
 * from other sessions.
 */
package net.fenrezo.commons.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig eBVoiceCacheDaoConfig;

    private final XLVoiceCacheDao eBVoiceCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for XLVoiceCacheDao; if it doesn't, get returns null and
        // the clone call throws.
        eBVoiceCacheDaoConfig = daoConfigMap.get(XLVoiceCacheDao.class).clone();
        eBVoiceCacheDaoConfig.initIdentityScope(type);

        eBVoiceCacheDao = new XLVoiceCacheDao(eBVoiceCacheDaoConfig, this);

        registerDao(XLVoiceCache.class, eBVoiceCacheDao);
    }

    /**
     * Empties only this session's cached objects; rows in the database stay as they are.
     */
    public void clear() {
        eBVoiceCacheDaoConfig.getIdentityScope().clear();
    }

    public XLVoiceCacheDao getEBVoiceCacheDao() {
        return eBVoiceCacheDao;
    }

}
