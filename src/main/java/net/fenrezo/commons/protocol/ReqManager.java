package net.fenrezo.commons.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.http.callback.ReqUploadCallBack;
import net.fenrezo.core.xUtils.common.Callback;
import net.fenrezo.core.xUtils.ex.HttpException;
import net.fenrezo.core.xUtils.http.RequestParams;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends the app's HTTP requests and hands the answers to the callbacks on the main thread.
 * <p>
 * Request types (see {@code utils.Api}): 3301 a path relative to {@link #API_HOST}; 3302 a path
 * under an explicit host; 3303 a full URL, fetched with GET; 3300 a step of the upload host. All
 * others are POSTed as a form, or multipart when files are attached. Parameter values go out as
 * text: strings and numbers as they are, other objects as JSON.
 * <p>
 * The body is parsed with Gson into the callback's type argument ({@code new ReqCallBack<RE_X>()}
 * gives RE_X; String or no type argument gives the raw text). Every URL passes
 * {@link ServerSetting#rewrite(String)} before it is sent.
 */
public class ReqManager {

    /**
     * Base of the relative API paths. The real base is not in the sources; the system property
     * {@code xl.server} (see {@link ServerSetting}) points requests at a reachable server.
     */
    public static final String API_HOST = "https://api.example/";

    private static final int TYPE_FULL_URL = 3303;
    private static final String TAG = "ReqManager";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final long LOADING_SPAN_MS = 300;

    private static ReqManager mInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    /** Downloads hand a redirect to the caller (as an HttpException with the page), as xUtils does. */
    private final OkHttpClient mDownloadClient = mClient.newBuilder().followRedirects(false).build();
    private final Gson mGson = new Gson();

    private ReqManager() {
    }

    public static synchronized ReqManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ReqManager();
        }
        return mInstance;
    }

    /**
     * An API request (types 3301, 3302, 3303). An envelope ({@link RE_Result}) whose state is not
     * "1" reaches {@link ReqCallBack#onReqFailed} with its message; network and parse errors with
     * "". The callback may be null. isCache is not used (nothing is cached).
     */
    public <T> Callback.Cancelable sendRequest(String url, int reqType, boolean isCache, RequestParams params, ReqCallBack<T> callBack) {
        if (reqType == TYPE_FULL_URL) {
            return send(url, params, false, callBack, true);
        }
        return send(resolve(null, url), params, true, callBack, true);
    }

    /**
     * A request of the English practice pages: POST of a path relative to {@link #API_HOST}. Every
     * parsed answer reaches onReqSuccess; the callers check its state themselves.
     */
    public <T> Callback.Cancelable sendRequest(String path, RequestParams params, ReqCallBack<T> callBack) {
        return send(resolve(null, path), params, true, callBack, false);
    }

    /**
     * Blocking POST of a path relative to {@link #API_HOST}; returns the body text. Must not run on
     * the main thread.
     */
    public String connection(String path, RequestParams params) throws Exception {
        Request request = new Request.Builder().url(url(resolve(null, path))).post(body(params)).build();
        try (Response response = mClient.newCall(request).execute()) {
            return bodyText(response);
        }
    }

    /**
     * POST of url under host (the API base when host is null), e.g. the upload host's ExistFile,
     * block/init and block/mkfile steps.
     */
    public <T> void sendUpLoad(String url, int reqType, String host, RequestParams params, ReqCallBack<T> callBack) {
        send(resolve(host, url), params, true, callBack, true);
    }

    /**
     * Multipart POST of url under host with the files of params; the bytes sent are reported to
     * {@link ReqUploadCallBack#updateProgress(long, long)} on the main thread.
     */
    public <T> void sendBlockUpRequest(String url, String host, RequestParams params, ReqUploadCallBack<T> callBack) {
        send(resolve(host, url), params, true, callBack, true);
    }

    /**
     * Downloads url to savePath through savePath + ".tmp". autoResume continues a partial temp
     * file with a Range request; autoRename names the file after the response's
     * Content-Disposition file name (in the same folder). A non-2xx answer, a redirect too, fails with an
     * {@link HttpException} carrying the body. A {@link Callback.ProgressCallback} also hears
     * onWaiting, onStarted and onLoading (only when the size is known).
     */
    public Callback.Cancelable loadFile(String url, String savePath, final boolean autoResume, final boolean autoRename, final Callback.CommonCallback<File> callback) {
        final CallHandle handle = new CallHandle();
        final File target = new File(savePath);
        final File temp = new File(savePath + ".tmp");
        final Callback.ProgressCallback<File> progress = callback instanceof Callback.ProgressCallback
                ? (Callback.ProgressCallback<File>) callback : null;
        if (progress != null) {
            post(progress::onWaiting);
        }
        if (!autoResume) {
            temp.delete();
        }
        final long resumeFrom = temp.exists() ? temp.length() : 0;
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url(url));
        } catch (IllegalArgumentException e) {
            finish(handle, callback, null, e);
            return handle;
        }
        if (resumeFrom > 0) {
            builder.header("Range", "bytes=" + resumeFrom + "-");
        }
        handle.call = mDownloadClient.newCall(builder.build());
        handle.call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(handle, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    File file = save(response, temp, target, resumeFrom, autoRename, progress);
                    finish(handle, callback, file, null);
                } catch (Throwable e) {
                    finish(handle, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
        return handle;
    }

    /**
     * The download without autoRename.
     */
    public Callback.Cancelable loadFile(String url, String savePath, boolean autoResume, Callback.CommonCallback<File> callback) {
        return loadFile(url, savePath, autoResume, false, callback);
    }

    /**
     * GET of params' URI with its request parameters as the query ({@code x.http().get}).
     */
    public <T> Callback.Cancelable get(RequestParams params, final Callback.CommonCallback<T> callback) {
        final CallHandle handle = new CallHandle();
        final Type type = resultType(callback);
        try {
            handle.call = mClient.newCall(new Request.Builder().url(query(params.getUri(), params)).get().build());
        } catch (IllegalArgumentException e) {
            finish(handle, callback, null, e);
            return handle;
        }
        handle.call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(handle, callback, null, e);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    finish(handle, callback, (T) parse(bodyText(response), type), null);
                } catch (Throwable e) {
                    finish(handle, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
        return handle;
    }

    private <T> Callback.Cancelable send(final String url, RequestParams params, boolean post, final ReqCallBack<T> callBack, final boolean checkState) {
        final CallHandle handle = new CallHandle();
        final Type type = callBack == null ? String.class : resultType(callBack);
        try {
            Request.Builder builder = new Request.Builder();
            if (post) {
                RequestBody body = body(params);
                if (callBack instanceof ReqUploadCallBack) {
                    body = withProgress(body, ((ReqUploadCallBack<T>) callBack)::updateProgress);
                }
                builder.url(url(url)).post(body);
            } else {
                builder.url(query(url, params)).get();
            }
            handle.call = mClient.newCall(builder.build());
        } catch (RuntimeException e) {
            Log.w(TAG, "bad request " + url, e);
            deliver(handle, callBack, null, checkState);
            return handle;
        }
        handle.call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "request failed " + url, e);
                deliver(handle, callBack, null, checkState);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result = null;
                try {
                    result = parse(bodyText(response), type);
                } catch (Exception e) {
                    Log.w(TAG, "request failed " + url, e);
                } finally {
                    response.close();
                }
                deliver(handle, callBack, result, checkState);
            }
        });
        return handle;
    }

    /**
     * Null result means failure (onReqFailed("")).
     */
    @SuppressWarnings("unchecked")
    private <T> void deliver(final CallHandle handle, final ReqCallBack<T> callBack, final Object result, final boolean checkState) {
        if (callBack == null) {
            return;
        }
        post(() -> {
            if (handle.cancelled) {
                return;
            }
            if (result == null) {
                callBack.onReqFailed("");
            } else if (checkState && result instanceof RE_Result && !"1".equals(((RE_Result) result).getState())) {
                callBack.onReqFailed(((RE_Result) result).getMessage());
            } else {
                callBack.onReqSuccess((T) result);
            }
        });
    }

    private static <T> void finish(final CallHandle handle, final Callback.CommonCallback<T> callback, final T result, final Throwable error) {
        post(() -> {
            try {
                if (handle.cancelled) {
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                } else if (error != null) {
                    callback.onError(error, false);
                } else {
                    try {
                        callback.onSuccess(result);
                    } catch (Throwable ex) {
                        callback.onError(ex, true);
                    }
                }
            } finally {
                callback.onFinished();
            }
        });
    }

    private File save(Response response, File temp, File target, long resumeFrom, boolean autoRename,
                      final Callback.ProgressCallback<File> progress) throws IOException {
        if (!response.isSuccessful()) {
            bodyText(response); // throws the HttpException
        }
        if (progress != null) {
            post(progress::onStarted);
        }
        boolean append = resumeFrom > 0 && response.code() == 206;
        ResponseBody body = response.body();
        long current = append ? resumeFrom : 0;
        final long total = body.contentLength() < 0 ? -1 : current + body.contentLength();
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = SystemClock.uptimeMillis();
                if (progress != null && total > 0 && (now - lastReport >= LOADING_SPAN_MS || current == total)) {
                    lastReport = now;
                    final long loaded = current;
                    post(() -> progress.onLoading(total, loaded, true));
                }
            }
        }
        File result = target;
        String name = autoRename ? fileName(response.header("Content-Disposition")) : null;
        if (name != null) {
            result = new File(parent, name);
        }
        if (result.exists()) {
            result.delete();
        }
        if (!temp.renameTo(result)) {
            throw new IOException("cannot move " + temp + " to " + result);
        }
        return result;
    }

    /**
     * The file name of a Content-Disposition header, or null.
     */
    private static String fileName(String disposition) {
        int index = disposition == null ? -1 : disposition.indexOf("filename=");
        if (index < 0) {
            return null;
        }
        String name = disposition.substring(index + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end).trim();
        }
        name = name.replace("\"", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.isEmpty() ? null : name;
    }

    /**
     * The body text of a 2xx answer; otherwise an {@link HttpException} holding the body.
     */
    private static String bodyText(Response response) throws IOException {
        String text = response.body() == null ? "" : response.body().string();
        if (!response.isSuccessful()) {
            HttpException e = new HttpException(response.code(), response.message());
            e.setResult(text);
            throw e;
        }
        return text;
    }

    private Object parse(String text, Type type) {
        if (type == String.class || type == Object.class) {
            return text;
        }
        return mGson.fromJson(text, type);
    }

    /**
     * The type argument the callback's class gives to ReqCallBack / Callback (or to a generic
     * superclass); String when there is none.
     */
    static Type resultType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType) {
                    Class<?> raw = (Class<?>) ((ParameterizedType) t).getRawType();
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if ((ReqCallBack.class.isAssignableFrom(raw) || Callback.class.isAssignableFrom(raw)) && isConcrete(arg)) {
                        return arg;
                    }
                }
            }
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (isConcrete(arg)) {
                    return arg;
                }
            }
        }
        return String.class;
    }

    private static boolean isConcrete(Type type) {
        return type instanceof Class || type instanceof ParameterizedType || type instanceof GenericArrayType;
    }

    /**
     * url under host (the API base when null); a full http(s) url stays as it is.
     */
    static String resolve(String host, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = host == null ? API_HOST : host;
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }

    private static HttpUrl url(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(ServerSetting.rewrite(url));
        if (parsed == null) {
            throw new IllegalArgumentException("not an http url: " + url);
        }
        return parsed;
    }

    private HttpUrl query(String url, RequestParams params) {
        HttpUrl.Builder builder = url(url).newBuilder();
        if (params != null) {
            for (RequestParams.Param param : params.getRequestParams()) {
                String value = text(param.value);
                if (value != null) {
                    builder.addQueryParameter(param.key, value);
                }
            }
        }
        return builder.build();
    }

    /**
     * A form of the request parameters, or multipart when body parameters (files) are present.
     */
    private RequestBody body(RequestParams params) {
        if (params == null || params.getBodyParams().isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (RequestParams.Param param : params.getRequestParams()) {
                    String value = text(param.value);
                    if (value != null) {
                        form.add(param.key, value);
                    }
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (RequestParams.Param param : params.getRequestParams()) {
            String value = text(param.value);
            if (value != null) {
                multipart.addFormDataPart(param.key, value);
            }
        }
        for (RequestParams.Param param : params.getBodyParams()) {
            MediaType type = param.contentType == null ? OCTET_STREAM : MediaType.parse(param.contentType);
            if (param.value instanceof File) {
                File file = (File) param.value;
                multipart.addFormDataPart(param.key, param.fileName == null ? file.getName() : param.fileName,
                        RequestBody.create(type, file));
            } else if (param.value instanceof byte[]) {
                multipart.addFormDataPart(param.key, param.fileName, RequestBody.create(type, (byte[]) param.value));
            } else {
                String value = text(param.value);
                if (value != null) {
                    multipart.addFormDataPart(param.key, value);
                }
            }
        }
        return multipart.build();
    }

    /**
     * A parameter value as sent: null stays out, strings, numbers and JSON objects as their text,
     * anything else (beans, maps, lists) as Gson JSON.
     */
    private String text(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof org.json.JSONObject
                || value instanceof org.json.JSONArray || value instanceof com.alibaba.fastjson.JSON) {
            return value.toString();
        }
        return mGson.toJson(value);
    }

    /** Progress of a request body being written out, as (total, written) bytes. */
    public interface ProgressListener {
        void onProgress(long total, long current);
    }

    /**
     * The body, reporting to the listener on the main thread each time bytes are written out.
     */
    public static RequestBody withProgress(final RequestBody body, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long current = written;
                        post(() -> listener.onProgress(total, current));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class CallHandle implements Callback.Cancelable {
        volatile Call call;
        volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
