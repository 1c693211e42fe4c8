/*
 * Bitmap helpers for three jobs: cropping an image into a circle with an optional border ring,
 * stretching a background and placing a foreground at one of nine grid positions, and tinting or
 * graying images or an ImageView. cropCircle and combineBitmap both get their output canvas from
 * generateBitmap. That method reuses a Glide BitmapPool entry when one is given and otherwise
 * allocates an ARGB_8888 bitmap. cropCircle then paints through the center-crop shader from
 * generateBitmapShader, while combineBitmap asks generatePosition where the foreground goes.
 * filterColor, and fade(Bitmap) through it, recycle their input; grayBitmap does not.
 */
package net.fenrezo.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.commons.tools.DisplayUtil;

/**
 * 图形处理工具
 */
public class ImageTools {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Gravity {

    }

    /**
     * The positions form a 3x3 grid numbered row by row from the top left, so TOP_LEFT is 0,
     * CENTER is 4 and BOTTOM_RIGHT is 8.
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

    /**
     * 将图片裁剪成圆形
     *
     * @param bitmap      裁剪源图形
     * @param borderPx    边框宽度
     * @param borderColor 边框颜色
     */
    public static Bitmap cropCircle(Bitmap bitmap, int borderPx, int borderColor) {
        // A width and height of 0 make the output the source's own size, and no pool is used.
        return cropCircle(bitmap, 0, 0, borderPx, borderColor, null);
    }

    /**
     * 将图片裁剪成圆形，默认白色边框，边框宽度为1dp
     *
     * @param size 裁剪后的正方形宽度
     */
    public static Bitmap cropCircle(Bitmap source, int size) {
        return cropCircle(source, size, size, DisplayUtil.dip2px(1), Color.WHITE, null);
    }

    /**
     * 将图片裁剪成圆形
     *
     * @param source      裁剪源图形
     * @param width       裁剪后图形的宽度，若为0则等于源图的宽度
     * @param height      裁剪后图形的高度，若为0则等于源图的高度
     * @param borderPx    边框宽度
     * @param borderColor 边框颜色
     */
    public static Bitmap cropCircle(Bitmap source, int width, int height, int borderPx, int borderColor, BitmapPool pool) {
        if (source == null) {
            return null;
        }

        // Only exactly zero is replaced here, and the resolved sizes go to both generateBitmap and
        // generateBitmapShader so the canvas and the shader scale agree.
        if (width == 0) {
            width = source.getWidth();
        }

        if (height == 0) {
            height = source.getHeight();
        }

        Bitmap circle = generateBitmap(source, width, height, pool);
        if (circle == null) {
            return null;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(circle);
        // The circle is centered at (radius, radius), with the radius set to half the shorter
        // side; a 100x80 canvas gives center (40,40) and radius 40.
        float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;

        //画边框
        if (borderPx > 0) {
            paint.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius, paint);
        }

        //画图片
        paint.setShader(generateBitmapShader(source, width, height));
        canvas.drawCircle(radius, radius, radius - borderPx, paint);
        return circle;
    }

    /**
     * 组合图片，两个bitmap组合成一个
     *
     * @param background 背景图片
     * @param foreground 前景图片
     * @param width      合成后图片宽度
     * @param height     合成后图片高度
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground, int width, int height) {
        return combineBitmap(background, foreground, width, height, CENTER, null);
    }

    /**
     * 组合图片，两个bitmap组合成一个
     *
     * @param background 背景图片
     * @param foreground 前景图片
     * @param width      合成后图片宽度
     * @param height     合成后图片高度
     * @param gravity    前景位置
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground, int width, int height, @Gravity int gravity, BitmapPool pool) {
        // The output size comes from width and height, or from the background when either is 0 or
        // negative; a null background returns null before anything is drawn.
        Bitmap combineBitmap = generateBitmap(background, width, height, pool);
        if (combineBitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(combineBitmap);
        // The whole background is scaled into the whole output, so its aspect ratio is lost when
        // the sizes differ.
        canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()), new Rect(0, 0, combineBitmap.getWidth(), combineBitmap.getHeight()), null);
        Point point = generatePosition(combineBitmap.getWidth(), combineBitmap.getHeight(), foreground.getWidth(), foreground.getHeight(), gravity);
        // The foreground is drawn unscaled, at its own size.
        canvas.drawBitmap(foreground, point.x, point.y, null);
        return combineBitmap;
    }

    /**
     * Bitmap着色
     *
     * @param bitmap 源Bitmap
     * @param color  Filter的颜色
     */
    public static Bitmap filterColor(Bitmap bitmap, int color) {
        Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // MULTIPLY keeps transparent pixels transparent and turns white pixels into the filter
        // color, darkening everything else toward it.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The input is recycled once drawn, so callers must not use the bitmap they passed in
        // after this returns.
        bitmap.recycle();
        return dest;
    }

