package net.fenrezo.core.xUtils;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.commons.common.XLApp;
import net.fenrezo.core.xUtils.cache.BitmapCache;
import net.fenrezo.core.xUtils.common.task.TaskController;
import net.fenrezo.core.xUtils.http.HttpManager;

/**
 * Entry point of the xUtils helpers: background tasks, plain HTTP, a small entity store and a
 * bitmap cache.
 */
public final class x {

    private static final String DEFAULT_DB_NAME = "xUtils.db";

    private static TaskController taskController;
    private static HttpManager httpManager;
    private static BitmapCache bitmapCache;
    private static final Map<String, DbManager> dbManagers = new HashMap<>();

    private x() {
    }

    public static synchronized TaskController task() {
        if (taskController == null) {
            taskController = new TaskController();
        }
        return taskController;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    /**
     * The store of the given name; null means the default one.
     */
    public static synchronized DbManager getDb(String dbName) {
        String name = dbName == null ? DEFAULT_DB_NAME : dbName;
        DbManager db = dbManagers.get(name);
        if (db == null) {
            db = new DbManager(XLApp.get(), name);
            dbManagers.put(name, db);
        }
        return db;
    }

    public static synchronized BitmapCache cache() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache();
        }
        return bitmapCache;
    }
}
