/*
 * Glide bitmap transformation that crops each loaded image to a circle with an optional border.
 * ImageTools.cropCircle does the drawing, and the result is wrapped for Glide with the same bitmap
 * pool the helper is given.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.image.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageTools;

public class CropCircleTransformation implements Transformation<Bitmap> {

    private BitmapPool mBitmapPool;

    private int mBorderPx = 0;

    private int mBorderColor;

    /**
     * 默认圆形
     */
    public CropCircleTransformation(BitmapPool bitmapPool, int borderPx, int borderColor) {
        mBitmapPool = bitmapPool;
        mBorderPx = borderPx;
        mBorderColor = borderColor;
    }

    public CropCircleTransformation(Context context, int borderPx, int borderColor) {
        // Uses the app-wide Glide bitmap pool, which transform then passes both to the crop helper
        // and to the returned resource.
        this(Glide.get(context).getBitmapPool(), borderPx, borderColor);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        Bitmap bitmap = ImageTools.cropCircle(source, outWidth, outHeight, mBorderPx, mBorderColor, mBitmapPool);
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // Glide caches results under this id, so both border values are part of it. Two instances
        // with equal width and color share cached output.
        return "CropCircleTransformation(borderPx=" + mBorderPx + ", borderColor=" + mBorderColor + ")";
    }
}
