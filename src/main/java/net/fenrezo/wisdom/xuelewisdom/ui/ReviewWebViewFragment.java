/*
 * Shows a review web page for the logged-in user and relays page events to the app. onCreateView
 * inflates the view once and keeps rootView. setDefaultWebSettings configures the WebView,
 * registers JavaScriptInterface under "AIclass" and loads the URL built by getParam. The page
 * calls back to refresh the review count, report a finished review, close a reminder or ask for
 * the device IP. Results leave through RxBusManager events or the OnReviewFragListener host, which
 * onAttach requires the activity to implement.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.DeviceUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_ReviewCount;
import net.fenrezo.wisdom.xuelewisdom.event.ReviewCountEvent;
import net.fenrezo.wisdom.xuelewisdom.event.WebViewEvent;
import net.fenrezo.wisdom.xuelewisdom.tool.BJPolicyUtil;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.AppUseTrackerHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class ReviewWebViewFragment extends Fragment {

    private static final String TYPE = "TYPE";
    private int type;

    private View rootView;
    private WebView webView;
    private Context context;


    /**
     * Factory that stores type in the arguments bundle under the TYPE key.
     */
    public static ReviewWebViewFragment newInstance(int type) {
        ReviewWebViewFragment fragment = new ReviewWebViewFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the page on every resume; this needs webView, which exists once onCreateView has
        // run.
        webView.reload();
    }

    /**
     * 程序初始化时设置默认的WebSettings
     */
    private void setDefaultWebSettings() {
        WebSettings localWebSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            localWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setUseWideViewPort(true);

        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setDomStorageEnabled(true); // Enable Local Storage
        localWebSettings.setDisplayZoomControls(false);
        localWebSettings.setBuiltInZoomControls(false);
        localWebSettings.setTextZoom(100);
        // 10485760 bytes is 10 MiB for the application cache, which is kept in the app-private
        // "appcache" directory.
        localWebSettings.setAppCacheMaxSize(10485760L);

        localWebSettings.setAppCacheEnabled(true);
        localWebSettings.setAppCachePath(this.context.getDir("appcache", 0).getPath());

        localWebSettings.setAllowFileAccess(true);

        localWebSettings.setSavePassword(false);

        // On API levels 11 to 16, removes the bridge objects the platform registers by default
        // before adding this fragment's own.
        removeJavascriptInterfaces(webView);
        webView.addJavascriptInterface(new JavaScriptInterface(), "AIclass");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // The page loads last, after the bridge is registered, so its scripts can reach AIclass.
        webView.loadUrl(ServerSetting.rewrite(getParam()));
    }

    private void removeJavascriptInterfaces(WebView webView) {
        // Any failure while removing interfaces is caught and printed, so setup continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {

            tr.printStackTrace();
        }
    }

    /**
     * Builds a JSON string with the user id, school id and current time in milliseconds as ct. For
     * example, user "12" in school "3" gives {"userId":"12","schoolId":"3","ct":"<ms>"}. The
     * string is encrypted with BJPolicyUtil and appended as the params query value, so a logged-in
     * user is required.
     */
    private String getParam() {
        M_User mUser = XLLoginHelper.getInstance().getLoginInfo().getUser();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"userId\":");
        stringBuilder.append("\"" + mUser.getUserid() + "\",");
        stringBuilder.append("\"schoolId\":");
        stringBuilder.append("\"" + mUser.getSchoolId() + "\",");
        stringBuilder.append("\"ct\":");
        stringBuilder.append("\"" + System.currentTimeMillis() + "\"}");
        Log.e("ReviewWebViewFragment", "https://smartclass.appvendor.example/apps/notes/reviewContent.html?params=" + stringBuilder.toString());
        String base64String = BJPolicyUtil.encryptPolicy(stringBuilder.toString());
        Log.e("ReviewWebViewFragment", "https://smartclass.appvendor.example/apps/notes/reviewContent.html?params=" + base64String);
        return "https://smartclass.appvendor.example/apps/notes/reviewContent.html?params=" + base64String;
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void reviewCount() {
            // On success, posts a ReviewCountEvent with the count and sets
            // AppUseTrackerHelper.nextSecond to nextTime / 1000 (for example, 90000 becomes 90).
            // Failures are ignored.
            Api.ready().reviewCount(new ReqCallBack<RE_ReviewCount>() {
                @Override
                public void onReqSuccess(RE_ReviewCount result) {
                    RxBusManager.getInstance().post(new ReviewCountEvent(result.wrapper.count));
                    AppUseTrackerHelper.nextSecond = result.wrapper.nextTime / 1000;
                }

                @Override
                public void onReqFailed(String errorMsg) {

                }
            });
        }

        /**
         * 复习结束
         */
        @JavascriptInterface
        public void reviewFinish() {
            // When the fragment is no longer attached, getActivity returns null and the call does
            // nothing.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Reloads the page with fresh params and a new ct, then tells the host the review
                // has finished. The null checks cover calls that arrive after onDestroy or
                // onDetach.
                if (webView != null) {
                    webView.loadUrl(ServerSetting.rewrite(getParam()));
                }
                if (mListener != null) {
                    mListener.onFinish();
                }
            });
        }

        @JavascriptInterface
        public void closeRemind(String id) {
            // Posts the reminder id on the bus for the component that closes it.
            RxBusManager.getInstance().post(new WebViewEvent(id));
        }

        @JavascriptInterface
        public String getIPAddress() {
            // Returns the device IP address to the page script.
            return DeviceUtil.getIPAddress(getActivity());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_review_webview, container, false);
            context = rootView.getContext();
            webView = (WebView) rootView.findViewById(R.id.webview_review);
            setDefaultWebSettings();
        }
        return rootView;
    }

    public interface OnReviewFragListener {
        void onFinish();
    }

    private OnReviewFragListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, attaching fails with a RuntimeException.
        if (context instanceof OnReviewFragListener) {
            mListener = (OnReviewFragListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnReviewFragListener");
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the detached WebView and clears rootView and context, so a later onCreateView
        // would inflate a fresh view.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        rootView = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means reviewFinish no longer notifies the old host after detach.
        mListener = null;
    }

}
