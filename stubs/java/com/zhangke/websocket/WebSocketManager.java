// Stand-in for the zhangke WebSocket library (com.zhangke.websocket): not available from Maven Central; hands on to okhttp3's WebSocket, which does the real connecting and sending.
package com.zhangke.websocket;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One WebSocket connection to the setting's URL. A lost connection is tried again once a second,
 * up to reconnectFrequency times in a row.
 */
public class WebSocketManager {

    private static final ScheduledExecutorService RECONNECT = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WebSocketReconnect");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final WebSocketSetting mSetting;
    private final OkHttpClient mClient;
    private WebSocket mWebSocket;
    private boolean mLost;
    private boolean mDestroyed;
    private int mReconnectCount;

    WebSocketManager(WebSocketSetting setting) {
        mSetting = setting;
        mClient = new OkHttpClient.Builder()
                .connectTimeout(setting.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .pingInterval(setting.getConnectionLostTimeout(), TimeUnit.SECONDS)
                .build();
    }

    public WebSocketManager start() {
        connect();
        return this;
    }

    /**
     * Sends text; before the connection is open it waits in okhttp's queue. Dropped while the
     * connection is lost.
     */
    public synchronized void send(String text) {
        if (mWebSocket != null) {
            mWebSocket.send(text);
        }
    }

    /**
     * Closes the connection for good; WebSocketHandler.init makes a new default after this.
     */
    public void destroy() {
        synchronized (this) {
            mDestroyed = true;
            if (mWebSocket != null) {
                mWebSocket.close(1000, null);
                mWebSocket = null;
            }
        }
        WebSocketHandler.onDestroyed(this);
    }

    synchronized void onNetworkAvailable() {
        if (mLost && mSetting.isReconnectWithNetworkChanged()) {
            mReconnectCount = 0;
            connect();
        }
    }

    private synchronized void connect() {
        if (mDestroyed) {
            return;
        }
        mLost = false;
        Request request = new Request.Builder().url(mSetting.getConnectUrl()).build();
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (WebSocketManager.this) {
                    mReconnectCount = 0;
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                onLost(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                onLost(webSocket);
            }
        });
    }

    private synchronized void onLost(WebSocket webSocket) {
        if (webSocket != mWebSocket || mDestroyed) {
            return;
        }
        mWebSocket = null;
        mLost = true;
        if (mReconnectCount < mSetting.getReconnectFrequency()) {
            mReconnectCount++;
            RECONNECT.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (WebSocketManager.this) {
                        if (mLost) {
                            connect();
                        }
                    }
                }
            }, 1, TimeUnit.SECONDS);
        }
    }
}
