/*
 * Shows the app-update prompt by opening UpdateActivity with the caller's title, text and url,
 * plus an "忽略" (ignore) button and a "立即更新" (update now) button.
 */
package net.fenrezo.wisdom.xuelewisdom.utils;

import android.app.Activity;

import net.fenrezo.wisdom.xuelewisdom.ui.common.UpdateActivity;

public class AppHelper {
    /**
     * 更新APP
     **/
    public static void updateApp(Activity ac, String titleStr, String contentStr, String url) {
        UpdateActivity.show(
                ac,
                45,
                titleStr,
                contentStr,
                "忽略",
                -1,
                "立即更新",
                -1,
                url);
    }
}
