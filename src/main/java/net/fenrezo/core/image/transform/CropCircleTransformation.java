/*
 * Glide bitmap transformation that hands each decoded bitmap, the target size and a fixed border
 * width and color to ImageTools.cropCircle, then wraps the result in a pool-backed resource. The
 * border settings are fixed at construction and also make up the cache id.
 */
package net.fenrezo.core.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import net.fenrezo.core.image.ImageTools;

/**
 * Description:图形剪切为圆形
 */
public class CropCircleTransformation implements Transformation<Bitmap> {


    /**
     * Pool passed both to cropCircle and to the returned resource, so output bitmaps can be taken
     * from it and given back to it.
     */
    private BitmapPool mBitmapPool;
    private int mBorderPx = 0;
    private int mBorderColor;

    public CropCircleTransformation(BitmapPool bitmapPool, int borderPx, int borderColor) {
        mBitmapPool = bitmapPool;
        mBorderPx = borderPx;
        mBorderColor = borderColor;
    }

    public CropCircleTransformation(Context context, int borderPx, int borderColor) {
        this(Glide.get(context).getBitmapPool(), borderPx, borderColor);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap circleBitmap = ImageTools.cropCircle(resource.get(), outWidth, outHeight, mBorderPx, mBorderColor, mBitmapPool);
        return BitmapResource.obtain(circleBitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        return "CropCircleTransformation(borderPx=" + mBorderPx + ", borderColor=" + mBorderColor + ")";
    }
}
