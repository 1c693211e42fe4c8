/*
 * Fetches, verifies and installs AndFix hot-fix patches for the running app version, and keeps a
 * database history of which patch IDs were tried. init must run once before getInstance, which
 * otherwise returns null. startHotFix asks a server for an "id;url" pair for mVersionCode.
 * startApplyPatch then skips IDs already in the history and either reuses a cached file or
 * downloads one, which downLoadPatchAndApply accepts only when its MD5 equals the ID. applyPatch
 * replaces all installed patches with the new one, records the outcome and deletes the file.
 */
package net.fenrezo.commons.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;

import java.io.File;
import java.io.IOException;

import net.fenrezo.commons.bean.LocalPatchModel;
import net.fenrezo.commons.bean.RemotePatchModel;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.core.xUtils.common.Callback;
import net.fenrezo.core.xUtils.common.util.MD5;
import net.fenrezo.core.xUtils.ex.DbException;
import net.fenrezo.core.xUtils.http.RequestParams;
import net.fenrezo.core.xUtils.x;

public class XLPatchManager {
    /**
     * Process-wide singleton set by the first init call; later init calls with other arguments are
     * ignored.
     */
    private static XLPatchManager mXLPatchManager;

    private PatchManager mPatchManager;
    private Context mContext;
    private int mVersionCode;

    /**
     * The version code is passed as a string to PatchManager.init, and loadPatch then loads the
     * patches already stored by that manager.
     */
    private XLPatchManager(int pVersionCode, Context context) {
        if (mPatchManager == null) {
            mVersionCode = pVersionCode;
            mPatchManager = new PatchManager(context);
            mPatchManager.init(pVersionCode + "");
            mPatchManager.loadPatch();
            mContext = context;
        }
    }

    public static void init(int pVersionCode, Context context) {
        if (mXLPatchManager == null) {
            mXLPatchManager = new XLPatchManager(pVersionCode, context);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static XLPatchManager getInstance() {
        return mXLPatchManager;
    }

    public void startHotFix() {
        // The patch query is keyed by the version code appended to the request path.
        RequestParams params = new RequestParams("http://192.168.3.213:3900/u/" + mVersionCode);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // 返回格式: 补丁ID;下载地址
                RemotePatchModel remotePatchModel = new RemotePatchModel();
                // Example: "p1;u" gives ID "p1" and URL "u"; "p1" alone has length 1 and is
                // dropped; any fields after the second are ignored.
                String[] splitArgument = result.split(";");
                if (splitArgument.length < 2) {
                    return;
                }
                remotePatchModel.setPatchId(splitArgument[0]);
                remotePatchModel.setUrl(splitArgument[1]);

                startApplyPatch(remotePatchModel);


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    public void startApplyPatch(RemotePatchModel remotePatchModel) {
        if (remotePatchModel == null) {
            return;
        }
        // A recorded ID blocks a new attempt whether the earlier one succeeded or failed, since
        // applyPatch records both outcomes.
        if (isPatchBeenApplied(remotePatchModel.getPatchId())) {
            return;
        }
        // The file name is the patch ID, so ID "p1" maps to "<cacheDir>/p1.apatch", and a file
        // left from an earlier download is applied without fetching it again.
        String localPath = String.format("%s/%s.apatch", mContext.getCacheDir().getPath(), remotePatchModel.getPatchId());
        final File patchFile = new File(localPath);
        if (patchFile.exists()) {
            applyPatch(patchFile, remotePatchModel.getPatchId());
        } else {
            downLoadPatchAndApply(remotePatchModel.getUrl(), patchFile, remotePatchModel.getPatchId());
        }

    }


    void downLoadPatchAndApply(String downloadUrl, final File localPath, final String patchId) {
        ReqManager.getInstance(mContext).loadFile(downloadUrl, localPath.getPath(), false, new Callback.CacheCallback<File>() {
            @Override
            public boolean onCache(File result) {
                return false; // true: 信任缓存数据, 不在发起网络请求; false不信任缓存数据.
            }

            @Override
            public void onSuccess(final File result) {
                // An empty download is neither verified nor deleted.
                if (result.length() == 0) {
                    return;
                }
                // Hashing reads the whole file, so it runs as a background task rather than inside
                // the download callback.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        // 补丁ID即补丁文件的MD5, 校验不通过则删除文件
                        String md5 = null;
                        try {
                            // If hashing throws, md5 stays null and the file is deleted below.
                            md5 = MD5.md5(result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(md5) && TextUtils.equals(md5, patchId)) {
                            applyPatch(localPath, patchId);
                        } else {
                            localPath.delete();
                        }
                    }
                });


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void applyPatch(File patchFile, String patchId) {
        // Only one patch stays installed: earlier ones are removed before the new one is added.
        mPatchManager.removeAllPatch(); //先移除所有的补丁
        boolean isSuccess = false;
        try {
            mPatchManager.addPatch(patchFile.getPath());
            // Reached only when addPatch returns without throwing.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recordPatchHistory(patchId, isSuccess);
            // The cached file is deleted whether or not adding it succeeded.
            patchFile.delete();
        }
    }

    public boolean isPatchBeenApplied(String patchId) {
        boolean isBeenApplied = false;
        try {
            // A row found with the patch ID as its key means the ID was handled before; a database
            // error counts as not applied.
            LocalPatchModel localPatchModel = x.getDb(null).findById(LocalPatchModel.class, patchId);
            if (localPatchModel != null) {
                isBeenApplied = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isBeenApplied;
    }

    private void recordPatchHistory(String patchId, boolean isSuccess) {
        LocalPatchModel localPatchModel = new LocalPatchModel();
        localPatchModel.setPatchId(patchId);
        localPatchModel.setSuccess(isSuccess);
        try {
            // Saved together with the success flag, so failed attempts are also kept in the
            // history.
            x.getDb(null).save(localPatchModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


}
