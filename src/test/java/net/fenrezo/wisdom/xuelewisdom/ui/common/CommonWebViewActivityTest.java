package net.fenrezo.wisdom.xuelewisdom.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.URLWhiteListManager;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest extends AppTestBase {

    private static CommonWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("PARAM_TITLE", "课件").putExtra("PARAM_URL", url);
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    private static WebView web(CommonWebViewActivity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(R.id.frameLayout_webView_content)).getChildAt(0);
    }

    @Test
    public void pagesOnTheWhiteListLoadAndOthersShowTheBlockedPanel() {
        logIn("20001", "123456");
        URLWhiteListManager.getInstance().refresh();
        waitFor(() -> URLWhiteListManager.getInstance().isInWhiteList("http://pages.example/"));

        CommonWebViewActivity allowed = open("http://ppt.pages.example/1.html");
        assertEquals("http://ppt.pages.example/1.html", Shadows.shadowOf(web(allowed)).getLastLoadedUrl());
        assertEquals(View.GONE, allowed.findViewById(R.id.ll_webView_blockedUrl).getVisibility());

        CommonWebViewActivity blocked = open("http://evilpages.example/1.html");
        assertNull(Shadows.shadowOf(web(blocked)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.ll_webView_blockedUrl).getVisibility());
        blocked.findViewById(R.id.btn_back).performClick();
        assertEquals(View.GONE, blocked.findViewById(R.id.ll_webView_blockedUrl).getVisibility());
    }

    @Test
    public void theBlankWebViewLoadsItsPageAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankWebViewActivity.class)
                .putExtra(BlankWebViewActivity.PARAM_URL, "https://classroom.example/stats");
        BlankWebViewActivity screen = Robolectric.buildActivity(BlankWebViewActivity.class, intent).setup().get();
        assertEquals("https://classroom.example/stats", Shadows.shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(true, screen.isFinishing());
    }
}
