package net.fenrezo.wisdom.xuelewisdom.tool.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Draws the source into a bitmap of its size from Glide's pool, with an anti-aliased paint; the
 * subclass says how. The source is left to Glide.
 */
abstract class SourceSizeTransformation implements Transformation<Bitmap> {
    private BitmapPool mBitmapPool;

    SourceSizeTransformation(Context context) {
        mBitmapPool = Glide.get(context).getBitmapPool();
    }

    /** Draws the source, of the canvas's size, on the canvas. */
    protected abstract void draw(Canvas canvas, Bitmap source, Paint paint);

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        draw(canvas, source, paint);
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }
}
