/*
 * Full-screen WebView that loads the URL passed in the PARAM_URL extra, keeps the screen on, and
 * closes when the back icon is tapped.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import net.fenrezo.wisdom.xuelewisdom.R;

public class BlankWebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key for the page address that onCreate reads.
     */
    public static final String PARAM_URL = "PARAM_URL";

    private WebView mWebView;

    private String mURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_web_view);

        mURL = getIntent().getStringExtra(PARAM_URL);

        mWebView = findViewById(R.id.webView);
        // With a WebViewClient set, links open inside this WebView instead of being handed to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = mWebView.getSettings();

        // JavaScript and DOM storage are enabled because loaded pages may depend on them; saved
        // passwords are turned off.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSavePassword(false);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // setMixedContentMode exists only from Lollipop (API 21), so older devices keep their
        // default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);
        // A missing extra leaves mURL null, and it is still passed to loadUrl.
        mWebView.loadUrl(mURL);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
