/*
 * Loads a web exercise page for the HanZi passed in the intent inside a WebView and keeps the
 * screen on. onCreate reads the id and HanZi extras, then setDefaultWebSettings configures the
 * view, builds the page URL with getParam and loads it. Navigation is limited to the host of that
 * first URL. The page calls back through the AIclass JavaScript interface, which marks the item
 * finished in ReceiveMsgHelper and forwards the message through one of two TCP clients chosen by
 * client type.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.HanZi;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.tcp.AssistRemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tool.BJPolicyUtil;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class HanZiActivity extends AppCompatActivity {
    /**
     * Id from the intent; sent to the page as sendId and used to mark the item finished.
     */
    private String id;
    private WebView mWebView;
    private HanZi hanZi;
    /**
     * Host of the loaded URL; shouldOverrideUrlLoading cancels navigation to any other host.
     */
    private String pageHost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_han_zi);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWebView = findViewById(R.id.webView);
        id = getIntent().getStringExtra("id");
        // hanZi must be read before setDefaultWebSettings, because that call builds the URL from
        // it.
        hanZi = (HanZi) getIntent().getSerializableExtra("HanZi");
        setDefaultWebSettings(mWebView);
        findViewById(R.id.iv_close).setOnClickListener(view -> finish());
    }

    private String getParam() {

        // Free-text values are URL-encoded as UTF-8; ids and keys are inserted as they are. params
        // is left last and empty so the string appended below becomes its value.
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();

        String head = "";
        try {
            head = String.format("https://classroom.example/apps/hanzi/index.html?word=%s&pinyin=%s&studentId=%s&sendId=%s&colorKey=%s&periodId=%s&unitId=%s&unitName=%s&subjectId=%s&subjectName=%s&params=",
                    URLEncoder.encode(hanZi.zi, "utf-8"), URLEncoder.encode(String.valueOf(hanZi.pinYin), "utf-8"), user.getUserid(), id, hanZi.colorKey, hanZi.teachingId, hanZi.unitId, URLEncoder.encode(String.valueOf(hanZi.unitName), "utf-8"), hanZi.subjectId, URLEncoder.encode(String.valueOf(hanZi.subjectName), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A JSON object with user id, school id and current time in milliseconds is passed through
        // BJPolicyUtil.encryptPolicy and appended after "params=".
        return head + BJPolicyUtil.encryptPolicy("{\"userId\":\"" + user.getUserid() + "\",\"schoolId\":\"" + user.getSchoolId() + "\",\"ct\":\"" + System.currentTimeMillis() + "\"}");
    }

    private void setDefaultWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//混合内容只允许图片和音视频，不允许脚本
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setJavaScriptEnabled(true);//设置WebView属性，运行执行js脚本
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setTextZoom(100);
        webSettings.setAppCacheMaxSize(10 * 1024 * 1024);//设置缓存大小
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(false);
        // Pages call this bridge as AIclass.
        webView.addJavascriptInterface(new JavaScriptInterface(), "AIclass");
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomChromeClient());
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // cclId is the teaching id while in class, otherwise empty and left out of the URL.
        String cclId = ReceiveMsgHelper.getInstance().isInClass() ? ReceiveMsgHelper.getInstance().getWisdomInfo().teachingId : "";

        String urlArrow = getParam() + "&unitId=&originCode=5";
        String url = !TextUtils.isEmpty(cclId) ? urlArrow + "&cclId=" + cclId : urlArrow;
        // pageHost is taken from the rewritten URL, since that is the URL actually loaded.
        String target = ServerSetting.rewrite(url);
        pageHost = Uri.parse(target).getHost();
        webView.loadUrl(target);
    }
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the request, so other hosts are dropped and same-host links
            // are loaded here explicitly. Two null hosts count as equal.
            if (!TextUtils.equals(Uri.parse(url).getHost(), pageHost)) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }
    private class CustomChromeClient extends WebChromeClient {

    }

    public class JavaScriptInterface {
        /**
         * Runs on a WebView background thread. The item is marked finished first; then clientType
         * 2 sends through AssistRemoteTcpClient and any other value through RemoteTcpClient.
         */
        @JavascriptInterface
        public void commonSendInterface(String subjectType, String content){
            ReceiveMsgHelper.getInstance().finishHanZi(id);
            if (ReceiveMsgHelper.getInstance().clientType == 2){
                AssistRemoteTcpClient.getInstance(HanZiActivity.this).commonSend(subjectType,content);
            }else {
                RemoteTcpClient.getInstance(HanZiActivity.this).commonSend(subjectType,content);
            }
        }
    }
}
