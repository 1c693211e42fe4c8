/*
 * Keeps weakly referenced formula bitmaps keyed by source string in one process-wide instance,
 * holding at most three entries. mSourceList records insertion order and mBitmapCacheList holds
 * the references. addBitmap keeps both in step and evicts the oldest key, while getBitmap drops
 * entries whose reference has gone stale.
 */
package net.fenrezo.android.handwrite.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

import net.fenrezo.commons.common.CommonUtil;

public class LatexBitmapCacheManager {
    private static final int MAX_COUNT = 3;
    private static final LatexBitmapCacheManager ourInstance = new LatexBitmapCacheManager();

    /**
     * Insertion order of keys. Re-adding a key moves it to the end, but getBitmap does not
     * reorder.
     */
    private LinkedList<String> mSourceList = new LinkedList<>();
    private HashMap<String, WeakReference<Bitmap>> mBitmapCacheList = new HashMap<>(MAX_COUNT);
    private int mLimitBitmapSizeMB = 1;  //单位 M

    private LatexBitmapCacheManager() {
    }

    public static LatexBitmapCacheManager getInstance() {
        return ourInstance;
    }

    public void setLimitBitmapSizeMB(int mLimitBitmapSizeMB) {
        this.mLimitBitmapSizeMB = mLimitBitmapSizeMB;
    }

    public boolean addBitmap(String source, Bitmap value) {
        // The size test uses whole megabytes by integer division. With the 1 MB default, a 900 KB
        // bitmap (0) passes and a 1.5 MB one (1) is refused. An empty source or a null or
        // zero-byte bitmap also returns false.
        if (!TextUtils.isEmpty(source)
                && null != value && value.getByteCount() != 0
                && value.getByteCount() / 1024 / 1024 < mLimitBitmapSizeMB) {  //保证bitmap不为空
            mSourceList.remove(source);
            // Removing the key first stops a re-add from counting twice; only then is the oldest
            // key evicted once three are held.
            if (mSourceList.size() >= MAX_COUNT) {   //删除之前的bitmap
                String before = mSourceList.removeFirst();
                mBitmapCacheList.remove(before);
            }
            mSourceList.addLast(source);
            mBitmapCacheList.put(source, new WeakReference<>(value));
            return true;
        } else {
            return false;
        }
    }

    public Bitmap getBitmap(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        if (mBitmapCacheList.containsKey(source)) {
            // When CommonUtil.isRefNotNull rejects the stored reference, the key is removed from
            // both structures and null is returned.
            if (CommonUtil.isRefNotNull(mBitmapCacheList.get(source))) {
                return mBitmapCacheList.get(source).get();
            } else {
                mBitmapCacheList.remove(source);
                if (mSourceList.contains(source)) {
                    mSourceList.remove(source);
                }
            }
        }
        return null;
    }

    public void clear() {
        mSourceList.clear();
        mBitmapCacheList.clear();

    }
}
