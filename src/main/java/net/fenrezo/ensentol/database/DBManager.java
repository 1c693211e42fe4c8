package net.fenrezo.ensentol.database;

import android.content.Context;

/**
 * Opens the module's database once and hands out its one DAO session.
 */
public class DBManager {
    private static final String dbName = "en_sent_db";
    private static DBManager mInstance = null;
    private DaoSession daoSession;

    /**
     * 使用单例模式获取操作数据库的DBManager
     */
    public static DBManager getInstance(Context context) {
        synchronized (DBManager.class) {
            if (mInstance == null) {
                mInstance = new DBManager(context);
            }
        }
        return mInstance;
    }

    private DBManager(Context context) {
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
