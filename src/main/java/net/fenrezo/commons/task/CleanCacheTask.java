/*
 * Background task that trims the voice cache once TaskManager reports low SD space or too many
 * cached entries. It first deletes files in the cache directory that have no database record. It
 * then walks the database records in query order, deleting each file and its row until enough
 * space is freed and the surplus over the count limit is gone.
 */
package net.fenrezo.commons.task;

import android.content.Context;

import com.imhuayou.task.Task;
import com.imhuayou.task.TaskPriority;

import java.io.File;
import java.util.List;

import net.fenrezo.commons.database.XLDBManager;
import net.fenrezo.commons.database.XLVoiceCache;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.core.xUtils.common.util.FileUtil;

public class CleanCacheTask<T> extends Task<Object, Object, Void> {
    private static String TAG = "CleanCacheTask";
    private Context context;

    public CleanCacheTask(Context context) {
        super();
        // Starts at low UI priority; TaskManager.cleanOld raises it to normal before running it.
        setPriority(TaskPriority.UI_LOW);
        this.context = context;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // The need is checked again at run time, and nothing is done without an SD card.
        if (!(TaskManager.getInstance(context).isNeedCleanCache() && FileUtil.existsSdcard())) {
            return null;
        }
        doClean();
        return null;
    }

    private void doClean() {
        XLDBManager dbManager = XLDBManager.getInstance(context);
        List<XLVoiceCache> list = dbManager.queryIHYVoiceCaches();
        String voiceCachePath = CacheFileUtils.getVoiceCacheRootPath();
        File voiceCacheRootFile = new File(voiceCachePath);
        File[] files = voiceCacheRootFile.listFiles();
        int needDeleteCount;
        // An empty or unlistable directory ends the task without touching the database.
        if (files != null && files.length != 0) {
            needDeleteCount = files.length;
        } else {
            return;
        }

        File file;
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            if (!isFileInList(list, file.getAbsolutePath())) {
                CacheFileUtils.deleteLocalCacheImage(file);
                needDeleteCount--;
            }

        }
        float sdFree = CacheFileUtils.freeSpaceOnSd();
        // Shortfall below MIN_SDCARD_CACHE_SPACE: with 30 free, needFree is 20. With more than 50
        // free it is negative, so only the count condition keeps the loop going.
        int needFree = (int) ((TaskManager.MIN_SDCARD_CACHE_SPACE - sdFree));
        // Files left after removing those with no record, minus the 500 limit: 620 remaining gives
        // 120 records to delete, and a negative result means none are needed for count.
        needDeleteCount = needDeleteCount - TaskManager.MAX_VOICE_CACHE_COUNT;
        int fileCount = list.size();
        long maxSizeReallys = 0;
        int i = 0;
        float sizeTotal = 0;
        int deleteCount = 0;
        // The loop also stops at the end of the record list even if neither target has been met.
        while ((sizeTotal < needFree || deleteCount < needDeleteCount) && i < fileCount) {
            XLVoiceCache ihyVodiceCache = list.get(i);
            File maxFileReally = new File(ihyVodiceCache.getVoicePath());
            maxSizeReallys = maxSizeReallys + maxFileReally.length();
            sizeTotal = CacheFileUtils.getFileSizeForMB(maxSizeReallys);
            i++;
            deleteCount++;
            CacheFileUtils.deleteLocalCacheImage(maxFileReally);
            dbManager.deleteIHYVoiceCache(ihyVodiceCache);
        }

    }

    /**
     * Matches by exact path string against every record, so each directory entry costs one pass
     * over the list.
     */
    private boolean isFileInList(List<XLVoiceCache> list, String path) {
        int count = list.size();
        boolean isExists = false;
        for (int i = 0; i < count; i++) {
            XLVoiceCache ihyVodiceCache = list.get(i);
            String voicePath = ihyVodiceCache.getVoicePath();
            if (!voicePath.equals(path)) {
                continue;
            }
            isExists = true;
            break;
        }
        return isExists;
    }

}
