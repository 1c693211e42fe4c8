/*
 * Manages the device's network links through one shared instance: a TCP connection to a fixed
 * remote host, a TCP connection to a configurable local host, and a UDP listener on port 6653 that
 * replies to received datagrams with a user-state packet. A repeating wakeup alarm restarts
 * MsgService every minute, and startService checks on a background thread whether to send a
 * heartbeat, start that service or release the remote link. The remote link runs on clientThread:
 * it connects, sends the login packet, then loops reading 12-byte frames and hands each decoded
 * SocketParam to ReceiveMsgHelper. Writes go through AsyncTasks and trigger reconnection on
 * failure, and release tears down a link's thread and socket. A separate lock loop relaunches
 * LockActivity every 500 ms while locking is on.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.ReceiveUdpPort;
import net.fenrezo.wisdom.xuelewisdom.event.LockEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.LockActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

/**
 * Tcp 长连接管理
 */
public class SocketManager {
    /**
     * Result codes of the startService check; HEART is 0, the flag's starting value, so it is
     * chosen when the network is up, MsgService is running and the alarm is set.
     */
    public static final int HEART = 0;
    public static final int RELEASE = 1;
    public static final int START = 2;
    private static final String TAG = "NetCenter";
    /**
     * Compared with running service class names to tell whether MsgService is alive.
     */
    private static final String SERVICE_NAME = MsgService.class.getName();
    private static final String IP = "realtime.example";// 域名
    private static final int PORT = 80;// 端口
    /**
     * Thread running clientRunnable; while it is non-null startThread will not create another,
     * until destroyThread detaches it.
     */
    private Thread clientThread;

    /**
     * A non-null am means the repeating alarm has been scheduled; startTimer and startService both
     * test this.
     */
    private AlarmManager am;

    private PendingIntent pi;
    private static SocketManager mInstance;
    protected Context context;
    private static final long TIME_SPAN = 60 * 1000;

    /**
     * Set true once the remote socket connects and cleared on any read or write failure or
     * release; writeData writes only while it is true, and connect acts only while it is false.
     */
    private boolean isConnect = false;
    private boolean isConnectLocal = false;


    /**
     * Link selectors for release, destroyThread and closeSocket; any value other than TCPREMOTE is
     * treated as the local link.
     */
    private static final int TCPREMOTE = 1;
    private static final int TCPLOCAL = 2;

    private Socket socket;
    private Socket socketLocal;
    /**
     * Streams are created on first use and nulled by closeSocket, so each new socket gets fresh
     * streams.
     */
    private DataOutputStream out;
    private DataOutputStream outLocal;
    private DataInputStream ins;
    private DataInputStream insLocal;
    private WisdomProtocol wisdomProtocol;

    private String localIP;
    private int localPort;

    /**
     * Volatile because lockRunnable reads it on its own thread while startLock and stopLock change
     * it from callers.
     */
    volatile boolean isLock;
    /**
     * The lock loop runs only while this equals its own thread, so stopLock setting it to null
     * ends the old loop even if no interrupt reaches it.
     */
    private volatile Thread lockThread;
    /**
     * Counts 500 ms lock ticks; more than 1200 ticks, about ten minutes, ends the lock.
     */
    private int lockTime;

