/*
 * Draws a pie chart from an ordered label-to-value map, with a legend column to its right that
 * holds one colored dot and label per entry, spaced evenly down the view height. bindData stores
 * the map and colors, and staticsData sums the values and measures the longest label. calcSize
 * then lays out the pie square and legend columns once the view has a width, either at once or
 * from a one-shot global layout listener. onDraw walks the map, sweeping each slice from where the
 * previous one ended and drawing its legend row in the same color.
 */
package net.fenrezo.commons.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.commons.R;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.Utils;

public class XLPieChartView extends View {

    private static final int COLOR_CIRCLE_SIZE = DisplayUtil.dip2px(5);
    private static final int PIE_COLOR_CIRCLE_MARGIN = DisplayUtil.dip2px(20);
    private static final int COLOR_CIRCLE_TEXT_MARGIN = DisplayUtil.dip2px(5);
    private static final int HALF_COLOR_CIRCLE_SIZE = COLOR_CIRCLE_SIZE / 2;

    private Paint mPaint = new Paint();
    private int mTotalValue;//存放进去的饼图数值总和
    /**
     * Running angle for onDraw; reset to -90 on each draw and advanced by every slice's sweep.
     */
    private float mStartAngle;
    private RectF mPieRect;//定义饼图绘制范围
    private int mPieDiameter;//饼图直径
    private int mPieLeftSpace;//绘制饼图需要空出的距离
    private boolean mIsDrawFillPie;//是否绘制填充型饼图
    private float mPieStrokeWidth;//饼图的边框宽度
    private int mDecreaseRadius;//大饼图上下左右缩进的距离

    private int mColorCircleX;//在圆外 每个颜色圆点的X轴
    private int mTextX;
    private int mTextWidth;//最长文本的宽度
    /**
     * Measured as the width of "%" at the configured text size and used as the height of each
     * legend row.
     */
    private int mTextHeight;//(全部为数字+%，所以树枝和百分号长度大一点，所以用%)
    private int mTextBaseLine;
    private int mTextVerticalMargin;//每条文字在Y轴上的间距
    private int mTextColor;//下面文字的颜色

    private List<Integer> mPieColorList;//所要绘制的颜色数组
    private int mColorSize;//总共的颜色数量
    /**
     * Index of the entry being drawn; drawText uses it to pick the legend row.
     */
    private int mCurrentIndex;//当前画圆的是第几个圆

    /**
     * Insertion order of this map sets both the clockwise slice order and the top-to-bottom legend
     * order.
     */
    private LinkedHashMap<String, Integer> mDataList;


    public XLPieChartView(Context context) {
        this(context, null, 0);
    }

