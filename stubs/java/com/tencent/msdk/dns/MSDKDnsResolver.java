// Stand-in for the Tencent HTTPDNS SDK (com.tencent.msdk.dns): not available from Maven Central; resolves through the system resolver (java.net.InetAddress).
package com.tencent.msdk.dns;

import android.content.Context;

import java.net.InetAddress;

public class MSDKDnsResolver {

    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /**
     * Addresses of host joined with ';', or "" when it cannot be resolved.
     */
    public String getAddrByName(String host) {
        try {
            StringBuilder sb = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(address.getHostAddress());
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
