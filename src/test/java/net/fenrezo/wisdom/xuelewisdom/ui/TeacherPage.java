package net.fenrezo.wisdom.xuelewisdom.ui;

import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the assistant's web page does in a browser, for a WebView that runs no script: fetches the page
 * the WebView loaded and makes a call to the "xueleapp" bridge written in it (a button's onclick).
 */
final class TeacherPage {

    private TeacherPage() {
    }

    static String html(WebView webView) throws Exception {
        try (InputStream in = new URL(Shadows.shadowOf(webView).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Clicks the page's button that calls xueleapp.&lt;method&gt;(...) (the n-th such button); returns its arguments. */
    static List<String> click(WebView webView, String html, String method, int n) throws Exception {
        Matcher m = Pattern.compile("xueleapp\\." + method + "\\(([^)]*)\\)").matcher(html);
        for (int i = 0; i <= n; i++) {
            if (!m.find()) throw new AssertionError("the page has no call to " + method);
        }
        List<String> args = new ArrayList<>();
        Matcher a = Pattern.compile("'([^']*)'").matcher(m.group(1));
        while (a.find()) args.add(a.group(1));
        Object bridge = Shadows.shadowOf(webView).getJavascriptInterface("xueleapp");
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.size()) {
                candidate.invoke(bridge, args.toArray());
                ShadowLooper.idleMainLooper();
                return args;
            }
        }
        throw new AssertionError("the bridge has no " + method);
    }
}
