package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.tool.BJPolicyUtil;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class TeacherAssistFragment extends Fragment {

    private Context context;
    private WebView mWebView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            mWebView.loadUrl("javascript:notesVisibilityChange('true')");
        } else {
            rootView = inflater.inflate(R.layout.fragment_review_webview, container, false);
            context = rootView.getContext();
            mWebView = rootView.findViewById(R.id.webview_review);
            setDefaultWebSettings(mWebView);
        }

        return rootView;
    }

    private void setDefaultWebSettings(WebView wv) {
        WebSettings setting = wv.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 自适应屏幕
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDisplayZoomControls(false);
        setting.setBuiltInZoomControls(false);
        setting.setTextZoom(100);
        setting.setAppCacheMaxSize(10 * 1024 * 1024L);
        setting.setAppCacheEnabled(true);
        setting.setAppCachePath(context.getDir("appcache", Context.MODE_PRIVATE).getPath());
        setting.setAllowFileAccess(true);
        setting.setSavePassword(false);
        mWebView.setWebViewClient(new CustomWebViewClient());// 设置WebViewClient对象
        mWebView.setWebChromeClient(new CustomChromeClient());// 设置WebChromeClient对象
        setting.setPluginState(WebSettings.PluginState.ON);//开启插件
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //自适应屏幕
        setting.setLoadWithOverviewMode(true);
        setting.setDomStorageEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        wv.loadUrl(ServerSetting.rewrite(getParam()));
    }

    private String getParam() {
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        String url = "https://teaching.example/jxzs/start/index.html?";

        StringBuilder params = new StringBuilder();
        params.append("{");
        params.append("\"").append("userId").append("\":\"").append(user.getUserid()).append("\"");
        params.append(",");
        params.append("\"").append("schoolId").append("\":\"").append(user.getSchoolId()).append("\"");
        params.append(",");
        params.append("\"").append("ct").append("\":\"").append(System.currentTimeMillis()).append("\"");
        params.append("}");
        String param = BJPolicyUtil.encryptPolicy(params.toString());
        url += "params=" + param + "&from=5";
        return url;
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    private class CustomChromeClient extends WebChromeClient {
    }
}
