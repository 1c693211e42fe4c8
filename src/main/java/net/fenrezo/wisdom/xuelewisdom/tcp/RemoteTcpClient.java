/*
 * Runs the remote classroom session on top of SocketClient's TCP link. On connect it starts a UDP
 * reply thread and sends an init packet; replies, dispatched on their extra code, drive login,
 * joinClass and getClassState in turn or are handed to ReceiveMsgHelper. Each send method packs
 * one request with the shared WisdomProtocol and queues it through writeData. The 5-second
 * heartbeat also detects silence, and connectFailCount throttles reconnects and, past five, stops
 * LockHelper's lock.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;

import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.wisdom.xuelewisdom.entity.AimDTO;
import net.fenrezo.wisdom.xuelewisdom.entity.ClassState;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.ReceiveChannel;
import net.fenrezo.wisdom.xuelewisdom.entity.ReceiveUdpPort;
import net.fenrezo.wisdom.xuelewisdom.entity.ScreenData;
import net.fenrezo.wisdom.xuelewisdom.entity.TcpConnectData;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class RemoteTcpClient extends SocketClient {
    /**
     * Default host, used when mIp is still empty at construction.
     */
    private final static String IP="rtdp.remote.example";
    private static RemoteTcpClient mInstance;
    /**
     * Heartbeats sent so far; every BJDOTCOUNT-th one, counting from zero, also calls handleBJDot.
     */
    private int count;
    private static int BJDOTCOUNT = 36;
    /**
     * Raised by tryStopLock on each connect call and heartbeat timeout, and reset to 0 by
     * connectSuccess.
     */
    private int connectFailCount;
    private long heartTime;

    /**
     * Answers each datagram on UDP port 6653: its extendData JSON names target IPs and a port, and
     * packUdpUserState goes to each of them. A bad datagram is logged and skipped; if the
     * listening socket fails, udpThread is cleared so the next connectSuccess starts a new one.
     */
    private Runnable udpRunnable = () -> {
        //初始化 UDP 包接收套接字
        try (MulticastSocket receiveSocket = new MulticastSocket(6653)) {
            byte[] receiveBuffer = new byte[1024];
            DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            while (!Thread.interrupted()) {
                //阻塞等待接收
                receiveSocket.receive(receivePacket);
                try {
                    // Copies only the received bytes from the reused buffer, e.g. 40 of 1024.
                    byte[] bytedata = new byte[receivePacket.getLength()];
                    System.arraycopy(receivePacket.getData(), 0, bytedata, 0, receivePacket.getLength());
                    SocketParam socketParam = wisdomProtocol.readData(bytedata);
                    String extendData = socketParam.extendData;
                    ReceiveUdpPort receiveUdpPort = new Gson().fromJson(extendData, ReceiveUdpPort.class);
                    try (MulticastSocket sendsocket = new MulticastSocket()) {
                        byte[] sendData = wisdomProtocol.packUdpUserState();
                        if (sendData != null && receiveUdpPort != null && receiveUdpPort.IPs != null) {
                            for (String reIp : receiveUdpPort.IPs) {
                                sendsocket.send(new DatagramPacket(sendData, sendData.length, InetAddress.getByName(reIp), receiveUdpPort.UDP));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.udpThread = null;
        }
    };

    /**
     * Double-checked lazy creation; only the application context is kept.
     */
    public static RemoteTcpClient getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RemoteTcpClient.class) {
                if (mInstance == null) {
                    mInstance = new RemoteTcpClient(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Takes effect on the next connect, when connectToServer reads mIp and mPort.
     */
    public void config(String mIp, int mPort) {
        this.mPort = mPort;
        this.mIp = mIp;

    }

    public RemoteTcpClient(Context context) {
        super(context);
        // SocketClient starts mIp empty and mPort at 0, so a new client targets IP on port 80.
        if(TextUtils.isEmpty(mIp)){
            mIp=IP;
        }
        if(mPort==0){
            mPort=80;
        }
    }


    //初始化包
    private void init() {
        Logger.i("Remote----->init");
        // handleMsg answers the packet with extra 0 by logging in or by moving to another host.
        byte[] bytes = wisdomProtocol.packInitPackageParam("" + System.currentTimeMillis());
        writeData(bytes);
    }

    //登录包
    private void login() {
        Logger.i("Remote----->login");
        byte[] bytes = wisdomProtocol.packLoginPackageParam(1);
        writeData(bytes);
    }

    //加入班级
    public void joinClass() {
        Logger.i("Remote----->joinClass");
        byte[] bytes = wisdomProtocol.packJoinClass(1);
        writeData(bytes);
    }

    //获取班级状态包
    public void getClassState() {
        Logger.i("Remote----->getClassState");
        byte[] bytes = wisdomProtocol.packGetClassStateParam();
        writeData(bytes);
    }

    //获取屏幕列表所在
    public void getScreenList() {
        Logger.i("Remote----->getScreenList");
        byte[] bytes = wisdomProtocol.packGetChannelStateParam();
        writeData(bytes);
    }

    private void getDynamic() {
        Logger.i("Remote----->getDynamic");
        byte[] bytes = wisdomProtocol.getDynamic();
        writeData(bytes);
    }

    //设置答题结果
    public void setAnswerDetail(M_Answer result) {
        Logger.i("Remote----->setAnswerDetail");
        byte[] bytes = wisdomProtocol.setAnswerDetail(result);
        writeData(bytes);
    }

    //设置投票结果
    public void setVoteDetail(String teachingId) {
        Logger.i("Remote----->setVoteDetail");
        byte[] bytes = wisdomProtocol.setVoteDetail(teachingId);
        writeData(bytes);
    }

    public void commonSend(String extendData, String data) {
        Logger.i("Remote----->commonSend");
        byte[] bytes = wisdomProtocol.setCommon(extendData, data);
        writeData(bytes);
    }

    //结束
    public void setFeedBack() {
        Logger.i("Remote----->setFeedBack");
        byte[] bytes = wisdomProtocol.packFinishFeedback();
        writeData(bytes);
    }

    //结束
    public void setGroupFeedBack(String teachingId, String childTeachingId) {
        Logger.i("Remote----->setGroupFeedBack");
        byte[] bytes = wisdomProtocol.packFinishGroupFeedback(teachingId, childTeachingId);
        writeData(bytes);
    }

    //结束
    public void packAimFinish(AimDTO aimDTO) {
        Logger.i("Remote----->packAimFinish");
        byte[] bytes = wisdomProtocol.packAimFinish(aimDTO);
        writeData(bytes);
    }

    //推流成功：本机屏幕可看
    public void startStream() {
        Logger.i("Remote----->startStream");
        sendStreamState("startStream", "1", "1");
    }

    //停止推流
    public void stopStream() {
        Logger.i("Remote----->stopStream");
        sendStreamState("stopStream", "1", "0");
    }

    //推流地址连通（true）或不通，未推流
    public void submitSSID(boolean isConnect) {
        Logger.i("Remote----->submitSSID");
        // publish stays "0" here, e.g. submitSSID(false) sends status "0" and publish "0".
        sendStreamState("submitSSID", isConnect ? "1" : "0", "0");
    }

    /**
     * Sends this student's screen channel ('R', type 1) in the form of the screen list
     * (ScreenData with one ReceiveChannel): status "1" reachable, publish "1" streaming.
     */
    private void sendStreamState(String cmd, String status, String publish) {
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        // Before login nothing is sent.
        if (user == null) {
            return;
        }
        ReceiveChannel channel = new ReceiveChannel();
        channel.userName = user.getUsername();
        channel.userHead = user.getUserhead();
        channel.userid = user.getUserid();
        channel.status = status;
        channel.publish = publish;
        ScreenData data = new ScreenData();
        data.cmd = cmd;
        data.students = new ArrayList<>();
        data.students.add(channel);
        // For example, stopStream sends header {"type":1,"cmd":"stopStream"} and one student with
        // status "1" and publish "0".
        commonSend("{\"type\":1,\"cmd\":\"" + cmd + "\"}", new Gson().toJson(data));
    }

    @Override
    protected void sendHeartBeat() {
        M_User info = XLLoginHelper.getInstance().getLoginInfo().getUser();

        long now =System.currentTimeMillis();
        // readData stamps time just before and after each head read, so this branch fires when
        // nothing arrived for over 10 s while a heartbeat went out within the last 10 s. The link
        // is marked down and a failure counted; as time is reset, the next tick takes the other
        // branch, where writeData sees isConnect false and calls connect.
        if (now - time > 10000&&now-heartTime<10000){
            Logger.e("长时间未收到心跳回执");
            time=System.currentTimeMillis();
            setConnect(false);
            tryStopLock();
        }else {
            Logger.i("Remote心跳");
            // Without a user id the timer and alarm stop; the next connection attempt restarts
            // them.
            if (info==null||TextUtils.isEmpty(info.getUserid())){
                Logger.i("Remote心跳停止");
                stopTimer();
                return;
            }
            if(XLLoginHelper.getInstance().getLoginInfo().getUser()!=null){
                heartTime=now;
                writeData(wisdomProtocol.packHeartBeatParam());
                // count starts at 0, so the first heartbeat and every 36th after it run
                // handleBJDot, about every 3 minutes at the 5-second tick.
                if (count % BJDOTCOUNT == 0) {
                    ReceiveMsgHelper.getInstance().handleBJDot();
                }
                count++;
            }
        }

    }

    @Override
    protected void connectSuccess() {
        // Runs on the client thread before reading starts, so the init packet opens the handshake.
        connectFailCount=0;
        startUdpThread();
        init();
    }

    @Override
    protected void handleMsg(SocketParam socketParam) {
        // Runs on the client thread for each non-heartbeat packet; unlisted extra codes are
        // ignored. Without success, extra 0 carries a new host and TCP port: release interrupts
        // and detaches the current thread, ending its read loop, and connect starts a new one
        // there.
        if (socketParam.extra == 0) {
            TcpConnectData signData = new Gson().fromJson(socketParam.extendData, TcpConnectData.class);
            if (signData.success == 1) {
                login();
            } else {
                mIp = signData.host;
                mPort = signData.tcp;
                release();
                connect();
            }
        } else if (socketParam.extra == 82) {
            ReceiveMsgHelper.getInstance().handleMsg(socketParam, 1);
        } else if (socketParam.extra == 76) {
            // Extra 76 triggers joinClass, and 84 below triggers getClassState.
            joinClass();
        } else if (socketParam.extra == 84) {
            getClassState();
        } else if (socketParam.extra == 73) {
            ClassState receivedClassState = new Gson().fromJson(socketParam.data, ClassState.class);
            // Only cmd "gls" is forwarded; a non-empty teachingId then also requests getDynamic.
            if (!"gls".equals(receivedClassState.cmd)) {
                return;
            }
            ReceiveMsgHelper.getInstance().handleMsg(socketParam, 1);
            if (!TextUtils.isEmpty(receivedClassState.teachingId)) {
                getDynamic();
            }
        } else if (socketParam.extra == 70) {
            // Forwarded only when ISSCREENON is set and ISSCREENONNEW is not.
            if (ConfigManager.ISSCREENON && !ConfigManager.ISSCREENONNEW) {
                ReceiveMsgHelper.getInstance().handleMsg(socketParam, 1);
            }
        }
    }

    private Thread udpThread;

    private void startUdpThread() {
        // Not started again while the last listener is still referenced.
        if (udpThread == null) {
            udpThread = new Thread(udpRunnable);
            udpThread.start();
        }
    }

    public void initConnect(){
        connect();
        // isStart lets SocketClient reconnect by itself after read failures.
        isStart = true;

    }

    @Override
    public void connect() {
        tryStopLock();
        // tryStopLock counts first, so the first call sees 1. Below 30 each call reconnects, from
        // 31 to 60 only multiples of 5 do, and above 60 only multiples of 10: e.g. 35 reconnects,
        // while 36 to 39 do not.
        if(connectFailCount>60&&connectFailCount%10==0){
            super.connect();
        }else if(connectFailCount>30&&connectFailCount<=60&&connectFailCount%5==0){
            super.connect();
        }else if(connectFailCount<30){
            super.connect();
        }
        Logger.i("connect:"+"connectFailCount:"+connectFailCount);

    }

    @Override
    public void release() {
        Logger.i("远程release");
        super.release();
    }

    private void tryStopLock() {

        // Once more than five failures are counted, each call also stops the lock.
        connectFailCount++;
        if(connectFailCount>5){
            LockHelper.getInstance(context).stopLock();
        }
    }
}
