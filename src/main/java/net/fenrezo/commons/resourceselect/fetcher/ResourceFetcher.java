package net.fenrezo.commons.resourceselect.fetcher;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.commons.resourceselect.model.ResourceBucket;
import net.fenrezo.commons.resourceselect.model.ResourceItem;

/**
 * Reads the device's images or videos from the MediaStore, grouped by folder.
 */
public class ResourceFetcher {

    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;

    private static final String BUCKET_ALL_IMAGE = "全部图片";
    private static final String BUCKET_ALL_VIDEO = "全部视频";

    /**
     * fileType 1 lists images, 2 videos; any other type has no local files. The first bucket
     * always holds every file (possibly none), the folder buckets follow in order of their newest
     * file.
     */
    public static List<ResourceBucket> getBucketList(Context context, int fileType) {
        List<ResourceBucket> buckets = new ArrayList<>();
        Uri uri;
        String allName;
        if (fileType == FILE_TYPE_IMAGE) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            allName = BUCKET_ALL_IMAGE;
        } else if (fileType == FILE_TYPE_VIDEO) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            allName = BUCKET_ALL_VIDEO;
        } else {
            buckets.add(new ResourceBucket(""));
            return buckets;
        }

        ResourceBucket allBucket = new ResourceBucket(allName);
        buckets.add(allBucket);
        Map<String, ResourceBucket> folderBuckets = new LinkedHashMap<>();
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED
        };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return buckets;
        }
        try {
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int bucketIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                ResourceItem item = new ResourceItem();
                item.imageId = cursor.getString(idIndex);
                item.sourcePath = path;
                item.modifyDate = cursor.getLong(dateIndex);
                allBucket.imageList.add(item);

                String bucketName = cursor.getString(bucketIndex);
                if (bucketName == null) {
                    bucketName = "";
                }
                ResourceBucket bucket = folderBuckets.get(bucketName);
                if (bucket == null) {
                    bucket = new ResourceBucket(bucketName);
                    folderBuckets.put(bucketName, bucket);
                }
                bucket.imageList.add(item);
            }
        } finally {
            cursor.close();
        }
        buckets.addAll(folderBuckets.values());
        return buckets;
    }
}
