package net.fenrezo.core.xUtils.common.util;

import android.os.Environment;

import java.io.File;

import net.fenrezo.commons.common.XLApp;

public final class FileUtil {

    private FileUtil() {
    }

    public static boolean existsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder dirName in the app's external cache when storage is mounted, else in its internal
     * cache; created if missing. Null when it cannot be created.
     */
    public static File getCacheDir(String dirName) {
        File result;
        if (existsSdcard()) {
            File cacheDir = XLApp.get().getExternalCacheDir();
            if (cacheDir == null) {
                result = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + XLApp.get().getPackageName() + "/cache/" + dirName);
            } else {
                result = new File(cacheDir, dirName);
            }
        } else {
            result = new File(XLApp.get().getCacheDir(), dirName);
        }
        if (result.exists() || result.mkdirs()) {
            return result;
        }
        return null;
    }

    /**
     * The file name with its extension, e.g. "a.mp3" for "/sdcard/x/a.mp3".
     */
    public static String getFileFullNameByPath(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }
}
