/*
 * Uploads a list of local files one at a time, turning each into a server file key, and returns
 * the lists as the activity result. initParams adds the audio entries to the end of the resource
 * list. For each entry, upload first reuses a key it already has. Failing that, it asks the server
 * whether the whole-file MD5 is already stored, and otherwise sends the file in one request or as
 * numbered blocks between an init call and a complete call. loadFinish moves to the next entry by
 * calling upload again. Any file without a key cancels the whole activity; when every file gets a
 * key, the activity returns RESULT_FIRST_USER with both lists.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.http.callback.ReqUploadCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.commons.tools.security.MD5;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.BlockUploadHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.FileTypes;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;

public class BlockUploadActivity extends XLBaseActivity {

    /**
     * Used both as the request code for the leave-confirmation dialog and as the result code that
     * onActivityResult treats as confirmed.
     */
    private static final int ASK_RETURN = 2;
    /**
     * try_time is reset only per file in upload. In block mode, failures therefore count across
     * all blocks of one file before the file is given up.
     */
    protected static final int MAX_TRY_TIME = 5;
    /**
     * Static, so it outlives the activity. Only the first Fragment overload of show assigns it,
     * setting false for request code 1005; the other entry points keep the last value.
     */
    private static boolean useCache = true;
    private ArrayList<ResourceHelper> resourceHelpers;
    private ArrayList<ResourceHelper> audio;
    /**
     * Static and set by every show overload. A value of 1 drops the "sending to teacher" wording
     * from the progress text.
     */
    private static int mType = 0;
    /**
     * Zero-based position in resourceHelpers of the file being uploaded. It advances only in
     * loadFinish after a key is obtained.
     */
    int resourceIndex;
    int try_time = 0;
    /**
     * 当前在服务器上的块
     */
    long index = 0;
    /**
     * 块的总数
     */
    private long blocks;
    /**
     * 当前块的大小
     */
    private long blockSize;
    /**
     * 文件总大小
     */
    private long fileSize;
    ResourceHelper resourceHelper;

    /**
     * Saved from uploadInit. It supplies the host for each block request and is passed whole to
     * uploadComplete.
     */
    ResultJson initResult;
    private TextView percent;
    private TextView num;
    /**
     * Created with the activity on the main thread, so anything posted here, such as view updates
     * and the post-hash API call, runs there.
     */
    private Handler handler = new Handler();
    private boolean mIsResourceEmpty;
    private boolean mIsAudioEmpty;
    /**
     * True only when the path was swapped for a cache copy, so loadFinish deletes that copy and
     * never the caller's original file.
     */
    private boolean usedCacheCopy;

    public static void show(Fragment fragment, int request_code, ArrayList<ResourceHelper> resourceHelpers, ArrayList<ResourceHelper> audio) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), BlockUploadActivity.class);
        intent.putExtra("ResourceHelpers", resourceHelpers);
        intent.putExtra("audio", audio);
        useCache = request_code != 1005;
        mType = 0;
        fragment.startActivityForResult(intent, request_code);
    }

    public static void show(Activity activity, int request_code, ArrayList<ResourceHelper> resourceHelpers, ArrayList<ResourceHelper> audio) {
        Intent intent = new Intent();
        intent.setClass(activity, BlockUploadActivity.class);
        intent.putExtra("ResourceHelpers", resourceHelpers);
        intent.putExtra("audio", audio);
        mType = 0;
        activity.startActivityForResult(intent, request_code);
    }

    public static void show(Fragment fragment, int request_code, ArrayList<ResourceHelper> resourceHelpers, ArrayList<ResourceHelper> audio, int type) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), BlockUploadActivity.class);
        intent.putExtra("ResourceHelpers", resourceHelpers);
        intent.putExtra("audio", audio);
        mType = type;
        fragment.startActivityForResult(intent, request_code);
    }

    public static void show(Activity activity, int request_code, ArrayList<ResourceHelper> resourceHelpers, ArrayList<ResourceHelper> audio, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, BlockUploadActivity.class);
        intent.putExtra("ResourceHelpers", resourceHelpers);
        intent.putExtra("audio", audio);
        mType = type;
        activity.startActivityForResult(intent, request_code);
    }

    public static void showLandscape(Activity activity, int request_code, ArrayList<ResourceHelper> resourceHelpers, ArrayList<ResourceHelper> audio) {
        Intent intent = new Intent();
        intent.setClass(activity, BlockUploadActivity.class);
        intent.putExtra("ResourceHelpers", resourceHelpers);
        intent.putExtra("audio", audio);

        intent.putExtra("landscape", true);
        mType = 0;
        activity.startActivityForResult(intent, request_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_upload);
        // Skips the upload when the activity is already finishing, as initParams makes it do when
        // both lists are empty.
        if (!isFinishing()) {
            startUpload();
        }
    }

    @Override
    protected void initParams() {
        resourceHelpers = (ArrayList<ResourceHelper>) getIntent().getSerializableExtra("ResourceHelpers");
        audio = (ArrayList<ResourceHelper>) getIntent().getSerializableExtra("audio");

        mIsResourceEmpty = Utils.isEmpty(resourceHelpers);
        mIsAudioEmpty = Utils.isEmpty(audio);

        // Nothing to send, so the activity returns RESULT_OK with no data instead of the
        // RESULT_FIRST_USER success result.
        if (mIsResourceEmpty && mIsAudioEmpty) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // With only audio present, a fresh list is made so the audio can be added to it below.
        if (mIsResourceEmpty) {
            resourceHelpers = new ArrayList<>(audio.size());
        }

        if (!mIsAudioEmpty) {
            // Audio entries go after the resources, so they upload last; finishAndReturn removes
            // them again.
            resourceHelpers.addAll(audio);
        }

        // Entries with no filename get the last segment of their path.
        for (ResourceHelper helper : resourceHelpers) {
            if (!TextUtils.isEmpty(helper.getFilename())) {
                continue;
            }
            helper.setFilename(new File(helper.getPath()).getName());
        }
    }

    @Override
    protected void initViews() {
        percent = (TextView) findViewById(R.id.percent);
        num = (TextView) findViewById(R.id.text);
    }

    private void startUpload() {
        upload();
    }

    private void setPercent(final String _percent) {
        // Posted to the handler so progress callbacks on any thread can update the view. The null
        // check covers calls made before initViews.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (percent != null) {
                    percent.setText(_percent);
                }
            }
        });
    }

    private void setNum(final String _num) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (num != null) {
                    num.setText(_num);
                }
            }
        });
    }

    /**
     * 传送中的回调
     *
     * @param b 当次http请求中已经传送的字节数
     */
    public void transferred(long b) {
        // Progress is in tenths of a percent. Bytes in finished blocks are index times step plus
        // b. For example, with step 1000, index 1, b 500 and fileSize 2500: 1500*1000/2500 = 600,
        // shown as "60.0%". In single-request mode index stays 0.
        int count = (int) ((index * BlockUploadHelper.step + b) * 1000 / fileSize);
        // Clamps any overshoot to 100.0%.
        count = count > 1000 ? 1000 : count;
        int integer = count / 10;
        int decimal = count % 10;
        String percent = String.format("%d.%01d%%", integer, decimal);

        if (mType == 1) {
            setPercent("已完成 " + percent +
                    "（" + (resourceIndex + 1) + "/" + resourceHelpers.size() + ")");
        } else {
            setPercent("正在传送给老师  已完成 " + percent +
                    "（" + (resourceIndex + 1) + "/" + resourceHelpers.size() + ")");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not leave at once. It opens a confirmation dialog, and leaving happens in
        // onActivityResult.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            DialogActivity.show(BlockUploadActivity.this, ASK_RETURN, "提示", "您现在有上传任务，", "确定要离开吗？", "取消", -1, "确定", -1);
            return true;
        }

        // The menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && event.getRepeatCount() == 0) {
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the confirming result cancels the upload screen; any other dialog result leaves the
        // upload running.
        if (ASK_RETURN == requestCode && resultCode == ASK_RETURN) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishAndReturn() {

        Intent intent = new Intent();

        if (!mIsAudioEmpty) {
            // addAll put these same audio objects into resourceHelpers, so removing them restores
            // the resource-only list, while the audio list keeps the objects with their keys now
            // set.
            resourceHelpers.removeAll(audio);
        }

        intent.putExtra("ResourceHelpers", resourceHelpers);
        intent.putExtra("audio", audio);

        // RESULT_FIRST_USER is the success code here and carries both lists; the failure paths use
        // RESULT_CANCELED.
        setResult(RESULT_FIRST_USER, intent);

        finish();
    }

    private void failFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void upload() {
        if (percent != null)
            percent.setText("请稍候...");

        if (resourceHelpers != null) {
            num.setVisibility(View.GONE);

            if (mType == 1) {
                setPercent("已完成 0%（" + (resourceIndex + 1) + "/" + resourceHelpers.size()
                        + ")");
            } else {
                setPercent("正在传送给老师  已完成 0%（" + (resourceIndex + 1) + "/" + resourceHelpers.size()
                        + ")");
            }

            // Per-file state is reset before each entry. blocks, fileSize and md5s are reset
            // later, in isExist.
            resourceHelper = resourceHelpers.get(resourceIndex);
            try_time = 0;
            index = 0;
            usedCacheCopy = false;

            // An entry that already has a key skips hashing and network calls entirely.
            if (!TextUtils.isEmpty(resourceHelper.getFilekey())) {
                loadFinish(resourceHelper.getFilekey());
                return;
            }

            // Only image files are swapped for the smaller cached copy, and only when useCache is
            // true.
            if (FileTypes.isFileImage(resourceHelper.getFiletype()) && useCache) {
                resourceHelper.setPath(CacheFileUtils.getSmallFile(resourceHelper
                        .getPath()));
                usedCacheCopy = true;
            }

            final File file = new File(resourceHelper.getPath());

            // Only a non-empty regular file is hashed, on a worker thread. Anything else goes to
            // loadFinish(null), which fails the whole batch.
            if (file.isFile() && file.exists() && file.length() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isExist(file);
                    }
                }).start();
            } else {
                loadFinish(null);
            }

        }
    }

    private void isExist(final File file) {
        // Block count rounds up. For example, with step 1000 and a 2500-byte file, 2500/1000 = 2,
        // the remainder 500 adds one for 3 blocks, and the last block is 2500 - 2000 = 500 bytes.
        fileSize = file.length();
        // 块的个数
        blocks = fileSize / BlockUploadHelper.step;
        md5s.clear();
        if (fileSize % BlockUploadHelper.step > 0) {
            blocks++;
        }
        long count = 0;
        try {
            // One digest object is passed into every block hash in order and then turned into hex
            // as the whole-file md5.
            hash_md5 = MessageDigest.getInstance("MD5");

            while (count < blocks) {
                if (count < (blocks - 1)) {
                    blockSize = BlockUploadHelper.step;
                } else {
                    blockSize = fileSize - BlockUploadHelper.step * count;
                }

                // Per-block hashes are kept in md5s so the block upload can reuse them instead of
                // reading the file again.
                if (!md5s.containsKey(count)) {
                    String md5 = MD5.encode(file, BlockUploadHelper.step * count, blockSize, hash_md5);
                    md5s.put(count, md5);
                }
                count += 1;
            }
            md5 = MD5.messageDigestToHex(hash_md5);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }


        // The server check is posted back to the main thread after hashing finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
        Api.ready().uploadIsExist(md5, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {
                // Status "1" means the server already has this content. Its key is used, or the
                // md5 itself when no key is returned.
                if (result != null && "1".equals(result.getStatus())) {
                    if (!TextUtils.isEmpty(result.getFileKey())) {
                        loadFinish(result.getFileKey());
                    } else {
                        loadFinish(md5);
                    }
                } else {
                    // Files larger than one step go through init and block upload; others are sent
                    // in a single request.
                    if (file.length() > BlockUploadHelper.step) {
                        init(file);
                    } else {
                        put(file);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                failFinish();
            }
        });
            }
        });
    }

    private HashMap<Long, String> md5s = new HashMap<Long, String>();
    private String md5 = "";
    private MessageDigest hash_md5 = null;

    /**
     * 不是大文件
     *
     * @param file
     */
    private void put(final File file) {

        // Single-request upload of the whole file, keyed by its md5.
        Api.ready().upload(md5, fileSize, file, new ReqUploadCallBack<ResultJson>() {
            @Override
            public void updateProgress(long total, long current) {
                transferred(current);
            }

            @Override
            public void onReqSuccess(ResultJson result) {
                loadFinish(result.getFileKey());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Retries the same file until try_time reaches MAX_TRY_TIME, then passes an empty
                // key so loadFinish fails the batch.
                try_time++;
                if (try_time < MAX_TRY_TIME) {
                    put(file);
                } else {
                    loadFinish("");
                }
            }
        });
    }


    /**
     * 分块上传
     *
     * @param file      文件
     * @param saveToken uploadInit的回调
     */
    private void put(final File file, final String saveToken) {
        // The block size is computed the same way as in isExist, so the cached hash and the block
        // contents line up.
        if (index < (blocks - 1)) {
            blockSize = BlockUploadHelper.step;
        } else {
            blockSize = fileSize - BlockUploadHelper.step * index;
        }

        String _md5 = "";
        if (md5s.containsKey(index)) {
            _md5 = md5s.get(index);
        } else {
            _md5 = MD5.encode(file, BlockUploadHelper.step * index, blockSize, hash_md5);
            md5s.put(index, _md5);
        }

        File block = BlockUploadHelper.getBlock(file, index);


        // Block requests go to the host returned by uploadInit, tagged with the block hash, index
        // and saveToken.
        Api.ready().upload(initResult.getHost(), _md5, index, saveToken, block, new ReqUploadCallBack<ResultJson>() {
            @Override
            public void updateProgress(long total, long current) {
                transferred(current);
            }

            @Override
            public void onReqSuccess(ResultJson result) {
                // A "true" status moves to the next block, and after the last one calls complete.
                // Any other status retries the same index.
                if (result != null && "true".equals(result.getStatus())) {
                    index += 1;
                    if (index < blocks) {
                        put(file, saveToken);
                    } else {
                        complete();
                    }
                } else {
                    try_time++;
                    if (try_time < MAX_TRY_TIME) {
                        put(file, saveToken);
                    } else {
                        loadFinish("");
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A transport failure ends the file without retry, unlike a non-true status above.
                loadFinish("");
            }
        });
    }

    private void init(final File file) {
        // Announces size, block count, whole-file md5 and type. The returned saveToken ties every
        // block request to this upload.
        Api.ready().uploadInit(fileSize, blocks, md5, CacheFileUtils.getFileType(file), new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {
                if (result != null && "true".equals(result.getStatus())) {
                    initResult = result;
                    put(file, result.getSaveToken());
                } else {
                    failFinish();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                failFinish();
            }
        });
    }

    private void complete() {
        // Passes the saved init result so the server can join the blocks; the key it returns
        // finishes this file.
        Api.ready().uploadComplete(initResult, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {
                if (result != null && "true".equals(result.getStatus())) {
                    loadFinish(result.getFileKey());
                } else {
                    failFinish();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                failFinish();
            }
        });
    }


    /**
     * Every per-file path ends here. A null or empty key cancels the whole batch; otherwise the
     * next entry starts, or the lists are returned.
     */
    private void loadFinish(String fileKey) {

        resourceHelper.setFilekey(fileKey);

        if (TextUtils.isEmpty(resourceHelper.getFilekey())) {
            showToast("第" + resourceIndex + "个文件上传失败");
            failFinish();
        } else {
            if (FileTypes.isFileImage(resourceHelper.getFiletype()) && usedCacheCopy) {
                // Deletes only the temporary small copy that upload swapped in.
                CacheFileUtils.delete(resourceHelper.getPath());
            }

            // Pre-increment: resourceIndex moves past the finished file before the size check, so
            // the last file leads to finishAndReturn.
            if (++resourceIndex < resourceHelpers.size()) {
                upload();
            } else {
                finishAndReturn();
            }
        }

    }

}
