/*
 * Glide bitmap transformation that first merges a fixed watermark bitmap into each source bitmap
 * via ImageTools.combineBitmap, using the requested size and gravity. It then passes that merged
 * bitmap and a stored color to ImageTools.filterColor and wraps the result in a pool-backed
 * resource.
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
 * Description:颜色过滤并显示水印
 */
public class WatermarkColorFilterTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;
    private Bitmap mWaterMarkBitmap;
    private int mWatermarkGravity;
    int mColor;

    public WatermarkColorFilterTransformation(Context context, int waterMarkResId, int gravity , int color) {
        // The drawable for waterMarkResId must be a BitmapDrawable, otherwise the cast throws
        // ClassCastException.
        this(Glide.get(context).getBitmapPool(), ((BitmapDrawable) context.getResources().getDrawable(waterMarkResId)).getBitmap(), gravity,color);
    }

    public WatermarkColorFilterTransformation(BitmapPool bitmapPool, Bitmap waterMarkBitmap, int gravity, int color) {
        mBitmapPool = bitmapPool;
        mWaterMarkBitmap = waterMarkBitmap;
        mWatermarkGravity = gravity;
        mColor = color;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap watermarkBitmap = ImageTools.combineBitmap(resource.get(), mWaterMarkBitmap, outWidth, outHeight, mWatermarkGravity, mBitmapPool);
        // filterColor receives the combined bitmap, so the watermark is part of the filtered
        // input; swapping these two steps would change that.
        Bitmap colorFilterBitmap = ImageTools.filterColor(watermarkBitmap,mColor);
        return BitmapResource.obtain(colorFilterBitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // The watermark enters the id by object identity, not by pixel content, so equal pixels in
        // two separate Bitmap objects give different ids.
        return "WatermarkColorFilterTransformation(watermark=" + System.identityHashCode(mWaterMarkBitmap)
                + ", gravity=" + mWatermarkGravity + ", color=" + mColor + ")";
    }
}
