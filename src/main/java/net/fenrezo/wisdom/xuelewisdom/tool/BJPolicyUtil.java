package net.fenrezo.wisdom.xuelewisdom.tool;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 页面参数编码：把参数 JSON 编成 URL 里 params= 后面的值（Base64，再做 URL 编码）。
 */
public class BJPolicyUtil {

    public static String encryptPolicy(String json) {
        String encoded = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        try {
            return URLEncoder.encode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return encoded;
        }
    }
}
