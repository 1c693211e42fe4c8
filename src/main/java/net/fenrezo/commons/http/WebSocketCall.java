/*
 * Wraps one OkHttp WebSocket as a call. setArgs queues a JSON message built from a method's
 * parameters; request stores the callback weakly, then opens the socket or, if already open,
 * flushes the queue. Incoming text is converted to T and delivered on the UI thread. State only
 * moves from IDLE to OPEN to CLOSE, and closing removes this call from the manager by its path.
 */
package net.fenrezo.commons.http;

import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fenrezo.commons.common.JsonUtil;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.http.converter.ResponseConverter;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketCall<T> implements XLWsCall<T> {

    /**
     * open() accepts only IDLE, so a closed instance can never reconnect.
     */
    private enum SocketState {
        IDLE, OPEN, CLOSE
    }

    private final XLApiManager apiManager;

    private String baseUrl;
    private String mPath;

    private Type responseType;
    private WebSocket mWebSocket;

    /**
     * volatile because OkHttp invokes the listener on its own threads while request may run on
     * another.
     */
    private volatile SocketState mSocketState = SocketState.IDLE;
    /**
     * Held weakly: once the caller's callback is collected, results are dropped without notice.
     */
    private WeakReference<ReqCallBack<T>> callback;
    /**
     * Messages waiting for the socket to open. It is touched under this instance's lock in send
     * and setArgs.
     */
    private LinkedList<String> messageContent = new LinkedList<>();

    private WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mSocketState = SocketState.OPEN;
            Log.e("WebSocketCall", "onOpen ");
            // Flushes messages queued by setArgs before the connection was up.
            send();
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            super.onMessage(webSocket, text);
            Log.e("WebSocketCall", "receive " + text);
            // Conversion runs on the socket thread; only delivery is posted to the UI thread.
            final T t = new ResponseConverter<T>(responseType).convert(text);
            apiManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (WebSocketCall.this.callback != null && WebSocketCall.this.callback.get() != null) {
                        if (t == null) {
                            WebSocketCall.this.callback.get().onReqFailed("");
                            return;
                        }

                        if (t instanceof RE_Result) {
                            RE_Result result = (RE_Result) t;
                            // Only a state of exactly "0" fails. A null, empty or any other state
                            // is delivered as success.
                            if (!TextUtils.isEmpty(result.getState()) && result.getState().equals("0")) {
                                WebSocketCall.this.callback.get().onReqFailed("");
                                return;
                            }
                        }
                        WebSocketCall.this.callback.get().onReqSuccess(t);
                    }

                }
            });

        }


        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }


        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Log.e("WebSocketCall", "onClosing ");
            // onClosing only marks the state and unregisters; the failure notice comes from
            // onClosed.
            afterClose();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.e("WebSocketCall", "onClosed ");
            afterClose();

            apiManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (WebSocketCall.this.callback != null && WebSocketCall.this.callback.get() != null) {
                        WebSocketCall.this.callback.get().onReqFailed("");
                    }
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.e("WebSocketCall", "onFailure ");
            // close() also runs afterClose, so a failed socket ends in CLOSE and is removed from
            // the manager.
            close();
            t.printStackTrace();

            apiManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (WebSocketCall.this.callback != null && WebSocketCall.this.callback.get() != null) {
                        WebSocketCall.this.callback.get().onReqFailed("");
                    }
                }
            });
        }
    };


    WebSocketCall(XLApiManager apiManager, ApiMethod apiMethod) {
        this.apiManager = apiManager;
        this.mPath = apiMethod.path;
        this.responseType = apiMethod.responseType;
        this.baseUrl = apiMethod.baseUrl;
    }

    @Override
    public net.fenrezo.commons.http.XLWsCall<T> request(ReqCallBack<T> callback) {
        this.callback = new WeakReference<>(callback);
        // Example: the first request opens the socket and its message waits for onOpen. A later
        // request while OPEN sends at once, and a request after CLOSE throws from open.
        if (mSocketState != SocketState.OPEN) {
            open();
        } else {
            send();
        }
        return this;
    }

    private void open() {
        if (mSocketState != SocketState.IDLE) {
            throw new RuntimeException("this webSocket closed");
        }
        // Prevents a second socket when request runs again before onOpen arrives.
        if (null == mWebSocket) {
            mWebSocket = apiManager.okHttpClient.newWebSocket(buildRequest(), mWebSocketListener);
        }
    }

    private synchronized void send() {
        // Empty messages are dequeued but not sent.
        while (mSocketState == SocketState.OPEN && messageContent.size() > 0) {
            String msg = messageContent.removeFirst();
            if (!TextUtils.isEmpty(msg)) {
                Log.e("WebSocketCall", "send " + msg);
                mWebSocket.send(msg);
            }
        }
    }

    @Override
    public void close() {
        if (mWebSocket != null) {
            // 1000 is the WebSocket protocol's normal-closure code.
            mWebSocket.close(1000, null);
        }
        afterClose();
    }

    @Override
    public boolean isClosed() {
        return mSocketState == SocketState.CLOSE;
    }

    private void afterClose() {
        mSocketState = SocketState.CLOSE;
        apiManager.removeWs(mPath);
    }

    synchronized void setArgs(ApiMethod apiMethod) {
        messageContent.addLast(buildParams(apiMethod));
    }

    private Request buildRequest() {
        return new Request.Builder()
                .url(baseUrl + mPath)
                .build();
    }

    private String buildParams(ApiMethod apiMethod) {
        List<Parameter> parameters = apiMethod.dealtParameters;
        XLApiManager.ICommonParamProvider commonParamProvider = apiManager.commonParamProvider;
        List<Parameter> urlList = (commonParamProvider == null || commonParamProvider.getCommonParamList() == null) ?
                new ArrayList<Parameter>() : commonParamProvider.getCommonParamList();
        // Appends the common parameters into the method's own dealtParameters list. Because they
        // are put into the map later, they override same-named method parameters.
        parameters.addAll(urlList);

        // 构造json
        Map<String, Object> jsonMap = new HashMap<>();
        for (Parameter parameter : parameters) {
            jsonMap.put(parameter.getKey(), parameter.getValue());
        }

        return JsonUtil.objectToJson(jsonMap);
    }
}
