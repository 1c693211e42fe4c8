package net.fenrezo.core.xUtils.ex;

/**
 * A response whose status code is not 2xx. {@link #getResult()} holds the response body, e.g. the
 * page of a 302 that names the new location.
 */
public class HttpException extends BaseException {

    private static final long serialVersionUID = 1L;

    private final int code;
    private String result;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "code: " + code + ", msg: " + getMessage() + ", result: " + result;
    }
}
