/*
 * Gives callers one shared entry point for reading and writing voice cache rows, keyed by the
 * audio's MD5 string. Each public method takes the class-wide lock and opens the database through
 * the helper. It then wraps the handle in a fresh DaoMaster and DaoSession and runs a greenDAO
 * query or a plain SQLiteDatabase update. saveCacheVoice looks up the MD5 first to choose between
 * inserting and updating. For an update it hands off to updateVoiceCache, which rewrites only the
 * path and time columns of matching rows.
 */
package net.fenrezo.commons.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import net.fenrezo.commons.tools.LogManager;
import net.fenrezo.commons.tools.Utils;

public class XLDBManager {
    /**
     * File name given to the open helper; a different name opens a separate database file.
     */
    private static final String dbName = "eb_db";
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static XLDBManager mInstance = null;
    private DaoMaster.DevOpenHelper openHelper;
    /**
     * Kept so the helper can be rebuilt later; the context from the first getInstance call is the
     * one held.
     */
    private Context context;

    /**
     * 使用单例模式获取操作数据库的XLDBManager
     */
    public static XLDBManager getInstance(Context context) {
        // The lock is the same class monitor that the data methods use. Two threads racing on the
        // first call therefore still get one instance.
        synchronized (XLDBManager.class) {
            if (mInstance == null) {
                mInstance = new XLDBManager(context);
            }
        }

        return mInstance;
    }

    /**
     * Only getInstance calls this, so any context passed to later getInstance calls is ignored.
     */
    private XLDBManager(Context context) {
        this.context = context;
        openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
    }

    /**
     * 查询语音缓存
     */
    public XLVoiceCache queryVoiceCache(String voiceMd5) {
        // Returns the first row whose VOICE_MD5 equals voiceMd5, or null when none matches; if
        // several rows share the MD5, the query sets no order for choosing among them.
        synchronized (XLDBManager.class) {
            //查询数据里面是否存在这个音频
            DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
            DaoSession dSession = daoMaster.newSession();
            XLVoiceCacheDao voiceCacheDao = dSession.getEBVoiceCacheDao();
            QueryBuilder<XLVoiceCache> qb = voiceCacheDao.queryBuilder();
            qb.where(XLVoiceCacheDao.Properties.VoiceMd5.eq(voiceMd5));
            List<XLVoiceCache> list = qb.list();
            XLVoiceCache cache = null;
            if (list != null && !list.isEmpty()) {
                cache = list.get(0);
            }
            return cache;
        }
    }

    /**
     * 保存或更新音频
     */
    public void saveCacheVoice(XLVoiceCache voiceCache) {
        // A null entity returns without touching the database.
        if (voiceCache == null) {
            return;
        }

        // The lock is held across both the lookup and the write. Another caller of this class
        // therefore can't insert the same MD5 between them.
        synchronized (XLDBManager.class) {
            DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            XLVoiceCacheDao cacheDao = daoSession.getEBVoiceCacheDao();

            QueryBuilder<XLVoiceCache> qb = cacheDao.queryBuilder();
            String md5 = voiceCache.getVoiceMd5();
            LogManager.e("", "infos--voiceMd5--->" + md5);
            qb.where(XLVoiceCacheDao.Properties.VoiceMd5.eq(md5));
            List<XLVoiceCache> list = qb.list();
            // When no row has this MD5, insertOrReplace adds one. With id null a new _id is
            // assigned and written back to the entity through updateKeyAfterInsert.
            if (list == null || list.isEmpty()) {
                cacheDao.insertOrReplace(voiceCache);
            } else {
                // When a row exists, only path and time are rewritten and the entity's id is
                // ignored. The call re-enters the monitor this thread already holds, which Java
                // locks allow.
                updateVoiceCache(voiceCache);
            }

        }
    }

    /**
     * 更新音频路径
     */
    public void updateVoiceCache(XLVoiceCache voiceCache) {
        if (voiceCache == null) {
            return;
        }

        synchronized (XLDBManager.class) {
            synchronized (XLDBManager.class) {
                DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
                DaoSession dSession = daoMaster.newSession();
                XLVoiceCacheDao cachesDao = dSession.getEBVoiceCacheDao();
                SQLiteDatabase db = getWritableDatabase();
                // Matches on the MD5 column, not on _id, so every row sharing the MD5 gets the new
                // path and time; the row count goes into update and is logged.
                String where = XLVoiceCacheDao.Properties.VoiceMd5.columnName
                        + " = ?";
                // A null MD5 becomes the text "null" through String.valueOf, so the WHERE clause
                // matches a stored string "null", not NULL columns.
                String[] whereArgs = new String[]{String.valueOf(voiceCache.getVoiceMd5())};
                ContentValues values = new ContentValues();
                values.put(XLVoiceCacheDao.Properties.VoicePath.columnName, voiceCache.getVoicePath());
                values.put(XLVoiceCacheDao.Properties.CurrentTime.columnName, voiceCache.getCurrentTime());
                int update = db.update(
                        cachesDao.getTablename(),
                        values,
                        where,
                        whereArgs);

                LogManager.e("", "infos--sql--->" + update + "--" + where);
                // Closes the handle the helper returned; the next getWritableDatabase or
                // getReadableDatabase call on openHelper opens a new one.
                db.close();
            }
        }
    }

    /**
     * 更新音频缓存时间
     */
    public void updateVoiceCacheByMd5(String md5) {

        // Only CURRENT_TIME changes; the path is left as it is. An MD5 with no row updates zero
        // rows and inserts nothing.
        synchronized (XLDBManager.class) {

            DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
            DaoSession dSession = daoMaster.newSession();
            XLVoiceCacheDao cachesDao = dSession.getEBVoiceCacheDao();
            SQLiteDatabase db = getWritableDatabase();
            String where = XLVoiceCacheDao.Properties.VoiceMd5.columnName
                    + " = ?";
            // As in updateVoiceCache, a null md5 is turned into the text "null".
            String[] whereArgs = new String[]{String.valueOf(md5)};
            ContentValues values = new ContentValues();
            long currentIntTime = Utils.getCurrentIntTime();
            values.put(XLVoiceCacheDao.Properties.CurrentTime.columnName, currentIntTime);
            LogManager.e("", "infos--sql--->" + where);
            int update = db.update(
                    cachesDao.getTablename(),
                    values,
                    where,
                    whereArgs);

            LogManager.e("", "infos--sql--->" + update + "--" + where);
            db.close();
        }
    }

    /**
     * 查询所有的缓存音频
     */
    public List<XLVoiceCache> queryIHYVoiceCaches() {
        // Returns every row of the table through a freshly built session.
        synchronized (XLDBManager.class) {
            DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
            DaoSession dSession = daoMaster.newSession();
            XLVoiceCacheDao voiceCacheDao = dSession.getEBVoiceCacheDao();
            List<XLVoiceCache> list = voiceCacheDao.queryBuilder().list();

            return list;
        }
    }

    /**
     * 删除缓存音频
     */
    public void deleteIHYVoiceCache(XLVoiceCache voiceCache) {

        synchronized (XLDBManager.class) {
            DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
            DaoSession dSession = daoMaster.newSession();
            XLVoiceCacheDao voiceCacheDao = dSession.getEBVoiceCacheDao();
            // Deletes by the entity's id as read through getKey, not by MD5, so the entity must
            // carry the _id loaded from the database.
            voiceCacheDao.delete(voiceCache);
        }
    }

    /**
     * Recreates the helper if the field is null, then asks it for a writable handle.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * Same lazy helper check as above, but asks for a readable handle.
     */
    private SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return openHelper.getReadableDatabase();
    }

}
