package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bars that rise and fall like a sound wave while started; stopped, they rest at a low height.
 */
public class WaveView extends View {
    private static final int BAR_COUNT = 9;
    private static final float MIN_LEVEL = 0.15f;
    private static final long PERIOD_MS = 900;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;
    private long mStartTime;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.parseColor("#3B8CFF"));
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    public void stop() {
        mRunning = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = (float) width / BAR_COUNT;
        float barWidth = slot * 0.5f;
        float centerY = getPaddingTop() + height / 2f;
        double phase = mRunning ? 2 * Math.PI * (SystemClock.uptimeMillis() - mStartTime) / PERIOD_MS : 0;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level = MIN_LEVEL;
            if (mRunning) {
                // Each bar lags its left neighbour, so the peaks travel across.
                level = MIN_LEVEL + (1 - MIN_LEVEL) * (float) (0.5 + 0.5 * Math.sin(phase - i * 0.7));
            }
            float half = height * level / 2f;
            float left = getPaddingLeft() + slot * i + (slot - barWidth) / 2f;
            canvas.drawRoundRect(left, centerY - half, left + barWidth, centerY + half,
                    barWidth / 2f, barWidth / 2f, mPaint);
        }
        if (mRunning) {
            postInvalidateOnAnimation();
        }
    }
}
