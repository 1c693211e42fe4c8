package net.fenrezo.core.xUtils.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache ({@code x.cache()}), keyed by a caller-chosen string such as a file path.
 * Holds up to an eighth of the VM's memory; the least recently used bitmaps go first.
 */
public final class BitmapCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap getAsBitmap(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
