/*
 * Wraps one shared screen-capture RTMP streamer that pushes the muted screen to a server chosen
 * from a list of candidate addresses. The caller loads addresses with setUrl and then calls
 * connect, which builds the URL from the address at tryIpCount. The streamer's info callback
 * reports a successful connection to RemoteTcpClient and the event bus.
 * ScreenRecorderErrorListener reads and changes mRecording, tryIpCount, mUrlList, url and
 * mMainHandler to move to the next address or to restart the stream. release tears everything down
 * and clears the shared instance.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.ScreenRecord;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ksyun.media.diversity.screenstreamer.kit.KSYScreenStreamer;
import com.ksyun.media.player.KSYNetworkDetector;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import java.util.ArrayList;

import net.fenrezo.commons.manager.LoginManager;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;

public class ScreenRecorder {

    static final String TAG = "ScreenRecorder";
    private static ScreenRecorder mInstance;
    /**
     * True between startStream and stopStream; it decides whether a successful connection starts
     * streaming on RemoteTcpClient or only reports a new connection, and whether an error restarts
     * the stream or tries another address.
     */
    boolean mRecording = false;
    KSYScreenStreamer mScreenStreamer;
    protected Context mContext;
    /**
     * Index into mUrlList of the address being tried; setUrl resets it to 0 and the error listener
     * advances it.
     */
    int tryIpCount;

    ArrayList<String> mUrlList = new ArrayList<>();
    Handler mMainHandler;
    public String url;
    public String ip;
    private Thread clientThread;

    public ScreenRecorder(Context context) {
        mContext = context;
        // Binds to the constructing thread's Looper, so the delayed reconnects and restarts posted
        // by the error listener run on that thread; construct on a thread that has a Looper.
        mMainHandler = new Handler();
        initStreamer();
    }

    /**
     * The context is used only on the first call; later calls return the existing recorder
     * whatever context they pass, until release clears it.
     */
    public static ScreenRecorder getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RemoteTcpClient.class) {
                if (mInstance == null) {
                    mInstance = new ScreenRecorder(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * The error listener also calls this to rebuild the streamer after audio failures, which is
     * why every listener is attached here again.
     */
    final void initStreamer() {
        mScreenStreamer = new KSYScreenStreamer(mContext);

        mScreenStreamer.setMuteAudio(true);
        // 获取通知和错误信息
        mScreenStreamer.setOnInfoListener(mOnInfoListener);
        mScreenStreamer.setOnErrorListener(mOnErrorListener);
        mScreenStreamer.setOnLogEventListener(mOnLogEventListener);
        // 设置采集的targetSize
        if (DisplayUtil.getScreenHeight() == 0) {
            mScreenStreamer.setTargetResolution(720, 1280);
        } else {
            mScreenStreamer.setTargetResolution(720, (720 * DisplayUtil.getScreenWidth()) / DisplayUtil.getScreenHeight());
        }
        mScreenStreamer.setIsLandspace(true);

    }

    public void connect() {
        if (mUrlList != null && mUrlList.size() > 0) {
            url = String.format("rtmp://%s:6935/fenrezo/%s", mUrlList.get(tryIpCount), LoginManager.getInstance().getUserId());
            ip = mUrlList.get(tryIpCount);
            mScreenStreamer.setUrl(url);
            mScreenStreamer.connect();
        }
    }

    public void disConnect() {
        mScreenStreamer.disConnect();
    }

    public void startStream() {
        mScreenStreamer.startStream();

        mRecording = true;
    }

    public void stopStream() {
        mScreenStreamer.stopStream();
        mRecording = false;
        RemoteTcpClient.getInstance(mContext).stopStream();
    }

    public void release() {
        if (mMainHandler != null) {
            // Drops pending delayed reconnects and restarts so none of them fires on the released
            // streamer.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        mScreenStreamer.release();
        if (clientThread != null && Thread.State.RUNNABLE == clientThread.getState()) {
            try {
                Thread.sleep(500);
                clientThread.interrupt();
            } catch (Exception e) {
                clientThread = null;
            }
        }
        clientThread = null;
        // Clearing the shared instance makes the next getInstance build a fresh recorder with a
        // new streamer.
        mInstance = null;
    }

    public void setUrl(ArrayList<String> mUrlList) {
        // Restarts the address walk from the first entry; the entries are copied into the existing
        // field list, so later changes to the caller's list do not affect it.
        this.tryIpCount = 0;
        this.mUrlList.clear();
        this.mUrlList.addAll(mUrlList);
    }

    private KSYScreenStreamer.OnInfoListener mOnInfoListener = new KSYScreenStreamer.OnInfoListener() {
        @Override
        public void onInfo(int what, int msg1, int msg2) {
            switch (what) {
                // 推流连接成功
                case 0:
                    // A what of 0 is the connection success: while recording it asks the remote
                    // TCP client to start the stream, otherwise it announces the RTMP connection
                    // on the bus and submits the SSID.
                    if (mRecording) {
                        RemoteTcpClient.getInstance(mContext).startStream();
                    } else {
                        RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_RTMP_CONNECTED));
                        RemoteTcpClient.getInstance(mContext).submitSSID(true);
                    }
                    Log.e(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
                    break;
                case 3001:
                    Log.e(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
                    break;
                case 3002:
                    Log.e(TAG, "BW raise to " + msg1 / 1000 + "kbps");
                    break;
                case 3003:
                    Log.e(TAG, "BW drop to " + msg1 / 1000 + "kpbs");
                    break;
                default:
                    Log.e(TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }
    };

    /***********************************************
     *  处理录屏错误事件
     **********************************************/
    private KSYScreenStreamer.OnErrorListener mOnErrorListener = new ScreenRecorderErrorListener(this);

    private StatsLogReport.OnLogEventListener mOnLogEventListener = new StatsLogReport.OnLogEventListener() {
        @Override
        public void onLogEvent(StringBuilder singleLogContent) {
            Log.i(TAG, "***onLogEvent : " + singleLogContent.toString());
        }
    };

    private KSYNetworkDetector.OnNetworkDetectionEventListener mListener = (event, detectCount, timeCost) -> {
        switch (event) {
            // 检测结束
            case 2:
                KSYNetworkDetector.getInstance().getTrackerDetectResult();
                Log.e(TAG, "KSY_NETWORK_DETECTION_EVENT_FINISH");
                break;
            // 检测进度更新
            case 1:
                Log.e(TAG, "Current Detect Count:" + detectCount + ", time cost:" + timeCost + " ms");
                break;
            // 检测出错
            case 3:
                KSYNetworkDetector.getInstance().stop();
                Log.e(TAG, "KSY_NETWORK_DETECTION_EVENT_ERROR");
                break;
        }
    };
}
