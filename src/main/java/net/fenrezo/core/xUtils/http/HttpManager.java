package net.fenrezo.core.xUtils.http;

import net.fenrezo.commons.common.XLApp;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.core.xUtils.common.Callback;

/**
 * Plain requests to a full URI ({@code x.http()}), sent through {@link ReqManager}.
 */
public final class HttpManager {

    /**
     * GET of params' URI with its request parameters as the query. The body is handed over as a
     * String, or parsed into the callback's type argument.
     */
    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return ReqManager.getInstance(XLApp.get()).get(params, callback);
    }
}
