// Stand-in for the zhangke WebSocket library (com.zhangke.websocket): not available from Maven Central; hands on to okhttp3's WebSocket, which does the real connecting and sending.
package com.zhangke.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the default WebSocketManager.
 */
public class WebSocketHandler {

    private static WebSocketManager sDefault;
    private static boolean sReceiverRegistered;

    /**
     * Creates the default manager; while one exists (not destroyed) that one is returned and the
     * setting is ignored.
     */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (sDefault == null) {
            sDefault = new WebSocketManager(setting);
        }
        return sDefault;
    }

    public static synchronized WebSocketManager getDefault() {
        return sDefault;
    }

    static synchronized void onDestroyed(WebSocketManager manager) {
        if (sDefault == manager) {
            sDefault = null;
        }
    }

    /**
     * When the network comes back, the default manager reconnects a lost connection if its
     * setting asks for it. Registered once, on the application context.
     */
    public static synchronized void registerNetworkChangedReceiver(Context context) {
        if (sReceiverRegistered) {
            return;
        }
        sReceiverRegistered = true;
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                WebSocketManager manager = getDefault();
                if (info != null && info.isConnected() && manager != null) {
                    manager.onNetworkAvailable();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
