package net.fenrezo.commons.http;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fenrezo.commons.http.interceptor.ConnectionCheckInterceptor;

import okhttp3.OkHttpClient;

/**
 * 接口管理：把带注解的接口生成实现，HTTP 方法返回 {@link XLCall}，WebSocket 方法返回 {@link XLWsCall}。
 * 同一路径的 WebSocket 共用一个连接，连接关闭后下一次调用再新开。
 */
public class XLApiManager {

    private static XLApiManager sInstance;

    OkHttpClient okHttpClient;
    ICommonParamProvider commonParamProvider;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WebSocketCall<?>> mWebSocketCalls = new HashMap<>();

    private XLApiManager() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new ConnectionCheckInterceptor())
                .build();
    }

    public static synchronized XLApiManager ready() {
        if (sInstance == null) {
            sInstance = new XLApiManager();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getApi(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        ApiMethod apiMethod = new ApiMethod(method, args == null ? new Object[0] : args);
                        if (apiMethod.isWebSocket) {
                            return getWebSocketCall(apiMethod);
                        }
                        return new ApiCall<>(XLApiManager.this, apiMethod);
                    }
                });
    }

    private synchronized WebSocketCall<?> getWebSocketCall(ApiMethod apiMethod) {
        WebSocketCall<?> call = mWebSocketCalls.get(apiMethod.path);
        if (call == null) {
            call = new WebSocketCall<>(this, apiMethod);
            mWebSocketCalls.put(apiMethod.path, call);
        }
        call.setArgs(apiMethod);
        return call;
    }

    /**
     * 关闭的连接不再复用；已换成新连接时保留新的
     */
    synchronized void removeWs(String path) {
        WebSocketCall<?> call = mWebSocketCalls.get(path);
        if (call != null && call.isClosed()) {
            mWebSocketCalls.remove(path);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    /**
     * 每个请求都带上的公共参数
     */
    public interface ICommonParamProvider {
        List<Parameter> getCommonParamList();
    }
}
