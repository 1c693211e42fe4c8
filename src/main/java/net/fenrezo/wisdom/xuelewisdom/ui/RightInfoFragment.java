/*
 * Shows a live classroom summary: a pie of right versus wrong answers, the question, work and
 * correct-rate figures, a running class clock, and a set of per-type action counters. The summary
 * figures come from an asynchronous request that is sent only while ReceiveMsgHelper reports the
 * device is in class. The counters are read from counts held by ReceiveMsgHelper. Two bus
 * subscriptions made in onCreateView keep the panel current: an action event updates one counter
 * or refetches the summary, and a share event with state 1 refetches the summary and redraws every
 * counter. Both subscriptions are released in onDestroy.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.widget.custom.PieChart;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WisdomState;
import net.fenrezo.wisdom.xuelewisdom.event.ActionStatusEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RightInfoFragment extends Fragment {
    private PieChart pieChart;
    private TextView tvCount;
    private TextView tvTime;
    private TextView tvCorrectPercent;
    private TextView tvQuestionCunt;
    private TextView tvWorkCount;
    private Chronometer timer;
    private TextView tvFeedBackCount;
    private TextView tvPicCount;
    private TextView tvVideoCount;
    private TextView tvAudioCount;
    private TextView tvBookCount;
    private TextView tvAnswerCount;
    /**
     * Kept so that unRegisterObservable can hand the same stream instances back to RxBusManager.
     */
    private Observable<ActionStatusEvent> mActionStatusEventObservable;
    private Observable<PushShareEvent> mPushShareEventObservable;
    private List<Integer> mColorList = new LinkedList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_right_info, container, false);
        pieChart = view.findViewById(R.id.pie_objective);
        tvCount = view.findViewById(R.id.tv_count);
        tvTime = view.findViewById(R.id.tv_time_count);
        tvCorrectPercent = view.findViewById(R.id.tv_correct_percent);
        tvQuestionCunt = view.findViewById(R.id.tv_question_count);
        tvWorkCount = view.findViewById(R.id.tv_work_count);
        timer = view.findViewById(R.id.cm_time_count);
        tvFeedBackCount = view.findViewById(R.id.tv_feed_back_count);
        tvPicCount = view.findViewById(R.id.tv_pic_count);
        tvVideoCount = view.findViewById(R.id.tv_video_count);
        tvAudioCount = view.findViewById(R.id.tv_audio_count);
        tvBookCount = view.findViewById(R.id.tv_book_count);
        tvAnswerCount = view.findViewById(R.id.tv_answer_count);
        //获取课堂状态数据
        getData();
        //注册通道数据更新闭包
        registerObservable();

        return view;
    }

    //获取课堂状态数据
    private void getData() {
        // Outside class no request is sent, so the pie, figures and clock keep whatever they last
        // showed.
        if (ReceiveMsgHelper.getInstance().isInClass()) {
            Api.ready().getStatInfo(new ReqCallBack<M_WisdomState>() {
                @Override
                public void onReqSuccess(M_WisdomState result) {
                    // A summary arriving after the panel was left is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    // Insertion order is kept, so the right-answer slice is always passed before
                    // the wrong-answer slice. Each key carries its count, so "正确  7" maps to 7,
                    // and the two keys stay distinct even when both counts are equal.
                    LinkedHashMap<String, Integer> map = new LinkedHashMap();
                    // rightNum and wrongNum must be integer strings, or parseInt throws a
                    // NumberFormatException inside the callback.
                    map.put("正确  " + result.rightNum, Integer.parseInt(result.rightNum));
                    map.put("错误  " + result.wrongNum, Integer.parseInt(result.wrongNum));
                    bindPieValues(map, pieChart);
                    tvQuestionCunt.setText("" + result.totalNum);
                    tvWorkCount.setText("" + result.workNum);
                    tvCorrectPercent.setText(result.correctRate + "%");
                    // The static time label is swapped for the live chronometer once the first
                    // summary arrives.
                    tvTime.setVisibility(View.GONE);
                    timer.setVisibility(View.VISIBLE);
                    //获取课堂上课时长（毫秒）
                    timer.setBase(SystemClock.elapsedRealtime() - result.classDuration);
                    //开始计时器
                    timer.start();
                }

                @Override
                public void onReqFailed(String errorMsg) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering events to views of a destroyed fragment.
        unRegisterObservable();
    }

    //反注册闭包
    private void unRegisterObservable() {
        // The null checks cover a fragment destroyed before onCreateView ever registered.
        if (mActionStatusEventObservable != null) {
            RxBusManager.getInstance().unregister(ActionStatusEvent.class.getName(), mActionStatusEventObservable);
        }
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
        }
    }

    //注册通道数据更新闭包
    private void registerObservable() {
        //通道数据更新
        mActionStatusEventObservable = RxBusManager.getInstance().register(ActionStatusEvent.class.getName(), ActionStatusEvent.class);
        // Up to 1000 events are buffered while the main thread lags; beyond that the stream fails
        // with an overflow error. Observing on the main thread is required because every branch
        // touches views.
        mActionStatusEventObservable
                .onBackpressureBuffer(1000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Types "0" to "4" and "11" refresh the matching counter, while "9", "1001"
                    // and "1004" refetch the whole summary. Any other type is ignored.
                    switch (event.type) {
                        case "0":
                            setText(tvFeedBackCount, event.type);
                            break;
                        case "1":
                            setText(tvPicCount, event.type);
                            break;
                        case "2":
                            setText(tvAudioCount, event.type);
                            break;
                        case "3":
                            setText(tvVideoCount, event.type);
                            break;
                        case "4":
                            setText(tvBookCount, event.type);
                            break;
                        case "9":
                            getData();
                            break;
                        case "11":
                            setText(tvAnswerCount, event.type);
                            break;
                        case "1001":
                            getData();
                            break;
                        case "1004":
                            getData();
                            break;
                        default:
                            break;
                    }
                });

        //总数据更新
        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        mPushShareEventObservable
                .onBackpressureBuffer(1000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PushShareEvent>() {
                    @Override
                    public void call(PushShareEvent event) {
                        // State 1 counts only while in class; it triggers a full refresh of the
                        // summary and of every counter.
                        if (event.mChangeState == 1 && ReceiveMsgHelper.getInstance().isInClass()) {
                            getData();
                            // The keys passed here are the same type strings the action switch
                            // uses, so each counter reads its own stored count.
                            setText(tvCount, "total");
                            setText(tvFeedBackCount, "0");
                            setText(tvPicCount, "1");
                            setText(tvVideoCount, "3");
                            setText(tvAudioCount, "2");
                            setText(tvBookCount, "4");
                            setText(tvAnswerCount, "11");
                        }

                    }
                });
    }

    /**
     * Writes the stored count for the given type into tv, then also refreshes the total, so every
     * single-counter update keeps the total in step.
     */
    private void setText(TextView tv, String type) {
        tv.setText("" + ReceiveMsgHelper.getInstance().getActionCount(type));
        tvCount.setText("" + ReceiveMsgHelper.getInstance().getActionCount("total"));

    }

    public void bindPieValues(LinkedHashMap<String, Integer> dataList, PieChart pieChart) {
        // A null or empty map leaves the chart as it was.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        List<Integer> list = new LinkedList<>();
        // Three colours are supplied in fixed order and handed to the chart together with the map.
        list.add(getResources().getColor(R.color.color07ba39));
        list.add(getResources().getColor(R.color.colorec1e1e));
        list.add(getResources().getColor(R.color.color999999));
        pieChart.bindData(dataList, list);
    }
}
