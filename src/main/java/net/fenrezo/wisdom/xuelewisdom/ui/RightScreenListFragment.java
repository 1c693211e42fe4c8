/*
 * Lists on the right panel either the receiving channels or the Wi-Fi network names, depending on
 * the latest host state pushed over the bus. One RecyclerView is shared by both lists, and the
 * adapter is swapped on each state change. State 8 shows the channel list and hides the tips text;
 * state 9 shows the network names with the tips visible. Channel events reload the channel list
 * from ReceiveMsgHelper. The subscriptions are released when the view or the fragment is
 * destroyed.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.ReceiveChannel;
import net.fenrezo.wisdom.xuelewisdom.event.ChannelEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ChannelAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.WifiAdapter;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class RightScreenListFragment extends Fragment {
    private RecyclerView channelRecyclerView;
    private ChannelAdapter mChannelAdapter;
    private WifiAdapter mWifiAdapter;
    private List<ReceiveChannel> channelList;
    private List<String> ssidList;
    private TextView tvTips;
    private Observable<ChannelEvent> mChannelEventObservable;
    private Observable<PushShareEvent> mPushShareEventObservable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_right_screen_list, container, false);
        channelRecyclerView = (RecyclerView) view.findViewById(R.id.rv_screen_list);
        tvTips = (TextView) view.findViewById(R.id.tv_screen_list_tips);
        // Both lists share this layout manager; no adapter is attached until the first state 8 or
        // 9 event arrives, so the list starts empty.
        channelRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        channelList = new ArrayList<>();
        ssidList = new ArrayList<>();
        // The adapters wrap these fresh lists and are filled through clear and addAll.
        mChannelAdapter = new ChannelAdapter(channelList);
        mWifiAdapter = new WifiAdapter(ssidList);
        //注册闭包，监听主机在线状态，通道数据更新
        registerObservable();
        mChannelAdapter.setOnItemClickListener((adapter, view1, object, position) -> {
        });
        return view;
    }

    /**
     * 注册 观察事件对象
     */
    private void registerObservable() {
        //监听主机在线状态
        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        mPushShareEventObservable
                .onBackpressureBuffer(1000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // States other than 8 and 9 leave the current list and the tips text
                    // unchanged.
                    if (event.mChangeState == 8) {
                        tvTips.setVisibility(View.GONE);
                        channelRecyclerView.setAdapter(mChannelAdapter);
                        mChannelAdapter.clear();
                        mChannelAdapter.addAll(ReceiveMsgHelper.getInstance().getChannelList());
                    } else if(event.mChangeState == 9){
                        channelRecyclerView.setAdapter(mWifiAdapter);
                        mWifiAdapter.clear();
                        tvTips.setVisibility(View.VISIBLE);
                        // With no info present, the network list stays empty and only the tips
                        // text is shown.
                        if (ReceiveMsgHelper.getInstance().getWisdomInfo()!=null) {
                            mWifiAdapter.addAll(ReceiveMsgHelper.getInstance().getWisdomInfo().ssids);
                        }
                    }
                }); //数据更新
        mChannelEventObservable = RxBusManager.getInstance().register(ChannelEvent.class.getName(), ChannelEvent.class);
        mChannelEventObservable
                .onBackpressureBuffer(1000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // The channel adapter is refilled even while the network list is attached, so
                    // the next state 8 finds it current; state 8 also reloads it again.
                    mChannelAdapter.clear();
                    mChannelAdapter.addAll(ReceiveMsgHelper.getInstance().getChannelList());
                });

    }

    /**
     * 取消 观察事件对象
     */
    private void unRegisterObservable() {
        if (mChannelEventObservable != null) {
            RxBusManager.getInstance().unregister(ChannelEvent.class.getName(), mChannelEventObservable);
            // Nulling the field makes the second call, from onDestroy after onDestroyView, do
            // nothing.
            mChannelEventObservable = null;
        }
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
            mPushShareEventObservable = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Releasing here stops events from reaching views that are being torn down.
        unRegisterObservable();
        super.onDestroyView();
    }

    /**
     * 取消 闭包
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

}
