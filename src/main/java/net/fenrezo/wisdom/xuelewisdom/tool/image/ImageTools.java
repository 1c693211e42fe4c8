/*
 * Bitmap helpers for shaping images: circle crops with an optional border, a watermark drawn onto
 * a resized copy, color multiply and grayscale filters, and overlay placement by one of nine
 * gravities. Output canvases come from generateBitmap, which reuses a BitmapPool bitmap when a
 * pool is given. The circle crop fills its circle through generateBitmapShader, which scales the
 * source center-crop style. Only filterColor recycles its input; the others leave the source to
 * the caller.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.commons.tools.DisplayUtil;

/**
 * Bitmap 工具类
 */
public class ImageTools {

    /**
     * Lint-only check that a gravity argument is one of the nine constants below.
     */
    @IntDef({TOP_LEFT, TOP_CENTER, TOP_RIGHT,
            CENTER_LEFT, CENTER_RIGHT, CENTER,
            BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT})
    @Retention(RetentionPolicy.SOURCE) //注解保留阶段
    public @interface Gravity {
    }

    /**
     * Row-major 3x3 grid: top row 0 to 2, middle 3 to 5, bottom 6 to 8.
     */
    public static final int TOP_LEFT = 0;
    public static final int TOP_CENTER = 1;
    public static final int TOP_RIGHT = 2;
    public static final int CENTER_LEFT = 3;
    public static final int CENTER = 4;
    public static final int CENTER_RIGHT = 5;
    public static final int BOTTOM_LEFT = 6;
    public static final int BOTTOM_CENTER = 7;
    public static final int BOTTOM_RIGHT = 8;


    public static Bitmap cropCircle(Bitmap source, int borderPx, int borderColor) {
        return cropCircle(source, 0, 0, borderPx, borderColor, null);
    }

    public static Bitmap cropCircle(Bitmap source, int srcWidth) {
        return cropCircle(source, srcWidth, srcWidth,
                DisplayUtil.dip2px(1f), 0XFFFFFFFF, null);
    }

    /**
     * Zero sizes fall back to the source size. The radius is half the canvas's shorter side and
     * the circle sits at (radius, radius), so on a non-square canvas it hugs the top-left. A
     * 100x80 canvas with a 2px border gives radius 40: a border circle of 40, then an image circle
     * of 38 over it.
     */
    public static Bitmap cropCircle(Bitmap source, int srcWidth, int srcHeight, int borderPx, int borderColor, BitmapPool canvasPool) {
        if (source == null) {
            return null;
        }
        if (srcWidth == 0) {
            srcWidth = source.getWidth();
        }
        if (srcHeight == 0) {
            srcHeight = source.getHeight();
        }
        Bitmap canvasBitmap = generateBitmap(source, srcWidth, srcHeight, canvasPool);
        if (canvasBitmap == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(canvasBitmap);
        float radius = Math.min(canvasBitmap.getWidth(), canvasBitmap.getHeight()) / 2f;
        if (borderPx > 0) {
            paint.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius, paint);
        }
        paint.setShader(generateBitmapShader(source, srcWidth, srcHeight));
        // Drawn after the border so the image covers all but a ring of borderPx; with no border
        // only this circle is drawn.
        canvas.drawCircle(radius, radius, radius - borderPx, paint);
        return canvasBitmap;
    }


    public static Bitmap combineBitmap(Bitmap bitmap,
                                       Bitmap waterMark,
                                       int targetWidth,
                                       int targetHeight) {

        return combineBitmap(bitmap, waterMark, targetWidth, targetHeight, CENTER, null);
    }

    public static Bitmap combineBitmap(Bitmap bitmap,
                                       Bitmap waterMark,
                                       int targetWidth,
                                       int targetHeight,
                                       @Gravity int gravity,
                                       BitmapPool canvasPool) {
        // Non-positive target sizes fall back to the base bitmap's size. The base is stretched to
        // fill the canvas without keeping its aspect ratio, and the watermark is drawn at its own
        // size.
        Bitmap canvasBitmap = generateBitmap(bitmap, targetWidth, targetHeight, canvasPool);
        if (canvasBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight()), null);

        Point position = generatePosition(canvasBitmap.getWidth(),
                canvasBitmap.getHeight(),
                waterMark.getWidth(),
                waterMark.getHeight(),
                gravity);

        canvas.drawBitmap(waterMark, position.x, position.y, null);

