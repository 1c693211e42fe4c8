/*
 * Turns a text view into a resend-code button that disables itself and counts down in whole
 * seconds, showing the countdown text with the remaining seconds. At the end it restores the
 * finished text, re-enables itself and notifies an optional callback. Layout attributes can
 * replace both texts and the duration. The CountDownTimer is created on the first startCountDown
 * and reused by later starts, and stop cancels it.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

import net.fenrezo.commons.R;

public class CaptchaView extends TextView {

    private static final int COUNT_DOWN_INTERVAL = 1000;

    /**
     * 倒计时时间，单位毫秒，默认60秒
     */
    public int mCountDownTime = 60 * COUNT_DOWN_INTERVAL;

    /**
     * 倒计时过程中，显示的文字
     */
    private String mCountDownText = "重新获取验证码";

    /**
     * 倒计时完成后，显示的文字
     */
    private String mFinishedText = "获取验证码";

    /**
     * True from the first tick until finish or the next start; isCountDown exposes it.
     */
    private boolean mIsCountDown;

    private CountDownTimer mCountDownTimer;

    private TickCallback mTickCallback;

    public CaptchaView(Context context) {
        this(context, null);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaptchaView);

        if (null != typedArray) {
            final String countDownText = typedArray.getString(R.styleable.CaptchaView_cvCountDownText);
            final String finishedText = typedArray.getString(R.styleable.CaptchaView_cvFinishedText);
            // -1 marks a missing attribute; any other value, zero included, replaces the default
            // duration.
            final int countDownSeconds = typedArray.getInt(R.styleable.CaptchaView_cvCountDownSeconds, -1);
            typedArray.recycle();
            if (!TextUtils.isEmpty(countDownText)) {
                mCountDownText = countDownText;
            }
            if (!TextUtils.isEmpty(finishedText)) {
                mFinishedText = finishedText;
            }
            if (countDownSeconds != -1) {
                //秒转换为毫秒
                mCountDownTime = countDownSeconds * 1000;
            }
        }
    }

    public boolean isCountDown() {
        return mIsCountDown;
    }

    public void startCountDown() {
        // 设置计时器没有结束之前不能被点击
        setEnabled(false);
        // Stays false until the first tick arrives.
        mIsCountDown = false;
        if (mCountDownTimer == null) {
            // The timer is built once, so the duration read at this moment is used by every later
            // start. The extra 200 ms makes the first tick read the full count: for 60 s, 60200 /
            // 1000 = 60, while a remainder just under 60000 would truncate to 59.
            mCountDownTimer = new CountDownTimer(mCountDownTime + 200, COUNT_DOWN_INTERVAL) {

                //millisUntilFinished是剩余的时间
                @Override
                public void onTick(long millisUntilFinished) {
                    mIsCountDown = true;
                    // Integer division truncates, so 59999 ms shows as 59.
                    CaptchaView.this.setText(String.format(Locale.getDefault(), "%s(%d)", mCountDownText, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    mIsCountDown = false;
                    CaptchaView.this.setText(mFinishedText);
                    CaptchaView.this.setEnabled(true);
                    if (mTickCallback != null) {
                        mTickCallback.onTickFinish();
                    }
                }
            };
        }
        mCountDownTimer.start();
    }

    /**
     * 停止计时器（页面销毁调用）
     */
    public void stop() {
        // cancel stops further ticks and skips onFinish, so the view stays disabled until
        // startCountDown runs again.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public void setTickCallback(TickCallback tickCallback) {
        mTickCallback = tickCallback;
    }

    public void setFinishedText(String finishedText) {
        mFinishedText = finishedText;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface TickCallback {
        void onTickFinish();
    }
}