    private Thread udpThread = new Thread(new Runnable() {
        @Override
        public void run() {
            MulticastSocket msr = null;
            try {

                // Listens on port 6653 without joining any multicast group.
                msr = new MulticastSocket(6653);
                // Datagrams longer than 1024 bytes are truncated to this size.
                final byte[] datar = new byte[1024];
                DatagramPacket dp = new DatagramPacket(datar, datar.length);
                while (!Thread.interrupted()) {
                    msr.receive(dp);
                    try {
                        // Copies exactly the received length so the decoder sees no bytes left
                        // over from an earlier, longer datagram.
                        byte[] buffer = new byte[dp.getLength()];
                        System.arraycopy(dp.getData(), 0, buffer, 0, dp.getLength());
                        SocketParam socketParam = wisdomProtocol.readData(buffer);
                        // extendData holds JSON naming where to reply; only the first entry of IPs
                        // and the UDP port are used, and an empty IPs list throws into the catch
                        // below.
                        ReceiveUdpPort receiveUdpPort = new Gson().fromJson(socketParam.extendData, ReceiveUdpPort.class);
                        // A new sender socket per reply, always closed in the finally block.
                        MulticastSocket mss = new MulticastSocket();
                        try {
                            byte[] datas = wisdomProtocol.packUdpUserState();
                            // When packUdpUserState returns null, no reply is sent.
                            if (datas != null) {
                                DatagramPacket dps = new DatagramPacket(datas, datas.length,
                                        InetAddress.getByName(receiveUdpPort.IPs.get(0)),
                                        receiveUdpPort.UDP);
                                mss.send(dps);
                            }
                        } finally {
                            mss.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (msr != null) {
                    msr.close();
                }
            }
        }
    }, "UdpRecieveThread");

    /**
     * Only stores the context and creates the protocol codec; no connection is opened here.
     */
    public SocketManager(Context context) {
        this.context = context;
        wisdomProtocol = new WisdomProtocol();
        isConnect = false;
    }

    /**
     * Lazily creates the shared instance with the application context so no Activity is held; the
     * context passed on later calls is ignored.
     */
    public static SocketManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SocketManager.class) {
                if (mInstance == null) {
                    mInstance = new SocketManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }


    /**
     * The intent is built once and the alarm is scheduled only while am is null, so repeated calls
     * do not reschedule; after stopTimer clears both, the next call schedules again, first firing
     * at once.
     */
    public void startTimer() {
        if (pi == null)
            pi = PendingIntent.getService(context, 0, new Intent(context,
                    MsgService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (am == null) {
            am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // 每隔TIME_SPAN毫秒启动MsgService一次
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), TIME_SPAN, pi);
        }
    }

    /**
     * Nulls both fields so startTimer and the am == null test in startService treat the timer as
     * stopped.
     */
    public void stopTimer() {
        if (am != null && pi != null)
            am.cancel(pi);
        am = null;
        pi = null;
    }

    /**
     * Resets the tick counter even when a loop is already running, so calling again extends the
     * lock; a new loop thread is started only when none exists.
     */
    public void startLock() {
        lockTime = 0;
        isLock = true;
        if (lockThread == null) {
            lockThread = new Thread(lockRunnable);
            lockThread.start();
        }
        RxBusManager.getInstance().post(new LockEvent(true));
    }

    /**
     * Clears the flag first so the loop ends at its next check. When called from the lock loop at
     * the time limit, that thread sees itself as RUNNABLE, so it sleeps 500 ms and interrupts
     * itself before the loop ends.
     */
    public void stopLock() {
        isLock = false;
        if (lockThread != null) {
            if (Thread.State.RUNNABLE == lockThread.getState()) {
                try {
                    Thread.sleep(500);
                    lockThread.interrupt();
                } catch (Exception e) {
                    lockThread = null;
                }
            }
        }
        lockThread = null;
        RxBusManager.getInstance().post(new LockEvent(false));
    }


    /**
     * Does nothing while connected. Otherwise it tears down the remote link, then starts a new
     * client thread only if RETRY_TIME_SPAN (10 s) has passed since the last start; a call 4 s
     * after a start only releases, leaving a later call to reconnect.
     */
    public void connect() {
        Log.e(TAG, "service--->connect--->" + isConnect);
        if (!isConnect) {
            // 1 is TCPREMOTE.
            release(1);
            if (System.currentTimeMillis() - currentTime >= RETRY_TIME_SPAN) {
                startThread();
            }
        }
    }

    /**
     * Unlike connect there is no retry window: each call while disconnected releases the local
     * link and starts a new thread that tries once.
     */
    public void localConnect() {
        Log.e(TAG, "service--->connect--->" + isConnectLocal);
        if (!isConnectLocal) {
            release(2);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connectToLocalServer();
                }
            }).start();
        }
    }


