/*
 * Draws a placeholder made of a full-width underline at the bottom, a hollow circle above it and a
 * short text centred horizontally. bindData stores the text, picks a font size and computes
 * positions; if the view has no width yet, it waits for the first global layout. readyToPaint
 * fixes the line and circle positions only once, so later bindData calls move the text but not the
 * shapes, and onDraw draws nothing before that first call.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import net.fenrezo.wisdom.xuelewisdom.R;

public class InputPlaceHolderView extends View {

    private Paint mPaint;

    /**
     * Underline color, set only here; setTextColor changes the circle and text color instead.
     */
    private int mLineColor = getResources().getColor(R.color.black);

    private int mTextColor = getResources().getColor(R.color.black);


    //绘制数据
    private int mTextTopY;
    private int mTextLeftX;

    private int mCircleBorderWidth;

    private int mCircleCenterY;
    private int mCircleCenterX;

    private int mLineY;
    private int mLineWidth;

    private int mLineHeight;

    //user set data
    private String mHolderText;

    private int mCircleLinePadding;

    private int mLinePaddingBottom;

    //resource data
    private int mTextSize;

    private int mCircleRadius;

    /**
     * Set to true by the first readyToPaint and never reset.
     */
    private boolean mIsReady;

    /**
     * Takes effect on the next draw, because this setter does not invalidate.
     */
    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public InputPlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InputPlaceHolderView(Context context) {
        this(context, null);
    }

    private void initView() {
        mCircleRadius = getResources().getDimensionPixelSize(R.dimen.input_place_holder_circle_radius);
        mLineHeight = getResources().getDimensionPixelSize(R.dimen.input_place_holder_line_height);
        mCircleLinePadding = getResources().getDimensionPixelSize(R.dimen.input_place_holder_circle_padding);
        mCircleBorderWidth = getResources().getDimensionPixelSize(R.dimen.input_place_holder_circle_border_width);
        mLinePaddingBottom = getResources().getDimensionPixelSize(R.dimen.input_place_holder_padding_bottom);

        mPaint = new Paint();

        mPaint.setAntiAlias(true);

        mPaint.setColor(getResources().getColor(R.color.black));
        mPaint.setStrokeWidth(mLineHeight);
    }

    public void bindData(final String text) {
        // Width is zero before the first layout pass; the listener removes itself and calls back
        // in with the measured size.
        if (getWidth() == 0) {
            //等待view初始化完成
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    bindData(text, getWidth(), getHeight());
                }
            });
        } else {
            bindData(text, getWidth(), getHeight());
        }

    }

    public void bindData(String text, int width, int height) {
        mHolderText = text;

        mTextSize = getTextSize(text);
        mPaint.setTextSize(mTextSize);

        // The bottom padding is excluded, so the text and shapes sit above it.
        int contentHeight = height - mLinePaddingBottom;
        // Centres the text horizontally, for example a width of 200 and text 40 wide give x = 80.
        mTextLeftX = (int) ((width - mPaint.measureText(mHolderText)) * 0.5f);
        // The baseline sits at the content midpoint, pushed down by a fifth of the text size; for
        // example a content height of 100 and size 30 give 50 + 6 = 56.
        mTextTopY = (int) (contentHeight * 0.5f + mTextSize * 0.2f);
        // Only the first call's width and height place the line and circle, because of mIsReady.
        readyToPaint(width, contentHeight);

        invalidate();
    }

    private void readyToPaint(int width, int height) {
        if (mIsReady) return;

        mIsReady = true;

        mLineWidth = width;
        mLineY = height - mLineHeight;

        mCircleCenterX = width / 2;
        // The circle sits above the bottom by its radius plus the padding, for example height 100,
        // radius 10 and padding 4 give a centre y of 86.
        mCircleCenterY = height - mCircleRadius - mCircleLinePadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!mIsReady) {
            return;
        }

        //绘制下划线
        drawLine(canvas);

        //绘制圆圈文字
        drawCircleText(canvas);
    }

    private void drawCircleText(Canvas canvas) {
        // Circle and text share mTextColor, and the stroke width is switched to the circle border,
        // so drawLine has to reset the paint.
        mPaint.setColor(mTextColor);
        //绘制空心圆
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleBorderWidth);
        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mCircleRadius, mPaint);

        //绘制文字
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(mHolderText, mTextLeftX, mTextTopY, mPaint);
    }

    private void drawLine(Canvas canvas) {
        // Resets style, width and color on every draw because drawCircleText leaves the shared
        // paint in its own state.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mLineHeight);
        mPaint.setColor(mLineColor);
        canvas.drawLine(0, mLineY, mLineWidth, mLineY, mPaint);
    }

    int getTextSize(String text) {
        // One character or fewer uses the big size, and anything longer uses the small one.
        boolean longText = text.length() <= 1 ? false : true;//多于一个字时使用小字号
        return getResources().getDimensionPixelSize(longText ? R.dimen.input_place_holder_text_small : R.dimen.input_place_holder_text_big);
    }
}
