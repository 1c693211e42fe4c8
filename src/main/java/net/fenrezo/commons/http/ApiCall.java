/*
 * Adapts the superclass's enqueue callbacks to the simpler ReqCallBack. request enqueues with a
 * progress-aware callback for upload callbacks and a plain one otherwise; both routes end in
 * onSuccess or onFailure. onSuccess turns a null body, or an RE_Result whose state is not "1",
 * into onReqFailed. It also toasts the server message when both error code and message are set.
 */
package net.fenrezo.commons.http;

import android.text.TextUtils;

import net.fenrezo.commons.common.XLApp;
import net.fenrezo.commons.common.XLLibCoreUtils;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.http.callback.ReqUploadCallBack;
import net.fenrezo.commons.http.callback.XLApiCallback;
import net.fenrezo.commons.http.callback.XLApiProgressCallback;

class ApiCall<T> extends OKHttpCall<T> {

    ApiCall(XLApiManager apiManager, ApiMethod apiMethod) {
        super(apiManager, apiMethod);
    }

    @Override
    public net.fenrezo.commons.http.XLCall<T> request(final ReqCallBack<T> callback) {
        // Upload callbacks also receive progress. Note that updateProgress takes total first and
        // progress second, the reverse of onProgress.
        if (callback != null && callback instanceof ReqUploadCallBack) {
            final ReqUploadCallBack uploadCallBack = (ReqUploadCallBack) callback;

            enqueue(new XLApiProgressCallback<T>() {
                @Override
                public void onSuccess(net.fenrezo.commons.http.XLCall<T> call, XLResponse<T> response) {
                    ApiCall.this.onSuccess(uploadCallBack, response);
                }

                @Override
                public void onProgress(long progress, long total, boolean overWrite) {
                    uploadCallBack.updateProgress(total, progress);
                }

                @Override
                public void onFailure(net.fenrezo.commons.http.XLCall<T> call, Throwable t) {
                    ApiCall.this.onFailure(uploadCallBack);
                }
            });

        } else {
            enqueue(new XLApiCallback<T>() {
                @Override
                public void onSuccess(net.fenrezo.commons.http.XLCall<T> call, XLResponse<T> response) {
                    ApiCall.this.onSuccess(callback, response);
                }

                @Override
                public void onFailure(net.fenrezo.commons.http.XLCall<T> call, Throwable t) {
                    ApiCall.this.onFailure(callback);
                }
            });
        }

        return this;
    }

    private void onSuccess(ReqCallBack<T> callback, XLResponse<T> response) {
        if (callback == null) {
            return;
        }

        T body = response.body();
        // A null body is reported as a failure with an empty message.
        if (body == null) {
            callback.onReqFailed("");
            return;
        }

        // Set just before the caller's handler runs, so an exception thrown inside that handler is
        // only logged and no second failure notice follows.
        boolean notified = false;
        try {
            if (body instanceof RE_Result) {
                RE_Result result = (RE_Result) body;
                if (!TextUtils.isEmpty(result.getErrorCode()) && !TextUtils.isEmpty(result.getMessage())) {
                    XLLibCoreUtils.toastBottom(XLApp.get().getApplicationContext(), result.getMessage());
                }
                String state = result.getState();
                notified = true;
                // Example: state "1" succeeds; null, empty, "0" or "2" each fail with the result's
                // message.
                if (TextUtils.isEmpty(state) || !state.equals("1")) {
                    callback.onReqFailed(result.getMessage());
                } else {
                    callback.onReqSuccess(body);
                }
            } else {
                notified = true;
                callback.onReqSuccess(body);
            }
        } catch (Exception e) {
            XLHttpUtils.log(e);
            if (!notified) {
                callback.onReqFailed("");
            }
        }
    }

    /**
     * Transport or conversion failures reach the caller with an empty message. Exceptions thrown
     * by its handler are only logged.
     */
    private void onFailure(ReqCallBack<T> callback) {
        try {
            if (callback != null) {
                callback.onReqFailed("");
            }
        } catch (Exception e1) {
            XLHttpUtils.log(e1);
        }
    }

}
