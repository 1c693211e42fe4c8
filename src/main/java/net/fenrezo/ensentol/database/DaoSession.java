/*
 * Builds the greenDAO session for two tables. Each DAO gets its own clone of the shared config,
 * which is given an identity scope of the chosen type, and is then registered under its entity
 * class so the session can route entity calls to it. clear() empties both identity caches, so the
 * next reads come from the database instead of cached objects.
 */
package net.fenrezo.ensentol.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.//Master of DAO,控制DAO的创建和管理
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig locateTagWordsDaoConfig;// 归属单元
    private final DaoConfig localFilesDaoConfig;// 本地文件

    private final LocateTagWordsDao locateTagWordsDao;//下面是DAO,数据库操作的主要接口,用于对某个表的操作
    private final LocalFilesDao localFilesDao;

    //就是先更新Config设置,new相应的Dao实例去操作数据库
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        //调用greendao包中父类Abstract的构造函数
        super(db);

        // Cloning keeps this session's identity scope apart from any other session built from the
        // same config map.
        locateTagWordsDaoConfig = daoConfigMap.get(LocateTagWordsDao.class).clone();
        locateTagWordsDaoConfig.initIdentityScope(type);

        localFilesDaoConfig = daoConfigMap.get(LocalFilesDao.class).clone();
        localFilesDaoConfig.initIdentityScope(type);

        locateTagWordsDao = new LocateTagWordsDao(locateTagWordsDaoConfig, this);
        localFilesDao = new LocalFilesDao(localFilesDaoConfig, this);

        registerDao(LocateTagWords.class, locateTagWordsDao);
        registerDao(LocalFiles.class, localFilesDao);
    }

    public void clear() {
        locateTagWordsDaoConfig.getIdentityScope().clear();
        localFilesDaoConfig.getIdentityScope().clear();
    }

    public LocateTagWordsDao getLocateTagWordsDao() {
        return locateTagWordsDao;
    }

    public LocalFilesDao getLocalFilesDao() {
        return localFilesDao;
    }

}
