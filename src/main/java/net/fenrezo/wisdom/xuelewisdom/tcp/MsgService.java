/*
 * Keeps the remote TCP clients alive from a sticky service. Each start command checks the network
 * first. Then, for each of RemoteTcpClient and AssistRemoteTcpClient that has been started, it
 * either reconnects a dropped link or sends a heartbeat on a live one. On Android O and later the
 * service moves itself to the foreground with a low-importance notification channel. onDestroy
 * leaves the foreground and releases the main remote client.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.orhanobut.logger.Logger;

import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.XLApplication;

/**
 * 进程守护服务
 */

public class MsgService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only and does not support binding.
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        //如果Service被终止
        //当资源允许情况下，重启service
        connect();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and this check again.
        return START_STICKY;

    }

  public static final String CHANNEL_ID_STRING = "service_01";

  @Override public void onCreate() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager mNM =(NotificationManager)
          XLApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

      int id = 1;
      String name = getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_LOW;

      NotificationChannel mChannel;

      mChannel = new NotificationChannel(CHANNEL_ID_STRING, name, importance);

      mNM.createNotificationChannel(mChannel);
      // startForeground needs a non-zero notification id, so 1 is used.
      startForeground(id, new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build());
    }
    super.onCreate();
  }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only RemoteTcpClient is released here; the assist client is left as it is.
        stopForeground(true);
        //释放
        RemoteTcpClient.getInstance(this).release();
    }

    private void connect() {
        //先做网络的判断
        if (NetUtils.isConnect(this)) {
            // Clients whose isStart flag is false are skipped, so no session is opened here that
            // was not started first.
            if (RemoteTcpClient.getInstance(this).isStart) {
                if (!RemoteTcpClient.getInstance(this).isConnect()) {
                    Logger.i("远程连接");
                    RemoteTcpClient.getInstance(this).connect();
                } else {
                    Logger.i("远程心跳");
                    RemoteTcpClient.getInstance(this).sendHeartBeat();
                }
            }
            if (AssistRemoteTcpClient.getInstance(this).isStart) {
                if (!AssistRemoteTcpClient.getInstance(this).isConnect()) {
                    Logger.i("辅助远程连接");
                    AssistRemoteTcpClient.getInstance(this).connect();
                } else {
                    Logger.i("辅助远程心跳");
                    AssistRemoteTcpClient.getInstance(this).sendHeartBeat();
                }
            }
        }

    }

}