        return canvasBitmap;
    }

    /**
     * Multiplies every pixel by the color, so 0xFF888888 darkens each channel to about 53%. The
     * source is recycled, so the caller must not use it afterwards.
     */
    public static Bitmap filterColor(Bitmap source, @ColorInt int color) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);//去锯齿
        p.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(source, 0, 0, p);//根据画笔设置参数绘制
        source.recycle();
        return bitmap;
    }

    public static Bitmap fade(Bitmap source) {
        return filterColor(source, 0xFF888888);
    }

    /**
     * Zero saturation gives a gray copy; unlike filterColor, the input is left for the caller.
     */
    public static Bitmap grayBitmap(Bitmap bmp) {
        Bitmap bm = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(cmcf);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bm;
    }

    /**
     * Same multiply as fade(Bitmap) but set on the view, leaving the bitmap untouched; false
     * removes any color filter.
     */
    public static void fade(ImageView imageView, boolean mNeedFade) {
        if (mNeedFade) {
            imageView.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
        } else {
            imageView.clearColorFilter();
        }
    }

    /**
     * Places an overlay of the target size inside the source size: the free space on each axis is
     * split by gravity, and edge placements keep 10% of that space from the edge. For 200x100 and
     * a 50x20 overlay at BOTTOM_RIGHT, the free space is 150 and 80, the margins 15 and 8, and the
     * point (135, 72). An unknown gravity gives (0, 0), and an overlay larger than the source
     * gives negative coordinates.
     */
    public static Point generatePosition(int srcWidth,
                                         int srcHeight,
                                         int targetWidth,
                                         int targetHeight,
                                         @Gravity int gravity) {
        Point point = new Point();
        int deltaX = srcWidth - targetWidth;
        int deltaY = srcHeight - targetHeight;
        int offsetX = (int) (deltaX * 0.1f);
        int offsetY = (int) (deltaY * 0.1f);
        switch (gravity) {
            case TOP_LEFT:
                point.set(offsetX, offsetY);
                break;
            case TOP_CENTER:
                point.set((int) (deltaX * 0.5f), offsetY);
                break;
            case TOP_RIGHT:
                point.set(deltaX - offsetX, offsetY);
                break;
            case CENTER_LEFT:
                point.set(offsetX, (int) (deltaY * 0.5f));
                break;
            case CENTER:
                point.set((int) (deltaX * 0.5f), (int) (deltaY * 0.5f));
                break;
            case CENTER_RIGHT:
                point.set(deltaX - offsetX, (int) (deltaY * 0.5f));
                break;
            case BOTTOM_LEFT:
                point.set(offsetX, deltaY - offsetY);
                break;
            case BOTTOM_CENTER:
                point.set((int) (deltaX * 0.5f), deltaY - offsetY);
                break;
            case BOTTOM_RIGHT:
                point.set(deltaX - offsetX, deltaY - offsetY);
                break;
            default:
                break;
        }
        return point;
    }

    /**
     * The scale makes the source cover the destination on both axes, and the longer side is
     * shifted to stay centered. For a 400x200 source into 100x100, 400*100 > 100*200, so scale 0.5
     * gives 200x100 and dx of -50, trimming 50 px from each side. Offsets are rounded to whole
     * pixels.
     */
    private static BitmapShader generateBitmapShader(Bitmap source, int destWidth, int destHeight) {
        final int srcWidth = source.getWidth();
        final int srcHeight = source.getHeight();
        if (destWidth == 0) {
            destWidth = srcWidth;
        }
        if (destHeight == 0) {
            destHeight = srcHeight;
        }
        float scale;
        float dx = 0, dy = 0;
        Matrix matrix = new Matrix();
        //按中心裁剪方式：缩放至铺满目标尺寸并居中
        if (srcWidth * destHeight > destWidth * srcHeight) {
            scale = (float) destHeight / (float) srcHeight;
            dx = (destWidth - srcWidth * scale) * 0.5f;
        } else {
            scale = (float) destWidth / (float) srcWidth;
            dy = (destHeight - srcHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * A null source gives null. A pooled ARGB_8888 bitmap of the size is taken when the pool has
     * one; otherwise a new one is created.
     */
    private static Bitmap generateBitmap(Bitmap source, int width, int height, BitmapPool pool) {
        if (source == null) {
            return null;
        }
        if (width <= 0) {
            width = source.getWidth();
        }
        if (height <= 0) {
            height = source.getHeight();
        }
        Bitmap bitmap = null;
        if (pool != null) {
            bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
