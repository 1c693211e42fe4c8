/*
 * Builds the final signed parameter list for a request. Common parameters and the caller's are
 * merged; those marked for signing are packed into one JSON object, and the rest pass through
 * unchanged. Depending on bizType, file-server or open-API headers are computed from that JSON:
 * Policy, then Sign or Signature, then Time. These headers are placed at the front of the returned
 * list.
 */
package net.fenrezo.commons.http;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.commons.common.JsonUtil;
import net.fenrezo.commons.common.XLLibCoreUtils;

class ParamSignUtils {
    private static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    private static final String POLICY = "Policy";
    private static final String SIGN = "Sign";
    private static final String SIGNATURE = "Signature";
    private static final String TIME = "Time";


    /**
     * api规范，
     * Head中的签名公共参数按照字段名称排列顺序，另起第一位
     * <p>
     * 1 获取url的签名公共参数
     * 2 遍历{@link java.util.List<Parameter>} 中的参数
     * 3 构造Post请求的json
     * 4.1 文件服务器的签名
     * 4.2 其余的使用OpenApi签名
     * 5 构建最终{@link java.util.List<Parameter>}返回
     *
     * @return 最终签名后的参数列表
     */
    static List<Parameter> signParams(List<Parameter> parameters, int bizType, XLApiManager.ICommonParamProvider paramProvider) {
        List<Parameter> urlList;

        //1
        if (paramProvider == null || paramProvider.getCommonParamList() == null) {
            urlList = new ArrayList<>();
        } else {
            // The provider's list object is used directly, so the addAll below appends into the
            // very list the provider returned.
            urlList = paramProvider.getCommonParamList();
        }
        if (parameters != null && parameters.size() != 0) {
            urlList.addAll(parameters);
        }

        //2
        String json = "";
        List<Parameter> headList = new ArrayList<>();
        Map<String, Object> jsonMap = new HashMap<>();

        for (Parameter parameter : urlList) {
            // Parameters that fail checkParameter are dropped from both the JSON and the returned
            // list.
            if (!XLHttpUtils.checkParameter(parameter)) {
                continue;
            }
            if (parameter.isNeedSign()) {
                // One value per key: a later parameter with the same key overwrites an earlier
                // one, and map iteration order is not insertion order.
                jsonMap.put(parameter.getKey(), parameter.getValue());
            } else {
                headList.add(parameter);
            }
        }

        //3
        if (jsonMap.size() != 0) {
            json = JsonUtil.objectToJson(jsonMap);
        }

        //4
        XLHttpUtils.log("REQUEST_PARAM-----> " + json);
        XLHttpUtils.logNoSignParameters(headList);
        // bizType 1: 文件服务器
        if (bizType == 1) {
            addFileSystemParam(json, headList);
        } else {
            addOpenApiParam(json, headList);
        }
        return headList;
    }

    /**
     * Policy: POST参数rest加密
     * Sign：参数json的签名
     * Time：请求的时间戳
     */
    private static void addOpenApiParam(String json, List<Parameter> headParams) {
        Parameter policy = new Parameter(POLICY, getOpenApiPolicy(json));
        Parameter sign = new Parameter(SIGN, getOpenApiSign(json));

        // Each add(0, ...) pushes the earlier ones right, so the final order is Policy, Sign,
        // Time, then the unsigned parameters.
        headParams.add(0, new Parameter(TIME, getTime()));
        headParams.add(0, sign);
        headParams.add(0, policy);
    }

    /**
     * Policy：经过Base64加密的json字符串
     * Signature: 将Policy的Base64字节序列 +　密钥做MD5摘要，再转换为十六进制字符串。
     */
    private static void addFileSystemParam(String json, List<Parameter> headParams) {
        // The same Base64 bytes feed both Policy and the digest, so the two always describe
        // identical content. Base64.DEFAULT inserts line breaks into the output.
        byte[] base64Bytes = Base64.encode(json.getBytes(), Base64.DEFAULT);
        try {
            Parameter policy = new Parameter(POLICY, getFileSystemPolicy(json, base64Bytes));
            Parameter sign = new Parameter(SIGNATURE, getFileSystemSign(json, base64Bytes));

            headParams.add(0, new Parameter(TIME, getTime()));
            headParams.add(0, sign);
            headParams.add(0, policy);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            XLHttpUtils.log(e);
        }
    }


    private static String getOpenApiPolicy(String json) {
        return TextUtils.isEmpty(json) ? "" : XLLibCoreUtils.postJsonEncode(json, ENCRYPT_KEY);

    }

    private static String getFileSystemPolicy(String json, byte[] base64Bytes) throws UnsupportedEncodingException {
        return TextUtils.isEmpty(json) ? "" : new String(base64Bytes, XLHttpUtils.UTF_8.name());
    }

    private static String getOpenApiSign(String json) {
        return TextUtils.isEmpty(json) ? "" : XLLibCoreUtils.encode(json);
    }

    private static String getFileSystemSign(String json, byte[] base64Bytes) throws NoSuchAlgorithmException {
        final String FILE_SYSTEM_KEY = "FILE_SYSTEM_KEY_PLACEHOLDER";

        // The digest covers the Base64 bytes followed by the key bytes. It is computed even for
        // empty json but then discarded in favour of an empty string.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(base64Bytes);
        digest.update(FILE_SYSTEM_KEY.getBytes());

        return TextUtils.isEmpty(json) ? "" : XLLibCoreUtils.messageDigestToHex(digest);
    }

    private static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Files and raw byte arrays stay out of the signed JSON; any other value, including null,
     * counts as signable.
     */
    static boolean isParamNeedSign(Object value) {
        return !(value instanceof File)
                && !(value instanceof byte[]);
    }


}
