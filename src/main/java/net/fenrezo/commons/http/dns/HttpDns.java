/*
 * Resolves host names for OkHttp, preferring an address from HttpDnsResolver and falling back to
 * Dns.SYSTEM. The HttpDnsResolver route is tried only when its static enabled flag is set and no
 * default proxy host is reported. An empty answer or any exception from that route also drops
 * through to the system resolver, so lookup fails only when the system lookup does.
 */
package net.fenrezo.commons.http.dns;

import android.net.Proxy;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import net.fenrezo.commons.tools.LogManager;

import okhttp3.Dns;

/**
 * 说明：基于HttpDNS的域名解析器。 使用前请调用 {@link HttpDnsResolver#init(android.content.Context, boolean)} 进行初始化
 */

public class HttpDns implements Dns {
    private static final String LOG_TAG = "HttpDns";

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        //未启用HttpDns解析或设置了代理，使用本地解析
        if (!HttpDnsResolver.enabled || Proxy.getDefaultHost() != null) {
            return Dns.SYSTEM.lookup(hostname);
        }
        try {
            String ip = HttpDnsResolver.getIpsByHost(hostname);
            if (!TextUtils.isEmpty(ip)) {
                // The resolver returns an IP literal, which getAllByName parses without another
                // lookup, so the list holds that single address.
                return Arrays.asList(InetAddress.getAllByName(ip));
            }
        } catch (Exception e) {
            LogManager.e(LOG_TAG, e);
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
