package net.fenrezo.commons.http;

/**
 * 一个请求参数。文件和字节数组不参与签名，其余的值都放进签名的 json 里
 */
public class Parameter {

    private final String key;
    private final Object value;

    public Parameter(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNeedSign() {
        return ParamSignUtils.isParamNeedSign(value);
    }
}