    /**
     * Bitmap着灰色
     *
     * @param bitmap 源Bitmap
     */
    public static Bitmap fade(Bitmap bitmap) {
        return filterColor(bitmap, Color.GRAY);
    }

    /**
     * Drawing through a matrix with saturation 0 gives a grayscale copy of the same size, and the
     * source stays usable.
     */
    public static Bitmap grayBitmap(Bitmap source) {
        Bitmap mGrayBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mGrayBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(source, 0, 0, paint);
        return mGrayBitmap;
    }

    /**
     * ImageView副灰色
     *
     * @param imageView 源ImageView
     * @param isFade    是否灰化
     */
    public static void fade(ImageView imageView, boolean isFade) {
        if (isFade) {
            // The tint applies to the view's drawing rather than its bitmap, so clearColorFilter
            // undoes it without reloading the image.
            imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            imageView.clearColorFilter();
        }
    }

    /**
     * 根据背景的大小和绘制对象的大小，按gravity计算绘制对象的位置
     *
     * @param anchorX      背景的宽度
     * @param anchorY      背景的高度
     * @param objectWidth  绘制对象的宽度
     * @param objectHeight 绘制对象的高度
     * @param gravity      绘制对象的位置
     */
    public static Point generatePosition(int anchorX, int anchorY, int objectWidth, int objectHeight, @Gravity int gravity) {
        // Offsets are measured from the background's top-left corner, and an unknown gravity
        // leaves the point at (0,0).
        Point point = new Point();
        int widthDiff = anchorX - objectWidth;
        int heightDiff = anchorY - objectHeight;

        // Edge positions keep a margin of 10% of the free space, and the int cast truncates. For
        // example, a 100x100 background with a 40x40 object has a free space of 60 and a margin of
        // 6, giving TOP_LEFT (6,6), CENTER (30,30) and BOTTOM_RIGHT (54,54). An object larger than
        // the background makes the differences, and so the offsets, negative.
        int dx = (int) (widthDiff * 0.100f);
        int dy = (int) (heightDiff * 0.100f);

        switch (gravity) {
            case TOP_LEFT:
                point.set(dx, dy);
                break;

            case TOP_CENTER:
                point.set((int) (widthDiff * 0.5f), dy);
                break;

            case TOP_RIGHT:
                point.set(widthDiff - dx, dy);
                break;

            case CENTER_LEFT:
                point.set(dx, (int) (heightDiff * 0.5f));
                break;

            case CENTER:
                point.set((int) (widthDiff * 0.5f), (int) (heightDiff * 0.5f));
                break;

            case CENTER_RIGHT:
                point.set(widthDiff - dx, (int) (heightDiff * 0.5f));
                break;

            case BOTTOM_LEFT:
                point.set(dx, heightDiff - dy);
                break;

            case BOTTOM_CENTER:
                point.set((int) (widthDiff * 0.5f), heightDiff - dy);
                break;

            case BOTTOM_RIGHT:
                point.set(widthDiff - dx, heightDiff - dy);
                break;

            default:
                break;
        }

        return point;
    }

    /**
     * 生成图形shader
     *
     * @param source       源图形
     * @param targetWidth  目标图形的宽度，若为0则等于源图的宽度
     * @param targetHeight 目标图形的高度，若为0则等于源图的高度
     */
    private static BitmapShader generateBitmapShader(Bitmap source, int targetWidth, int targetHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        targetWidth = targetWidth == 0 ? sourceWidth : targetWidth;
        targetHeight = targetHeight == 0 ? sourceHeight : targetHeight;
        float scale = 1.0f;

        //图形的偏移量
        float dx = 0.0f;
        float dy = 0.0f;

        //保持长宽比缩放至填满目标区域，超出的部分居中裁剪
        if (sourceWidth * targetHeight > targetWidth * sourceHeight) {
            scale = targetHeight / (float) sourceHeight;
            dx = (targetWidth - sourceWidth * scale) * 0.5f;
        } else {
            scale = targetWidth / (float) sourceWidth;
            dy = (targetHeight - sourceHeight * scale) * 0.5f;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Adding 0.5 and truncating toward zero turns dx -50 into -49, and because the translation
        // is applied after scaling it is in target pixels.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * 生成空的Bitmap
     *
     * @param source 源文件
     * @param width  生成的Bitmap的宽度，若不大于0则等于源文件的宽度
     * @param height 生成的Bitmap的高度，若不大于0则等于源文件的高度
     * @param pool   若提供则直接从池中取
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
        // The pool is asked first for a matching ARGB_8888 bitmap; with no pool or a null reply, a
        // new bitmap is allocated below.
        if (pool != null) {
            bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        }

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        return bitmap;
    }

}
