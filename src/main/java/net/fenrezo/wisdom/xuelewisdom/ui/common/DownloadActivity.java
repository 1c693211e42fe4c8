/*
 * Downloads a file into the app's download cache and then either opens it through
 * FileIntentUtils.showFile or only reports completion, showing progress as a percentage. Before
 * downloading, onCreate looks for an existing non-empty file, first at the caller's path and then
 * at a cache name built from the MD5 of the URL, and opens that file instead. The download runs
 * through ReqManager.loadFile with a progress callback whose text updates are posted to the main
 * thread. Closing the activity cancels a running request.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.commons.tools.MD5Utils;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.core.xUtils.common.Callback;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.FileIntentUtils;

public class DownloadActivity extends XLBaseActivity {

    /**
     * Request-code variant. With open false, a finished download sets result 1 instead of opening
     * the file.
     */
    public static void show(Activity activity, int code, String url, String path, String extension, String fileType, boolean open) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("fileType", fileType);
        intent.putExtra("extension", extension);
        intent.putExtra("open", open);
        show(activity, code, intent, DownloadActivity.class);
    }

    /**
     * Context variant that starts without a result code; it puts the same five extras as the other
     * show.
     */
    public static void show(Context context, String url, String path, String extension, String fileType, boolean open) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        intent.putExtra("fileType", fileType);
        intent.putExtra("extension", extension);
        intent.putExtra("open", open);
        context.startActivity(intent);
    }

    private Intent intent;
    private String url, path, fileType, extension;
    private boolean open;

    private TextView percent, text;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_download);

        // A path given by the caller wins when it names a non-empty regular file. That file is
        // opened and the screen closes without downloading.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() > 0) {
                FileIntentUtils.showFile(this, url, path, fileType, extension, percent);
                finish();
                return;
            }
        }

        // Cache name is the downloads root, then the MD5 of the URL, then the extension, so a
        // given URL and extension always map to the same file. For example, extension "pdf" gives
        // <root>/<md5>.pdf. A non-empty file there counts as already downloaded and is shown
        // directly.
        String fileName = String.format("%s/%s.%s", CacheFileUtils.getDownLoadsRootPath(), MD5Utils.md5(url), extension);
        File file = new File(fileName);
        if (file.exists() && file.isFile() && file.length() > 0) {
            FileIntentUtils.showFile(this, url, file.getPath(), fileType, extension, percent);
            finish();
        } else {
            download(fileName);
        }
    }

    @Override
    protected void initParams() {
        intent = getIntent();
        url = intent.getStringExtra("url");
        path = intent.getStringExtra("path");
        fileType = intent.getStringExtra("fileType");
        extension = intent.getStringExtra("extension");
        // open defaults to true, so when the extra is missing the file is opened after the
        // download.
        open = intent.getBooleanExtra("open", true);
    }

    @Override
    protected void initViews() {
        percent = (TextView) bindView(R.id.percent);
        text = (TextView) bindView(R.id.text);
    }

    @Override
    public void onClick(View v) {
        v.getId();
        super.onClick(v);
    }

    /**
     * Handle of the running request, kept so that onDestroy can cancel it.
     */
    private Callback.Cancelable httpHandler;

    @Override
    protected void onDestroy() {
        // Cancels an unfinished request when the screen closes.
        if (httpHandler != null && !httpHandler.isCancelled()) {
            httpHandler.cancel();
        }
        super.onDestroy();
    }

    private void download(String fileName) {
        // Resets the status texts before the request starts.
        text.setText("下载中...");
        setPercent("0%");
        ReqManager manager = ReqManager.getInstance(this);
        httpHandler = manager.loadFile(url, fileName, "10".equals(fileType), true, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // A null result is treated as a failed download.
                if (result != null) {
                    // With open false the file is only saved. Result 1 tells a caller that started
                    // for a result that the download finished.
                    if (!open) {
                        showToast("下载完成");
                        DownloadActivity.this.setResult(1, intent);
                        finish();
                    } else {
                        // finish() runs before showFile, and showFile still gets this activity as
                        // its context.
                        finish();
                        FileIntentUtils.showFile(DownloadActivity.this, url, result.getPath(), fileType, extension, percent);
                    }
                } else {
                    showToast("下载失败");
                    finish();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Any error shows a toast and closes the screen.
                ToastUtil.shortShow(DownloadActivity.this, "下载失败");
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // A total of 0 means the size is not known yet, so a wait message replaces the
                // percentage.
                if (total == 0) {
                    setPercent("请稍候");
                } else {
                    // Progress is counted in tenths of a percent. With current 1234 and total
                    // 5000, v = 1234000 / 5000 = 246, shown as "24.6%". Integer division
                    // truncates, so 100.0% appears only when current equals total.
                    int v = (int) (current * 1000L / total);
                    String str;
                    str = String.format("%d.%01d%%", v / 10, v % 10);
                    setPercent(str);
                }
            }
        });
    }

    private void setPercent(final String percent) {
        // handler is built when the activity is constructed, which binds it to the main looper, so
        // setPercent can be called from any callback thread.
        handler.post(new Runnable() { //保证主线程刷新
            @Override
            public void run() {
                DownloadActivity.this.percent.setText(percent);
            }
        });
    }
}
