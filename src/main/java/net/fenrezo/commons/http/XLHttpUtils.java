package net.fenrezo.commons.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import net.fenrezo.commons.protocol.ServerSetting;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * 请求层的小工具：日志、参数检查、读返回文本、服务器地址改写
 */
public class XLHttpUtils {

    private static final String TAG = "XLHttp";

    static final Charset UTF_8 = Charset.forName("UTF-8");

    static void log(String msg) {
        Log.d(TAG, msg);
    }

    static void log(Throwable t) {
        Log.e(TAG, "", t);
    }

    static void logNoSignParameters(List<Parameter> parameters) {
        StringBuilder builder = new StringBuilder();
        for (Parameter parameter : parameters) {
            builder.append(parameter.getKey()).append(' ');
        }
        log("NO_SIGN_PARAM-----> " + builder);
    }

    /**
     * 没有名字或没有值的参数不发送
     */
    static boolean checkParameter(Parameter parameter) {
        return parameter != null && !TextUtils.isEmpty(parameter.getKey()) && parameter.getValue() != null;
    }

    /**
     * 读出返回的文本，不消耗 body，之后仍可交给调用者读取
     */
    public static String getResponseString(ResponseBody body) {
        if (body == null) {
            return null;
        }
        try {
            BufferedSource source = body.source();
            source.request(Long.MAX_VALUE);
            MediaType contentType = body.contentType();
            Charset charset = contentType == null ? UTF_8 : contentType.charset(UTF_8);
            return source.buffer().clone().readString(charset);
        } catch (IOException e) {
            log(e);
            return null;
        }
    }

    /**
     * 经 {@link ServerSetting#rewrite(String)} 指向设定的服务器；ws/wss 地址保留 ws/wss 协议
     */
    static String rewriteUrl(String url) {
        if (url == null) {
            return null;
        }
        boolean isWs = false;
        String httpUrl = url;
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            isWs = true;
            httpUrl = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            isWs = true;
            httpUrl = "https:" + url.substring(4);
        }
        String result = ServerSetting.rewrite(httpUrl);
        if (!httpUrl.endsWith("/") && result.endsWith("/")) {
            // 改写会给只有主机的地址补上 "/"，后面还要拼接以 "/" 开头的路径
            result = result.substring(0, result.length() - 1);
        }
        if (!isWs) {
            return result;
        }
        if (result.startsWith("https:")) {
            return "wss:" + result.substring(6);
        }
        return result.startsWith("http:") ? "ws:" + result.substring(5) : result;
    }
}
