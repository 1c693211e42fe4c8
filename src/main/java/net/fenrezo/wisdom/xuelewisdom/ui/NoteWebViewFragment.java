/*
 * Loads a web-based notes and courseware page into a WebView and links that page to the app in
 * both directions. On the first view creation the fragment asks the server for a unit id and
 * builds the page URL from it. The page calls back through the "AIclass" JavaScript bridge, and
 * bus events and lifecycle changes are pushed into the page as javascript: calls. A photo capture
 * runs as a chain: the page calls captureToUpload, the camera result arrives with request 20, the
 * upload result arrives with request 1000, and the file key is handed back to the page. rootView,
 * mWebView, pageHost and mPhotoName carry state between these steps.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.commons.common.DoAction;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_CommonString;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_ReviewCount;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.event.ReviewCountEvent;
import net.fenrezo.wisdom.xuelewisdom.event.WebViewEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.AssistRemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tool.BJPolicyUtil;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.AppUseTrackerHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

//类型：笔记及课件
public class NoteWebViewFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the type argument.
     */
    private static final String TYPE = "TYPE";
    private int type;
    private WebView mWebView;
    /**
     * Host of the last page this fragment loaded; CustomWebViewClient only follows links whose
     * host equals it.
     */
    private String pageHost;
    private List<String> urlList = new ArrayList<String>();

    /**
     * Puts the type into the arguments Bundle so it survives fragment recreation.
     */
    public static NoteWebViewFragment newInstance(int type) {
        NoteWebViewFragment fragment = new NoteWebViewFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept after onDestroyView, so a later onCreateView hands back the same WebView with its page
     * still loaded.
     */
    private View rootView;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A View can have only one parent, so the kept view is detached from its old container
        // before being returned. The page is then told it is visible again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            mWebView.loadUrl("javascript:notesVisibilityChange('true')");
        } else {
            // First creation: inflate the layout, configure the WebView and start the request that
            // loads the page.
            rootView = inflater.inflate(R.layout.fragment_review_webview,
                    container, false);
            context = rootView.getContext();
            mWebView = (WebView) rootView.findViewById(R.id.webview_review);
            setDefaultWebSettings(mWebView);
        }
        return rootView;
    }

    //设置webview默认属性
    private void setDefaultWebSettings(WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        // Mixed-content mode only exists from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        // A fixed 100% text zoom stops the system font size from rescaling the page layout.
        webSettings.setTextZoom(100);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        webSettings.setAppCacheEnabled(true);
        String appCacheDir = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(false);

        // Exposes a JavaScriptInterface instance to the page as window.AIclass; only its
        // @JavascriptInterface methods are callable from script.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "AIclass");
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomChromeClient());
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // cclId stays empty unless a class is running, in which case it holds that class's
        // teachingId.
        String cclId = "";
        if (ReceiveMsgHelper.getInstance().isInClass()) {
            cclId = ReceiveMsgHelper.getInstance().getWisdomInfo().teachingId;
        }
        // A final copy is needed because the anonymous callback below captures it.
        final String cclId1 = cclId;

        // The progress dialog covers the server request; each of the two callbacks dismisses it.
        final ProgressDialog progressDlg = new ProgressDialog(getActivity());
        progressDlg.setMessage("查询中");
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(true);
        progressDlg.show();
        Api.ready().reviewPrev(cclId, new ReqCallBack<RE_CommonString>() {
            @Override
            public void onReqSuccess(RE_CommonString result) {
                // For example, getParam() returning "…?params=P" and wrapper "U" gives
                // "…?params=P&unitId=U&originCode=5". "&cclId=C" is added only while in class.
                String urlString = getParam() + "&unitId=" + result.wrapper + "&originCode=" + 5;
                if (!TextUtils.isEmpty(cclId1)) {
                    urlString = urlString + "&cclId=" + cclId1;
                }
                // The host is recorded before loading so that same-host links on the new page pass
                // the check in shouldOverrideUrlLoading.
                String target = ServerSetting.rewrite(urlString);
                pageHost = Uri.parse(target).getHost();
                mWebView.loadUrl(target);
                Log.e("NoteWebViewFragment", mWebView.getUrl());
                progressDlg.dismiss();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // On failure the WebView is hidden and a retry view is shown. Tapping it loads the
                // page with neither unitId nor cclId.
                mWebView.setVisibility(View.GONE);
                rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.tv_no_point).setOnClickListener(v -> {
                    mWebView.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.layout_no_point).setVisibility(View.GONE);
                    String urlString = getParam() + "&originCode=" + 5;
                    String target = ServerSetting.rewrite(urlString);
                    pageHost = Uri.parse(target).getHost();
                    mWebView.loadUrl(target);
                });
                progressDlg.dismiss();
            }
        });
    }

    /**
     * Builds a JSON object holding userId, schoolId and the current time in ms as "ct", encrypts
     * it with BJPolicyUtil and appends it as the params query value. Each call therefore produces
     * a different policy.
     */
    private String getParam() {
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        String json = "{\"userId\":\""
                + user.getUserid() + "\",\"schoolId\":\""
                + user.getSchoolId() + "\",\"ct\":\""
                + System.currentTimeMillis() + "\"}";
        String policy = BJPolicyUtil.encryptPolicy(json);
        return "https://smartclass.example/apps/notes/courseware.html" + "?params=" + policy;
    }

    //接收消息订阅的处理*******************************************************
    private Observable<WebViewEvent> mWebViewEventObservable;
    private Observable<PushShareEvent> mPushShareEventObservable;

    /**
     * Bus events are buffered up to 1000 and moved to the main thread, because WebView calls must
     * run there.
     */
    private void registerObservable() {
        mWebViewEventObservable = RxBusManager.getInstance().register(WebViewEvent.class.getName(), WebViewEvent.class);
        mWebViewEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(webViewEvent -> {
            // Type 1 forwards data to noteMessage2Pad and type 2 forwards id to closeRemind; any
            // other type is ignored. JSONObject.quote turns each value into an escaped, quoted JS
            // string literal.
            if (webViewEvent.type == 1) {
                mWebView.loadUrl("javascript:noteMessage2Pad(" + JSONObject.quote(webViewEvent.data) + ")");
            } else if (webViewEvent.type == 2) {
                mWebView.loadUrl("javascript:closeRemind(" + JSONObject.quote(webViewEvent.id) + ")");
            }
        });

        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        mPushShareEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            // Only state change 1 is handled: classStateChange(1, extra) while in class, otherwise
            // classStateChange(2, '').
            if (event.mChangeState == 1) {
                if (ReceiveMsgHelper.getInstance().isInClass()) {
                    mWebView.loadUrl("javascript:classStateChange(" + 1 + "," + JSONObject.quote(ReceiveMsgHelper.getInstance().getWisdomInfo().extra) + ")");
                } else {
                    mWebView.loadUrl("javascript:classStateChange(" + 2 + ",'')");
                }
            }
        });
    }

    /**
     * The null checks let this run even if registration never happened.
     */
    private void unRegisterObservable() {
        if (mWebViewEventObservable != null) {
            RxBusManager.getInstance().unregister(WebViewEvent.class.getName(), mWebViewEventObservable);
        }
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
        }
    }

    /**
     * Bus registration is tied to attach/detach, not to the view lifecycle.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerObservable();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegisterObservable();
    }

    //WebView设置****************************************************************************
    private class CustomChromeClient extends WebChromeClient {
    }

    //JS接口
    public class JavaScriptInterface {

        /**
         * WebView calls these bridge methods on a background thread, not on the main thread.
         */
        @JavascriptInterface
        public void reviewCount() {
            // Posts the returned count on the bus and stores nextTime converted from ms to seconds
            // (e.g. 90000 becomes 90). A failed request is ignored.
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

        @JavascriptInterface
        public void commonSendInterface(String type, String data) {
            // clientType 2 sends through AssistRemoteTcpClient; every other value uses
            // RemoteTcpClient.
            if (ReceiveMsgHelper.getInstance().clientType == 2) {
                AssistRemoteTcpClient.getInstance(getActivity()).commonSend(type, data);
            } else {
                RemoteTcpClient.getInstance(getActivity()).commonSend(type, data);
            }
        }

        @JavascriptInterface
        public boolean getClassState() {
            return ReceiveMsgHelper.getInstance().isInClass();
        }

        @JavascriptInterface
        public String getPCType() {
            // Returns the extra field of the current wisdom info, the same value classStateChange
            // receives.
            return ReceiveMsgHelper.getInstance().getWisdomInfo().extra;
        }

        @JavascriptInterface
        public void captureToUpload() {
            // Starts the camera with request code 20. The returned photo path is stored so that
            // onActivityResult can find the file; any exception shows a "camera unavailable" toast
            // instead.
            try {
                mPhotoName = DoAction.tryTakePhoto(NoteWebViewFragment.this, rootView, 20);
            } catch (Exception e) {
                ToastUtil.shortShow(getContext(), "相机不可用");
            }
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never navigates by itself. Links to another host are
         * dropped, and same-host links are loaded explicitly into this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.equals(Uri.parse(url).getHost(), pageHost)) {
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }

    //**************************************************************************************
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the page it is hidden; the next onCreateView reuses rootView and sends 'true'.
        mWebView.loadUrl("javascript:notesVisibilityChange('false')");
    }

    /** the shell hides the notes page while other content shows, and shows it again */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // hidden=true sends 'false' and hidden=false sends 'true'.
        mWebView.loadUrl("javascript:notesVisibilityChange('" + !hidden + "')");
    }
    /**
     * Path of the photo being taken. It is saved in instance state so that it survives recreation
     * while the camera app is in front.
     */
    private String mPhotoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoName = savedInstanceState.getString("STATE_PHOTO_NAME");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_PHOTO_NAME", mPhotoName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20: the captured file is wrapped as an M_Resource with filetype "6" and mediaId
        // 0, then BlockUploadActivity is started with request 1000.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                File file = new File(mPhotoName);
                ArrayList<ResourceHelper> resourceHelpers = new ArrayList<>();
                M_Resource m_resource = new M_Resource();
                m_resource.setPath(file.getPath());
                m_resource.setFiletype("6");
                m_resource.setMediaId(0);
                ResourceHelper resourceHelper = new ResourceHelper();
                resourceHelper.setResource(m_resource);
                resourceHelpers.add(resourceHelper);
                BlockUploadActivity.show(this, 1000, resourceHelpers, null, 1);
            }
        }else if (requestCode == 1000) {     //上传结果
            // Only a positive code counts as success, so RESULT_OK (-1) and RESULT_CANCELED (0)
            // both go to the failure branch. On success the first resource's file key goes to the
            // page; on failure an empty string does.
            if (resultCode > 0) {
                ToastUtil.shortShow(getActivity(), "上传成功");
                ArrayList<ResourceHelper> list = (ArrayList<ResourceHelper>) data.getSerializableExtra("ResourceHelpers");
                mWebView.loadUrl("javascript:getCaptureToUploadInfo('" + list.get(0).toResource().getFilekey() + "')");
            } else {
                ToastUtil.shortShow(getActivity(), "上传失败");
                mWebView.loadUrl("javascript:getCaptureToUploadInfo('')");
            }
        }
    }
}
