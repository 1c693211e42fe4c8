/*
 * Generic callback pair reporting a typed result on success or a message string on failure.
 */
package net.fenrezo.commons.http.callback;

/**
 * 说明： 网络请求回调
 */
public interface ReqCallBack<T> {
    void onReqSuccess(T result);

    void onReqFailed(String errorMsg);
}
