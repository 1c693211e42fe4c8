package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.zhangke.websocket.WebSocketHandler;
import com.zhangke.websocket.WebSocketSetting;

import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.manager.LoginManager;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;

import org.mediasoup.droid.Consumer;
import org.mediasoup.droid.lib.PeerConnectionUtils;
import org.mediasoup.droid.lib.RoomClient;
import org.mediasoup.droid.lib.RoomOptions;
import org.mediasoup.droid.lib.lv.RoomStore;
import org.mediasoup.droid.lib.model.Consumers;
import org.mediasoup.droid.lib.model.Peer;
import org.mediasoup.droid.lib.model.Peers;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public class TeacherControlActivity extends AppCompatActivity {

    public static String EXTRA_IP = "EXTRA_IP";
    public static String EXTRA_PORT = "EXTRA_PORT";
    public static String EXTRA_ROOM_ID = "EXTRA_ROOM_ID";
    public static String EXTRA_TARGET_ID = "EXTRA_TARGET_ID";
    private static int width;
    private static int height;
    public SurfaceViewRenderer mTextureView;
    public boolean isShow;
    private Peer mPeer;
    private Consumers mConsumers;
    private RoomClient mRoomClient;
    private String mRoomID;
    private String mIp;
    private String mPort;
    private String mWsport;
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_control);
        mTextureView = findViewById(R.id.video_renderer);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIp = getIntent().getStringExtra(EXTRA_IP);
        mPort = getIntent().getStringExtra(EXTRA_PORT);
        mRoomID = getIntent().getStringExtra(EXTRA_ROOM_ID);
        mWsport = getIntent().getStringExtra(EXTRA_TARGET_ID);
        initRoomClient(mRoomID, mIp, mPort, LoginManager.getInstance().getUserId());

        initWebSocket(mIp);
    }

    private void initWebSocket(String ip) {

        WebSocketSetting socketSetting = new WebSocketSetting();
        socketSetting.setConnectUrl("ws://" + ip + ":" + mWsport);
        socketSetting.setConnectTimeout(15000);
        socketSetting.setConnectionLostTimeout(60);
        socketSetting.setReconnectFrequency(60);
        socketSetting.setProcessDataOnBackground(true);
        socketSetting.setReconnectWithNetworkChanged(true);
        WebSocketHandler.init(socketSetting).start();
        WebSocketHandler.registerNetworkChangedReceiver(this);

        width = DisplayUtil.getScreenWidth();
        height = DisplayUtil.getScreenHeight();

        json = "{\"sendor\":1,\"type\":1,\"command\":\"virtualMouseEvent\",\"data\":{\"screenModel\":1,\"x\":%s,\"y\":%s,\"height\":" + height + ",\"width\":" + width + ",\"type\":%s,\"step\":10}}";

        mTextureView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        WebSocketHandler.getDefault()
                                .send(String.format(json, event.getRawX(), event.getRawY(), 4));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        WebSocketHandler.getDefault()
                                .send(String.format(json, event.getRawX(), event.getRawY(), 5));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        WebSocketHandler.getDefault()
                                .send(String.format(json, event.getRawX(), event.getRawY(), 6));
                        break;
                }
                return true;
            }
        });

    }

    private void initRoomClient(String mRoomID, String IP, String port, String targetId) {
        if (mRoomClient != null) {
            return;
        }

        RoomOptions options = new RoomOptions();
        RoomStore store = new RoomStore();
        store.setAudioMutedState(true);
        options.setProduce(true);
        options.setConsume(true);
        options.setForceTcp(false);

        mRoomClient = new RoomClient(
                this,
                store,
                mRoomID,
                "testID",
                "testName",
                false,
                false,
                options,
                IP,
                port,
                targetId);
        XLPermissionHelper.requestCameraAndRecordAudioPermission(mTextureView, isGranted -> {
            if (isGranted) {
                mRoomClient.join();
            } else {
                ToastUtil.shortShow(this, "无法升级,请开启存储空间权限");
            }
        });


        RoomStore mStore = mRoomClient.mStore;

        Observer<Peers> observer = peers -> {
            mPeer = peers.getPeer(targetId);
            initObserver();
        };

        Observer<Consumers> observer1 = consumers -> {
            mConsumers = consumers;
            initObserver();
        };
        mStore.getPeers().removeObservers(this);
        mStore.getConsumers().removeObservers(this);
        // 监听成员变化.
        mStore.getPeers().observe(this, observer);
        mStore.getConsumers().observe(this, observer1);
    }

    private void initObserver() {
        Consumers.ConsumerWrapper consumer = getConsumer("video");
        Consumer mConsumer;
        if (consumer != null) {
            mConsumer = consumer.getConsumer();
        } else {
            mConsumer = null;
        }

        if (mConsumer != null && mConsumer.getTrack().state() == MediaStreamTrack.State.LIVE) {
            if (isShow) {
                return;
            }
            mTextureView.init(PeerConnectionUtils.getEglContext(), null);
            mTextureView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

            VideoTrack videoTrack = (VideoTrack) mConsumer.getTrack();
            (videoTrack).addSink(mTextureView);

            isShow = true;
        } else {
            if (isShow) {
                mTextureView.release();
                isShow = false;
                onBackPressed();
            }
        }
    }

    Consumers.ConsumerWrapper getConsumer(String kind) {
        if (mPeer == null || mConsumers == null) {
            return null;
        }
        for (String consumerId : mPeer.getConsumers()) {
            Consumers.ConsumerWrapper consumer = mConsumers.getConsumer(consumerId);
            if (consumer == null || consumer.getConsumer() == null) {
                continue;
            }
            if (kind.equals(consumer.getConsumer().getKind())) {
                return consumer;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        String endControlScreen = "{\"sendor\":1,\"type\":1,\"command\":\"endControlScreen\"}";
        WebSocketHandler.getDefault().send(endControlScreen);
        WebSocketHandler.getDefault().destroy();
        super.onBackPressed();
    }
}
