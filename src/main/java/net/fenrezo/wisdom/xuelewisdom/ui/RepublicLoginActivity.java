/*
 * Hosts a web login page and returns the user id and key that the page hands back through a
 * JavaScript bridge. onCreate takes the URL from PARAM_URL or falls back to a built-in default. It
 * then enables JavaScript and DOM storage, registers JavaScriptInterface under the name
 * "xueleapp", and loads the URL after ServerSetting.rewrite. The page ends the flow by calling
 * fenrezoLogin, or calls hideClose to toggle the back button.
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

/**
 * 安徽省云平台登录
 */
public class RepublicLoginActivity extends AppCompatActivity {

    private WebView mWebView;
    private String mURL;

    public static final String PARAM_URL = "PARAM_URL";
    public static final String RESULT_USER_ID = "RESULT_USER_ID";
    public static final String RESULT_USER_KEY = "RESULT_USER_KEY";
    public static final String RESULT_URL = "RESULT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_an_hui_login);

        findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());

        // mURL keeps the URL before rewriting, and that value is returned as RESULT_URL.
        mURL = getIntent().getStringExtra(PARAM_URL);
        if (TextUtils.isEmpty(mURL)) {
            mURL = "https://docking.appvendor.example/home/index?dockingId=28&deviceId=null&client=5_3";
        }

        mWebView = findViewById(R.id.webView);
        // A plain WebViewClient makes links open inside this WebView rather than in an external
        // browser.
        mWebView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Exposes the bridge methods to page scripts as the global object xueleapp.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "xueleapp");
        mWebView.loadUrl(ServerSetting.rewrite(mURL));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before destroy and then set to null, so it cannot
        // be used again.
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
        public void fenrezoLogin(final String userId, final String key) {
            if ((TextUtils.isEmpty(userId)) || (TextUtils.isEmpty(key))) {
                ToastUtil.shortShow(RepublicLoginActivity.this, "无效账号");
                return;
            }

            Intent intent = new Intent();
            intent.putExtra(RESULT_USER_ID, userId);
            intent.putExtra(RESULT_USER_KEY, key);
            intent.putExtra(RESULT_URL, mURL);
            setResult(RESULT_OK, intent);
            finish();
        }

        @JavascriptInterface
        public void hideClose(final int type) {
            // Bridge calls arrive off the UI thread, so the visibility change is posted with
            // runOnUiThread. A type of 0 shows the back button and any other value hides it.
            runOnUiThread((Runnable) () -> {
                if (type == 0) {
                    findViewById(R.id.tv_back).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_back).setVisibility(View.GONE);
                }
            });


        }
    }
}
