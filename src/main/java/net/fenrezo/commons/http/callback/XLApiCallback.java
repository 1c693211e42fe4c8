/*
 * Callback reporting either a typed response or a throwable, each delivered together with the call
 * that produced it.
 */
package net.fenrezo.commons.http.callback;

import net.fenrezo.commons.http.XLCall;
import net.fenrezo.commons.http.XLResponse;

public interface XLApiCallback<T> {

    void onSuccess(XLCall<T> call, XLResponse<T> response);

    void onFailure(XLCall<T> call, Throwable t);
}
