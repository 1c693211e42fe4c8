/*
 * Draws a pie chart with a legend of colored markers and labels beside it, or a placeholder text
 * and image when the values sum to zero or less and placeholder text or an image is set. bindData
 * waits until the view has a width, then calls bindValues. bindValues sums the values, measures
 * the longest label and calls readyToPaint or readToPaintNoData to turn the view size into cached
 * positions, then sets mIsReady and invalidates. onDraw reads only those cached fields, so it
 * draws nothing until a bind has finished. Slices start at 12 o'clock and run clockwise, each
 * sized by its share of the sum, and all parts share one Paint whose color, style and shader are
 * reset as each is drawn.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.commons.R;
import net.fenrezo.core.xUtils.common.util.LogUtil;

public class PieChart extends View {

    /**
     * Slice colors, reused in a cycle when there are more entries than colors.
     */
    private List<Integer> mPieColorList;
    /**
     * Label to value, iterated in insertion order so slices and legend rows follow the caller's
     * order.
     */
    private LinkedHashMap<String, Integer> mDataList;
    /**
     * -1 means no left padding was set, and the content is then centered horizontally instead.
     */
    private float mPieLeftPadding;
    private float mPieTopPadding;
    /**
     * 0 means derive the radius from the view height in readyToPaint; the derived value is written
     * back here, so later binds keep it.
     */
    private float mPieRadius;
    private float mShadowWidth;
    private float mPiePickSize;
    private float mPiePickPadding;
    private float mPiePickRound;
    private float mPiePickTextPadding;
    private float mPieTextSize;
    private float mPieTextVerticalPadding;
    private int mTextColor;
    private int mPieEmptyColor;

    private Paint mPaint;
    private RadialGradient mPieShadowGradient;
    private RectF oval;
    private Float mStartAngle; // 这个角度是用来标识所绘制的弧的起点 即每个色块开始的位置

    private int contentMarginLeft; //内容左边距，使内容能够居中显示
    private int mPieHorizontalCenter;
    private int mPieVerticalCenter;
    private int mTextWidth; //最宽字符宽
    private int mTextHeight; //字符（均等高）高 //最高字符高

    private int mRectMarginLeft; //居中后颜色块左侧距离
    private int mTextMarginLeft; //居中后文字距离左侧距离

    private int mTextListHeight;
    private int mTextListMarginTop;
    /**
     * Holds the sum of all values, not the largest one; each slice's sweep is its value over this
     * sum.
     */
    private int mMaxValue;
    private int mControlHalfHeight;

    /**
     * onDraw only uses a value above 0: after each drawn slice the oval then grows by this much on
     * every side, so later slices reach further out.
     */
    private float isRaduisChange; //用于标志是否需要改变半径大小 -->如果不是0 需要改变半径
    private Drawable mNoDataDrawable;
    private String mNoDataText;
    private float mNoDateTextSize;
    private float mNoDataTestTopBottomPadding;
    private int mNoDataTextColor;
    private int mNoDataDrawableWidth;//实际图片尺寸
    private int mNoDataDrawableHeight;
    private int mNoDataTextMarginLeft;
    private int mNoDataTextTop;
    private int mNoDataImgMarginLeft;
    private int mNoDataImgMarginTop;

    /**
     * Cleared at the start of bindValues and set once layout is done; onDraw draws nothing while
     * it is false.
     */
    private boolean mIsReady = false;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.PieChart);
        mPieLeftPadding = t.getDimension(R.styleable.PieChart_pieLeftPadding, -1);
        mPieTopPadding = t.getDimension(R.styleable.PieChart_pieTopPadding, getResources().getDimensionPixelSize(R.dimen.chart_vertical_margin));
        mPieRadius = t.getDimension(R.styleable.PieChart_pieRadius, 0);
        mShadowWidth = t.getDimension(R.styleable.PieChart_shadeWidth, 20);
        mPiePickSize = t.getDimension(R.styleable.PieChart_piePickSize, getResources().getDimensionPixelSize(R.dimen.chart_pie_color_pick_size));
        mPiePickPadding = t.getDimension(R.styleable.PieChart_piePickPadding, getResources().getDimensionPixelSize(R.dimen.chart_pie_rect_padding));
        mPiePickRound = t.getDimension(R.styleable.PieChart_piePickRound, getResources().getDimensionPixelSize(R.dimen.chart_pie_color_pick_round));
        mPiePickTextPadding = t.getDimension(R.styleable.PieChart_piePickTextPadding, getResources().getDimensionPixelSize(R.dimen.chart_pie_rect_text_padding));
        mPieTextSize = t.getDimension(R.styleable.PieChart_pieTextSize, getResources().getDimensionPixelSize(R.dimen.chart_pie_text_size));
        mPieTextVerticalPadding = t.getDimension(R.styleable.PieChart_pieTextVerticalPadding, getResources().getDimensionPixelSize(R.dimen.chart_pie_text_vertical_padding));
        mTextColor = t.getColor(R.styleable.PieChart_pieTextColor, getResources().getColor(R.color.gray_dark));
        mPieEmptyColor = t.getColor(R.styleable.PieChart_pieEmptyColor, getResources().getColor(R.color.gray_bg));
        isRaduisChange = t.getDimension(R.styleable.PieChart_raduisChange, 0);

        mNoDataDrawable = t.getDrawable(R.styleable.PieChart_pieNoDataImg);
        mNoDataText = t.getString(R.styleable.PieChart_pieNoDataText);
        mNoDateTextSize = t.getDimension(R.styleable.PieChart_pieNoDataTextSize, getResources().getDimensionPixelSize(R.dimen.chart_pie_text_size));
        mNoDataTextColor = t.getColor(R.styleable.PieChart_pieNoDataTextColor, getResources().getColor(R.color.color757575));
        mNoDataTestTopBottomPadding = t.getDimension(R.styleable.PieChart_pieNoDataTextTopBottomPadding, getResources().getDimensionPixelSize(R.dimen.chart_pie_no_data_text_padding));


        t.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mPieTextSize);

        // The row height of the legend is taken from the measured width of one glyph at the legend
        // text size.
        mTextHeight = (int) mPaint.measureText("%");
        mDataList = new LinkedHashMap<>();
        mBuildSdk = Build.VERSION.SDK_INT;
    }

    private int mBuildSdk;


    /**
     * Must run once the view has a size, since both layout helpers read getWidth and getHeight.
     */
    private void bindValues(LinkedHashMap<String, Integer> dataList, List<Integer> colorList) {
        mIsReady = false;
        mDataList = dataList;
        mPieColorList = colorList;
        String maxText = "";
        int sum = 0;
        // Picks the label with the most characters, whose measured width reserves room for the
        // legend text column.
        for (Map.Entry<String, Integer> entry : dataList.entrySet()) {
            if (entry.getKey().length() > maxText.length()) {
                maxText = entry.getKey();
            }
            sum += entry.getValue();
        }

        mMaxValue = sum;

        // A non-positive sum shows the placeholder only when text or an image is configured;
        // otherwise the normal layout runs and onDraw paints a disc in the empty color with the
        // legend.
        if (sum <= 0 //无数据
                && (!TextUtils.isEmpty(mNoDataText) || mNoDataDrawable != null)) { //无数据文字或者无数据图片
            //待制空数据图和文字
            readToPaintNoData();
        } else {
            int size = dataList.size();
            mTextWidth = (int) mPaint.measureText(maxText);
            // Rows plus the gaps between them, e.g. 3 rows of height 20 with padding 10 give 80.
            mTextListHeight = (int) (mTextHeight * size + mPieTextVerticalPadding * (size - 1));
            //准备绘制
            readyToPaint(getWidth(), getHeight());
        }
        mIsReady = true;
        invalidate();
    }

    /**
     * Puts the placeholder text near the bottom and the image centered above it, shrinking the
     * image to fit; e.g. height 300, text size 30 and padding 20 put the text top at 250, and a
     * 120 px image then gets top (250 - 120) / 2 = 65 and moves the text top to 65 + 120 + 20 =
     * 205.
     */
    private void readToPaintNoData() {
        if (mNoDataDrawable != null) {
            mNoDataDrawableWidth = mNoDataDrawable.getIntrinsicWidth();
            mNoDataDrawableHeight = mNoDataDrawable.getIntrinsicHeight();
        }

        //1.如图片宽度大于组件宽度、高大于宽高 需要进行相应的缩小
        //2.1 文字距离左右边距不能小于padding
        if (!TextUtils.isEmpty(mNoDataText)) {
            mPaint.setTextSize(mNoDateTextSize);
            int noDataTextWidth = (int) mPaint.measureText(mNoDataText);
            // Centered, but never closer to the left edge than the padding.
            mNoDataTextMarginLeft = (getWidth() - noDataTextWidth) / 2;
            if (mNoDataTextMarginLeft < mNoDataTestTopBottomPadding) {
                mNoDataTextMarginLeft = (int) mNoDataTestTopBottomPadding;
            }
            //2.2 文字距离底部不能/高于padding
            mNoDataTextTop = (int) (getHeight() - (mNoDateTextSize + mNoDataTestTopBottomPadding));
        } else {
            mNoDataTextTop = (int) (getHeight() - mNoDataTestTopBottomPadding);
        }

        //3.1 图片宽度大于可用空间 需要缩小 ,左右边距为mNoDataTestTopBottomPadding; 否则居中显示
        if (mNoDataDrawableWidth > getWidth()) {
            mNoDataDrawableWidth = (int) (getWidth() - mNoDataTestTopBottomPadding * 2);
            mNoDataImgMarginLeft = (int) mNoDataTestTopBottomPadding;
        } else {
            mNoDataImgMarginLeft = (getWidth() - mNoDataDrawableWidth) / 2;
        }

        //3.1 图片高于可用空间 需要缩小
        if (mNoDataDrawableHeight > mNoDataTextTop - 2 * mNoDataTestTopBottomPadding) {
            mNoDataDrawableHeight = (int) (mNoDataTextTop - 2 * mNoDataTestTopBottomPadding);
            mNoDataImgMarginTop = (int) mNoDataTestTopBottomPadding;
        } else if (mNoDataDrawableHeight <= 0) {  //3.2没图片居中文字
            mNoDataTextTop = (int) ((getHeight() - mNoDateTextSize) / 2.0f);
        } else {      //3.3 有图片根据文字、可用空间距离 居中
            mNoDataImgMarginTop = (mNoDataTextTop - mNoDataDrawableHeight) / 2;
            mNoDataTextTop = (int) (mNoDataImgMarginTop + mNoDataDrawableHeight + mNoDataTestTopBottomPadding);
        }
    }

    /**
     * 绘制前提数据加载完成 大小确定
     *
     * @param width
     * @param height
     */
    private void readyToPaint(int width, int height) {
        if (mIsReady) {
            return;
        }
        // Example: height 400 and top padding 20 give half height 200, a derived radius of 180 and
        // a vertical center of 200.
        mControlHalfHeight = height / 2;

        if (mPieRadius == 0) {
            mPieVerticalCenter = (int) (mPieTopPadding + (mPieRadius = mControlHalfHeight - mPieTopPadding));
        } else {
            mPieVerticalCenter = mControlHalfHeight;
        }

        // Centers pie, gap, marker, gap and widest label as one block; with width 600, radius 180,
        // gaps 20 and 8, marker 10 and text width 100 the block is 498 wide and starts at 51.
        contentMarginLeft = (width - (int) (2 * mPieRadius + mPiePickPadding + mPiePickSize + mPiePickTextPadding + mTextWidth)) / 2;
        if (mPieLeftPadding != -1.0f) {
            contentMarginLeft = (int) mPieLeftPadding;
        }
        // Continuing the example: pie center 231, markers at 231 + 180 + 20 = 431, labels at 431 +
        // 10 + 8 = 449.
        mPieHorizontalCenter = (int) (contentMarginLeft + mPieRadius);
        mRectMarginLeft = (int) (mPieHorizontalCenter + mPieRadius + mPiePickPadding);
        mTextMarginLeft = (int) (mRectMarginLeft + mPiePickSize + mPiePickTextPadding);
        mTextListMarginTop = (height - mTextListHeight) / 2;

        // Black at the pie center fading to transparent at radius plus shadow width, clamped
        // beyond that.
        mPieShadowGradient = new RadialGradient(mPieHorizontalCenter,
                mControlHalfHeight,
                mPieRadius + mShadowWidth,
                Color.BLACK, 0, Shader.TileMode.CLAMP);
    }

    /**
     * Before the first layout the width is 0, so binding waits for one global layout pass; the
     * listener removes itself so the data is bound only once.
     */
    public void bindData(final LinkedHashMap<String, Integer> dataList, final List<Integer> colorList) {
        if (getWidth() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    bindValues(dataList, colorList);
                }
            });
        } else {
            bindValues(dataList, colorList);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsReady) {
            return;
        }


        // Rebuilt every frame, so the growth applied by drawPieWithRadiusChange never carries over
        // to the next draw; the left edge equals the pie center minus the radius.
        oval = new RectF(contentMarginLeft, mControlHalfHeight - mPieRadius, mPieHorizontalCenter + mPieRadius, mControlHalfHeight + mPieRadius);
        // -90 degrees is 12 o'clock, and slices then run clockwise.
        mStartAngle = -90f;
        int index = 0;
        /**
         * 绘制Pie
         */
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.FILL);

        if (mMaxValue == 0) {
            if (!TextUtils.isEmpty(mNoDataText) || mNoDataDrawable != null) {
                drawNoData(canvas);
                return;
            }
            // After the empty disc, drawing goes on so the title and legend rows still appear.
            drawEmptyPie(canvas);
        }

        //2.没有数据也都要绘制这个文字
        mPaint.setColor(mTextColor);
        // A fixed title, one row height above the first legend row.
        canvas.drawText("客观题", mRectMarginLeft, mTextListMarginTop - mTextHeight, mPaint);

        for (Map.Entry<String, Integer> entry : mDataList.entrySet()) {
            // Colors cycle: with 5 entries and 3 colors, entry 3 takes color 0.
            int currentColor = mPieColorList.get(index % mPieColorList.size());
            // Each row is one text height plus one padding below the previous row.
            // Example: index 2, height 20, padding 10 gives top+60.
            int currentTextMarginTop = mTextListMarginTop + index * mTextHeight;
            if (index > 0) {
                currentTextMarginTop += index * mPieTextVerticalPadding;
            }

            //3.数值不为0时才绘制扇形
            if (entry.getValue() > 0) {
                //4.drawPieWithRadiusChange()每次调用后都会增大半径
                if (isRaduisChange > 0) {
                    drawPieWithRadiusChange(canvas, currentColor, entry.getValue());
                } else {
                    drawPie(canvas, currentColor, entry.getValue());
                }
            }
            //绘制文字
            drawText(canvas, currentColor, currentTextMarginTop, entry.getKey());
            index++;
        }

        // The shadow is a stroked ring just outside the pie edge.
        if (mShadowWidth > 0) {
            //绘制阴影
            mPaint.setStyle(Paint.Style.STROKE);
            drawShadow(canvas);
        }

    }

    /**
     * The text baseline is the stored top plus the text size, because drawText places text by its
     * baseline.
     */
    private void drawNoData(Canvas canvas) {
        //1.有的话 绘制文字
        if (!TextUtils.isEmpty(mNoDataText)) {
            mPaint.setColor(mNoDataTextColor);
            canvas.drawText(mNoDataText, mNoDataTextMarginLeft, mNoDataTextTop + mNoDateTextSize, mPaint);
        }

        //2.有的话绘制图片
        if (mNoDataDrawable != null) {
            // The save count is recorded so restoreToCount undoes both the clip and the
            // translation.
            int saveIdx = canvas.getSaveCount();
            canvas.save();
            canvas.clipRect(mNoDataImgMarginLeft, mNoDataImgMarginTop,
                    getWidth() - mNoDataImgMarginLeft,
                    mNoDataImgMarginTop + mNoDataDrawableHeight);
            canvas.translate(mNoDataImgMarginLeft, mNoDataImgMarginTop);
            mNoDataDrawable.setBounds(0, 0, mNoDataDrawableWidth, mNoDataDrawableHeight);
            mNoDataDrawable.draw(canvas);
            canvas.restoreToCount(saveIdx);
        }
    }

    //绘制空饼  无数据、及无（图片、文字数据源）
    private void drawEmptyPie(Canvas canvas) {

        mPaint.setColor(mPieEmptyColor);
        canvas.drawCircle(mPieHorizontalCenter, mPieVerticalCenter, mPieRadius, mPaint);
    }


    /**
     * Draws the colored marker for a legend row, then its label at the text column with the
     * baseline one row height below the row top.
     */
    private void drawText(Canvas canvas, int currentColor, int currentTextMarginTop, String text) {
        mPaint.setColor(currentColor);
        RectF rect = new RectF(mRectMarginLeft, currentTextMarginTop, mRectMarginLeft + mPiePickSize, currentTextMarginTop + mPiePickSize);
        canvas.drawCircle(mRectMarginLeft + mPiePickSize / 2, currentTextMarginTop + mPiePickSize, mPiePickSize, mPaint);
        //绘制文字
        mPaint.setColor(mTextColor);
        canvas.drawText(text, mTextMarginLeft, currentTextMarginTop + mTextHeight, mPaint);
    }

    private void drawPie(Canvas canvas, int currentColor, int currentMaxValue) {
        //设置画笔颜值
        mPaint.setColor(currentColor);
        // Example: a value of 25 out of a sum of 100 sweeps 90 degrees, so a slice starting at -90
        // ends at 0, where the next one begins.
        float sweepAngle = currentMaxValue * 360f / mMaxValue;
        //开始绘制扇形
        canvas.drawArc(oval, mStartAngle, sweepAngle, true, mPaint);
        //先算好下个item的起点
        mStartAngle += sweepAngle;
    }

    /**
     * Same as drawPie, but after each slice the oval grows by isRaduisChange on every side, so
     * each later slice has a larger radius.
     */
    private void drawPieWithRadiusChange(Canvas canvas, int currentColor, int currentMaxValue) {
        mPaint.setColor(currentColor);
        float sweepAngle = currentMaxValue * 360f / mMaxValue;
        canvas.drawArc(oval, mStartAngle, sweepAngle, true, mPaint);
        mStartAngle += sweepAngle;
        LogUtil.e(oval.toString() + "*********************mStartAngle" + mStartAngle);
        oval.top -= isRaduisChange;
        oval.left -= isRaduisChange;
        oval.right += isRaduisChange;
        oval.bottom += isRaduisChange;
        LogUtil.e(oval.toString() + "*********************mStartAngle" + mStartAngle);
    }

    //绘制阴影
    private void drawShadow(Canvas canvas) {
        // The stroke is centered on radius plus half the width, so the ring covers from the pie
        // edge out to radius plus shadow width, where the gradient reaches transparent.
        mPaint.setShader(mPieShadowGradient);
        mPaint.setStrokeWidth(mShadowWidth);
        canvas.drawCircle(mPieHorizontalCenter, mControlHalfHeight, mPieRadius + mShadowWidth / 2, mPaint);
    }
}
