package net.fenrezo.commons.protocol;

import okhttp3.HttpUrl;

/**
 * One setting that sends every server request to another machine: the Java system property
 * {@code xl.server}, e.g. "http://127.0.0.1:18080". When set, the scheme, host and port of each URL
 * are replaced by it, keeping path and query. Unset, URLs stay as the code builds them.
 */
public final class ServerSetting {

    public static final String PROPERTY = "xl.server";

    private ServerSetting() {
    }

    /**
     * The server base, e.g. "http://127.0.0.1:18080", or null when not set.
     */
    public static String getServer() {
        String server = System.getProperty(PROPERTY);
        return server == null || server.trim().isEmpty() ? null : server.trim();
    }

    /**
     * The URL pointed at the set server; unchanged when nothing is set or it is not http(s).
     */
    public static String rewrite(String url) {
        String server = getServer();
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        HttpUrl target = base == null || url == null ? null : HttpUrl.parse(url);
        if (target == null) {
            return url;
        }
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
