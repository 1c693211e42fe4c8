package net.fenrezo.commons.http;

/**
 * 请求的返回，body 为按接口声明的类型解析好的对象（解析不了时为 null）
 */
public class XLResponse<T> {

    private final T body;

    XLResponse(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
