/*
 * Maintains a TCP link on port 6652 to a device on the same Wi-Fi, carrying control actions with
 * coordinates and raw video packets. Class start events on the RxBus supply a list of candidate
 * addresses. tryConnect consumes them one at a time, skips any whose first three characters differ
 * from the phone's own Wi-Fi address, and moves on to the next one whenever a connection fails.
 * Once connected, the client logs in, answers a type 76 reply by requesting the screen list, and
 * hands types 73 and 80 to ReceiveMsgHelper. exit tears down the bus subscriptions and drops the
 * singleton, so the next getInstance starts over.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.event.ControlEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.event.TeacherControlEvent;
import net.fenrezo.wisdom.xuelewisdom.event.VideoPackEvent;
import net.fenrezo.wisdom.xuelewisdom.event.VideoStateEvent;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LocalTcpClient extends SocketClient {
    private static LocalTcpClient mInstance;
    /**
     * Created lazily by handleVideo on the first chunk and reused for every later chunk.
     */
    public VideoStream videoStream;
    private Thread checkThread;
    private boolean inControlMode;
    /**
     * Last non-key video packet, which checkRunnable replays; it is set to null after a key packet
     * so that nothing is replayed.
     */
    private VideoPackEvent mEvent;
    /**
     * Time in milliseconds of the most recent video write, read by checkRunnable to decide whether
     * to replay.
     */
    private long lastTime;
    private Observable<ControlEvent> mControlEventObservable;
    private Observable<VideoPackEvent> mVideoPackEventObservable;
    private Observable<PushShareEvent> mPushShareEventObservable;
    private Observable<VideoStateEvent> mVideoStateEventObservable;
    /*
     * 重试次数
     */
    private int tryTimes;

    /**
     * Every 100 ms, rewrites mEvent if more than 100 ms have passed since the last video write, so
     * the peer keeps receiving the latest packet while the stream is idle. The loop ends only when
     * sleep or writeData throws, for example when the thread is interrupted.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(100);
                    if (System.currentTimeMillis() - lastTime > 100 && mEvent != null) {
                        writeData(mEvent.bytes);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only the port is fixed here; the host comes later from tryConnect, and connect does nothing
     * until then. Subscriptions are registered once per instance and removed again in exit.
     */
    public LocalTcpClient(Context context) {
        super(context);
        mPort = 6652;
        registerObservable();
    }

    public static LocalTcpClient getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LocalTcpClient.class) {
                if (mInstance == null) {
                    mInstance = new LocalTcpClient(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public void release() {
        Log.e("SocketClient", "本地release");
        super.release();
    }

    @Override
    protected void sendHeartBeat() {
        Log.e("SocketClient", "Local----->sendHeartBeat");
        writeData(wisdomProtocol.packHeartBeatParam());
    }

    public void getScreenList() {
        Log.e("SocketClient", "Local----->getScreenList");
        writeData(wisdomProtocol.packGetChannelStateParam());
    }

    private void login() {
        Log.e("SocketClient", "Local----->login");
        writeData(wisdomProtocol.packLocalLoginPackageParam(System.currentTimeMillis() + ""));
    }

    @Override
    protected void connectSuccess() {
        login();
    }

    @Override
    protected void connectFailed() {
        // A failed attempt moves on to the next candidate address instead of retrying the same
        // one.
        tryConnect();
    }

    @Override
    protected void handleMsg(SocketParam socketParam) {
        // Types 73 and 80 go to the same handler, 76 triggers the screen-list request, and every
        // other type is ignored.
        if (socketParam.extra == 73) {
            ReceiveMsgHelper.getInstance().handleLocalMsg(socketParam);
        } else if (socketParam.extra == 76) {

            getScreenList();
        } else if (socketParam.extra == 80) {
            //屏幕配置
            ReceiveMsgHelper.getInstance().handleLocalMsg(socketParam);
        }
    }

    @Override
    public void setConnect(boolean connect) {
        // Every change in connection state is also posted to the bus as a PushShareEvent built
        // with 2 and a TeacherControlEvent carrying the new state. This class subscribes to
        // PushShareEvent itself, so that event also reaches the listener below.
        super.setConnect(connect);
        RxBusManager.getInstance().post(new PushShareEvent(2));
        RxBusManager.getInstance().post(new TeacherControlEvent(connect));
    }

    private void config(ArrayList<String> ips) {
        // isStart must be set before tryConnect, because connect refuses to run without it.
        // tryConnect removes entries from this same list object as it goes.
        isStart = true;
        mIps = ips;
        tryConnect();
    }

    public void connect() {
        // Skips the attempt when config has never run or tryConnect blanked mIp, so no connection
        // is made to an empty host.
        if (isStart && !TextUtils.isEmpty(mIp))
            super.connect();
    }

    protected void handleVideo(byte[] data) {
        if (videoStream == null) {
            videoStream = new VideoStream();
        }
        videoStream.receiveData(data);
    }

    private ArrayList<String> mIps = new ArrayList<>();

    private void tryConnect() {
        if (mIps.size() > 0) {
            mIp = mIps.get(0);
            mIps.remove(0);
            // With no Wi-Fi address, getlocalip returns "0000", so the prefix becomes "000" and
            // ordinary dotted addresses are all skipped.
            if (!mIp.startsWith(getlocalip().substring(0, 3))) {
                mIp = "";
                tryConnect();
            } else {
                // The previous socket is released before each new attempt.
                release();
                connect();
            }

        } else {
            // Once the list is exhausted, the client stops its timer and stays idle until the next
            // config supplies new addresses.
            Log.e("SocketClient", "本地重试IP全失败");
            stopTimer();
            release();
        }
    }

    /**
     * Clearing mInstance makes the next getInstance build a fresh client with fresh subscriptions,
     * while this object's bus listeners are already removed.
     */
    public void exit() {
        appExit();
        unRegisterObservable();
        mInstance = null;
    }

    private void registerObservable() {
        //封装控制控件事件
        mControlEventObservable = RxBusManager.getInstance().register(ControlEvent.class.getName(), ControlEvent.class);
        // Up to 1000 events are buffered if the main thread falls behind, and each write happens
        // on the main thread.
        mControlEventObservable
                .onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ControlEvent>() {
                    @Override
                    public void call(ControlEvent controlEvent) {
                        writeData(wisdomProtocol.packControl(controlEvent.action, controlEvent.x, controlEvent.y));
                    }
                });
        //封装视频数据
        mVideoPackEventObservable = RxBusManager.getInstance().register(VideoPackEvent.class.getName(), VideoPackEvent.class);
        mVideoPackEventObservable
                .onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoPackEvent>() {
                    @Override
                    public void call(VideoPackEvent videoPackEvent) {
                        // Key packets clear mEvent, so checkRunnable never replays a key packet;
                        // any other packet becomes the replay candidate.
                        if (videoPackEvent.isI) {
                            mEvent = null;
                        } else {
                            mEvent = videoPackEvent;
                        }
                        lastTime = System.currentTimeMillis();
                        writeData(videoPackEvent.bytes);
                        Log.e("LocalTcpClient", "tcp发送byte长度" + videoPackEvent.bytes.length);
                    }
                });

        //本地投屏信息
        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        mPushShareEventObservable
                .onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PushShareEvent>() {
                    @Override
                    public void call(PushShareEvent value) {
                        if (value.mChangeState == PushShareEvent.CHANGED_CLASS) {
                            // A class-change event starts connecting only when ReceiveMsgHelper
                            // reports in-class and addresses were supplied; otherwise the client
                            // is torn down with exit.
                            if (ReceiveMsgHelper.getInstance().isInClass() && value.ips != null) {
                                Log.e("SocketClient", "本地TCP收到上课");
                                config(value.ips);
                            } else {
                                Log.e("SocketClient", "本地TCP收到下课");
                                exit();
                            }
                        } else if (value.mChangeState == PushShareEvent.T_CHANGED_IN_CLASS) {
                            Log.e("SocketClient", "老师收到上课");
                            // Reconfigures only when there is no connected socket or the connected
                            // peer is not in the new list, so a repeated event for the same class
                            // keeps the existing link. The null check has to come first because of
                            // short-circuit evaluation.
                            if (socket == null || !socket.isConnected()
                                    || !value.ips.contains(socket.getInetAddress().getHostAddress())) {
                                config(value.ips);
                            }

                        } else if (value.mChangeState == PushShareEvent.T_CHANGED_OUT_CLASS) {
                            Log.e("SocketClient", "老师收到下课");
                            exit();
                        }
                    }
                });
    }

    private void startcheckThread() {
        // At most one checker thread is started per instance.
        if (checkThread == null) {
            checkThread = new Thread(checkRunnable);
            checkThread.start();
        }
    }

    private void unRegisterObservable() {
        if (mControlEventObservable != null) {
            RxBusManager.getInstance().unregister(ControlEvent.class.getName(), mControlEventObservable);
        }
        if (mVideoPackEventObservable != null) {
            RxBusManager.getInstance().unregister(VideoPackEvent.class.getName(), mVideoPackEventObservable);
        }
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
        }
    }

    /**
     * Returns the device's Wi-Fi IPv4 address as a dotted string. The Wi-Fi address integer holds
     * the first octet in its lowest byte, so shifting by 0, 8, 16 and 24 bits and masking with
     * 0xff yields the octets in order; 0x0501A8C0 gives 192.168.1.5. The mask also removes sign
     * extension when the integer is negative.
     */
    private String getlocalip() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        String ip;
        ip = "0000";
        if (ipAddress == 0)
            return ip;
        return ((ipAddress & 0xff) + "." +
                (ipAddress >> 8 & 0xff) + "." +
                (ipAddress >> 16 & 0xff) + "." +
                (ipAddress >> 24 & 0xff));
    }
}
