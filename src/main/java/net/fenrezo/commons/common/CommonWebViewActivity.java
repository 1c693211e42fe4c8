/*
 * Shows a page in a WebView with an optional title and a hideable title bar, opened through start
 * helpers that put the title, URL and hide flag in the intent. initParams reads those extras, and
 * initViews uses them to fill the title, build the WebView in code, wire its progress bar and link
 * handling, and load the URL. Back presses and the left title image step back through page history
 * before finishing, and page script can finish the screen through the exposed interface.
 */
package net.fenrezo.commons.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.commons.R;
import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.widget.custom.XLActionbarLayout;

public class CommonWebViewActivity extends XLBaseActivity {

    /**
     * Intent extra keys shared by the start helpers and initParams.
     */
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_HIDE = "PARAM_HIDE";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private FrameLayout mWebViewContainer;
    private String mTitle;
    private String mURL;
    private boolean isHide = false;

    /**
     * @param isHide true 代表不显示标题栏
     */
    public static void start(Context context, String targetTitle, String targetURL, boolean isHide) {
        Intent starter = new Intent(context, CommonWebViewActivity.class);
        starter.putExtra(PARAM_TITLE, targetTitle);
        starter.putExtra(PARAM_URL, targetURL);
        starter.putExtra(PARAM_HIDE, isHide);
        context.startActivity(starter);
    }

    /**
     * Omits the hide extra, so initParams falls back to false and the title bar shows.
     */
    public static void start(Context context, String targetTitle, String targetURL) {
        Intent starter = new Intent(context, CommonWebViewActivity.class);
        starter.putExtra(PARAM_TITLE, targetTitle);
        starter.putExtra(PARAM_URL, targetURL);
        context.startActivity(starter);
    }

    /**
     * Opened for a result; the hide flag is not set, so the title bar is shown.
     */
    public static void start(Activity context, int requistCode, String targetTitle, String targetURL) {
        Intent starter = new Intent(context, CommonWebViewActivity.class);
        starter.putExtra(PARAM_TITLE, targetTitle);
        starter.putExtra(PARAM_URL, targetURL);
        context.startActivityForResult(starter, requistCode);
    }

    /**
     * Launching through the fragment routes the result back to that fragment's onActivityResult.
     */
    public static void start(Fragment context, int requistCode, String targetTitle, String targetURL) {
        Intent starter = new Intent(context.getActivity(), CommonWebViewActivity.class);
        starter.putExtra(PARAM_TITLE, targetTitle);
        starter.putExtra(PARAM_URL, targetURL);
        context.startActivityForResult(starter, requistCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
    }

    @Override
    protected void initParams() {
        mTitle = getIntent().getStringExtra(PARAM_TITLE);
        mURL = getIntent().getStringExtra(PARAM_URL);
        isHide = getIntent().getBooleanExtra(PARAM_HIDE, false);
    }

    @Override
    protected void initViews() {
        // The title text is only set and revealed when a non-empty title was passed.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView tvBarText = bindView(R.id.title_text);
            tvBarText.setText(mTitle);
            tvBarText.setVisibility(View.VISIBLE);
        }
        if (isHide) {
            XLActionbarLayout mTitleBar = bindView(R.id.frameLayout_webView_title);
            mTitleBar.setVisibility(View.GONE);
        }
        mProgressBar = bindView(R.id.frameLayout_webView_progressBar);
        mWebViewContainer = bindView(R.id.frameLayout_webView_content);
        // The WebView is created in code and added to the container, which lets onDestroy detach
        // it before destroying it.
        mWebView = new WebView(this);
        mWebViewContainer.addView(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 percent and reappears for any later load that reports less.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }

            }
        });
        mWebView.setWebViewClient(new HrefWebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Pages are always fetched from the network rather than the cache. Wide viewport with
        // overview mode fits wide pages to the screen width.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Page script can call doTrainFinish on this name to close the activity.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "xueleapp");

        mWebView.loadUrl(mURL);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and finishes only when no earlier page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    public class JavaScriptInterface {
        @JavascriptInterface
        public void doTrainFinish() {
            finish();
        }
    }

    private class HrefWebChromeClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigations this callback sees are loaded in this same WebView and reported as
            // handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the left title image is handled; it follows the same history rule as the back key.
        if (view.getId() == R.id.title_left_image) {
            if (null != mWebView && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container first, then destroyed, and the base class is
        // torn down last.
        mWebViewContainer.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }
}
