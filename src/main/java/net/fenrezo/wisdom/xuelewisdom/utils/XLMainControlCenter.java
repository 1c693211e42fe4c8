package net.fenrezo.wisdom.xuelewisdom.utils;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.entity.M_UpDetail;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Update;
import net.fenrezo.wisdom.xuelewisdom.ui.common.UpdateKDActivity;

/**
 * 应用级的控制中心：页面之间共享的临时变量，以及版本检查。
 */
public class XLMainControlCenter {
    private static XLMainControlCenter mInstance;

    private final Context context;
    private final Map<String, Object> tempVariables = new HashMap<>();

    private XLMainControlCenter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized XLMainControlCenter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XLMainControlCenter(context);
        }
        return mInstance;
    }

    public void putTempVariable(String key, Object value) {
        tempVariables.put(key, value);
    }

    public Object getTempVariable(String key) {
        return tempVariables.get(key);
    }

    /**
     * 检查新版本：服务器的版本比当前版本新时显示更新页面；强制升级（force "1"）时显示不能跳过的页面。
     */
    public void updateVersion(final Activity activity) {
        Api.ready().updateVersion(new ReqCallBack<RE_Update>() {
            @Override
            public void onReqSuccess(RE_Update result) {
                M_UpDetail detail = result.getUpDetail();
                if (detail == null || !isNewer(detail.getVer(), ConfigManager.getVersionName(context))) {
                    return;
                }
                if ("1".equals(detail.getForce())) {
                    UpdateKDActivity.show(activity, 45, "发现新版本 " + detail.getVer(), detail.getUpexplain(),
                            "退出", -1, "立即更新", -1, detail.getUpgradeurl());
                } else {
                    AppHelper.updateApp(activity, "发现新版本 " + detail.getVer(), detail.getUpexplain(), detail.getUpgradeurl());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }

    /**
     * @return true when version is later than current, comparing the dotted numbers in turn
     */
    public static boolean isNewer(String version, String current) {
        if (version == null || current == null) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
