/*
 * Image view that paints a filled circle behind its image, optionally ringed by a stroked frame,
 * centered in the view and sized to its shorter side. It reads the attributes declared for
 * CircleTextView. onSizeChanged derives the center and both radii, and onDraw paints the circle,
 * then the ring, then lets the image view draw on top.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.fenrezo.commons.R;

public class CircleBackgroundImageView extends ImageView {

    private Paint mPaint;
    private int mWidthCenter;//中心点X
    private int mHeightCenter;//中心点Y
    private int mCircleRadios;//圆圈半径
    private int mFrameRadios;//圆环半径
    /**
     * Also set as the paint's stroke width in the constructor, so it is the ring's thickness.
     */
    private float mStrokeWidth;//圆环宽度
    private int mCircleColor;//背景色
    private int mFrameColor;//圆环颜色
    private boolean mHasFrame;//是否有圆环

    public CircleBackgroundImageView(Context context) {
        this(context, null);
    }

    public CircleBackgroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        //圆环颜色设置为白色
        mFrameColor = typedArray.getColor(R.styleable.CircleTextView_frameColor, -1);
        //背景颜色设置为白色
        mCircleColor = typedArray.getColor(R.styleable.CircleTextView_circleColor, -1);
        // Falls back to a dimension resource when the attribute is absent.
        mStrokeWidth = typedArray.getDimensionPixelSize(
                R.styleable.CircleTextView_strokeWidth
                , getResources().getDimensionPixelSize(R.dimen.circle_textView_stroke_width));
        //默认没有圆环
        mHasFrame = typedArray.getBoolean(R.styleable.CircleTextView_hasFrame, false);
        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mStrokeWidth);

    }

    /**
     * None of these setters invalidate, so changes appear on the next redraw.
     */
    public void setHasFrame(boolean hasFrame) {
        mHasFrame = hasFrame;
    }

    public int getFrameColor() {
        return mFrameColor;
    }

    public void setFrameColor(int frameColor) {
        mFrameColor = frameColor;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //中心点坐标
        mWidthCenter = (int) (w * 0.5f);
        mHeightCenter = (int) (h * 0.5f);

        //取较短的边
        float radios = mWidthCenter >= mHeightCenter ? mHeightCenter : mWidthCenter;
        //背景预留边框宽度
        mCircleRadios = (int) (radios - mStrokeWidth);
        //外环半径
        mFrameRadios = (int) (radios - 0.5f * mStrokeWidth);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画时先背景
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCircleColor);
        canvas.drawCircle(mWidthCenter, mHeightCenter, mCircleRadios, mPaint);

        //有圆环画圆环
        if (mHasFrame) {
            mPaint.setColor(mFrameColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(mWidthCenter, mHeightCenter, mFrameRadios, mPaint);
        }
        // Called last so the image is drawn over the circle and the ring.
        super.onDraw(canvas);
    }
}
