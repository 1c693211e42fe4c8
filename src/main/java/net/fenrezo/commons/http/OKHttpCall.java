package net.fenrezo.commons.http;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.fenrezo.commons.http.callback.XLApiCallback;
import net.fenrezo.commons.http.callback.XLApiProgressCallback;
import net.fenrezo.commons.http.converter.ResponseConverter;
import net.fenrezo.commons.protocol.ReqManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于 OkHttp 的一次 HTTP 请求。参数先经 {@link ParamSignUtils} 签名，GET 放在地址上，
 * POST 作为表单发送，带文件或标了 Multipart 时用 multipart。回调都在主线程。
 */
abstract class OKHttpCall<T> implements XLCall<T> {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final XLApiManager apiManager;
    private final ApiMethod apiMethod;

    private Call rawCall;
    private boolean executed;
    private volatile boolean canceled;

    OKHttpCall(XLApiManager apiManager, ApiMethod apiMethod) {
        this.apiManager = apiManager;
        this.apiMethod = apiMethod;
    }

    @Override
    public void enqueue(final XLApiCallback<T> callback) {
        XLApiProgressCallback<T> progressCallback = callback instanceof XLApiProgressCallback
                ? (XLApiProgressCallback<T>) callback : null;
        createRawCall(progressCallback).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                apiManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(OKHttpCall.this, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final XLResponse<T> xlResponse;
                try {
                    xlResponse = parseResponse(response);
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                apiManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(OKHttpCall.this, xlResponse);
                    }
                });
            }
        });
    }

    @Override
    public XLResponse<T> execute() {
        try {
            return parseResponse(createRawCall(null).execute());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void cancel() {
        canceled = true;
        Call call;
        synchronized (this) {
            call = rawCall;
        }
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Request rawRequest() {
        return buildRequest(null);
    }

    private synchronized Call createRawCall(XLApiProgressCallback<T> progressCallback) {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
        rawCall = apiManager.okHttpClient.newCall(buildRequest(progressCallback));
        if (canceled) {
            rawCall.cancel();
        }
        return rawCall;
    }

    private XLResponse<T> parseResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            String text = body == null ? null : body.string();
            return new XLResponse<>(new ResponseConverter<T>(apiMethod.responseType).convert(text));
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    private Request buildRequest(XLApiProgressCallback<T> progressCallback) {
        List<Parameter> parameters = ParamSignUtils.signParams(apiMethod.dealtParameters,
                apiMethod.bizType, apiManager.commonParamProvider);
        String url = apiMethod.baseUrl + apiMethod.path;
        Request.Builder builder = new Request.Builder().headers(apiMethod.headers);

        if (ApiMethod.METHOD_GET.equals(apiMethod.httpMethod)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Parameter parameter : parameters) {
                urlBuilder.addQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
            }
            return builder.url(urlBuilder.build()).get().build();
        }

        RequestBody body = isMultipart(parameters) ? buildMultipartBody(parameters) : buildFormBody(parameters);
        if (progressCallback != null) {
            body = ReqManager.withProgress(body, (total, current) -> progressCallback.onProgress(current, total, current == total));
        }
        return builder.url(url).post(body).build();
    }

    private boolean isMultipart(List<Parameter> parameters) {
        if (apiMethod.isMultipart) {
            return true;
        }
        for (Parameter parameter : parameters) {
            if (!parameter.isNeedSign()) {
                return true;
            }
        }
        return false;
    }

    private RequestBody buildFormBody(List<Parameter> parameters) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Parameter parameter : parameters) {
            builder.add(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        return builder.build();
    }

    private RequestBody buildMultipartBody(List<Parameter> parameters) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Parameter parameter : parameters) {
            Object value = parameter.getValue();
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(parameter.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
            } else if (value instanceof byte[]) {
                builder.addFormDataPart(parameter.getKey(), parameter.getKey(), RequestBody.create(OCTET_STREAM, (byte[]) value));
            } else {
                builder.addFormDataPart(parameter.getKey(), String.valueOf(value));
            }
        }
        return builder.build();
    }
}
