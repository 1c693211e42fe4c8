/*
 * Glide bitmap transformation that passes each source bitmap, a fixed watermark bitmap, the
 * requested size and a gravity to ImageTools.combineBitmap, then wraps the result in a resource
 * tied to the bitmap pool. The watermark and gravity are set once at construction.
 */
package net.fenrezo.core.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import net.fenrezo.core.image.ImageTools;

/**
 * Description:添加水印
 */
public class WatermarkTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;
    private Bitmap mWaterMarkBitmap;
    private int mWatermarkGravity;

    public WatermarkTransformation(Context context, int waterMarkResId, int gravity) {
        // Requires the resource to load as a BitmapDrawable; any other drawable type makes the
        // cast throw.
        this(Glide.get(context).getBitmapPool(), ((BitmapDrawable) context.getResources().getDrawable(waterMarkResId)).getBitmap(), gravity);
    }

    public WatermarkTransformation(BitmapPool bitmapPool, Bitmap waterMarkBitmap, int gravity) {
        mBitmapPool = bitmapPool;
        mWaterMarkBitmap = waterMarkBitmap;
        mWatermarkGravity = gravity;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap watermarkBitmap = ImageTools.combineBitmap(resource.get(), mWaterMarkBitmap, outWidth, outHeight, mWatermarkGravity, mBitmapPool);
        return BitmapResource.obtain(watermarkBitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // Uses the watermark's identity hash, so two instances built from different Bitmap objects
        // get different ids even when their pixels are equal.
        return "WatermarkTransformation(watermark=" + System.identityHashCode(mWaterMarkBitmap)
                + ", gravity=" + mWatermarkGravity + ")";
    }
}
