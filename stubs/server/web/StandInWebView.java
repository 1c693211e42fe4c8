/*
 * Stand-in for the part of a WebView that remembers what it was told to load: Robolectric's WebView shadow keeps
 * the last URL only, so a page's own address is lost once the app calls into the page (loadUrl("javascript:…")).
 * This shadow keeps every URL in order and otherwise is Robolectric's. Use it with
 * @Config(shadows = StandInWebView.class); web.StandInPage reads it.
 */
package web;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class StandInWebView extends ShadowWebView {

    /** every URL loaded, oldest first */
    public final List<String> loaded = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        loaded.add(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** The shadow of this web view when it is a StandInWebView, else null. */
    public static StandInWebView of(WebView webView) {
        Object shadow = Shadow.extract(webView);
        return shadow instanceof StandInWebView ? (StandInWebView) shadow : null;
    }

    /** The last page loaded (not a javascript: call), or null. */
    public String page() {
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (!loaded.get(i).startsWith("javascript:")) return loaded.get(i);
        }
        return null;
    }

    /** The calls into the page (javascript: URLs) since the last page was loaded. */
    public List<String> callsIntoPage() {
        List<String> out = new ArrayList<>();
        for (int i = loaded.size() - 1; i >= 0 && loaded.get(i).startsWith("javascript:"); i--) {
            out.add(0, loaded.get(i));
        }
        return out;
    }
}
