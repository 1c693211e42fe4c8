package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring progress. Mode 0 draws the progress (0..100) as an arc from the top with the percentage
 * in the middle; mode 1 (loading) draws a short arc turning with the progress value. A non-empty
 * progress text replaces the percentage.
 */
public class CircleProgressBar extends View {
    private static final int MODE_PROGRESS = 0;
    private static final int MODE_LOADING = 1;

    private static final int RING_COLOR = Color.parseColor("#E5E5E5");
    private static final int PROGRESS_COLOR = Color.parseColor("#3B8CFF");
    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final float LOADING_SWEEP = 60f;

    public int mMode = MODE_PROGRESS;
    private int mProgress;
    private String mProgressText = "";

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mDefaultSize;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = dp(6);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(RING_COLOR);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(PROGRESS_COLOR);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        mDefaultSize = (int) dp(120);
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setProgressText(String text) {
        mProgressText = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(mDefaultSize, widthMeasureSpec);
        int height = resolveSize(mDefaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mRingPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);

        if (mMode == MODE_LOADING) {
            canvas.drawArc(mOval, -90 + mProgress * 3.6f, LOADING_SWEEP, false, mArcPaint);
        } else {
            int progress = Math.max(0, Math.min(100, mProgress));
            canvas.drawArc(mOval, -90, progress * 3.6f, false, mArcPaint);
        }

        String text = !TextUtils.isEmpty(mProgressText) ? mProgressText
                : (mMode == MODE_LOADING ? "" : mProgress + "%");
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baseline = mOval.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, mOval.centerX(), baseline, mTextPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
