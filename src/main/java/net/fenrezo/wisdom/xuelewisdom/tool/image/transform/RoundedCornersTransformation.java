package net.fenrezo.wisdom.xuelewisdom.tool.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Rounds the corners of the bitmap with the given radius, inside a margin left transparent.
 */
public class RoundedCornersTransformation extends SourceSizeTransformation {

    public enum CornerType {
        ALL, TOP
    }

    private int mRadius;
    private int mMargin;
    private CornerType mCornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected void draw(Canvas canvas, Bitmap source, Paint paint) {
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        float right = source.getWidth() - mMargin;
        float bottom = source.getHeight() - mMargin;
        if (mCornerType == CornerType.TOP) {
            // Rounded rect for the top edge, then a plain rect over the lower part.
            canvas.drawRoundRect(new RectF(mMargin, mMargin, right, Math.min(bottom, mMargin + mRadius * 2)),
                    mRadius, mRadius, paint);
            canvas.drawRect(new RectF(mMargin, Math.min(bottom, mMargin + mRadius), right, bottom), paint);
        } else {
            canvas.drawRoundRect(new RectF(mMargin, mMargin, right, bottom), mRadius, mRadius, paint);
        }
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + mRadius + ", margin=" + mMargin
                + ", cornerType=" + mCornerType.name() + ")";
    }
}
