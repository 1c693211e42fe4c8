package net.fenrezo.commons.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class MediaUtils {

    /**
     * Has the media scanner add the new photo or video to the media store, so galleries show it.
     */
    public static void insertToMediaStore(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }
}
