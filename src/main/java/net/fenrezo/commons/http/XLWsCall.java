/*
 * Defines a WebSocket call that delivers replies to a callback until closed.
 */
package net.fenrezo.commons.http;

import net.fenrezo.commons.http.callback.ReqCallBack;

public interface XLWsCall<T> {

    XLWsCall<T> request(final ReqCallBack<T> callback);

    void close();

    boolean isClosed();
}
