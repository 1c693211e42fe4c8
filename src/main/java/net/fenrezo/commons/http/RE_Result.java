package net.fenrezo.commons.http;

/**
 * 请求层的返回结果：在 {@link net.fenrezo.commons.protocol.RE_Result} 的 state / message 之外带错误码
 */
public class RE_Result extends net.fenrezo.commons.protocol.RE_Result {

    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }
}
