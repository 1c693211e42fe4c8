/*
 * Hosts a web page in a WebView, passing it the signed-in user's identity, and serves as its
 * native bridge: the page can ask to pick an image to upload or to open a remote-control screen.
 * An upload starts in onActivityResult and hashes the file. It then asks the server whether that
 * hash is already stored, and otherwise sends the file whole or in blocks (init, repeated put,
 * complete), ending in loadFinish or loadFail. Each stage is reported to the page by calling its
 * JavaScript upload function with the task id, a state code and a percentage. Upload progress
 * lives in fields shared by all the asynchronous callbacks, so overlapping uploads would share
 * them. The activity also handles the logout menu and back navigation.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.http.callback.ReqUploadCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.commons.tools.ActivityCollector;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.tools.XLRoundDrawable;
import net.fenrezo.commons.tools.security.MD5;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.ClassState;
import net.fenrezo.wisdom.xuelewisdom.entity.M_ClassFeedbackUpload;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tool.BJPolicyUtil;
import net.fenrezo.wisdom.xuelewisdom.ui.common.ResourceSelectActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.BlockUploadHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.FileTypes;
import net.fenrezo.wisdom.xuelewisdom.utils.FormatUtils;
import net.fenrezo.wisdom.xuelewisdom.utils.LogCatStrategy;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter;

public class TeacherAssistActivity extends AppCompatActivity {
    private TextView tvTile;
    private ImageView ivBack;
    private FrameLayout flLogout;


    /**
     * Set by pickFile from the page and echoed as the first argument of every JavaScript upload
     * call, so the page can match progress to the task that asked for the file.
     */
    private String mTaskId;

    /**
     * These codes are the second argument of the JavaScript upload call and must match what the
     * page expects.
     */
    private static final int STATE_WAITING = 0; //等待上传
    private static final int STATE_UPLOADING = 1;//正在上传
    private static final int STATE_SUCCESS = 2;//上传成功
    private static final int STATE_FAIL = 3;//上传失败
    /**
     * try_time is pre-incremented before this comparison, so a failing request is sent at most
     * five times in total: the first try plus four retries.
     */
    private static final int MAX_TRY_TIME = 5; // 最大上传尝试次数
    /**
     * Hex MD5 of the whole file, built in isExist; sent to the existence check, init and
     * single-request upload, and used as the file key when the server reports the file as known
     * but returns no key.
     */
    private String md5 = "";
    /**
     * One digest is fed each block in order by MD5.encode, so the hex value taken at the end
     * covers the whole file.
     */
    private MessageDigest hash_md5 = null;

    private WebView mWebView;
    private String mPhotoName;

    private ResourceHelper mResourceHelper;
    /**
     * Bytes of the file being uploaded; transferred divides by it, and upload only reaches hashing
     * for files longer than zero bytes.
     */
    private long fileSize;

    /**
     * Number of blocks, rounded up: any remainder gets a block of its own.
     */
    private long blocks;
    /**
     * Result of uploadInit; supplies the host for each block request and is passed whole to
     * uploadComplete.
     */
    private ResultJson initResult;

    private long blockSize;
    /**
     * Per-block MD5 keyed by block index; filled in isExist so put can reuse it instead of reading
     * the block again.
     */
    private HashMap<Long, String> md5s = new HashMap<>();

    private int percent;
    /**
     * Reset in upload and after each successful block, so the retry limit applies per block, not
     * per file.
     */
    private int try_time = 0;

    /**
     * Index of the next block to send; transferred also uses it to count the bytes of blocks
     * already done.
     */
    private long index = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_assist);
        mWebView = findViewById(R.id.webview_review);
        tvTile = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        flLogout = findViewById(R.id.fl_logout);
        // Must run after mWebView is found, since it configures the view and loads the start page.
        setDefaultWebSettings();
        // The back icon only moves back in web history; it never leaves the activity.
        ivBack.setOnClickListener(v -> mWebView.goBack());
        // The settings icon toggles the logout overlay, styling its button with rounded white
        // corners each time it opens.
        findViewById(R.id.iv_set).setOnClickListener(v -> {

            if (flLogout.getVisibility() == View.GONE) {
                flLogout.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_logout).setBackground(XLRoundDrawable
                        .backGroundColor(0xFFFFFFFF)
                        .setAllRoundDp(10f)
                        .build());
            } else {
                flLogout.setVisibility(View.GONE);
            }
        });

        // A tap on the overlay hides it; the logout text has its own listener below.
        flLogout.setOnClickListener(v -> {
            flLogout.setVisibility(View.GONE);
        });
        findViewById(R.id.tv_logout).setOnClickListener(v -> {
            showExitTip2();
        });
        // Registered here and removed in onDestroy.
        ActivityCollector.addActivity(this);

        // The version check runs only once storage permission is granted; otherwise a toast
        // explains that upgrading is not possible.
        XLPermissionHelper.requestStoragePermission(mWebView, allGranted -> {
            if (allGranted) {
                XLMainControlCenter.getInstance(this).updateVersion(this);
            } else {
                ToastUtil.shortShow(this, "无法升级,请开启存储空间权限");
            }
        });

        // Clearing first keeps adapters from piling up each time the activity is created.
        Logger.clearLogAdapters();
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .logStrategy(new LogCatStrategy())
                .methodCount(1)
                .tag("Ad_STK")
                .build();
        // With isLoggable returning false this adapter prints nothing, so log calls reach only the
        // disk adapter added next.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
        Logger.addLogAdapter(new DiskLogAdapter());
        RemoteTcpClient.getInstance(this).appExit();
    }

    /**
     * Confirms logout; on confirm it sends a report request whose outcome is ignored, clears the
     * login, opens LoginActivity and finishes this screen.
     */
    private void showExitTip2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定退出当前账号吗？");

        builder.setPositiveButton("退出", (dialog1, which) -> {
            HashMap<String, Object> param = new HashMap<>();
            param.put("productType", 5);
            // The request is not awaited; logout continues at once whether or not it succeeds.
            Api.ready().BJDot("1100006", param, new ReqCallBack<ResultJson>() {
                @Override
                public void onReqSuccess(ResultJson result) {

                }

                @Override
                public void onReqFailed(String errorMsg) {

                }
            });
            dialog1.dismiss();
           XLLoginHelper.getInstance().logOut();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        });

        builder.setNegativeButton("暂不退出", (dialog1, which) -> dialog1.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show() has built the dialog, so the colouring
        // must come after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF0060FF);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF0060FF);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setDefaultWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        // 开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        // 设置WebView使用内置缩放机制时，是否展现在屏幕缩放控件上
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        // 文字缩放比例 100%
        webSettings.setTextZoom(100);

        //缓存
        webSettings.setAppCacheMaxSize(10485760L);
        webSettings.setAppCacheEnabled(true);
        String cacheDirPath = getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cacheDirPath);

        webSettings.setAllowFileAccess(true);
        //设置是否使能默认的保存密码相关处理。 默认true，使能。如果应用自己提供保存密码相关处理，需要设为false。
        webSettings.setSavePassword(false);
        // These clients keep navigation inside this view and keep the title bar in step with the
        // page.
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomChromeClient());
        // js与java交互
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "xueleapp");
        //开启插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 缓存模式：根据cache-control决定是否从网络上取数据
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置WebView的渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        /**
         * 设置WebView是否使用预览模式加载界面。
         */
        webSettings.setLoadWithOverviewMode(true);
        // 开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // Loading comes last so the page starts with every setting and bridge above already in
        // place.
        mWebView.loadUrl(ServerSetting.rewrite(getParam()));
    }

    /**
     * Builds a JSON string with the user id, school id and current time in milliseconds, encrypts
     * it and appends it as the params query value; the timestamp makes each load's value differ.
     */
    private String getParam() {
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        String params = "{" +
                "\"userId\":\"" + user.getUserid() + "\"," +
                "\"schoolId\":\"" + user.getSchoolId() + "\"," +
                "\"ct\":\"" + System.currentTimeMillis() + "\"" +
                "}";
        return "https://classroom.example/jxzs/start/index.html?params=" + BJPolicyUtil.encryptPolicy(params) + "&from=5";
    }

    /**
     * Confirms leaving this screen; it finishes only this activity and does not log out.
     */
    private void showExitTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确认退出AIclass？");
        builder.setPositiveButton("确定", (dialog1, which) -> {
            dialog1.dismiss();
            finish();
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // On the start page, matched by prefix against the rewritten base address, back asks to
        // exit; on any other page it steps back in web history.
        if (mWebView.getUrl().startsWith(ServerSetting.rewrite("https://classroom.example/jxzs/start/index.html"))) {
            showExitTip();
        } else {
            mWebView.goBack();
        }
    }

    /**
     * WebView calls these methods on a background thread, so each one moves its work onto the UI
     * thread.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void pickFile(final String taskId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TeacherAssistActivity.this.mTaskId = taskId;
                    ResourceSelectActivity.showImageSelect(TeacherAssistActivity.this, mWebView, 101, null, 1);
                }
            });
        }

        @JavascriptInterface
        public void startTeacherControl(String ip, String port, String roomId, String targetId) {
            runOnUiThread(() -> {
                Intent intent = new Intent(TeacherAssistActivity.this, TeacherControlActivity.class);
                intent.putExtra(TeacherControlActivity.EXTRA_IP, ip);
                intent.putExtra(TeacherControlActivity.EXTRA_PORT, port);
                intent.putExtra(TeacherControlActivity.EXTRA_ROOM_ID, roomId);
                intent.putExtra(TeacherControlActivity.EXTRA_TARGET_ID, targetId);
                startActivity(intent);
            });
        }
    }

    /**
     * Blanks the title when it is empty or looks like a web address, so no raw address appears in
     * the title bar.
     */
    public void showTitle(String content) {
        if (TextUtils.isEmpty(content) || FormatUtils.isWebUrl(content)) {
            content = "";
        }
        tvTile.setText(content);
    }

    private class CustomWebViewClient extends WebViewClient {

        /**
         * Loading every link in this same view and returning true keeps navigation inside the app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private class CustomChromeClient extends WebChromeClient {

        /**
         * Refreshing on every progress tick updates the title even before onReceivedTitle fires.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            showTitle(mWebView.getTitle());


        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            showTitle(title);
            // The back icon is hidden only when the page title is exactly this string.
            if ("授课助手".equals(mWebView.getTitle())) {
                ivBack.setVisibility(View.GONE);
            } else {
                ivBack.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (Activity.RESULT_OK == resultCode) {
                    if (Activity.RESULT_OK == resultCode) {

                        ArrayList<Object> temp = (ArrayList<Object>) data.getSerializableExtra("PARAM_SELECTED_LIST");
                        if (temp != null && temp.size() > 0 && temp.get(0) != null) {
                            M_Resource mResource = new M_Resource();
                            mResource.setPath(temp.get(0).toString());
                            mResource.setFiletype("6");
                            mResource.setMediaId(0);
                            // A fresh helper per pick means the file-key check in upload sees only
                            // this resource.
                            mResourceHelper = new ResourceHelper();
                            mResourceHelper.setResource(mResource);
                            upload();
                        }

                    }
                }
                break;
        }

    }

    /**
     * Resets the counters, reports the waiting state, then chooses a path: an existing file key
     * finishes at once; a missing or empty file ends in failure; anything else is hashed and
     * checked.
     */
    private void upload() {
        try_time = 0;
        index = 0;
        startLoad();
        if (mResourceHelper != null) {
            if (!TextUtils.isEmpty(mResourceHelper.getFilekey())) {
                loadFinish(mResourceHelper.getFilekey());
            } else {
                if (FileTypes.isFileImage(mResourceHelper.getFiletype())) {
                    // The path is replaced before the File is made, so size and hash refer to this
                    // copy, which loadFinish deletes for images.
                    mResourceHelper.setPath(CacheFileUtils.getSmallFile(mResourceHelper.getPath()));
                }
                File file = new File(mResourceHelper.getPath());
                if (!file.isFile() || !file.exists() || file.length() <= 0) {
                    loadFinish(null);
                } else {
                    isExist(file);
                }
            }
        }
    }

    /**
     * Common end of every upload: a null or empty key, as given by exhausted retries, reports
     * failure with a toast; otherwise an image's cached copy is deleted and success is reported.
     */
    private void loadFinish(String filekey) {
        mResourceHelper.setFilekey(filekey);
        if (TextUtils.isEmpty(mResourceHelper.getFilekey())) {
            loadFail();
            ToastUtil.shortShow(this, "文件上传失败");
        } else {
            if (FileTypes.isFileImage(mResourceHelper.getFiletype())) {
                CacheFileUtils.delete(mResourceHelper.getPath());
            }

            finishAndReturn();
        }
    }

    /**
     * Hashes the file block by block, then asks the server whether it already has it. Example with
     * step S and a file of 2.5·S bytes: blocks is 2, then 3 for the remainder; blocks 0 and 1 are
     * S long and block 2 is 2.5·S − 2·S = 0.5·S.
     */
    private void isExist(final File file) {
        fileSize = file.length();
        blocks = fileSize / BlockUploadHelper.step;
        md5s.clear();

        if (fileSize % BlockUploadHelper.step > 0) {
            blocks++;
        }
        long i = 0l;

        try {
            hash_md5 = MessageDigest.getInstance("MD5");
            while (i < blocks) {
                if (i < blocks - 1) {
                    blockSize = BlockUploadHelper.step;
                } else {
                    blockSize = fileSize - BlockUploadHelper.step * i;
                }
                // Blocks are visited in order, so the shared digest sees the file's bytes in
                // sequence.
                if (!md5s.containsKey(i)) {
                    String md5_ = MD5.encode(file, BlockUploadHelper.step * i, blockSize,
                            hash_md5);
                    md5s.put(i, md5_);
                }
                i++;
            }
            md5 = MD5.messageDigestToHex(hash_md5);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Api.ready().uploadIsExist(md5, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {
                // Status "1" means the server already stores this file, so nothing is sent.
                if (result != null && "1".equals(result.getStatus())) {//是

                    if (!TextUtils.isEmpty(result.getFileKey())) {

                        loadFinish(result.getFileKey());
                    } else {
                        loadFinish(md5);
                    }
                } else {//否
                    // Only files longer than one step use the block protocol; a file exactly one
                    // step long goes in a single request.
                    if (file.length() > BlockUploadHelper.step) {
                        init(file);
                    } else {
                        put(file);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadFail();
            }
        });
    }

    /**
     * Announces size, block count, whole-file MD5 and type; only status "true" starts sending,
     * beginning at the index upload set to 0.
     */
    private void init(final File file) {
        Api.ready().uploadInit(fileSize, blocks, md5, CacheFileUtils.getFileType(file),
                new ReqCallBack<ResultJson>() {
                    @Override
                    public void onReqSuccess(ResultJson result) {
                        if (result != null && "true".equals(result.getStatus())) {
                            initResult = result;
                            put(file, result.getSaveToken());
                        } else {
                            loadFail();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        loadFail();
                    }
                });
    }

    /**
     * Sends the whole file in one request, retrying the same request until the try limit, after
     * which an empty key ends the upload as a failure.
     */
    private void put(final File file) {
        Api.ready().upload(md5, fileSize, file, new ReqUploadCallBack<ResultJson>() {
            @Override
            public void updateProgress(long countLength, long total) {
                transferred(total);
            }

            @Override
            public void onReqSuccess(ResultJson result) {
                loadFinish(result.getFileKey());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                if (++try_time < MAX_TRY_TIME) {
                    put(file);
                } else {
                    loadFinish("");
                }
            }
        });
    }

    /**
     * Per-mille of bytes sent: (index·step + num)·1000 / fileSize, capped at 1000, then divided by
     * 10. Example with step S and fileSize 2.5·S: index 1 and num 0.25·S give 1.25·S·1000 / 2.5·S
     * = 500, so 50. Long arithmetic keeps the ×1000 from overflowing int.
     */
    private void transferred(long num) {
        int percent = (int) (((index * BlockUploadHelper.step) + num) * 1000 / fileSize);
        if (percent > 1000)
            percent = 1000;
        this.percent = percent / 10;
        loading(this.percent);
    }

    /**
     * Sends the block at index with its cached MD5; a "true" status moves to the next block or to
     * complete, any other status retries the same block, and a request failure ends the upload at
     * once.
     */
    private void put(final File file, final String saveToken) {
        if (index < blocks - 1) {
            blockSize = BlockUploadHelper.step;
        } else {
            // Last block is whatever remains after the full blocks before it.
            blockSize = fileSize - BlockUploadHelper.step * index;
        }
        String mdi5;
        if (md5s.containsKey(index)) {
            mdi5 = md5s.get(index);
        } else {
            mdi5 = MD5.encode(file, BlockUploadHelper.step * index, blockSize,
                    hash_md5);
            md5s.put(index, mdi5);
        }
        final File block = BlockUploadHelper.getBlock(file, index);
        Api.ready().upload(initResult.getHost(), mdi5, index, saveToken, block, new ReqUploadCallBack<ResultJson>() {
            @Override
            public void updateProgress(long countLength, long total) {
                transferred(total);
            }

            @Override
            public void onReqSuccess(ResultJson result) {
                if (result != null && "true".equals(result.getStatus())) {

                    // try_time resets so the next block gets its own retry budget.
                    index += 1;
                    try_time = 0;
                    if (index < blocks) {
                        put(file, saveToken);
                    } else {
                        complete();
                    }
                } else {
                    if (++try_time < MAX_TRY_TIME) {
                        put(file, saveToken);
                    } else {
                        loadFinish("");
                    }
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadFail();
            }
        });

    }

    /**
     * Asks the server to join the uploaded blocks, passing the init result; only status "true"
     * with its file key counts as success.
     */
    private void complete() {
        Api.ready().uploadComplete(initResult, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {
                if (result != null && "true".equals(result.getStatus())) {
                    loadFinish(result.getFileKey());
                } else {
                    loadFail();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadFail();
            }
        });
    }

    /**
     * Turns the helper's state into a resource and reports it to the page as a success.
     */
    private void finishAndReturn() {
        M_Resource mResource = mResourceHelper.toResource();
        loadSucces(mResource);
    }

    /**
     * Copies five fields of the uploaded resource into a new one, wraps it with generatePost and
     * reports success with the original resource once the server accepts it.
     */
    private void commit() {
        M_Resource mResource = mResourceHelper.toResource();
        final M_Resource post = new M_Resource();
        post.setExtension(mResource.getExtension());
        post.setFilekey(mResource.getFilekey());
        post.setFilesize(mResource.getFilesize());
        post.setFilename(mResource.getFilename());
        post.setFiletype(mResource.getFiletype());
        Api.ready().uploadcfbfile(generatePost(post), new ReqCallBack<RE_Result>() {
            @Override
            public void onReqSuccess(RE_Result result) {
                loadSucces(mResource);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadFail();
            }
        });
    }

    /**
     * Combines the user's class and id with the teaching and teacher ids from ReceiveMsgHelper's
     * current state, and attaches one resource entry for the file.
     */
    M_ClassFeedbackUpload generatePost(M_Resource res) {
        M_ClassFeedbackUpload m = new M_ClassFeedbackUpload();
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        ClassState bean = ReceiveMsgHelper.getInstance().getWisdomInfo();
        m.setClassId(user.getClassId());
        m.setClassName(user.getClassName());
        m.setStudentId(user.getUserid());
        m.setUnitId(bean.teachingId);
        m.setUploadUserId(bean.teacherId);


        M_ClassFeedbackUpload.ResourcesEntity resources = new M_ClassFeedbackUpload.ResourcesEntity();
        resources.setFileKey(res.getFilekey());
        resources.setFileExtension(res.getExtension());
        resources.setFileName(res.getFilename());
        resources.setFileSize(res.getFilesize());
        m.setResources(resources);
        return m;
    }

    private void loadFail() {
        // String.format writes null as the text null, so key and name reach the page as 'null';
        // the failure call carries percent 0 and the file size.
        mWebView.loadUrl(String.format("javascript:upload('%s',%d,%d,'%s','%s',%d)", mTaskId, STATE_FAIL, 0, null, null, fileSize));
    }

    private void loadSucces(M_Resource resource) {
        // The key and file name are placed inside single quotes in the script, with percent fixed
        // at 100.
        mWebView.loadUrl(String.format("javascript:upload('%s',%d,%d,'%s','%s',%d)", mTaskId, STATE_SUCCESS, 100, resource.getFilekey(), resource.getFilename(), fileSize));
    }

    private void loading(int percent) {
        // Progress calls send 0 as the file size; only the success and failure calls carry it.
        mWebView.loadUrl(String.format("javascript:upload('%s',%d,%d,'%s','%s',%d)", mTaskId, STATE_UPLOADING, percent, null, null, 0));
    }

    private void startLoad() {
        // Sent before any network call, so the page sees the task as waiting before any progress
        // arrives.
        mWebView.loadUrl(String.format("javascript:upload('%s',%d,%d,'%s','%s',%d)", mTaskId, STATE_WAITING, 0, null, null, 0));

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed here, and the activity leaves ActivityCollector as registered
        // in onCreate.
        mWebView.destroy();
        ActivityCollector.removeActivity(this);
    }
}
