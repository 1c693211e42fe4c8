package net.fenrezo.commons.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.http.annotation.BaseUrl;
import net.fenrezo.commons.http.annotation.BizType;
import net.fenrezo.commons.http.annotation.GET;
import net.fenrezo.commons.http.annotation.Headers;
import net.fenrezo.commons.http.annotation.Host;
import net.fenrezo.commons.http.annotation.Multipart;
import net.fenrezo.commons.http.annotation.POST;
import net.fenrezo.commons.http.annotation.Param;
import net.fenrezo.commons.http.annotation.ParamList;
import net.fenrezo.commons.http.annotation.WebSocket;

/**
 * 一次接口调用：从接口方法的注解和实参读出地址、请求方式、参数和返回类型
 */
final class ApiMethod {

    static final String METHOD_GET = "GET";
    static final String METHOD_POST = "POST";

    /**
     * 已经过 {@link XLHttpUtils#rewriteUrl(String)} 的服务器地址，请求地址为 baseUrl + path
     */
    String baseUrl = "";
    String path = "";
    String httpMethod = METHOD_POST;
    boolean isWebSocket;
    boolean isMultipart;
    int bizType = BizType.OPEN_API;
    okhttp3.Headers headers = new okhttp3.Headers.Builder().build();
    /**
     * XLCall / XLWsCall 的类型参数
     */
    Type responseType;
    List<Parameter> dealtParameters = new ArrayList<>();

    ApiMethod(Method method, Object[] args) {
        Type returnType = method.getGenericReturnType();
        responseType = returnType instanceof ParameterizedType
                ? ((ParameterizedType) returnType).getActualTypeArguments()[0] : String.class;

        for (Annotation annotation : method.getAnnotations()) {
            if (annotation instanceof BaseUrl) {
                baseUrl = XLHttpUtils.rewriteUrl(((BaseUrl) annotation).value());
            } else if (annotation instanceof WebSocket) {
                isWebSocket = true;
                path = ((WebSocket) annotation).value();
            } else if (annotation instanceof GET) {
                httpMethod = METHOD_GET;
                path = ((GET) annotation).value();
            } else if (annotation instanceof POST) {
                httpMethod = METHOD_POST;
                path = ((POST) annotation).value();
            } else if (annotation instanceof Multipart) {
                isMultipart = true;
            } else if (annotation instanceof BizType) {
                bizType = ((BizType) annotation).value();
            } else if (annotation instanceof Headers) {
                okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();
                for (String header : ((Headers) annotation).value()) {
                    builder.add(header);
                }
                headers = builder.build();
            }
        }

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int i = 0; i < parameterAnnotations.length; i++) {
            Object arg = args[i];
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Param) {
                    dealtParameters.add(new Parameter(((Param) annotation).value(), arg));
                } else if (annotation instanceof ParamList) {
                    dealtParameters.add(new Parameter(((ParamList) annotation).value(), arg));
                } else if (annotation instanceof Host) {
                    baseUrl = XLHttpUtils.rewriteUrl(String.valueOf(arg));
                }
            }
        }
    }
}
