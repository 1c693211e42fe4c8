/*
 * Central helper for background work and voice-file caching, with one static five-thread
 * TaskExecutor shared by all tasks. downLoadVoiceFile keys each voice URL by the MD5 of its
 * rewritten form and looks it up in the database. It then calls cleanOld and either returns the
 * cached path or downloads to a cache path and records it through saveVoice. isNeedCleanCache
 * decides when CleanCacheTask is queued, and that task checks the same condition again when it
 * runs.
 */
package net.fenrezo.commons.task;

import android.content.Context;
import android.text.TextUtils;

import com.imhuayou.task.TaskExecutor;
import com.imhuayou.task.TaskPriority;

import java.io.File;

import net.fenrezo.commons.database.XLDBManager;
import net.fenrezo.commons.database.XLVoiceCache;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.commons.tools.MD5Utils;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.core.xUtils.common.Callback;
import net.fenrezo.core.xUtils.common.util.FileUtil;

public class TaskManager {

    public static final int MIN_SDCARD_CACHE_SPACE = 50;
    public static final int MAX_VOICE_CACHE_COUNT = 500;
    private static final int DEFAULT_POOL_SIZE = 5;
    private static final TaskExecutor EXECUTOR = new TaskExecutor(DEFAULT_POOL_SIZE);
    public static TaskManager INSTANCE;
    private Context context;

    private TaskManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's application context is kept; contexts passed later are ignored.
     */
    public static TaskManager getInstance(Context context) {
        synchronized (TaskManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new TaskManager(context.getApplicationContext());
            }
        }
        return INSTANCE;
    }

    /**
     * 获取线程池
     */
    public static TaskExecutor getExecutor() {
        return EXECUTOR;
    }

    /**
     * 存储日志
     */
    public <T> void saveErrorLog(Throwable ex) {
        // Queued on the shared executor, so the call returns before the log is written.
        SaveErrorTask<T> task = new SaveErrorTask<>(context, ex);
        task.executeOnExecutor(EXECUTOR);
    }

    /**
     * True when free SD space is at or below 50, or when the directory holds more than 500
     * entries; a directory that cannot be listed counts as zero entries.
     */
    public boolean isNeedCleanCache() {
        File files = new File(CacheFileUtils.getVoiceCacheRootPath());
        String[] array = files.list();
        int len = 0;
        if (array != null) {
            len = array.length;
        }
        // Counts entries in the voice cache directory that CleanCacheTask trims.
        return (CacheFileUtils.freeSpaceOnSd() <= TaskManager.MIN_SDCARD_CACHE_SPACE || len > TaskManager.MAX_VOICE_CACHE_COUNT);
    }

    public void downLoadVoiceFile(final String url, final DownLoadVoiceListener downLoadVoiceListener) {
        // Without an SD card the listener gets the original URL unchanged and nothing is cached.
        if (!FileUtil.existsSdcard()) {
            downLoadVoiceListener.onDownLoadOk(url);
            return;
        }

        String newUrl = Utils.replaceUrl(url);
        final String fileMd5 = MD5Utils.md5(newUrl.trim());
        // An empty hash returns without calling the listener at all.
        if (TextUtils.isEmpty(fileMd5)) {
            return;
        }
        // 数据库是否包含
        XLDBManager dbManager = XLDBManager.getInstance(context);
        XLVoiceCache ihyVodiceCache = dbManager.queryVoiceCache(fileMd5);
        String voicePath = null;
        if (ihyVodiceCache != null) {
            voicePath = ihyVodiceCache.getVoicePath();
        }
        // 清理旧的缓存目录
        cleanOld();

        // A cache hit also needs the file to still exist on disk; the existing record is then
        // updated by hash rather than inserted again.
        if (!TextUtils.isEmpty(voicePath) && CacheFileUtils.isExists(voicePath)) {
            saveVoice(fileMd5, voicePath, false);
            downLoadVoiceListener.onDownLoadOk(voicePath);
            return;
        }

        /**
         * 语音不存在，异步缓存语音
         */
        final String filePath = CacheFileUtils.getVoiceCachePath(fileMd5);
        ReqManager.getInstance(context).loadFile(url, filePath, false, new Callback.CommonCallback<File>() {

            @Override
            public void onSuccess(File result) {
                downLoadVoiceListener.onDownLoadOk(filePath);
                // A record is written only after a successful download, so failures leave no
                // database entry.
                saveVoice(fileMd5, filePath, true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the listener falls back to the original URL; cancellation calls the
                // listener not at all.
                downLoadVoiceListener.onDownLoadOk(url);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * New files get an inserted record stamped with the current time, and an empty path inserts
     * nothing; existing files are updated by hash alone.
     */
    public void saveVoice(String fileMd5, String filePath, boolean isNewFile) {
        if (isNewFile) {
            if (!TextUtils.isEmpty(filePath)) {
                XLDBManager dbManager = XLDBManager.getInstance(context);
                XLVoiceCache ihyVodiceCache = new XLVoiceCache();
                ihyVodiceCache.setVoiceMd5(fileMd5);
                ihyVodiceCache.setVoicePath(filePath);
                ihyVodiceCache.setCurrentTime(Utils.getCurrentIntTime());
                dbManager.saveCacheVoice(ihyVodiceCache);
            }
        } else {
            XLDBManager dbManager = XLDBManager.getInstance(context);
            dbManager.updateVoiceCacheByMd5(fileMd5);
        }
    }

    /**
     * 下载语音文件
     */
    public interface DownLoadVoiceListener {

        void onDownLoadOk(String voicePath);
    }

    /**
     * 需要时清理旧的缓存
     */
    public <T> void cleanOld() {
        // Raises the task to normal priority before queuing it on the shared executor.
        if (isNeedCleanCache()) {
            CleanCacheTask<T> cleanCacheTask = new CleanCacheTask<T>(context);
            cleanCacheTask.setPriority(TaskPriority.UI_NORMAL);
            cleanCacheTask.executeOnExecutor(getExecutor());
        }
    }
}
