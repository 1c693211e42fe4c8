package net.fenrezo.commons.http.converter;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 把服务器返回的文本按接口声明的类型解析成对象；String 类型原样返回，解析不了时返回 null
 */
public class ResponseConverter<T> implements Converter<String, T> {

    private static final Gson GSON = new Gson();

    private final Type type;

    public ResponseConverter(Type type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convert(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (type == String.class) {
            return (T) value;
        }
        try {
            return GSON.fromJson(value, type);
        } catch (Exception e) {
            Log.e("ResponseConverter", "convert " + value, e);
            return null;
        }
    }
}
