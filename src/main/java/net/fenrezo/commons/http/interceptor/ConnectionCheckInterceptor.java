/*
 * OkHttp interceptor that, when the device reports no connection, posts a short toast through
 * XLApiManager and then proceeds with the request anyway. The check never blocks or cancels the
 * call.
 */
package net.fenrezo.commons.http.interceptor;

import android.widget.Toast;

import java.io.IOException;

import net.fenrezo.commons.common.XLApp;
import net.fenrezo.commons.common.XLLibCoreUtils;
import net.fenrezo.commons.http.XLApiManager;
import net.fenrezo.commons.widget.custom.ToastCompat;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于检查网络状态的拦截器，并同时在uithread中弹出提示
 */

public class ConnectionCheckInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        if (!XLLibCoreUtils.isConnect(XLApp.get())) {
            // The toast is posted with runOnUiThread because the interceptor can run off the main
            // thread.
            XLApiManager.ready().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastCompat.makeText(XLApp.get(), "请检查网络连接~", Toast.LENGTH_SHORT).show();
                }
            });
        }

        Request request = chain.request();
        Response response = chain.proceed(request);

        return response;
    }

}
