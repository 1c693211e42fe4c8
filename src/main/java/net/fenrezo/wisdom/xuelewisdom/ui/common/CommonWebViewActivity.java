/*
 * Shows a web page in a WebView that is created in code and placed in a container, with an
 * optional title and a load progress bar. The page from the intent extra, and each link the page
 * navigates to through shouldOverrideUrlLoading, goes through loadUrl. loadUrl loads only
 * addresses that URLWhiteListManager accepts and otherwise shows a blocking banner, which the
 * banner's back button hides. Page scripts can reach an object registered as "xueleapp" to close
 * the screen. Back presses and the title's left image step back through the WebView history before
 * closing the activity.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.widget.custom.XLActionbarLayout;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.URLWhiteListManager;

public class CommonWebViewActivity extends XLBaseActivity {

    /**
     * Intent extra keys shared by the start overloads and initParams.
     */
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_HIDE = "PARAM_HIDE";

    /**
     * Only this overload sets PARAM_HIDE. The others leave it out, so initParams reads the default
     * false and the title bar stays visible.
     */
    public static void start(Context context, String title, String url, boolean hide) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_HIDE, hide);
        context.startActivity(intent);
    }

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, url);
        context.startActivity(intent);
    }

    /**
     * Starts for a result, so the caller's onActivityResult gets requestCode back when this screen
     * closes.
     */
    public static void start(Activity context, int requestCode, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, url);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The Fragment itself receives the result and its activity only builds the intent, so the
     * fragment must be attached when this is called.
     */
    public static void start(Fragment fragment, int requestCode, String title, String url) {
        Intent intent = new Intent(fragment.getActivity(), CommonWebViewActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, url);
        fragment.startActivityForResult(intent, requestCode);
    }

    private ProgressBar mProgressBar;
    private FrameLayout mWebViewContainer;
    private WebView mWebView;

    private String mTitle;
    private String mURL;

    private TextView btnBack;
    private LinearLayout llWebViewBlockedUrl;

    private boolean isHide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whitelist is refreshed each time the screen is created, because every URL shown here
        // is checked against it.
        URLWhiteListManager.getInstance().refresh();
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
        // The title view is changed only when a non-empty title is passed; otherwise the layout's
        // default stays.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView titleTextView = (TextView) bindView(R.id.title_text);
            titleTextView.setText(mTitle);
            titleTextView.setVisibility(View.VISIBLE);
        }
        // isHide removes the whole action bar, title included.
        if (isHide) {
            XLActionbarLayout layout = (XLActionbarLayout) bindView(R.id.frameLayout_webView_title);
            layout.setVisibility(View.GONE);
        }
        llWebViewBlockedUrl = (LinearLayout) bindView(R.id.ll_webView_blockedUrl);
        btnBack = (TextView) bindView(R.id.btn_back);
        // This button only hides the blocked banner; the WebView keeps whatever page it already
        // had.
        btnBack.setOnClickListener(v -> llWebViewBlockedUrl.setVisibility(View.GONE));

        mProgressBar = (ProgressBar) bindView(R.id.frameLayout_webView_progressBar);
        mWebViewContainer = (FrameLayout) bindView(R.id.frameLayout_webView_content);

        mWebView = new WebView(this);
        mWebViewContainer.addView(mWebView);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. Reaching 100 hides the bar, and any lower value
                // shows it again, so the next navigation brings the bar back.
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
        // Despite its name this is a WebViewClient; it routes link navigations through the
        // whitelist check.
        mWebView.setWebViewClient(new HrefWebChromeClient());

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        mWebSettings.setSavePassword(false);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Fixes text scaling at 100% so the system font size does not resize page text.
        mWebSettings.setTextZoom(100);//页面内容大小
        mWebSettings.setUseWideViewPort(true);//viewport
        // Together with the wide viewport, overview mode zooms out a page wider than the screen so
        // that it fits the screen width.
        mWebSettings.setLoadWithOverviewMode(true);//缩小

        // Pages call window.xueleapp.doTrainFinish() from script, which works only because
        // JavaScript is enabled above.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "xueleapp");

        loadUrl(mWebView, mURL);
    }


    private class HrefWebChromeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A rejected URL returns true, which cancels the navigation after the banner is shown.
            // An allowed URL is already loaded by loadUrl, so it also returns true.
            loadUrl(view, url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    @Override
    public void onBackPressed() {
        // The back key first steps back through the WebView history and closes the screen only
        // when no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left image is handled here, using the same history-first rule as
        // onBackPressed.
        if (v.getId() == R.id.title_left_image) {

            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }


        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from the view tree before destroy(), and super.onDestroy runs
        // last.
        mWebViewContainer.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }

    private void updateWhiteListUI(boolean inWhiteList) {
        if (inWhiteList) {
            llWebViewBlockedUrl.setVisibility(View.GONE);
        } else {
            llWebViewBlockedUrl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gate for every load shown in this file. A rejected address is never passed to the WebView;
     * the blocked banner appears instead. The return value tells whether the page was loaded.
     */
    private boolean loadUrl(WebView webView, String url) {
        if (URLWhiteListManager.getInstance().isInWhiteList(url)) {
            webView.loadUrl(url);
            return true;
        } else {
            updateWhiteListUI(false);
            return false;
        }
    }

    public class JavaScriptInterface {


        /**
         * 网页完成训练时回调，关闭当前页面
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void doTrainFinish() {
            finish();
        }
    }
}
