package net.fenrezo.ensentol.model;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * An image of a guide page: the src part of the drawable is drawn into dst.
 */
public class XLG_Image {

    private Drawable drawable;
    private Rect src;
    private Rect dst;
    private Paint paint;

    public XLG_Image(Drawable drawable, Rect src, Rect dst, Paint paint) {
        this.drawable = drawable;
        this.src = src;
        this.dst = dst;
        this.paint = paint;
    }

    /**
     * The bitmap of a bitmap drawable, null for other drawables (they are drawn as drawables).
     */
    public Bitmap getBitmap() {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Rect getSrc() {
        return src;
    }

    public Rect getDist() {
        return dst;
    }

    public Paint getPaint() {
        return paint;
    }
}
