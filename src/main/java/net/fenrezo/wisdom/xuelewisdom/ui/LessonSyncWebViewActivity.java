/*
 * Hosts a full-screen lesson page in a WebView and connects it to native audio. The page calls
 * methods on a JavaScript object named lessonSync. The activity answers by running javascript:
 * URLs such as xl.startRecordCall, xl.recordResult and xl.sendFileKey. Recording runs from
 * startRecord through MediaRecordUtil into an mp3 file, and the speech engine's score arrives in
 * onResult. Remote audio plays through the shared XLMediaPlayerHelper, whose onPrepared callback
 * starts it. The mp3File field is shared by recording, replay and upload, and closeWebView,
 * onPause and onDestroy stop or release the shared singletons.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.manager.XLMediaPlayer;
import net.fenrezo.commons.manager.XLMediaPlayerHelper;
import net.fenrezo.commons.tools.DeviceUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.commons.widget.custom.XLActionbarLayout;
import net.fenrezo.core.xUtils.x;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.tool.AIEngineRecordHelper;
import net.fenrezo.wisdom.xuelewisdom.tool.LessonSyncForJsListener;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.MediaRecordUtil;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;

/**
 * Registers itself as the listener for the JS bridge, the media player, the speech engine result
 * and the recorder status, so callbacks from all of these arrive here.
 */
