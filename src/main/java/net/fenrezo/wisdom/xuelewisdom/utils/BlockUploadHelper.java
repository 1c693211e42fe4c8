/*
 * Cuts a file into blocks of step bytes (1 MiB by default) and copies one block into a scratch
 * file in the updatetemp folder on external storage, returning that file. initPath() creates and
 * caches the folder path on first use. Every call writes the same temp.temp, so a returned block
 * must be used before the next getBlock call replaces it.
 */
package net.fenrezo.wisdom.xuelewisdom.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlockUploadHelper {

    public static final int BUFFER_SIZE = 1024;
    /**
     * Block size in bytes, 1 << 20 = 1048576; public and mutable, so changing it moves where every
     * later block starts.
     */
    public static long step = 1 << 20;
    private static final String DST_FOLDER_NAME = "updatetemp";
    private static final File parentPath = Environment.getExternalStorageDirectory();
    private static String storagePath = "";

    public static File getBlock(File file, long index) {
        FileInputStream is = null;
        FileOutputStream fos = null;
        try {
            is = new FileInputStream(file);
            // Block index 3 starts at offset 3 × 1048576 = 3145728.
            is.skip(index * step);
            File tempFile = new File(initPath() + "/temp.temp");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            fos = new FileOutputStream(tempFile);
            byte[] bytes = new byte[BUFFER_SIZE];
            long temp = 0;
            int size = 0;
            // Copies up to step bytes in 1024-byte reads; the last block of a file is shorter, and
            // an index past the end yields an empty file.
            while (temp < step) {
                size = is.read(bytes, 0, BUFFER_SIZE);
                if (size <= 0) {
                    break;
                }
                fos.write(bytes, 0, size);
                temp += size;
            }
            fos.flush();
            fos.close();
            is.close();
            return tempFile;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing streams already closed above does no harm; this covers the exception path.
            closeQuietly(fos);
            closeQuietly(is);
        }
        // Reached only after an IOException, so callers get null on failure.
        return null;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String initPath() {
        if (TextUtils.isEmpty(storagePath)) {
            storagePath = parentPath.getAbsolutePath() + "/" + DST_FOLDER_NAME;
            File file = new File(storagePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return storagePath;
    }

}