    public XLPieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLPieChartView);
        // The -1 default marks a missing attribute, which selects filled slices below.
        mPieStrokeWidth = typedArray.getDimension(R.styleable.XLPieChartView_xlPieStrokeWidth, -1);
        mTextColor = typedArray.getColor(R.styleable.XLPieChartView_xlPieTextColor, Color.parseColor("#757575"));
        mDecreaseRadius = (int) typedArray.getDimension(R.styleable.XLPieChartView_xlPieDecreaseRadius, 0);
        float textSize = typedArray.getDimension(R.styleable.XLPieChartView_xlPieTextSize, DisplayUtil.sp2px(10));
        typedArray.recycle();

        // Any positive stroke width switches to outline slices; zero or a negative value keeps
        // filled ones.
        if (mPieStrokeWidth > 0) {
            mIsDrawFillPie = false;
            mPaint.setStrokeWidth(mPieStrokeWidth);
        } else {
            mIsDrawFillPie = true;
        }
        mPaint.setTextSize(textSize);

        mPieDiameter = 0;
        mPieRect = new RectF();
        // Must run after setTextSize so the measurement uses the configured size.
        mTextHeight = (int) mPaint.measureText("%");
        //可能会绘制偏移，绘制又是从底部开始绘制的，所以这里计算baseLine
        mTextBaseLine = (int) (mTextHeight * 0.8f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter stays 0 until calcSize runs, so nothing is drawn before layout and binding.
        if (mPieDiameter == 0 || Utils.isEmpty(mDataList)) {
            return;
        }

        mStartAngle = -90;//扇形从正北方向开始绘制
        mCurrentIndex = 0;
        for (Map.Entry<String, Integer> entry : mDataList.entrySet()) {
            // Colors cycle; with 3 colors, index 3 reuses the first one. drawText leaves the paint
            // set to the text color, so the color is reset for every entry.
            mPaint.setColor(mPieColorList.get(mCurrentIndex % mColorSize));
            // drawPie must come before drawText, because the dot takes the slice color and
            // drawText then switches the paint to the text color.
            drawPie(canvas, entry.getValue());
            drawText(canvas, entry.getKey());
            mCurrentIndex++;
        }
    }


    /**
     * Both arguments must be non-null. If the view is already sized, the size is recomputed before
     * the redraw; otherwise it is computed first, because it depends on the longest label.
     */
    public void bindData(LinkedHashMap<String, Integer> list, List<Integer> colorList) {
        this.mDataList = list;
        this.mPieColorList = colorList;
        mColorSize = colorList.size();
        // Sums values and measures labels before sizing, since calcSize reads mTextWidth.
        staticsData();
        // A positive diameter means layout already happened, so the width is known and only the
        // layout needs redoing.
        if (mPieDiameter > 0) {
            calcSize();
            invalidate();
        } else {
            initSize();
        }
    }

    public void initSize() {
        // Zeroing the diameter keeps onDraw from drawing until the layout is computed.
        mPieDiameter = 0;
        // calcSize reads mDataList, so data must be bound before this runs.
        if (getWidth() > 0) {
            calcSize();
            invalidate();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener fires only once, not on every later layout
                    // pass.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    calcSize();
                    invalidate();
                }
            });
        }
    }

    private void calcSize() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        //计算绘制饼图和文字需要的总宽度，首先计算饼图右侧颜色色块和文字绘制需要的最小距离
        int needWidth = PIE_COLOR_CIRCLE_MARGIN + COLOR_CIRCLE_SIZE + COLOR_CIRCLE_TEXT_MARGIN + mTextWidth;
        //首先确定饼图的直径
        mPieDiameter = Math.min(viewHeight, viewWidth - needWidth);
        if (!mIsDrawFillPie) {
            //在线型绘制模式下，由于界外边框的原因，绘制的饼图会比预定的小，所以要再缩小一点
            mPieDiameter = (int) (mPieDiameter - mPieStrokeWidth);
        }

        //加上饼图直径得到总宽度
        needWidth += mPieDiameter;
        //计算出左右两边的外边距
        mPieLeftSpace = getPaddingLeft() + (viewWidth - needWidth) / 2;
        //计算出上下边距,所有元素已知，上下边距是一致的
        int topSpace = getPaddingTop() + (viewHeight - mPieDiameter) / 2;

        // A nonzero inset moves every side inward, so the pie shrinks by twice that value while
        // the legend positions, which come from mPieDiameter, stay where they are.
        if (mDecreaseRadius != 0) {
            //设置饼图大小和位置
            mPieRect.set(mPieLeftSpace + mDecreaseRadius, topSpace + mDecreaseRadius,
                    mPieLeftSpace + mPieDiameter - mDecreaseRadius, topSpace + mPieDiameter - mDecreaseRadius);
        } else {
            //设置饼图大小和位置
            mPieRect.set(mPieLeftSpace, topSpace,
                    mPieLeftSpace + mPieDiameter, topSpace + mPieDiameter);
        }

        //按有多少条数据来分，此时知道高度和数据的长度，按照平均值计算上下位置，这里是平均分
        mTextVerticalMargin = (viewHeight - mDataList.size() * mTextHeight) / (mDataList.size() + 1);


        //计算出绘制颜色圆点和文字的X轴
        mColorCircleX = mPieLeftSpace + mPieDiameter + PIE_COLOR_CIRCLE_MARGIN;
        mTextX = mColorCircleX + COLOR_CIRCLE_SIZE + COLOR_CIRCLE_TEXT_MARGIN;
    }


    /**
     * Recomputes mTotalValue and mTextWidth from the bound map. Empty or null labels still add
     * their value but are skipped when picking the longest label, which is chosen by character
     * count, not by measured width.
     */
    private void staticsData() {
        mTotalValue = 0;
        String longestText = "";
        for (Map.Entry<String, Integer> entry : mDataList.entrySet()) {
            mTotalValue += entry.getValue();
            String text = entry.getKey();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (text.length() > longestText.length()) {
                longestText = text;
            }
        }
        mTextWidth = (int) mPaint.measureText(longestText);
    }

    private void drawPie(Canvas canvas, int value) {
        if (mIsDrawFillPie) {
            mPaint.setStyle(Paint.Style.FILL);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
        }

        // Example: values 30 and 70 give sweeps of 108 and 252 degrees, so the first slice runs
        // from -90 to 18 and the second from 18 to 270.
        float sweepAngle = value * 360f / mTotalValue;
        // useCenter follows fill mode, so filled slices are wedges to the center and outline
        // slices are bare arcs.
        canvas.drawArc(mPieRect, mStartAngle, sweepAngle, mIsDrawFillPie, mPaint);
        mStartAngle += sweepAngle;
    }

    private void drawText(Canvas canvas, String text) {
        mPaint.setStyle(Paint.Style.FILL);
        //计算出当前条目的Y轴
        int circleY = getPaddingTop() + (mTextHeight + mTextVerticalMargin) * mCurrentIndex + mTextVerticalMargin;
        //绘制颜色圆点
        canvas.drawCircle(mColorCircleX + HALF_COLOR_CIRCLE_SIZE, circleY + HALF_COLOR_CIRCLE_SIZE, COLOR_CIRCLE_SIZE, mPaint);
        mPaint.setColor(mTextColor);
        //绘制文字
        canvas.drawText(text, mTextX, circleY + mTextBaseLine, mPaint);
    }
}
