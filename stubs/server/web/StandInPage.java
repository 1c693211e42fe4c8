/*
 * Stand-in for a WebView's page engine, for the stand-in pages the backend stand-in serves. Under the host
 * (Robolectric) a WebView loads nothing and runs no JavaScript; this fetches the page a WebView was last told to
 * load (through the server setting, as every request of the app goes) and runs its calls to the app's JS bridges:
 * the statements "object.method(arguments);" of its <script> when opened (a line declaring a function of the page,
 * "function name(...) {...}", is not run), and a button's onclick when the button is pressed; a form's submit
 * button sends the text typed into its fields (GET, by their names), and the answer's script runs. Arguments are
 * string, number and boolean literals. Each call goes to the object the app added under that name
 * (addJavascriptInterface), only to its @JavascriptInterface methods, on a thread of its own with a looper, as a
 * WebView's JavaBridge thread. What the app sends back into the page (loadUrl("javascript:...")) is
 * the WebView's last loaded URL; with the StandInWebView shadow, the page's address and all calls into the page
 * are kept.
 */
package web;

import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import net.fenrezo.commons.protocol.ServerSetting;
import okhttp3.HttpUrl;

public final class StandInPage {

    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)\\s*;?");
    private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

    private final WebView webView;
    private final String url;
    private final String html;
    /** every bridge call made, as "object.method(args) -> result" */
    public final List<String> calls = new ArrayList<>();
    /** the text typed into the page's fields, by element id */
    private final Map<String, String> typed = new HashMap<>();
    /** the page's bridge calls run here, on a thread with a looper, as on a WebView's JavaBridge thread */
    private final Handler bridgeThread;

    private StandInPage(WebView webView, String url, String html) {
        this.webView = webView;
        this.url = url;
        this.html = html;
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.setDaemon(true);
        thread.start();
        bridgeThread = new Handler(thread.getLooper());
    }

    /** Loads the page the web view was last told to load and runs its script. */
    public static StandInPage open(WebView webView) {
        StandInWebView standIn = StandInWebView.of(webView);
        String url = standIn != null ? standIn.page() : Shadows.shadowOf(webView).getLastLoadedUrl();
        if (url == null || url.startsWith("javascript:")) {
            throw new IllegalStateException("no page loaded in this web view (last: " + url + ")");
        }
        StandInPage page = new StandInPage(webView, url, fetch(url));
        Matcher title = TITLE.matcher(page.html);
        System.out.println("page " + url + (title.find() ? " \"" + title.group(1) + "\"" : ""));
        Matcher script = SCRIPT.matcher(page.html);
        while (script.find()) {
            for (String line : script.group(1).split("\n")) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("function ")) {
                    page.run(line.trim());
                }
            }
        }
        return page;
    }

    /** The user types the text into the page's field of that id. */
    public void type(String elementId, String text) {
        typed.put(elementId, text);
    }

    /** Presses the page's element of that id: runs its onclick, or sends the form (returns the answer's page). */
    public Object click(String elementId) {
        Matcher m = Pattern.compile("id=\"" + Pattern.quote(elementId) + "\"[^>]*onclick=\"([^\"]*)\"").matcher(html);
        if (html.contains("id=\"" + elementId + "\" type=\"submit\"")) {
            return submit();
        }
        if (!m.find()) {
            throw new IllegalArgumentException("no element " + elementId + " with onclick on " + url);
        }
        return run(unescape(m.group(1)));
    }

    /** Sends the page's form as a browser does (GET, each field's typed text under its name) and opens the answer. */
    private StandInPage submit() {
        Matcher form = Pattern.compile("<form action=\"([^\"]*)\"").matcher(html);
        if (!form.find()) {
            throw new IllegalArgumentException("no form on " + url);
        }
        HttpUrl.Builder to = HttpUrl.parse(url).resolve(form.group(1)).newBuilder().query(null);
        Matcher field = Pattern.compile("<input id=\"([^\"]*)\" name=\"([^\"]*)\"").matcher(html);
        while (field.find()) {
            to.addQueryParameter(field.group(2), typed.getOrDefault(field.group(1), ""));
        }
        webView.loadUrl(to.build().toString());
        return open(webView);
    }

    /** The last call the app made into the page (a javascript: URL), or null. */
    public String lastCallIntoPage() {
        String last = Shadows.shadowOf(webView).getLastLoadedUrl();
        return last != null && last.startsWith("javascript:") ? last : null;
    }

    public String url() {
        return url;
    }

    private Object run(String statement) {
        Matcher m = CALL.matcher(statement);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a bridge call: " + statement);
        }
        ShadowWebView shadow = Shadows.shadowOf(webView);
        Object bridge = shadow.getJavascriptInterface(m.group(1));
        if (bridge == null) {
            throw new IllegalStateException("the app added no JS object " + m.group(1) + " to " + url);
        }
        List<Object> args = arguments(m.group(3));
        Method method = find(bridge.getClass(), m.group(2), args.size());
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = convert(args.get(i), method.getParameterTypes()[i]);
        }
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        bridgeThread.post(() -> {
            try {
                method.setAccessible(true);
                result[0] = method.invoke(bridge, values);
            } catch (InvocationTargetException e) {
                error[0] = e.getCause();
            } catch (IllegalAccessException e) {
                error[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        String call = statement.replaceAll(";\\s*$", "") + (method.getReturnType() == void.class ? "" : " -> " + result[0]);
        calls.add(call);
        System.out.println("page calls " + call);
        if (error[0] != null) {
            throw new RuntimeException("bridge call failed: " + statement, error[0]);
        }
        return result[0];
    }

    private static Method find(Class<?> type, String name, int count) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == count
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                return method;
            }
        }
        throw new IllegalArgumentException("no @JavascriptInterface " + name + " with " + count + " arguments on " + type.getName());
    }

    /** String, number and boolean literals, comma separated. */
    private static List<Object> arguments(String text) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || c == ',') {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder s = new StringBuilder();
                int j = i + 1;
                for (; j < text.length() && text.charAt(j) != c; j++) {
                    if (text.charAt(j) == '\\' && j + 1 < text.length()) j++;
                    s.append(text.charAt(j));
                }
                out.add(s.toString());
                i = j + 1;
            } else {
                int j = i;
                while (j < text.length() && text.charAt(j) != ',') j++;
                String literal = text.substring(i, j).trim();
                out.add("true".equals(literal) || "false".equals(literal) ? (Object) Boolean.valueOf(literal) : (Object) Double.valueOf(literal));
                i = j;
            }
        }
        return out;
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) return String.valueOf(value);
        if (value instanceof String) value = Double.valueOf((String) value);
        if (type == boolean.class) return value;
        double d = (Double) value;
        if (type == int.class) return (int) d;
        if (type == long.class) return (long) d;
        if (type == float.class) return (float) d;
        return d;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException(url + " answered " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot load " + url, e);
        }
    }
}
