package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.content.Context;

import net.fenrezo.commons.tools.Utils;

public class NetUtils {
    /**
     * True when the active network is connected.
     */
    public static boolean isConnect(Context context) {
        return Utils.isConnect(context);
    }
}
