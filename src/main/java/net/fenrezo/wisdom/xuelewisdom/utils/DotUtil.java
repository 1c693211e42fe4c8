/*
 * Reports a login event with device details to the server through Api.BJDot. Both callbacks are
 * empty, so the reply is not read and success and failure are ignored alike.
 */
package net.fenrezo.wisdom.xuelewisdom.utils;

import android.app.Activity;
import android.os.Build;

import java.util.HashMap;

import net.fenrezo.commons.common.XLConstant;
import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.commons.tools.DeviceUtil;

public class DotUtil {

    public static void BJLoginDot(Activity activity) {
        // Collects device id, platform, version name, Android release, model and a fixed
        // productType of 5.
        HashMap<String, Object> param = new HashMap<>();
        param.put("deviceId", DeviceUtil.getDeviceId(activity));
        param.put("platform", XLConstant.MODEL_ANDROID_TABLET);
        param.put("appVersion", ConfigManager.getVersionName(activity));
        param.put("systemVersion", Build.VERSION.RELEASE);
        param.put("phoneModel", Build.MODEL);
        param.put("productType", 5);


        // Nothing is retried or reported on failure.
        Api.ready().BJDot("1100004",param, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {


            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });

    }
}
