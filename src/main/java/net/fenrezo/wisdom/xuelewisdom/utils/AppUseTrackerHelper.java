/*
 * Tracks how long the app has been in use with a one-second CountDownTimer whose duration is so
 * long that it effectively never finishes. Each tick adds a second. Each full minute posts an
 * EyeCountEvent with the minute total, and every 45th minute shows the eye-protection dialog over
 * topActivity when that setting is on. The same tick counts down the shared static nextSecond, and
 * at zero it asks the server for the review count, whose reply sets the next countdown. start()
 * builds the timer once, stop() cancels it and keeps the counters, and resetCountTimeValue()
 * clears both.
 */
package net.fenrezo.wisdom.xuelewisdom.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_ReviewCount;
import net.fenrezo.wisdom.xuelewisdom.event.EyeCountEvent;
import net.fenrezo.wisdom.xuelewisdom.event.ReviewCountEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.EyeProtectAlertDialog;

/**
 * 应用使用时长计时类
 */
public class AppUseTrackerHelper {
    /**
     * Minutes between eye-protection alerts; with 45, alerts fall at minute 45, 90, 135 and so on.
     */
    public static final int DEFAULT_INTERVAL = 45;

    /**
     * Seconds left until the next review-count request; static, so every instance shares it, and
     * it goes below zero while a request waits for its reply.
     */
    public static long nextSecond;

    /**
     * About 694 days in milliseconds, so onFinish is not reached in normal use and the timer acts
     * as an open-ended one-second ticker.
     */
    private static final long TIME_LEARN_LIMITED = TimeUnit.MINUTES.toMillis(999999);

    private CountDownTimer mCountDownTimer;
    public Activity topActivity;
    private long mCountSecondValue = 0;
    private int mCountMinuteValue = 0;
    private boolean mIsRunning;
    private EyeProtectAlertDialog mEyeProtectAlertDialog;

    public void start() {
        if (mCountDownTimer == null) {
            resetCountTimeValue();
            mCountDownTimer = new CountDownTimer(TIME_LEARN_LIMITED, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mCountSecondValue++;
                    // Second 2700 gives minute 45, a multiple of DEFAULT_INTERVAL, which triggers
                    // the alert; ticks that are not whole minutes skip this block.
                    if (mCountSecondValue % 60 == 0) {
                        mCountMinuteValue = (int) mCountSecondValue / 60;
                        RxBusManager.getInstance().post(new EyeCountEvent(mCountMinuteValue));
                        if (mCountMinuteValue != 0 && mCountMinuteValue % DEFAULT_INTERVAL == 0) {
                            checkActivityAlive();
                        }
                    }
                    // Decrementing to -1 before the request keeps later ticks from seeing zero
                    // again while the reply is pending; the callback then overwrites the value.
                    if (0 == nextSecond) {
                        nextSecond--;
                        reviewCount();
                    } else {
                        nextSecond--;
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        }

        // Keeps repeated start() calls from starting the timer a second time.
        if (mIsRunning) {
            return;
        }
        mCountDownTimer.start();
        mIsRunning = true;
    }

    private void reviewCount() {
        Api.ready().reviewCount(
                new ReqCallBack<RE_ReviewCount>() {

                    @Override
                    public void onReqSuccess(RE_ReviewCount result) {
                        RxBusManager.getInstance().post(new ReviewCountEvent(result.wrapper.count));
                        // nextTime is in milliseconds: above ten minutes or zero falls back to 600
                        // seconds, otherwise 90000 becomes 90 seconds.
                        if (result.wrapper.nextTime > 10 * 60 * 1000 || result.wrapper.nextTime == 0) {
                            nextSecond = 10 * 60;
                        } else {
                            nextSecond = result.wrapper.nextTime / 1000;
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failed request is tried again after the default ten minutes.
                        nextSecond = 10 * 60;
                    }
                });
    }

    /**
     * Counters and the timer object are kept, so a later start() continues from the same totals.
     */
    public void stop() {
        mIsRunning = false;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Drops the timer reference without cancelling it; the next start() then builds a new timer
     * with zeroed counters.
     */
    public void resetCountTimeValue() {
        mCountMinuteValue = 0;
        mCountSecondValue = 0;
        mCountDownTimer = null;
        nextSecond = 0;
    }

    /**
     * topActivity must be set before this runs, since the dialog is built on it.
     */
    public void checkActivityAlive() {
        if (ReceiveMsgHelper.getInstance().getEyeProtect()) {
            showDialog(topActivity);
        }
    }

    private void showDialog(Activity activity) {
        if (mEyeProtectAlertDialog == null) {
            mEyeProtectAlertDialog = new EyeProtectAlertDialog(activity);

            // Clearing the field on dismiss makes the next alert build a new dialog for whichever
            // activity is current then.
            mEyeProtectAlertDialog.setOnDismissListener(dialog -> mEyeProtectAlertDialog = null);
        }
        mEyeProtectAlertDialog.setShowTime(mCountMinuteValue);
        if (!mEyeProtectAlertDialog.isShowing()) {
            try {
                mEyeProtectAlertDialog.show();
            } catch (WindowManager.BadTokenException ignored) {
                mEyeProtectAlertDialog = null;
            }
        }
    }

    public int getCountMinuteValue() {
        return mCountMinuteValue;
    }

}
