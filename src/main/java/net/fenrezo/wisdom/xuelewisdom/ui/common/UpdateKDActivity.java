/*
 * Shows an update prompt from launch extras that the user can't dismiss without leaving.
 * Declining, cancelling or pressing Back calls ActivityCollector.finishAll and closes this screen.
 * Accepting hides the prompt, shows the download panel and calls download. Its callback feeds
 * progress to setPercent, retries once after a 302 error, and on success starts the installer and
 * closes through ActivityCollector.finishAll. A failed download puts the prompt back with the
 * accept button enabled and the retry count cleared, so the user can try again.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.commons.tools.ActivityCollector;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.core.xUtils.common.Callback;
import net.fenrezo.core.xUtils.common.util.FileUtil;
import net.fenrezo.core.xUtils.ex.HttpException;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.IntentUtil;

public class UpdateKDActivity extends Activity implements View.OnClickListener {


    private Intent intent;
    private TextView title, contentView;
    private LinearLayout layout; //弹出层
    private View down_view; //下载界面
    private ProgressBar progressBar; //下载进度
    private TextView btnNegative; // 取消按钮
    private TextView btnPositive; // 更新按钮
    private TextView cancel; // 取消按钮
    private TextView percent; // 显示百分比
    /**
     * Handle for the running download, kept so onDestroy can cancel it.
     */
    private Callback.Cancelable httpHandler;
    /**
     * Created with the activity on the main thread. setPercent posts through it so view changes
     * run there, not on the progress callback's thread.
     */
    private Handler handler = new Handler();

    private String titleText;
    private String contentText;
    private String url;

    private String negativeText;
    private int negativeBackground;

    private String positiveText;
    private int positiveBackground;

    /**
     * The extras must use the same keys onCreate reads. Passing 0 as a background hides that
     * button.
     */
    public static void show(Activity activity, int requestCode, String title, String contentText, String btn1Text, int btn1Background, String btn2Text, int btn2Background, String url) {
        Intent intent = new Intent();
        intent.putExtra("t0", title);
        intent.putExtra("c1", contentText);
        intent.putExtra("url", url);
        intent.putExtra("t1", btn1Text);
        intent.putExtra("b1", btn1Background);
        intent.putExtra("t2", btn2Text);
        intent.putExtra("b2", btn2Background);
        intent.setClass(activity, UpdateKDActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_update);
        intent = getIntent();
        titleText = intent.getStringExtra("t0");
        contentText = intent.getStringExtra("c1");
        url = intent.getStringExtra("url");

        negativeText = intent.getStringExtra("t1");
        // An absent extra reads as 0, which hides the button below.
        negativeBackground = intent.getIntExtra("b1", 0);

        positiveText = intent.getStringExtra("t2");
        positiveBackground = intent.getIntExtra("b2", 0);
        btnNegative = (TextView) findViewById(R.id.alert_iosStyle_double_negative);
        btnPositive = (TextView) findViewById(R.id.alert_iosStyle_double_positive);
        title = (TextView) findViewById(R.id.alert_iosStyle_title);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        contentView = (TextView) findViewById(R.id.alert_iosStyle_text);
        down_view = findViewById(R.id.down_view);
        percent = (TextView) findViewById(R.id.percent);
        cancel = (TextView) findViewById(R.id.cancel);
        // 0 hides the button, -1 keeps the layout's default background but sets the label, and any
        // other value is used as a background resource.
        if (negativeBackground != 0) {
            if (negativeBackground != -1)
                btnNegative.setBackgroundResource(negativeBackground);
            btnNegative.setText(negativeText);
        } else {
            btnNegative.setVisibility(View.GONE);
        }
        if (positiveBackground != 0) {
            if (positiveBackground != -1)
                btnPositive.setBackgroundResource(positiveBackground);
            btnPositive.setText(positiveText);
        } else {
            btnPositive.setVisibility(View.GONE);
        }
        // An empty title or text collapses its view so no blank line remains.
        if (titleText.equals(""))
            title.setVisibility(View.GONE);
        else
            title.setText(titleText);
        if (contentText.equals(""))
            contentView.setVisibility(View.GONE);
        else
            contentView.setText(contentText);

        layout = (LinearLayout) findViewById(R.id.pop_layout);
        // Empty listeners make both panels clickable, so taps on them are consumed and do nothing.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        down_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after calling ActivityCollector.finishAll and
        // finishing, so super never handles it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ActivityCollector.finishAll();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cancel and decline take the same exit. No result code is set before finishing.
            case R.id.cancel:
            case R.id.alert_iosStyle_double_negative:
                ActivityCollector.finishAll();
                finish();
                break;
            case R.id.alert_iosStyle_double_positive:
                // Disabling the button blocks a second download while one runs. failDownload
                // enables it again.
                btnPositive.setEnabled(false);
                layout.setVisibility(View.GONE);
                down_view.setVisibility(View.VISIBLE);
                download(url);
                break;
            default:
                break;
        }
    }

    /**
     * Allows one retry per attempt. failDownload sets it back to 0, so each new tap on accept gets
     * its own retry.
     */
    private int mRetryCount = 0;

    private void download(String url) {
        // The file name holds the current time in milliseconds, so each call, a retry included,
        // writes a new file in the cache's apk folder.
        String filePath = String.format("%s/%s_%s.apk", FileUtil.getCacheDir("apk"), String.valueOf(System.currentTimeMillis()), "1.8.7");
        httpHandler = ReqManager.getInstance(this).loadFile(url, filePath,
                true, true, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // An error after a retry has already been used goes straight to
                        // failDownload.
                        if (mRetryCount >= 1) {
                            failDownload();
                            return;
                        }

                        mRetryCount++;
                        // Only an HTTP 302 with non-empty result text is retried, and other errors
                        // fail at once.
                        if (!(ex instanceof HttpException)) {
                            failDownload();
                            return;
                        }
                        HttpException tHttpException = (HttpException) ex;
                        if (tHttpException.getCode() != 302) {
                            failDownload();
                            return;
                        }

                        if (TextUtils.isEmpty(tHttpException.getResult())) {
                            failDownload();
                            return;
                        }
                        // Takes the last https address in the text, or the last http one if there
                        // is no https. For 'go to <address> now', the cut starts at the address
                        // and the space test below drops ' now'.
                        int tIndex = tHttpException.getResult().lastIndexOf("https://");
                        if (tIndex < 0) {
                            tIndex = tHttpException.getResult().lastIndexOf("http://");
                        }
                        if (tIndex < 0) {
                            failDownload();
                            return;
                        }
                        String tRealUrl = tHttpException.getResult().substring(tIndex);
                        int tSpaceIndex = tRealUrl.indexOf(' ');
                        // The text starts with 'http', so a space at index 0 is impossible, and a
                        // later space marks the end of the address.
                        if (tSpaceIndex > 0) {
                            tRealUrl = tRealUrl.substring(0, tSpaceIndex);
                        }
                        download(tRealUrl);
                    }

                    @Override
                    public void onFinished() {
                        // 完成后 才执行
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // Whole-number percent from bytes: 300 of 1200 gives 30000 / 1200 = 25.
                        // Results outside 0 to 100 are clamped.
                        int tPercent = (int) (current * 100 / total);
                        if (tPercent < 0) {
                            tPercent = 0;
                        }
                        if (tPercent > 100) {
                            tPercent = 100;
                        }
                        setPercent(tPercent);
                    }

                    @Override
                    public void onSuccess(File result) {
                        // With a file, the installer starts and ActivityCollector.finishAll runs
                        // after this screen is finished. A null file sets RESULT_OK and just
                        // closes.
                        if (result != null) {
                            Intent intent = IntentUtil.getApkFileIntent(result, UpdateKDActivity.this);
                            startActivity(intent);
                            finish();
                            ActivityCollector.finishAll();
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onWaiting() {

                    }
                });
    }

    /** the forced update stays: the user is told and may try again or leave the app */
    private void failDownload() {
        // The toast tells the user the download failed.
        ToastUtil.shortShow(this, "下载失败");
        // Clearing the count before showing the prompt again lets the next attempt retry once
        // more.
        mRetryCount = 0;
        down_view.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        btnPositive.setEnabled(true);
    }

    private void setPercent(final int tPercent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The progress bar stays hidden until the first update arrives.
                percent.setText(tPercent + "%");
                progressBar.setProgress(tPercent);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A download still running when the screen goes away is cancelled so its callbacks don't
        // touch a destroyed activity.
        if (httpHandler != null && !httpHandler.isCancelled()) {
            httpHandler.cancel();

        }
        super.onDestroy();
    }


    /**
     * Skipping super means Activity's default handling of unconsumed touches never runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //不让加载窗口消失
        return true;
    }
}
