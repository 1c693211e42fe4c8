/*
 * Shows a web login page in a WebView and hands the credentials that page reports back to the
 * calling activity. The start address comes from the PARAM_URL extra, with a fixed default, and
 * every address is loaded through ServerSetting.rewrite. The page calls into Java through
 * JavaScriptInterface. loginSuccess reloads the WebView with an auth address that carries the
 * ticket. fenrezoLogin ends the activity with the user id, key and start address as results.
 * hideClose shows or hides the back button. onDestroy detaches and destroys the WebView.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;

public class AnHuiLoginActivity extends AppCompatActivity {

    /**
     * Intent extra key for the start address. A missing or empty value makes onCreate use the
     * built-in default.
     */
    public static final String PARAM_URL = "PARAM_URL";
    /**
     * Result extra keys filled by fenrezoLogin before it finishes with RESULT_OK.
     */
    public static final String RESULT_USER_ID = "RESULT_USER_ID";
    public static final String RESULT_USER_KEY = "RESULT_USER_KEY";
    public static final String RESULT_URL = "RESULT_URL";

    /**
     * Created in onCreate and set to null in onDestroy. The page callbacks reach it only through
     * runOnUiThread.
     */
    private WebView mWebView;

    /**
     * Start address after the default is applied. It is also returned as RESULT_URL, so the caller
     * knows which page produced the login.
     */
    private String mURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_hui_login);
        findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_back).setOnClickListener((view) -> {
            finish();
        });

        mURL = getIntent().getStringExtra(PARAM_URL);

        if (TextUtils.isEmpty(mURL)) {
            mURL = "https://login.example/home/index?dockingId=24&deviceId=null&client=5_3";
        }

        mWebView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSavePassword(false);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebSettings.setLoadWithOverviewMode(true);

        mWebSettings.setDomStorageEnabled(true);       // 开启 DOM storage
        // Two separate instances of the same class are registered under two names, so the page can
        // call either name. The class holds no state, so both behave alike.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "oauthCall");
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "xueleapp");
        mWebView.loadUrl(ServerSetting.rewrite(mURL));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is removed from its parent before destroy() so the layout no longer holds a
        // destroyed WebView.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void loginSuccess(String loginName, String tgt) {
            // The ticket is appended to the query string unencoded, then passed through the same
            // rewrite as the start address.
            String url = "https://login.example/auth/?deviceId=null&dockingId=24&client=5_3&tgt=" + tgt;
            runOnUiThread(() -> {
                mWebView.loadUrl(ServerSetting.rewrite(url));
            });
        }

        @JavascriptInterface
        public void fenrezoLogin(final String userId, String key) {
            // If either value is missing, a toast is shown and the activity stays open with no
            // result set.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(key)) {
                ToastUtil.shortShow(AnHuiLoginActivity.this, "无效账号");
                return;
            }

            Intent intent = new Intent();
            intent.putExtra(RESULT_USER_ID, userId);
            intent.putExtra(RESULT_USER_KEY, key);
            intent.putExtra(RESULT_URL, mURL);
            setResult(RESULT_OK, intent);

            AnHuiLoginActivity.this.finish();
        }

        @JavascriptInterface
        public void hideClose(int type) {
            runOnUiThread(() -> {
                // A type of 0 shows the back button. Any other value hides it.
                if (type == 0) {
                    findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_back).setVisibility(View.GONE);
                }
            });
        }
    }
}
