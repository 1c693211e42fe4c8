/*
 * Locks the device from a background thread for a class session. startLock launches LockActivity,
 * posts LockEvent(true), and calls LockScreen.lock when DeviceUtil.lock1Function returns true. The
 * thread checks the foreground app every 500 ms and relaunches the activity whenever this app's
 * package is not on top. It unlocks on its own after 7200 checks. stopLock reverses each step.
 * isLock and lockThread are shared between the caller's thread and the lock thread, so both are
 * volatile.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.orhanobut.logger.Logger;

import java.util.Date;
import java.util.List;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.tools.DeviceUtil;
import net.fenrezo.wisdom.xuelewisdom.event.LockEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.LockActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.LockScreen;

/**
 * 封装锁屏的方法
 */

public class LockHelper {
    private int lockTime;
    private volatile Thread lockThread;
    private volatile boolean isLock;

    private Context mContext;
    private static LockHelper mInstance;

    public LockHelper(Context context) {
        mContext = context;
    }

    public static LockHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LockHelper.class) {
                if (mInstance == null) {
                    mInstance = new LockHelper(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }


    public void startLock() {
        Logger.i("测试锁屏:startLock");
        // Resetting lockTime restarts the automatic unlock countdown even when a lock thread is
        // already running; a second startLock does not start another thread.
        lockTime = 0;
        isLock = true;
        if (lockThread == null) {
            lockThread = new Thread(lockRunnable);
            lockThread.start();
        }
        //隐藏屏幕
        RxBusManager.getInstance().post(new LockEvent(true));
        //锁屏
        if (DeviceUtil.lock1Function(mContext)) {
            LockScreen.getInstance(mContext).lock();
        }
    }

    public void stopLock() {
        isLock = false;
        // Only a RUNNABLE thread is interrupted, after a 500 ms pause. A thread sleeping between
        // checks is left alone and exits at its next loop test because isLock is now false.
        if (lockThread != null && (Thread.State.RUNNABLE == lockThread.getState())) {
            try {
                Thread.sleep(500);
                lockThread.interrupt();
            } catch (Exception e) {
                lockThread = null;
            }
        }
        // Clearing the field also ends the loop, which requires lockThread to be the current
        // thread; SystemClock.sleep does not throw on interrupt, so this test is what stops the
        // thread.
        lockThread = null;

        //显示屏幕
        RxBusManager.getInstance().post(new LockEvent(false));

        //解除锁屏
        if (DeviceUtil.lock1Function(mContext)) {
            LockScreen.getInstance(mContext).unlock();
        }
    }

    private Runnable lockRunnable = new Runnable() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            Intent intent = new Intent(mContext, LockActivity.class);
            // NEW_TASK is required to start an activity from a non-Activity context, and
            // SINGLE_TOP avoids stacking another copy when the lock activity is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);
            Logger.i("开始锁屏:" + System.currentTimeMillis());
            while (isLock && lockThread == Thread.currentThread()) {
                // 锁屏界面不在前台时重新拉起
                if (!"net.fenrezo.wisdom.xuelewisdom".equals(getTopAppName(mContext))) {
                    mContext.startActivity(intent);
                }
                lockTime++;
                // Each pass sleeps 500 ms, so 7200 passes take about 3600 seconds, roughly one
                // hour plus the time spent on each check.
                if (lockTime > 60 * 60 * 2) {
                    Logger.i("时间到解锁:" + System.currentTimeMillis());
                    stopLock();
                }
                SystemClock.sleep(500);
            }
        }
    };


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getTopAppName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentPackageName = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentPackageName = getLollipopFGAppPackageName(context);
            } else {
                // Before Lollipop, the top activity of the most recent running task gives the
                // package name.
                ActivityManager.RunningTaskInfo forgroundActivity = am.getRunningTasks(1).get(0);
                ComponentName currentActivity = forgroundActivity.topActivity;
                currentPackageName = currentActivity.getPackageName();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPackageName;
    }

    private String getLollipopFGAppPackageName(Context ctx) {
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) ctx
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            Date date = new Date();
            List<UsageStats> applist;


            // Queries daily stats covering the last 60 seconds; the entry with the latest
            // last-used timestamp is taken as the foreground app, and no entries gives an empty
            // string.
            applist = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, date.getTime() - 1000 * 60,
                    date.getTime());

            // 取最近一分钟内最后使用的应用
            long lastTimeStamp = 0L;
            String packageName = "";
            for (int i = 0; i < applist.size(); i++) {
                UsageStats usageStats = applist.get(i);
                if (usageStats.getLastTimeStamp() > lastTimeStamp) {
                    lastTimeStamp = usageStats.getLastTimeStamp();
                    packageName = usageStats.getPackageName();
                }
            }
            return packageName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }
}
