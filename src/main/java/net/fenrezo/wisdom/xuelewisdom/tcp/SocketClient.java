/*
 * Keeps one TCP connection to mIp:mPort and reads it on a single client thread: connect tears down
 * the old thread and socket, and the new thread runs connectToServer, starts the timers and blocks
 * in readData, which splits the stream into 12-byte heads and bodies for the handleVideo and
 * handleMsg hooks. writeData sends on an AsyncTask and turns send problems into a reconnect. A
 * 5-second Timer reaches the sendHeartBeat hook through a Handler, and a repeating alarm fires
 * MsgService. isConnect, connecting, the socket and its streams are shared across these threads.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SocketClient {

    private static final long TIME_SPAN = 1000 * 60 * 2;
    private static final long RETRY_TIME_SPAN = 1000 * 10;
    protected final static String TAG = "SocketClient";

    protected WisdomProtocol wisdomProtocol;
    public String mIp = "";
    public boolean isConnect = false;
    protected int mPort;
    /**
     * Set by connect while an attempt starts and cleared only through setConnect, so connect calls
     * made in between are ignored.
     */
    protected volatile boolean connecting = false;
    protected Context context;
    /**
     * Stamped by readData around each head read and on connect; subclasses compare it with the
     * clock to spot silence.
     */
    protected long time;
    private AlarmManager am;
    private PendingIntent pi;
    private static final String SERVICE_NAME = MsgService.class.getName();
    protected int reTryTime;
    protected volatile Socket socket;
    private DataInputStream ins;
    private volatile boolean isRunning = false;
    private DataOutputStream out;
    /**
     * Allows reconnects after read failures; appExit clears it.
     */
    public boolean isStart;

    /**
     * 心跳发送
     */
    //5秒心跳，每次计数
    private Timer timer;

    public static final int HEART = 0;
    public static final int RELEASE = 1;
    public static final int START = 2;

    /**
     * Parts are created only when missing, so the calls made on every connection attempt do not
     * stack. The alarm fires MsgService every 2 minutes, also from sleep; the Timer waits 5 s,
     * then posts every 5 s, so sendHeartBeat runs on the Handler's thread.
     */
    public synchronized void startTimer() {
        if (pi == null) {
            Intent intent = new Intent(context, MsgService.class);
            pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (am == null) {
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), TIME_SPAN, pi);
        }
        Logger.i("开启计时 ");
        if (task == null) {
            Logger.i("开启计时task ");
            task = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
        if (timer == null) {
            Logger.i("开启计时time ");
            timer = new Timer();
            timer.schedule(task, 1000 * 5, 1000 * 5);
        }
    }

    /**
     * task is non-null whenever timer is, since both are set and cleared as a pair.
     */
    public synchronized void stopTimer() {
        if (am != null && pi != null) {
            am.cancel(pi);
        }
        am = null;
        pi = null;
        Logger.i("关闭计时");
        if (timer != null) {
            Logger.i("关闭计时");
            timer.cancel();
            timer = null;
            task.cancel();
            task = null;
        }
    }

    public SocketClient(Context context) {
        this.context = context;
        wisdomProtocol = new WisdomProtocol();
        setConnect(false);
    }

    private TimerTask task;
    /**
     * The no-argument constructor binds it to the Looper of the thread that builds the client.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            sendHeartBeat();
            super.handleMessage(msg);
        }
    };

    protected void sendHeartBeat() {
    }

    /**
     * A readData exception without an interrupt marks the link down and reconnects if isStart is
     * set. On failure the timers still start, so later heartbeat ticks can retry through a
     * subclass's writeData, and release, called from this thread, detaches it so the next connect
     * can start another.
     */
    private Runnable clientRunnable = () -> {
        isRunning = true;
        if (connectToServer()) {
            startTimer();
            Logger.i("service---->" + isConnect);
            try {
                readData();
            } catch (Exception e) {
                Logger.e("readData Exception：" + e.getMessage());
                // interrupted: released by another thread, which connects again itself
                if (!Thread.currentThread().isInterrupted()) {
                    setConnect(false);
                    if (isStart){
                        connect();
                    }
                }
            }
        } else {
            startTimer();
            setConnect(false);
            release();
            connectFailed();
        }
        isRunning = false;
    };

    protected void connectFailed() {

    }

    protected void connectSuccess() {

    }

    /**
     * Otherwise release stops the old thread and socket, and connecting then stays set until the
     * attempt reports through setConnect.
     */
    public synchronized void connect() {

        Logger.i("connect--->" + isConnect);
        Logger.i("connecting--->" + connecting);

        if (!connecting) {
            Logger.i("connect()"+"connecting状态变更" + connecting);
            release();
            connecting = true;
            startThread();
        }
    }

    /**
     * 开始启动检测
     */
    public void startService() {
        isStart = true;

        //判断网络，判断service开启,作出相应的选择
        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void... aVoid) {
                // Codes match HEART, RELEASE and START: 1 without network, else 0 if MsgService
                // runs and 2 if not.
                if (NetUtils.isConnect(context)) {
                    ActivityManager activityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                            .getRunningServices(Integer.MAX_VALUE);
                    boolean isServiceRunning = false;
                    for (ActivityManager.RunningServiceInfo info : serviceList) {
                        if (SERVICE_NAME.equals(info.service.getClassName())) {
                            isServiceRunning = true;
                        }
                    }
                    return isServiceRunning ? 0 : 2;
                } else {
                    return 1;
                }
            }

            @Override
            protected void onPostExecute(Integer i) {
                super.onPostExecute(i);
                switch (i) {
                    case HEART:
                        sendHeartBeat();
                        break;
                    case RELEASE:
                        release();
                        break;
                    case START:
                        Intent intent = new Intent(context, MsgService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                        break;
                }
            }
        }.execute();
    }

    /**
     * 检测网络后建立socket连接,连接到服务器
     */
    private boolean connectToServer() {
        Logger.i("正在连接到服务器");
        Logger.i("connectToServer()"+"connecting--->" + connecting);
        // A live connection is reused; otherwise closeSocket leaves socket null, so a new one is
        // built with keep-alive and no-delay.
        if (isConnect) {
            return true;
        }
        closeSocket();

        try {
            if (!NetUtils.isConnect(context)) {
                Logger.e("断开:网络 连接错误");
                setConnect(false);
                return false;
            }
            if (socket == null) {
                socket = new Socket();
                socket.setKeepAlive(true);
                socket.setTcpNoDelay(true);
                Logger.i("初始化socket");
            }
            /**
             * 连接10秒超时
             */
            socket.connect(new InetSocketAddress(mIp, mPort), 1000 * 10);
            if (socket != null && socket.isConnected() && !socket.isClosed()) {
                Logger.i("连接到服务器成功");
                setConnect(true);
                reTryTime = 0;
                time = System.currentTimeMillis();
                // connectSuccess runs on this thread before any read.
                connectSuccess();
                return true;
            } else {
                Logger.e("断开:socket != null && socket.isConnected()" +
                        "&& !socket.isClosed()");
                setConnect(false);
                return false;
            }
        } catch (Exception e) {
            // Catches a connect timeout after 10 s, an unknown host or a refusal, all reported as
            // false.
            Logger.e("断开:" + (e.getMessage() != null ? e.getMessage() : ""));
            setConnect(false);
            return false;
        }
    }

    //client唯一线程

    private volatile Thread clientThread;

    private synchronized void startThread() {

        Logger.i("进startThread方法");
        Logger.i("clientThreadRunning" + isRunning);
        if (clientThread == null) {
            Logger.i("clientThread为null,新开线程");
            clientThread = new Thread(clientRunnable);
            clientThread.start();
        }
    }

    /**
     * execute() runs AsyncTasks one at a time on the serial executor, so packets leave in call
     * order. If the socket is unusable or isConnect is false, these bytes are not sent and connect
     * is called instead, as after a write exception.
     */
    protected void writeData(byte[] bytes) {

        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (!NetUtils.isConnect(context)) {
                    setConnect(false);
                    release();
                } else {
                    try {
                        if (socket == null || !socket.isConnected() || socket.isClosed() || socket.isOutputShutdown() || !isConnect) {
                            setConnect(false);
                            connect();
                        } else {
                            // One output stream per socket; closeSocket nulls it.
                            if (out == null) {
                                out = new DataOutputStream(socket.getOutputStream());
                            }
                            out.write(bytes);
                            out.flush();
                        }
                    } catch (Exception e) {
                        setConnect(false);
                        Logger.i("writeData Exception" + e.getMessage());
                        connect();
                    }
                }
                return null;
            }
        }.execute();
    }

    //读数据
    private void readData() throws Exception {

        // Without network the thread ends released and without a reconnect.
        if (!NetUtils.isConnect(context)) {
            Logger.i("断开网络无连接");
            setConnect(false);
            release();
        } else {
            Logger.i("readData");
            byte[] headBytes = new byte[SocketParam.HEAD_LEN];
            if (ins == null) {

                ins = new DataInputStream(new BufferedInputStream(socket
                        .getInputStream()));
            }

            SocketParam socketParam;

            //通讯接收端
            while (isConnect && !Thread.interrupted() && socket != null && socket.isConnected() && !socket.isClosed() && !socket.isInputShutdown()) {
                time = System.currentTimeMillis();
                //首先读取12字节

                int recLen = wisdomProtocol.readData(ins, headBytes, SocketParam.HEAD_LEN);
                // -1 is end of stream. If the thread is interrupted, release already ran and its
                // caller decides on reconnecting; otherwise this thread releases, detaching
                // itself, and reconnects while the incremented reTryTime is below 10 and isStart
                // holds. reTryTime is reset on each successful connect.
                if (recLen == -1) {
                    Logger.i("recLen为-1");
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    setConnect(false);
                    release();
                    if (++reTryTime < 10 && isStart) {
                        connect();
                    }
                    break;
                }
                // A short head read is dropped and the next 12 bytes are read.
                if (recLen != SocketParam.HEAD_LEN) {
                    continue;
                }

                time = System.currentTimeMillis();

                socketParam = wisdomProtocol.parseHeadData(headBytes);

                int dataLen = socketParam.bodyLen;
                byte[] bodyBytes = new byte[dataLen];

                // The body is consumed even for heartbeats, keeping the next read on a head.
                wisdomProtocol.readData(ins, bodyBytes, dataLen);

                // Video keeps head and body in one array, e.g. bodyLen 100 gives 112 bytes.
                if (socketParam.extra == 86) {
                    byte[] bytes = new byte[SocketParam.HEAD_LEN + socketParam.bodyLen];
                    System.arraycopy(headBytes, 0, bytes, 0, SocketParam.HEAD_LEN);
                    System.arraycopy(bodyBytes, 0, bytes, SocketParam.HEAD_LEN, socketParam.bodyLen);
                    handleVideo(bytes);
                    //接收视频数据
                } else {
                    if (!socketParam.f1) {
                        //心跳包
                        Logger.i("收到心跳");
                        continue;
                    }
                    // handleMsg runs on this thread, so a slow handler delays reading.
                    wisdomProtocol.parseBodyData(bodyBytes, socketParam);
                    Logger.i(socketParam.toString());
                    handleMsg(socketParam);
                }
            }
        }
    }

    protected void handleVideo(byte[] bytes) {

    }

    protected void handleMsg(SocketParam socketParam) {

    }


    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        Logger.i("setConnect----->" + connect);
        // Any outcome clears connecting, reopening connect.
        this.connecting = false;
        Logger.i("setConnect()"+"connecting状态变更" + connecting);
        this.isConnect = connect;
    }


    private synchronized void destroyThread() {

        Logger.i("销毁线程");
        try {
            // A thread blocked in a socket read reports RUNNABLE, so it is interrupted after 500
            // ms; the flag lets clientRunnable tell this release from a drop once closeSocket
            // breaks the read.
            if (null != clientThread && Thread.State.RUNNABLE == clientThread.getState()) {
                Thread.sleep(500);
                clientThread.interrupt();
            }
        } catch (Exception e) {
            clientThread = null;
        }
        // Cleared in every case so startThread can create a new thread.
        clientThread = null;
    }

    private void closeSocket() {
        // Shutdown is best effort; the finally block nulls socket and streams so the next use
        // builds new ones.
        try {
            if (null != socket) {
                try {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                } catch (Exception ignored) {
                    // not connected or already shut down; close below still runs
                }
                socket.close();
            }
            if (null != ins) {
                ins.close();
            }
            if (null != out) {
                out.close();
            }
        } catch (Exception e) {
        } finally {
            socket = null;
            ins = null;
            out = null;
        }
    }

    //释放资源-->
    // 线程销毁
    // socket销毁
    // ins,out关闭
    public void release() {

        // The thread is interrupted before the socket closes, so its failing read counts as a
        // release.
        destroyThread();
        closeSocket();
        setConnect(false);
    }

    public void appExit() {

        stopTimer();
        // With isStart false and the timers stopped, no read failure reconnects and no heartbeat
        // tick runs.
        isStart = false;
        release();
    }

}
