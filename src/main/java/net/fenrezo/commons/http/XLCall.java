/*
 * Defines an HTTP call: run asynchronously via request or enqueue, synchronously via execute,
 * cancel it, and read its OkHttp request.
 */
package net.fenrezo.commons.http;

import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.http.callback.XLApiCallback;

import okhttp3.Request;

public interface XLCall<T> {

    net.fenrezo.commons.http.XLCall<T> request(final ReqCallBack<T> callback);

    void enqueue(XLApiCallback<T> callback);

    XLResponse<T> execute();

    void cancel();

    boolean isExecuted();

    boolean isCanceled();

    Request rawRequest();

}
