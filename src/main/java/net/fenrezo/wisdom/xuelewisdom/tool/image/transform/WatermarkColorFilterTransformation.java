/*
 * Glide transformation that draws a watermark bitmap onto each loaded image and then passes the
 * combined bitmap through a color filter. Both steps are done by ImageTools with the shared bitmap
 * pool.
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

public class WatermarkColorFilterTransformation implements Transformation<Bitmap> {
    private BitmapPool mBitmapPool;
    private int mWatermarkGravity;
    private Bitmap mWaterMarkBitmap;
    int mColor;

    public WatermarkColorFilterTransformation(Context context, int watermarkResId
            , int gravity, int color) {
        // The watermark resource must be a BitmapDrawable; otherwise the cast throws
        // ClassCastException when the transformation is built.
        this(Glide
                .get(context).getBitmapPool()
                , ((BitmapDrawable) context.getResources().getDrawable(watermarkResId)).getBitmap()
                , gravity, color);
    }

    public WatermarkColorFilterTransformation(BitmapPool bitmapPool
            , Bitmap watermarkBitmap, int gravity, int color) {
        mBitmapPool = bitmapPool;
        mWaterMarkBitmap = watermarkBitmap;
        mWatermarkGravity = gravity;
        mColor = color;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        Bitmap bitmap = ImageTools.combineBitmap(source, mWaterMarkBitmap, outWidth, outHeight, mWatermarkGravity, mBitmapPool);
        // The filter receives the already combined bitmap, so the watermark is in place before it
        // runs, and the filtered bitmap is what Glide gets back.
        return BitmapResource.obtain(ImageTools.filterColor(bitmap, mColor), mBitmapPool);
    }

    @Override
    public String getId() {
        // The watermark is identified by object identity rather than content, so two instances
        // share cached results only if they hold the same Bitmap object.
        return "WatermarkColorFilterTransformation(gravity=" + mWatermarkGravity + ", color=" + mColor
                + ", watermark=" + System.identityHashCode(mWaterMarkBitmap) + ")";
    }

}
