/*
 * Reacts to connectivity-change broadcasts. When the network is lost, it stops the heartbeat
 * timers of both remote clients. When the network is up, it refreshes the video function if the
 * screen flag is on and a class is running, then calls startService on each client that has been
 * started but is disconnected.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

/**
 * 用于监听网络，启动tcp
 */

public class NetStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetStateReceiver";

    public static final String action = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String tempAction = intent.getAction();
        Log.d(TAG, "tempAction------>" + tempAction);
        // A null action or any other action is ignored.
        if (null == tempAction)
            return;
        if (action.equals(tempAction) == false)
            return;

        boolean flag = NetUtils.isConnect(context);

        if (flag == false) {
            // Only the timers are stopped here; the sockets are not released.
            RemoteTcpClient.getInstance(context).stopTimer();
            AssistRemoteTcpClient.getInstance(context).stopTimer();
            return;
        }

        if (ConfigManager.ISSCREENON && ReceiveMsgHelper.getInstance().isInClass()) {
            ReceiveMsgHelper.getInstance().getVideoFunction();
        }

        // flag is always true at this point; only clients that are already started and currently
        // disconnected get startService.
        if (flag && !RemoteTcpClient.getInstance(context).isConnect() && RemoteTcpClient.getInstance(context).isStart) {
            //如果断开连接
            RemoteTcpClient.getInstance(context).startService();

        }
        if (flag && !AssistRemoteTcpClient.getInstance(context).isConnect() && AssistRemoteTcpClient.getInstance(context).isStart) {
            //如果断开连接
            AssistRemoteTcpClient.getInstance(context).startService();

        }
    }
}
