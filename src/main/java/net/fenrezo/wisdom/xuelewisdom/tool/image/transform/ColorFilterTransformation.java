package net.fenrezo.wisdom.xuelewisdom.tool.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Multiplies every pixel by the color, as ImageTools.filterColor does, into a bitmap of the pool.
 * The source is left to Glide.
 */
public class ColorFilterTransformation extends SourceSizeTransformation {
    private int mColor;

    public ColorFilterTransformation(Context context, int color) {
        super(context);
        mColor = color;
    }

    @Override
    protected void draw(Canvas canvas, Bitmap source, Paint paint) {
        paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(source, 0, 0, paint);
    }

    @Override
    public String getId() {
        return "ColorFilterTransformation(color=" + mColor + ")";
    }
}
