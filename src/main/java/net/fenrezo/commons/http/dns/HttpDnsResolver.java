/*
 * Wraps the MSDKDnsResolver singleton: init sets it up and records the enabled flag HttpDns
 * checks, and getIpsByHost returns the first entry of its semicolon-separated answer.
 */
package net.fenrezo.commons.http.dns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.msdk.dns.MSDKDnsResolver;

/**
 * 说明：域名解析类 用于返回域名对应的第一个ip
 */

public class HttpDnsResolver {

    public static boolean enabled;

    public static void init(Context context, boolean enableHttpDns) {
        MSDKDnsResolver.getInstance().init(context);
        enabled = enableHttpDns;
    }


    static String getIpsByHost(String host) {
        String ipSet = MSDKDnsResolver.getInstance().getAddrByName(host);
        if (!TextUtils.isEmpty(ipSet)) {
            String[] ips = ipSet.split(";");
            // A string of only separators, such as ";", splits to an empty array, so this guard is
            // needed.
            if (ips.length > 0) {
                return ips[0];
            }
        }
        return null;
    }
}