    /**
     * The network and running-service checks run off the main thread, and onPostExecute acts on
     * the main thread. Example: network up, MsgService running and alarm set leaves flag at HEART,
     * so a heartbeat is sent; service missing or am null gives START; no network gives RELEASE.
     */
    public void startService() {
        new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Void... strings) {
                int flag = 0;
                if (NetUtils.isConnect(context)) {
                    boolean isServiceRunning = false;
                    ActivityManager manager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    for (ActivityManager.RunningServiceInfo service : manager
                            .getRunningServices(Integer.MAX_VALUE)) {
                        if (SERVICE_NAME
                                .equals(service.service.getClassName())) {
                            isServiceRunning = true;
                        }
                    }
                    // am == null means the alarm is not scheduled in this process, so START also
                    // restores the timer when the service is already running.
                    if (!isServiceRunning || am == null) {
                        flag = START;
                    }
                } else {
                    flag = RELEASE;
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                switch (result) {
                    case HEART:
                        sendHeatBeat();
                        break;
                    case RELEASE:
                        release(TCPREMOTE);
                        break;
                    case START:
                        Intent i = new Intent(context, MsgService.class);
                        context.startService(i);
                        startTimer();
                        break;
                }
            }
        }.execute();
    }

    /**
     * Runs on clientThread. Returns true at once when already connected; otherwise it closes the
     * old remote socket and streams, checks the network, connects a new keep-alive socket with a
     * 10 s timeout, marks the link up and queues the login packet. Any exception, such as a
     * timeout or a failed name lookup, clears isConnect and returns false.
     */
    private boolean connectToServer() {
        Log.e("连接", "连接到服务");
        if (!isConnect) {
            closeSocket(TCPREMOTE);
            try {
                if (!NetUtils.isConnect(context)) {
                    Log.e("断开", "网络连接错误");
                    isConnect = false;
                    return false;
                }
                // closeSocket has just nulled socket, so a new Socket is made; a closed Socket
                // cannot be connected again.
                if (socket == null) {
                    socket = new Socket();
                    socket.setKeepAlive(true);
                }
                socket.connect(new InetSocketAddress(IP, PORT), 10 * 1000);
                if (socket != null && socket.isConnected()
                        && !socket.isClosed()) {
                    isConnect = true;
                    // login writes through an AsyncTask, so the packet may go out after readData
                    // has begun reading.
                    login();
                } else {
                    Log.e("断开",
                            "socket != null && socket.isConnected()&& !socket.isClosed()");
                    isConnect = false;
                    return false;
                }
            } catch (Exception e) {
                Log.e("断开", "Exception");
                isConnect = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Same steps as connectToServer for localIP and localPort, but it sends a heartbeat instead of
     * a login and starts no read loop for this link.
     */
    private boolean connectToLocalServer() {
        Log.e("连接", "连接到服务");
        if (!isConnectLocal) {
            closeSocket(TCPLOCAL);
            try {
                if (!NetUtils.isConnect(context)) {
                    Log.e("断开", "网络连接错误");
                    isConnectLocal = false;
                    return false;
                }
                if (socketLocal == null) {
                    socketLocal = new Socket();
                    socketLocal.setKeepAlive(true);
                }
                socketLocal.connect(new InetSocketAddress(localIP, localPort), 10 * 1000);
                if (socketLocal != null && socketLocal.isConnected()
                        && !socketLocal.isClosed()) {
                    isConnectLocal = true;
                    sendHeartBeat();
                } else {
                    Log.e("断开",
                            "socket != null && socket.isConnected()&& !socket.isClosed()");
                    isConnectLocal = false;
                    return false;
                }
            } catch (Exception e) {
                Log.e("断开", "Exception");
                isConnectLocal = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Minimum gap between remote thread starts; currentTime records the last start.
     */
    private static final long RETRY_TIME_SPAN = 10 * 1000;
    private long currentTime;

    private void startThread() {
        if (clientThread == null) {
            currentTime = System.currentTimeMillis();
            clientThread = new Thread(clientRunnable);
            clientThread.start();
        }
    }

    public void startUdpThread() {
        udpThread.start();
    }

    /**
     * Every 500 ms, if the foreground package is not this app, LockActivity is relaunched;
     * NEW_TASK is needed to start an activity from a non-Activity context, and SINGLE_TOP avoids
     * stacking copies when it is already on top.
     */
    private Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            while (isLock && lockThread == Thread.currentThread()) {
                // An empty name, returned when the foreground app cannot be found, also counts as
                // another app and relaunches the activity.
                String topName = getTopAppName(context);
                Log.e("测试锁屏", topName);
                if (!"net.fenrezo.wisdom.xuelewisdom".equals(topName)) {
                    Intent outOfDialog = new Intent(context, LockActivity.class);
                    outOfDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(outOfDialog);
                }
                lockTime++;
                if (lockTime > 10 * 60 * 2) {
                    stopLock();
                }
                SystemClock.sleep(500);
            }
        }
    };

    /**
     * The body runs once per thread start, since every path through the while loop breaks; a
     * failed connect or missing network releases the link and ends the thread.
     */
    private Runnable clientRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (NetUtils.isConnect(context)) {
                    if (connectToServer()) {
                        Log.e(TAG, "service---->" + isConnect);
                        try {
                            readData();
                        } catch (Exception e) {
                            isConnect = false;
                            connect();
                        }
                        // A normal return from readData ends the thread without reconnecting; a
                        // later connect call is needed.
                        break;
                    } else {
                        isConnect = false;
                        release(TCPREMOTE);
                        break;
                    }
                } else {
                    isConnect = false;
                    release(TCPREMOTE);
                    break;
                }
            }
        }
    };

    private void login() {
        Log.e(TAG, "Remote----->joinClass");
        writeData(wisdomProtocol.packLoginPackageParam());
    }

    private void joinClass() {
        Log.e(TAG, "Remote----->joinClass");
        writeData(wisdomProtocol.packJoinClass());
    }

    private void getClassState() {
        Log.e(TAG, "Remote----->getClassState");
        writeData(wisdomProtocol.packGetClassStateParam());
    }

    private void submitSSID() {
        Log.e(TAG, "Remote----->submitSSID");
        writeData(wisdomProtocol.packGetClassStateParam());
    }

    /**
     * Sends the remote heartbeat only when the user is a student and either the logged-in user has
     * a non-empty id that equals the stored id (or no id is stored), or getLaunchLoginInfo is
     * true; otherwise the repeating alarm is stopped. The inner check keeps the launch-login path
     * from sending without a user.
     */
    public void sendHeatBeat() {
        Log.e(TAG, "Remote----->sendHeatBeat");
        M_User m_user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        if (((m_user != null && !TextUtils.isEmpty(m_user.getUserid()) && (m_user.getUserid().equals(XLLoginHelper.getInstance().getUserID(context)) || TextUtils.isEmpty(XLLoginHelper.getInstance().getUserID(context)))) || XLLoginHelper.getInstance().getLaunchLoginInfo(context)) && XLLoginHelper.getInstance().isStudent()) {
            if (XLLoginHelper.getInstance().getLoginInfo().getUser() != null) {
                writeData(wisdomProtocol.packHeartBeatParam());
            }
        } else {
            stopTimer();
        }
    }

    /**
     * Heartbeat for the local link, also sent right after the local socket connects.
     */
    private void sendHeartBeat() {
        Log.e(TAG, "Local----->sendHeartBeat");
        writeDataLocalTcp(wisdomProtocol.packHeartBeatParam());
    }

    private void getScreenList() {
        Log.e(TAG, "Local----->getScreenList");

    }


    /**
     * Each call queues its own AsyncTask. It writes only when the socket is open, its output is
     * not shut down and isConnect is true; otherwise, or on an I/O error, it marks the link down
     * and calls connect, and these bytes are dropped, not resent. With no network it releases the
     * remote link.
     */
    public void writeData(final byte[] bytes) {
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (NetUtils.isConnect(context)) {
                    try {
                        if (socket != null && socket
                                .isConnected() && !socket.isClosed() && !socket.isOutputShutdown() && isConnect) {
                            // Created on the first write after each new socket, since closeSocket
                            // nulls out.
                            if (null == out) {
                                out = new DataOutputStream(socket.getOutputStream());
                            }
                            out.write(bytes);
                            out.flush();
                        } else {
                            isConnect = false;
                            connect();
                        }
                    } catch (Exception e) {
                        isConnect = false;
                        connect();
                    }
                } else {
                    isConnect = false;
                    release(TCPREMOTE);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Local counterpart of writeData, recovering through localConnect, which starts a new connect
     * thread each time.
     */
    public void writeDataLocalTcp(final byte[] bytes) {
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (NetUtils.isConnect(context)) {
                    try {
                        if (socketLocal != null && socketLocal
                                .isConnected() && !socketLocal.isClosed() && !socketLocal.isOutputShutdown() && isConnectLocal) {
                            if (null == outLocal) {
                                outLocal = new DataOutputStream(socketLocal.getOutputStream());
                            }
                            outLocal.write(bytes);
                            outLocal.flush();
                        } else {
                            isConnectLocal = false;
                            localConnect();
                        }
                    } catch (Exception e) {
                        isConnectLocal = false;
                        localConnect();
                    }
                } else {
                    isConnectLocal = false;
                    release(TCPLOCAL);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Blocking read loop on clientThread. Each pass asks the protocol to fill the 12-byte buffer;
     * only a count of exactly 12 is decoded and dispatched, and other counts are skipped. The loop
     * ends when isConnect is cleared, the thread is interrupted, or the socket is closed or its
     * input shut down.
     */
    private void readData() throws Exception {
        if (NetUtils.isConnect(context)) {
            Log.e(TAG, "service----->receiveMsg");
            byte buffer[] = new byte[12];
            if (ins == null)
                ins = new DataInputStream(new BufferedInputStream(socket
                        .getInputStream()));
            while (isConnect) {
                // Checked only between reads and clears the interrupt flag.
                if (Thread.interrupted())
                    break;
                if (socket != null && socket.isConnected()
                        && !socket.isClosed()
                        && !socket.isInputShutdown()) {
                    int recLen = wisdomProtocol.readData(ins, buffer,
                            buffer.length);
                    if (recLen == buffer.length) {
                        SocketParam socketParam = wisdomProtocol.readData(buffer);
                        Log.e("readData", "readData---->" + socketParam.toString());
                        ReceiveMsgHelper.getInstance().handleMsg(socketParam);
                    }
                } else {
                    break;
                }
            }
        } else {
            Log.e("断开", "网络无连接");
            isConnect = false;
            release(TCPREMOTE);
        }
    }

    /**
     * Returns the foreground package name, or an empty string when it cannot be read; Lollipop and
     * later use usage statistics, earlier versions read the top running task.
     */
    public static String getTopAppName(final Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String strName = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                strName = getLollipopFGAppPackageName(context);
            } else {
                strName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return strName;
    }

    /**
     * Among daily usage buckets covering the last minute, picks the package with the latest
     * last-used time, so stamps of 100 and 250 pick the second. Without usage access granted by
     * the user the list is empty and an empty string is returned.
     */
    private static String getLollipopFGAppPackageName(Context ctx) {
        String s = "";
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) ctx
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            long milliSecs = 1000 * 60;
            Date date = new Date();
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, date.getTime() - milliSecs, date.getTime());
            long recentTime = 0;
            for (int i = 0; i < queryUsageStats.size(); i++) {
                UsageStats stats = queryUsageStats.get(i);
                if (stats.getLastTimeStamp() > recentTime) {
                    recentTime = stats.getLastTimeStamp();
                    s = stats.getPackageName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    public boolean isConnect() {
        return isConnect;
    }

    /**
     * Changes only the flag; threads and sockets stay as they are, so setting false lets the next
     * connect release and rebuild the link.
     */
    public void setConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    /**
     * For the remote link it clears isConnect and detaches clientThread, so startThread may create
     * a new one; for the local link only the flag is cleared. The 500 ms pause before the
     * interrupt runs on the calling thread.
     */
    private void destroyThread(int type) {
        Thread tempThread;
        if (type == TCPREMOTE) {
            isConnect = false;
            tempThread = clientThread;
            clientThread = null;
        } else {
            isConnectLocal = false;
            tempThread = null;
        }
        Log.e("销毁线程", "release");
        if (null != tempThread) {
            if (Thread.State.RUNNABLE == tempThread.getState()) {
                try {
                    Thread.sleep(500);
                    tempThread.interrupt();
                } catch (Exception e) {
                    // If that pause is interrupted, the old thread is left uninterrupted.
                    return;
                }
            }
        }
    }

    /**
     * Fields are nulled before closing so later opens build new streams. Shutdown errors are
     * ignored so close still runs, and an exception from one close skips the closes after it.
     */
    private void closeSocket(int type) {
        Socket tempSocket;
        DataInputStream tempIns;
        DataOutputStream tempOut;
        if (type == TCPREMOTE) {
            tempSocket = socket;
            tempIns = ins;
            tempOut = out;
            socket = null;
            ins = null;
            out = null;
        } else {
            tempSocket = socketLocal;
            tempIns = insLocal;
            tempOut = outLocal;
            socketLocal = null;
            insLocal = null;
            outLocal = null;
        }
        try {
            if (null != tempSocket) {
                try {
                    tempSocket.shutdownInput();
                    tempSocket.shutdownOutput();
                } catch (Exception e) {
                }
                tempSocket.close();
            }
            if (null != tempIns) {
                tempIns.close();
            }
            if (null != tempOut) {
                tempOut.close();
            }

        } catch (Exception e) {
        }

    }

    /**
     * The thread is detached before the socket closes; closing the socket unblocks a read in the
     * old thread, which then throws and leaves its loop.
     */
    public void release(int type) {
        destroyThread(type);
        closeSocket(type);
    }

    /**
     * Stops the alarm, waits 300 ms, then tears down the remote link; the local link and UDP
     * listener are left running.
     */
    public void appExit() {
        stopTimer();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        isConnect = false;
        release(TCPREMOTE);
    }

    /**
     * Does not cancel the alarm, which starts MsgService again within a minute unless stopTimer is
     * also called.
     */
    public void stopService() {
        if (context != null) {
            Intent i = new Intent(context, MsgService.class);
            context.stopService(i);
        }
    }

    /**
     * Releases only when flagged connected; with isConnect false the thread and socket stay until
     * the next connect.
     */
    public void disConnect() {
        if (isConnect) {
            release(TCPREMOTE);
        }
    }
}
