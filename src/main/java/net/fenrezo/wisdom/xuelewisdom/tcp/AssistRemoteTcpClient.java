/*
 * Keeps a second remote TCP session to the class server on top of SocketClient's connection, write
 * and timer machinery. Once a connection opens, the client sends an init packet, and after that
 * each reply type from the server triggers the next request. A type 0 reply leads either to login
 * or to a redirect. Later replies lead to joinClass, then getClassState, and finally to a request
 * for dynamic content when the class state names a teaching id. The host and port live in the
 * inherited mIp and mPort fields, which the constructor, config and the redirect branch all
 * overwrite. Heartbeats go out only while a logged-in user with an id exists.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import net.fenrezo.wisdom.xuelewisdom.entity.AimDTO;
import net.fenrezo.wisdom.xuelewisdom.entity.ClassState;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.TcpConnectData;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

/**
 * 辅助远程TCP
 */

public class AssistRemoteTcpClient extends SocketClient {
    /**
     * Fallback host, used only when the inherited mIp is still empty after the superclass
     * constructor runs.
     */
    private static final String IP = "rtdp.example";

    private static AssistRemoteTcpClient mInstance;

    /**
     * Keeps any ip or port the superclass already set and fills in only the missing ones, so an
     * empty host becomes IP and a zero port becomes 80.
     */
    public AssistRemoteTcpClient(Context context) {
        super(context);
        if (TextUtils.isEmpty(mIp)) {
            mIp = IP;
        }
        if (mPort == 0) {
            mPort = 80;
        }
    }

    /**
     * Double-checked lazy singleton, built from the application context so the instance does not
     * keep a caller's Activity alive.
     */
    public static AssistRemoteTcpClient getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AssistRemoteTcpClient.class) {
                if (mInstance == null) {
                    mInstance = new AssistRemoteTcpClient(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Only stores the values; no socket is released or reopened here, unlike the redirect branch
     * in handleMsg.
     */
    public void config(String ip, int port) {
        Logger.i("辅助Remote----->设置ip" + ip + port);
        mPort = port;
        mIp = ip;
    }

    /**
     * Sent from connectSuccess as the first packet, with the current time in milliseconds passed
     * as a decimal string.
     */
    private void init() {
        Logger.i("辅助Remote----->init");
        writeData(wisdomProtocol.packInitAssistPackageParam(System.currentTimeMillis() + ""));
    }

    private void login() {
        Logger.i("辅助Remote----->login");
        writeData(wisdomProtocol.packLoginPackageParam(2));
    }

    public void joinClass() {
        Logger.i("辅助Remote----->joinClass");
        writeData(wisdomProtocol.packJoinClass(2));
    }

    public void getClassState() {
        Logger.i("辅助Remote----->getClassState");
        writeData(wisdomProtocol.packGetClassStateParam());
    }

    private void getDynamic() {
        Logger.i("辅助Remote----->getDynamic");
        writeData(wisdomProtocol.getDynamic());
    }

    public void setAnswerDetail(M_Answer result) {
        Logger.i("辅助Remote----->setAnswerDetail");
        writeData(wisdomProtocol.setAnswerDetail(result));
    }

    public void setVoteDetail(String voteID) {
        Logger.i("辅助Remote----->setVoteDetail");
        writeData(wisdomProtocol.setVoteDetail(voteID));
    }

    public void setFeedBack() {
        Logger.i("辅助Remote----->setFeedBack");
        writeData(wisdomProtocol.packFinishFeedback());
    }

    public void setGroupFeedBack(String groupId, String groupChildId) {
        Logger.i("Remote----->setGroupFeedBack");
        writeData(wisdomProtocol.packFinishGroupFeedback(groupId, groupChildId));
    }

    public void packAimFinish(AimDTO aimDTO) {
        Logger.i("辅助Remote----->packAimFinish");
        writeData(wisdomProtocol.packAimFinish(aimDTO));
    }

    public void commonSend(String extendData, String data) {
        Logger.i("辅助Remote----->commonSend");
        writeData(wisdomProtocol.setCommon(extendData, data));
    }

    @Override
    protected void sendHeartBeat() {
        Logger.i("AssistRemote心跳");
        // When no user id is known, the heartbeat timer is stopped, so a logged-out client stops
        // sending heartbeats instead of writing them without a user.
        M_User m_user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        if (m_user != null && !TextUtils.isEmpty(m_user.getUserid())) {
            if (XLLoginHelper.getInstance().getLoginInfo().getUser() != null) {
                writeData(wisdomProtocol.packHeartBeatParam());
            }
        } else {
            stopTimer();
        }
    }

    @Override
    protected void connectSuccess() {
        init();
    }

    @Override
    protected void handleMsg(SocketParam socketParam) {
        // Replies are dispatched on their extra type code, and codes not listed here are ignored.
        if (socketParam.extra == 0) {
            TcpConnectData tcpConnectData = new Gson().fromJson(socketParam.extendData, TcpConnectData.class);
            // A success value of 1 means proceed to login on this connection. Any other value is a
            // redirect: the payload's host and tcp port replace mIp and mPort, and the current
            // socket is released before connect so the old link is dropped first.
            if (tcpConnectData.success == 1) {
                login();
            } else {
                mIp = tcpConnectData.host;
                mPort = tcpConnectData.tcp;
                release();
                connect();
            }
        } else if (socketParam.extra == 82) {
            // The same value 2 is passed here as in the login and joinClass packets.
            ReceiveMsgHelper.getInstance().handleMsg(socketParam, 2);
        } else if (socketParam.extra == 76) {
            joinClass();
        } else if (socketParam.extra == 0x54) {
            getClassState();
        } else if (socketParam.extra == 73) {
            // Only a class-state payload whose cmd equals the literal checked here is forwarded;
            // any other payload is dropped before it reaches ReceiveMsgHelper.
            ClassState mClassState = new Gson().fromJson(socketParam.data, ClassState.class);
            if (!"gls".equals(mClassState.cmd)) {
                return;
            }
            ReceiveMsgHelper.getInstance().handleMsg(socketParam, 2);
            // When teachingId is empty, nothing more is requested after forwarding the state.
            if (!TextUtils.isEmpty(mClassState.teachingId)) {
                //请求加载互动内容
                getDynamic();
            }
        }
    }

    public void release() {
        Logger.i("辅助远程release");
        super.release();
    }
}
