// Stand-in for the Chivox/SkEgn SDK helper (com.tt): not available from Maven Central; copies an asset (the
// engine's provision file) to internal storage once, as the original does.
package com.tt;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AIEngineHelper {

    /**
     * Path of the asset's copy in the app's files folder, copied on the first call; null when the
     * asset cannot be read.
     */
    public static synchronized String extractResourceOnce(Context context, String asset) {
        File file = new File(context.getFilesDir(), asset);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open(asset);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
