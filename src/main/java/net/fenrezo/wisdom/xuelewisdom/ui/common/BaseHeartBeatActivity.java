/*
 * Base activity that keeps the screen on and reports a heartbeat to the server while it is in the
 * foreground. onResume subscribes to HeartBeatEvent on the RxBusManager bus and onPause
 * unregisters, so events are only handled between those two calls. Each event becomes one
 * HeartBeatBJDot request whose studentStatus depends on whether a class is in progress.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.wisdom.xuelewisdom.entity.ClassState;
import net.fenrezo.wisdom.xuelewisdom.event.HeartBeatEvent;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class BaseHeartBeatActivity extends AppCompatActivity {

    private Observable<HeartBeatEvent> mHeartBeatEventEventObservable;

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume so that every subclass screen stays awake while visible.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerHeartBeatEventObservable();
    }

    @Override
    protected void onPause() {
        unRegisterHeartBeatEventObservable();
        super.onPause();
    }

    private void registerHeartBeatEventObservable() {
        // A new observable is registered on each resume and kept in the field, so the pause
        // handler can unregister that same instance.
        mHeartBeatEventEventObservable = RxBusManager.getInstance().register(HeartBeatEvent.class.getName(), HeartBeatEvent.class);
        // Up to 1000 events are buffered for a slow consumer; RxJava 1 signals an overflow error
        // beyond that. Handling runs on the main thread.
        mHeartBeatEventEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(heartBeatEvent -> {
                    HashMap<String, Object> paramMap = new HashMap<>();
                    ClassState classState = ReceiveMsgHelper.getInstance().getWisdomInfo();
                    // studentStatus is 1 when ReceiveMsgHelper holds a class state with a
                    // non-empty teachingId, otherwise 2.
                    if (classState != null && !TextUtils.isEmpty(classState.teachingId)) {//在课中
                        paramMap.put("studentStatus", 1);
                    } else {
                        paramMap.put("studentStatus", 2);
                    }

                    // The result is ignored either way, so a failed heartbeat is neither retried
                    // nor surfaced.
                    Api.ready().HeartBeatBJDot("1800099", paramMap, new ReqCallBack<ResultJson>() {
                        @Override
                        public void onReqSuccess(ResultJson result) {

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {

                        }
                    });
                });
    }

    private void unRegisterHeartBeatEventObservable() {
        // Guards against a pause that comes before any resume has registered.
        if (mHeartBeatEventEventObservable != null) {
            RxBusManager.getInstance().unregister(HeartBeatEvent.class.getName(), mHeartBeatEventEventObservable);
        }
    }

}
