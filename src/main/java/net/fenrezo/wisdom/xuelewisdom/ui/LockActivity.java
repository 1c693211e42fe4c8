/*
 * Full-screen lock screen that stays up while a teacher has locked the tablet. It closes in two
 * ways: onResume checks the lock flag in ReceiveMsgHelper's shared info, and a LockEvent
 * subscription on RxBusManager, made in onCreate and released in onDestroy, finishes it on an
 * event whose lock is false.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.event.LockEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BaseHeartBeatActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LockActivity extends BaseHeartBeatActivity {

    private Observable<LockEvent> mLockEventEventObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // immersive full screen, navigation bar hidden
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_lock);
        TextView tv_lock_tip = (TextView) findViewById(R.id.tv_lock_tip);
        // Shows the locking teacher's name; getWisdomInfo() is dereferenced unchecked, so it must
        // return non-null info here.
        tv_lock_tip.setText(String.format("你的平板，已被%s老师锁定", ReceiveMsgHelper.getInstance().getWisdomInfo().teacherName));
        registerObservable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so a lock released while this screen was not in front (lock ==
        // 0) also closes it.
        if (ReceiveMsgHelper.getInstance().getWisdomInfo().lock == 0) {
            finish();
        }
    }

    /**
     * Left empty so the Back key cannot leave the lock screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void unRegisterObservable() {
        if (mLockEventEventObservable != null) {
            RxBusManager.getInstance().unregister(LockEvent.class.getName(), mLockEventEventObservable);
        }

    }

    private void registerObservable() {
        mLockEventEventObservable = RxBusManager.getInstance().register(
                LockEvent.class.getName(), LockEvent.class);
        // Buffers up to 1000 events and delivers them on the main thread, where finish() runs;
        // events with lock true are ignored.
        mLockEventEventObservable
                .onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (!event.lock) {
                        finish();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }
}