public class LessonSyncWebViewActivity extends XLBaseActivity implements LessonSyncForJsListener,
        XLMediaPlayer.XLMediaPlayerListener, AIEngineRecordHelper.OnResultCallbackListener, MediaRecordUtil.RecorderStatusListener {
    private XLActionbarLayout actionbarLayout;
    /**
     * Intent extra keys that start writes and initParams reads back, so both sides must use the
     * same constants.
     */
    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_LANDSCAPE = "PARAM_LANDSCAPE";
    private static final String PARAM_NO_TITLE = "PARAM_NO_TITLE";
    /**
     * Request code for BlockUploadActivity, matched in onActivityResult to pick up the uploaded
     * file key.
     */
    private static final int REQUEST_UPLOAD = 1001;
    private String mURL;
    private String mTitle;
    private boolean mIsLandScape;
    private boolean mIsNoTitle;
    private FrameLayout mWebViewContent;
    private WebView mWebView;
    private AIEngineRecordHelper mAIEngineRecordHelper;
    private MediaRecordUtil mMediaRecordUtil;
    private XLAudioController mXLAudioController;
    /**
     * The most recent recording file. It is null until the first startRecord, replaced on every
     * later one, and read by playRecord and uploadFile.
     */
    private File mp3File;

    /**
     * Packs the title, URL and both flags into an intent and launches through the base class
     * helper, so the fragment gets a result for requestCode; finish always sets RESULT_OK.
     */
    public static void start(Fragment fragment, int requestCode, String title, String url, boolean isLandScape, boolean isNoTitle) {
        Intent intent = new Intent();
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_LANDSCAPE, isLandScape);
        intent.putExtra(PARAM_NO_TITLE, isNoTitle);
        show(fragment, requestCode, intent, LessonSyncWebViewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_lesson_sync_webview);
        // From KitKat on, the window hides the navigation bar in immersive mode and dims the
        // system UI; older devices get only the full-screen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().setAttributes(p);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Portrait is forced only when the screen was not launched for landscape; otherwise the
        // requested orientation is left alone.
        if (!mIsLandScape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // With no title the whole action bar is hidden, so only the back key or the page can close
        // the screen.
        if (mIsNoTitle) {
            findViewById(R.id.al_lesson).setVisibility(View.GONE);
        }

        mAIEngineRecordHelper = AIEngineRecordHelper.getInstance();
        mMediaRecordUtil = MediaRecordUtil.getInstance();
        mMediaRecordUtil.setRecorderStatusListener(this);
        mXLAudioController = XLAudioController.getInstance();
        // Releases whatever the shared audio controller still holds before this screen uses it.
        mXLAudioController.release();
        mAIEngineRecordHelper.setOnResultCallbackListener(this);
        XLMediaPlayerHelper.getInstance().setMediaListener(this);
        // Initialise the speech engine off the UI thread
        x.task().run(new Runnable() {
            @Override
            public void run() {
                AIEngineRecordHelper.getInstance().init(MediaRecordUtil.getInstance().getMp3Recorder(), LessonSyncWebViewActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Asks the page to resume its own music before the WebView and its timers resume.
            mWebView.loadUrl("javascript:xl.tool.androidPlayMusic()");
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        // Stopping audio and recording before super.onPause keeps sound and the microphone from
        // running while the activity is hidden.
        stopMusic();
        stopPlayRecord();
        stopRecord();
        super.onPause();
    }

    /**
     * Tells the page to stop its music, then pauses the WebView and its JavaScript timers, and
     * stops native URL audio. pauseTimers applies to every WebView in the process, not just this
     * one.
     */
    void stopMusic() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:xl.tool.androidStopMusic()");
            mWebView.onPause();
            mWebView.pauseTimers();
        }
        XLMediaPlayerHelper.getInstance().stopMedia();
    }

    @Override
    protected void initParams() {
        // Reads the launch extras; both flags default to false when absent.
        mTitle = getIntent().getStringExtra(PARAM_TITLE);
        mURL = getIntent().getStringExtra(PARAM_URL);
        mIsLandScape = getIntent().getBooleanExtra(PARAM_LANDSCAPE, false);
        mIsNoTitle = getIntent().getBooleanExtra(PARAM_NO_TITLE, false);

    }

    @Override
    protected void initViews() {
        actionbarLayout = (XLActionbarLayout) bindView(R.id.al_lesson);
        actionbarLayout.getTitleTextView().setText(mTitle);
        actionbarLayout.getTitleTextView().setVisibility(View.VISIBLE);
        actionbarLayout.getTitleLeftImageView().setVisibility(View.VISIBLE);
        actionbarLayout.getTitleLeftImageView().setImageResource(R.mipmap.arrow_white_left);
        mWebViewContent = (FrameLayout) findViewById(R.id.frameLayout_webView_content);
        mWebView = (WebView) findViewById(R.id.lesson_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Online, pages are always fetched fresh. Offline, cached copies are used when present, so
        // a lesson loaded before can still open.
        if (DeviceUtil.isConnect(this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            private String lastUrl;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!TextUtils.isEmpty(url)) {
                    if (!url.equals(lastUrl)) {
                        lastUrl = url;
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
        LessonSyncForJs js = new LessonSyncForJs(this);
        // Exposes the bridge to the page as window.lessonSync. Its methods run on a WebView
        // background thread, which is why the callbacks below post UI work through runOnUiThread.
        mWebView.addJavascriptInterface(js, "lessonSync");
        // The stored URL passes through ServerSetting.rewrite before loading.
        mWebView.loadUrl(ServerSetting.rewrite(mURL));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                closeWebView();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never steps back through the WebView's history; it always closes the whole
        // screen through closeWebView.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWebView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void closeWebView() {
        // Posted to the UI thread because the page can call this from the bridge thread. The
        // WebView is removed from its container before destroy and the field is set to null, so
        // later callbacks that check for null skip it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopMusic();
                stopRecord();
                stopPlayRecord();
                if (mWebViewContent != null) {
                    mWebViewContent.removeAllViews();
                }
                if (mWebView != null) {
                    mWebView.destroy();
                    mWebView = null;
                }

                finish();
            }
        });

    }

    @Override
    public void callLog() {
        Log.e("bg_", "js call log" + Thread.currentThread().getId() + " ");
    }

    @Override
    public void playUrlAudio(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops any current track first, then hands the URL to the player; playback starts
                // later in onPrepared.
                if (XLMediaPlayerHelper.getInstance().getXlMediaPlayer().isPlaying()) {
                    XLMediaPlayerHelper.getInstance().stopMedia();
                }
                XLMediaPlayerHelper.getInstance().setMediaUrl(url);
            }
        });

    }

    @Override
    public void stopUrlAudio(String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The url argument is not used; whatever is playing is stopped.
                if (XLMediaPlayerHelper.getInstance().getXlMediaPlayer().isPlaying()) {
                    XLMediaPlayerHelper.getInstance().stopMedia();
                }
            }
        });

    }

    @Override
    public void doPay() {
        // A payment request from the page only closes the screen, which returns RESULT_OK to the
        // caller.
        closeWebView();
    }

    @Override
    public void startRecord(String word) {
        // If the speech engine has not finished initialising, shows a "recording is not ready yet,
        // please wait" toast and reports failure to the page with xl.startRecordCall(false).
        if (!mAIEngineRecordHelper.isInitComplete()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.shortShow(LessonSyncWebViewActivity.this, "录音还未准备完毕，请稍等");
                    if (mWebView != null) {
                        mWebView.loadUrl(String.format("javascript:xl.startRecordCall(%b)", false));
                    }
                }
            });
            return;
        }
        // The word becomes the reference text the engine scores against. Each attempt creates a
        // fresh mp3 file under /records, so mp3File always points at the latest recording.
        mAIEngineRecordHelper.setRefText(word);
        mp3File = CacheFileUtils.getNewFile("/records", ".mp3");
        mMediaRecordUtil.setRecordSource(mp3File);
        mMediaRecordUtil.prepare();
        // Success is reported to the page later, from onStatusChange, once the recorder reaches
        // STARTED.
        mMediaRecordUtil.start(mWebView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine, recorder, audio controller and media player singletons as the
        // activity is destroyed.
        mAIEngineRecordHelper.onDestroy();
        mMediaRecordUtil.release();
        mXLAudioController.release();
        XLMediaPlayerHelper.getInstance().release();
    }

    @Override
    public void stopRecord() {
        mMediaRecordUtil.stop();
    }

    @Override
    public void playRecord() {
        // Does nothing until a recording exists; otherwise hands the last mp3 to the audio
        // controller.
        if (mp3File == null) {
            return;
        }
        mXLAudioController.prepare(mp3File.getAbsolutePath(), true);
    }

    @Override
    public void stopPlayRecord() {
        mXLAudioController.stop();
    }


    @Override
    public void onPrepared(XLMediaPlayer mp) {
        // Starts playback once the URL set in playUrlAudio has finished preparing.
        XLMediaPlayerHelper.getInstance().startMedia();
    }

    @Override
    public void onStoped() {

    }

    @Override
    public void onVolume(int volume) {

    }

    @Override
    public void onTimeUpdate(int position, int duration) {

    }

    @Override
    public void onCompletion(XLMediaPlayer mp) {

    }

    @Override
    public void onSeekComplete(XLMediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(XLMediaPlayer mp, int percent) {

    }

    @Override
    public void onResult(int score) {
        // Passes the engine score to the page, for example a score of 85 becomes
        // javascript:xl.recordResult(85). Skipped once the WebView has been destroyed.
        if (mWebView != null) {
            mWebView.loadUrl(String.format("javascript:xl.recordResult(%d)", score));
        }
    }

    @Override
    public void recordKeepTime(long milliseconds) {

    }

    @Override
    public void onStatusChange(MediaRecordUtil.RecordStatus srcRecordStatus) {
        // Only the STARTED state is forwarded, as xl.startRecordCall(true).
        if (srcRecordStatus == MediaRecordUtil.RecordStatus.STARTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(String.format("javascript:xl.startRecordCall(%b)", true));
                }
            });

        }
    }

    @Override
    public void onError(int errorCode) {
        // Error code 1 is reported to the page as a failed start, xl.startRecordCall(false); other
        // codes are ignored.
        if (errorCode == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(String.format("javascript:xl.startRecordCall(%b)", false));
                }
            });
        }
    }

    /**
     * The object exposed to the page. Each annotated method forwards to the listener, which is
     * this activity, and does nothing if the listener is null.
     */
    class LessonSyncForJs {
        private LessonSyncForJsListener mListener;

        public LessonSyncForJs(LessonSyncForJsListener listener) {
            this.mListener = listener;
        }

        @JavascriptInterface
        public void jsCallCloseWebView() {
            if (mListener != null) {
                mListener.closeWebView();
            }
        }

        @JavascriptInterface
        public void jsCallLog() {
            if (mListener != null) {
                mListener.callLog();
            }
        }

        @JavascriptInterface
        public void jsPlayUrlAudio(String url) {
            if (mListener != null) {
                mListener.playUrlAudio(url);
            }
        }

        @JavascriptInterface
        public void jsStopUrlAudio(String url) {
            if (mListener != null) {
                mListener.stopUrlAudio(url);
            }
        }

        @JavascriptInterface
        public void doPay() {
            if (mListener != null) {
                mListener.doPay();
            }
        }

        @JavascriptInterface
        public void startRecord(String word) {
            if (mListener != null) {
                mListener.startRecord(word);
            }
        }

        @JavascriptInterface
        public void stopRecord() {
            if (mListener != null) {
                mListener.stopRecord();
            }
        }

        @JavascriptInterface
        public void playRecord() {
            if (mListener != null) {
                mListener.playRecord();
            }
        }

        @JavascriptInterface
        public void stopPlayRecord() {
            if (mListener != null) {
                mListener.stopPlayRecord();
            }
        }

        @JavascriptInterface
        public void uploadFile() {
            // Without a recording, a "recording does not exist" toast is shown on the UI thread.
            // Otherwise the last mp3 and the recorder's total duration are wrapped as one resource
            // and sent to BlockUploadActivity in landscape under REQUEST_UPLOAD.
            if (mp3File == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.shortShow(getApplicationContext(), "录音不存在");
                    }
                });
            } else {
                ArrayList<M_Resource> resList = new ArrayList<>();
                resList.add(M_Resource.fromAudioPath(mp3File.getPath(), String.valueOf(mMediaRecordUtil.getTotalDuration())));
                BlockUploadActivity.showLandscape(LessonSyncWebViewActivity.this, REQUEST_UPLOAD, null, ResourceHelper.toResHelperList(resList));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes above zero are handled, so RESULT_OK (-1) and RESULT_CANCELED (0) are
        // ignored. The first entry of the "audio" list supplies the file key, so a key of abc
        // produces javascript:xl.sendFileKey("abc").
        if (requestCode == REQUEST_UPLOAD && resultCode > 0) {
            ArrayList<ResourceHelper> list = (ArrayList<ResourceHelper>) data.getSerializableExtra("audio");
            if (CommonUtil.isEmpty(list))
                return;
            ResourceHelper resourceHelper = list.get(0);
            if (resourceHelper != null) {
                mWebView.loadUrl(String.format("javascript:xl.sendFileKey(\"%s\")", resourceHelper.getFilekey()));
            }
        }
    }

    @Override
    public void finish() {
        // Every exit, whether by back key, action bar, page or payment, reports RESULT_OK to the
        // caller.
        setResult(RESULT_OK);
        super.finish();
    }
}
