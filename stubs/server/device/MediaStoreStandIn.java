/*
 * Stand-in for the device's MediaStore content provider (authority "media"), which the host has not:
 * rows of images, videos and audio that tests and the start command add with add(file), listed by the
 * images, video, audio and files collections, newest first (oldest first when sorted by "_id" alone). A selection "<column> LIKE '%text%'" keeps the
 * rows whose path contains the text; other selections are not read.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {

    private static final Pattern LIKE = Pattern.compile("LIKE\\s+'%(.*)%'");
    private static final List<Object[]> ROWS = new ArrayList<>();
    private static long lastId;

    /** Registers the provider with the host and forgets the rows of earlier runs. */
    public static void install() {
        synchronized (ROWS) {
            ROWS.clear();
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Adds an image, a video or an audio file (by its extension) in the folder it lies in; returns its id. */
    public static long add(File file) {
        String name = file.getName().toLowerCase();
        String kind = name.matches(".*\\.(mp4|3gp)") ? "video" : name.matches(".*\\.(mp3|wav|m4a|aac)") ? "audio" : "images";
        synchronized (ROWS) {
            long id = ++lastId;
            ROWS.add(0, new Object[]{id, file.getAbsolutePath(), file.getParentFile().getName(), file.lastModified() / 1000 + id, kind});
            return id;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED};
        MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        Matcher like = selection == null ? null : LIKE.matcher(selection);
        String part = like != null && like.find() ? like.group(1) : null;
        List<Object[]> rows;
        synchronized (ROWS) {
            rows = new ArrayList<>(ROWS);
        }
        if ("_id".equals(sortOrder)) {
            java.util.Collections.reverse(rows);
        }
        {
            for (Object[] row : rows) {
                if (!kind.equals("file") && !kind.equals(row[4])) continue;
                if (part != null && !((String) row[1]).contains(part)) continue;
                Object[] values = new Object[cursor.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    for (int c = 0; c < columns.length; c++) {
                        if (columns[c].equals(cursor.getColumnName(i))) values[i] = row[c];
                    }
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
