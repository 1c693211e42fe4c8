package net.fenrezo.commons.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.fenrezo.commons.common.XLApp;

/**
 * Folders of the app's files: under the app's external files folder, or under its cache folder
 * when there is no external storage. Every getter creates its folder.
 */
public class CacheFileUtils {
    private static final float MB = 1024f * 1024f;
    /**
     * Longest side of the copies made by getSmallFile.
     */
    private static final int SMALL_FILE_MAX_SIDE = 1280;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private static String getRootPath() {
        Context context = XLApp.get();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getCacheDir();
        }
        return root.getAbsolutePath();
    }

    private static String getDir(String subDir) {
        File dir = new File(getRootPath() + subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A new, not yet created file in the sub folder, e.g. ("/records", ".mp3") gives
     * &lt;root&gt;/records/1700000000000_1.mp3. Names are unique within the process.
     */
    public static File getNewFile(String subDir, String extension) {
        String name = System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + (extension == null ? "" : extension);
        return new File(getDir(subDir), name);
    }

    public static String getDownLoadsRootPath() {
        return getDir("/downloads");
    }

    public static String getCacheImageRootPath() {
        return getDir("/cache/images");
    }

    public static String getCacheVideoRootPath() {
        return getDir("/cache/videos");
    }

    public static String getVoiceCacheRootPath() {
        return getDir("/cache/voices");
    }

    public static String getVoiceCachePath(String name) {
        return getVoiceCacheRootPath() + File.separator + name;
    }

    public static boolean isExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static void delete(String path) {
        if (isExists(path)) {
            new File(path).delete();
        }
    }

    /**
     * A JPEG copy of the image in the image cache, scaled down so its longer side is at most 1280
     * px; the caller deletes it after use. A file that cannot be decoded is copied as it is, so
     * the returned path is never the original.
     */
    public static String getSmallFile(String path) {
        File small = new File(getCacheImageRootPath(), "small_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > SMALL_FILE_MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                OutputStream out = new FileOutputStream(small);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                    bitmap.recycle();
                }
            } else {
                small = new File(getCacheImageRootPath(), small.getName().replace(".jpg", "_" + new File(path).getName()));
                copy(new File(path), small);
            }
            return small.getPath();
        } catch (Exception e) {
            // No copy: the caller then finds no file and reports the failure, and never deletes
            // the original.
            e.printStackTrace();
            small.delete();
            return small.getPath();
        }
    }

    private static void copy(File from, File to) throws Exception {
        InputStream in = new FileInputStream(from);
        OutputStream out;
        try {
            out = new FileOutputStream(to);
        } catch (Exception e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Extension of the file name without the dot, e.g. "png"; "" when there is none.
     */
    public static String getFileType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileLastModifiedTime(File file) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * Size for display: "512B", "12.5KB", "3.2MB".
     */
    public static String getFileSizeText(File file) {
        long size = file.length();
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", size / 1024f);
        }
        return String.format(Locale.getDefault(), "%.1fMB", size / MB);
    }

    public static void deleteLocalCacheImage(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Free space, in MB, on the storage that holds the app's folders.
     */
    public static int freeSpaceOnSd() {
        return (int) (new File(getRootPath()).getUsableSpace() / MB);
    }

    public static float getFileSizeForMB(long size) {
        return size / MB;
    }
}
