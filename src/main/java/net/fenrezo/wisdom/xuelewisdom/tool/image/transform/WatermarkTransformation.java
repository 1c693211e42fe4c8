/*
 * Glide transformation that draws a fixed watermark bitmap onto each loaded image at a given
 * gravity, using ImageTools.combineBitmap with Glide's bitmap pool.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageTools;

public class WatermarkTransformation implements Transformation<Bitmap> {
    private BitmapPool mBitmapPool;
    private int mWatermarkGravity;
    private Bitmap mWaterMarkBitmap;

    public WatermarkTransformation(Context context, int watermarkResId, int gravity) {
        // Loads the watermark once, at construction; the resource must be a BitmapDrawable or the
        // cast fails.
        this(Glide.get(context).getBitmapPool(), ((BitmapDrawable) context.getResources().getDrawable(watermarkResId)).getBitmap(), gravity);
    }

    public WatermarkTransformation(BitmapPool bitmapPool
            , Bitmap watermarkBitmap, int gravity) {
        mBitmapPool = bitmapPool;
        mWaterMarkBitmap = watermarkBitmap;
        mWatermarkGravity = gravity;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        Bitmap bitmap = ImageTools.combineBitmap(source, mWaterMarkBitmap, outWidth, outHeight, mWatermarkGravity, mBitmapPool);
        // Wrapped with the same pool that was handed to combineBitmap, so Glide returns the result
        // to that pool when the resource is released.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // The identity hash of the watermark bitmap stands in for its content in the cache id,
        // alongside the gravity.
        return "WatermarkTransformation(watermark=" + System.identityHashCode(mWaterMarkBitmap)
                + ", gravity=" + mWatermarkGravity + ")";
    }

}
