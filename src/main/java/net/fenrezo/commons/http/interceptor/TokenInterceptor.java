/*
 * OkHttp interceptor that watches successful responses for an expired-token state. It reads the
 * body as a string through XLHttpUtils and parses it into RE_Result. When the state equals
 * TOKEN_EXPIRED and a handler has been set through setLoginHandler, the handler runs on the UI
 * thread. The response is returned to the chain in every case, so the interceptor never replaces
 * or fails a call by itself.
 */
package net.fenrezo.commons.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import net.fenrezo.commons.common.JsonUtil;
import net.fenrezo.commons.http.RE_Result;
import net.fenrezo.commons.http.XLApiManager;
import net.fenrezo.commons.http.XLHttpUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于处理Token过期的拦截器
 */

public class TokenInterceptor implements Interceptor {

    /**
     * Compared as a string with RE_Result.getState(), so a state of "-1" counts as expired.
     */
    private static final String TOKEN_EXPIRED = "-1";

    private ILoginHandler mLoginHandler;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        // Non-2xx responses skip body parsing and go straight back to the caller.
        if (!response.isSuccessful()) {
            return response;
        }

        RE_Result re_result = null;

        String json = XLHttpUtils.getResponseString(response.body());
        // A null or empty body leaves re_result null, which skips the expiry check below.
        if (!TextUtils.isEmpty(json)) {
            re_result = JsonUtil.jsonToObject(json, RE_Result.class);
        }
        if (mLoginHandler != null && re_result != null && TOKEN_EXPIRED.equals(re_result.getState())) {
            // The handler is posted to the UI thread through XLApiManager rather than run on the
            // interceptor's thread.
            XLApiManager.ready().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoginHandler.handleTokenExpired();
                }
            });

        }

        return response;
    }

    public void setLoginHandler(ILoginHandler loginHandler) {
        mLoginHandler = loginHandler;
    }

    /**
     * 用于处理Token过期的回调
     */
    public interface ILoginHandler {
        void handleTokenExpired();
    }

}
