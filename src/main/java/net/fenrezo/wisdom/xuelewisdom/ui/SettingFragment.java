/*
 * Builds the settings screen: a column of navigation items whose taps switch between an about
 * panel, a security/phone list and agreement pages, plus a logout confirmation and an
 * account-cancellation notice. Five quick taps on the version label open a note dialog, then
 * upload every file in the external-storage logger folder, one at a time. Each upload runs as a
 * callback chain put → loadFinish → commit → put, sharing the fields files, num, log and
 * progressDlg. Only one file is in flight at a time, the next starts only after the previous
 * record is saved, and any failure ends the chain.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.util.HashMap;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.http.callback.ReqUploadCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.tools.XLRoundDrawable;
import net.fenrezo.commons.tools.security.MD5;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.FloatVideoView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.SettingItemView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.UpLogDialog;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.LogCatStrategy;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class SettingFragment extends Fragment implements SettingItemView.NavigationItemViewListener {

    private LinearLayout layoutAbout;
    private LinearLayout layoutList;
    private RelativeLayout layoutPhone;
    private LinearLayout layoutSecurity;
    private TextView tvID;
    private TextView tvName;
    private TextView tvClass;
    private WebView tvAgreement;
    /**
     * One progress dialog is reused across the whole upload chain. It is created in uploadLog's
     * done callback and cancelled when the chain finishes or fails.
     */
    private ProgressDialog progressDlg;
    /**
     * Snapshot of the logger folder, taken once when an upload starts; later changes to the folder
     * are not seen by the running chain.
     */
    private File[] files;
    /**
     * Zero-based index of the file now being uploaded; commit advances it only after a record is
     * saved.
     */
    private int num;
    final static int COUNTS = 5;//点击次数
    final static long DURATION = 3 * 1000;//规定有效时间
    /**
     * 上传日志时填写的说明文字
     */
    private String log;

    private LinearLayout navigationItemsView;
    private TextView tvVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // The user is read once while the view is built, so the ID, name and class labels are not
        // refreshed later in this view's life.
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        tvVersion = view.findViewById(R.id.tv_version);
        navigationItemsView = view.findViewById(R.id.layout_center);
        // Each item is inserted at child position 0, so these five end up in reverse call order:
        // about (index 0) first and privacy (index 4) last. The index is the value onClick
        // switches on.
        addNavigationItem("隐私协议", R.mipmap.ic_setting_privte_n, R.mipmap.ic_setting_privte_p, 4, false);
        addNavigationItem("服务协议", R.mipmap.ic_setting_service_n, R.mipmap.ic_setting_service_p, 3, false);
        addNavigationItem("客服电话", R.mipmap.ic_setting_phone_n, R.mipmap.ic_setting_phone_p, 2, false);
        addNavigationItem("账户安全", R.mipmap.ic_setting_security_n, R.mipmap.ic_setting_security_p, 1, false);
        addNavigationItem("关于", R.mipmap.ic_setting_about_n, R.mipmap.ic_setting_about_p, 0, true);
        layoutAbout = view.findViewById(R.id.layout_about);
        // Transparent pill background with a 1dp light-gray border and 30dp corners.
        view.findViewById(R.id.logout).setBackground(XLRoundDrawable.backGroundColor(Color.TRANSPARENT).setFrameColor(Color.LTGRAY).setAllRoundDp(30f).setStrokeWidthDp(1f).build());
        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitTip();

            }
        });
        layoutList = view.findViewById(R.id.layout_list);
        layoutPhone = view.findViewById(R.id.layout_phone);
        layoutSecurity = view.findViewById(R.id.layout_security);
        tvID = view.findViewById(R.id.tv_id);
        tvName = view.findViewById(R.id.tv_name);
        tvClass = view.findViewById(R.id.tv_class);
        tvAgreement = view.findViewById(R.id.tv_agreement);
        // Turns off the WebView's saving of passwords typed into forms.
        tvAgreement.getSettings().setSavePassword(false);
        tvID.setText(user.getUserid());
        tvName.setText(user.getUsername());
        tvClass.setText(user.getClassName());
        // Account cancellation is informational only: the dialog tells the user to phone support,
        // and its single button, placed in the negative slot, just dismisses.
        view.findViewById(R.id.btn_logout).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("账号注销");
            builder.setMessage("如果您决定注销账号，可以通过拨打客服电话说明注销需求。\n一旦您注销账号，将无法使用我们提供的产品服务，因此请您谨慎操作。为了保护您或他人的合法权益，在您提交注销申请后，我们将对相应账户进行冻结操作，冻结期届满60天后，我们将删除您的个人信息，法律法规另有规定除外。删除后，您的个人信息将无法恢复或找回。");
            builder.setNegativeButton("确认", (dialog1, which) -> {
                dialog1.dismiss();
            });
            builder.show();
        });
        // Hard-coded version label; commit sends the same literal in each saved log record.
        tvVersion.setText("1.8.7");
        tvVersion.setOnClickListener(new View.OnClickListener() {
            // Tap times of the last COUNTS taps, oldest first. It starts as zeros, so the first
            // four taps cannot trigger unless the device has been up less than DURATION.
            long[] mHits = new long[SettingFragment.COUNTS];

            @Override
            public void onClick(View v) {
                /**
                 * 将mHits数组内的所有元素左移一个位置
                 */
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                /**
                 * 获得当前系统已经启动的时间
                 */
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Triggers when the oldest of the last five taps is within DURATION of now. Taps
                // at uptime 100000, 100600, 101200, 101800 and 102400 trigger, since 100000 >=
                // 99400. If the fifth tap comes at 103200 instead, 100000 < 100200, so nothing
                // happens.
                if (mHits[0] >= (SystemClock.uptimeMillis() - SettingFragment.DURATION)) {
                    uploadLog();
                    // Removing the listener makes the gesture work once per created view.
                    tvVersion.setOnClickListener(null);
                }
            }
        });

        return view;
    }

    private void showExitTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定退出当前账号吗？");
        builder.setPositiveButton("退出", (dialog1, which) -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("productType", 5);
            // Tracking event with productType 5. Both callbacks are empty, so logout neither waits
            // for it nor reacts to a failure.
            Api.ready().BJDot("1100006", map, new ReqCallBack<ResultJson>() {
                @Override
                public void onReqSuccess(ResultJson result) {
                }

                @Override
                public void onReqFailed(String errorMsg) {
                }
            });
            // The floating video is closed through the host activity before logout and before that
            // activity finishes; the host must be an AppCompatActivity for this cast.
            FloatVideoView.getInstance((AppCompatActivity) getActivity()).close();
            dialog1.dismiss();
            XLLoginHelper.getInstance().logOut();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        });
        builder.setNegativeButton("暂不退出", (dialog1, which) -> {
            dialog1.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Buttons are recoloured only after show(), because AlertDialog creates its buttons when
        // shown and getButton returns null before that.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).
                setTextColor(0XFF0060FF);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).
                setTextColor(0XFF0060FF);
    }

    private void addNavigationItem(String str, int icon, int checkedIcon, int index, boolean checked) {
        SettingItemView navigationItemView = new SettingItemView(getActivity());
        navigationItemView.setIcon(icon)
                .setCheckedIcon(checkedIcon)
                .setText(str)
                .setIndex(index)
                .setListener(this)
                .setChecked(checked);
        navigationItemsView.addView(navigationItemView, 0);
    }

    //上传日志
    private void uploadLog() {
        // The positive and negative buttons only dismiss; only the done callback starts an upload.
        new UpLogDialog.Builder(getActivity())
                .setPositiveButton((dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton((dialog, which) -> {
                    dialog.dismiss();
                })
                .setDone((dialog, which) -> {
                    // The note typed into the dialog is kept in a field because commit, several
                    // callbacks later, appends it to every record.
                    log = ((UpLogDialog) dialog).text;
                    dialog.dismiss();
                    // Logger output stays switched off from here until loadFinish adds adapters
                    // back after the first file's upload returns.
                    Logger.clearLogAdapters();
                    progressDlg = new ProgressDialog(getActivity());
                    num = 0;
                    //获取日志存放目录，全部上传
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar +
                            "logger";
                    // listFiles returns null if the path is not a readable directory. On null or
                    // an empty array, nothing is uploaded and no progress or message is shown.
                    files = new File(path).listFiles();
                    if (files != null && files.length > 0) {
                        put(files[0]);
                    }
                }).create().show();
    }

    private void put(File file) {
        // The count is 1-based: num 0 shows the first file.
        progressDlg.setMessage("正在上传第" + (num + 1) + "个日志文件,请稍候....");
        // Shown only for the first file; later files just update the message on the dialog that is
        // already showing.
        if (!progressDlg.isShowing()) {
            progressDlg.show();
        }
        // The MD5 and length are taken from the file's current contents on the calling thread and
        // sent with the file.
        String md5 = MD5.encode(file);
        long fileSize = file.length();
        Api.ready().uploadLog(md5, fileSize, file, new ReqUploadCallBack<ResultJson>() {
            @Override
            public void updateProgress(long total, long current) {
            }

            @Override
            public void onReqSuccess(ResultJson result) {
                loadFinish(result.getFileKey());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failure is mapped to an empty key, so loadFinish's isEmpty branch handles both
                // a failed request and a success that carries no key.
                loadFinish("");
            }
        });
    }

    private void loadFinish(String result) {
        Logger.clearLogAdapters();
        // Rebuilds the Logger adapters after every file, whatever the result. The console
        // adapter's isLoggable always returns false, so only the disk adapter produces output.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .logStrategy(new LogCatStrategy())
                .methodCount(1)
                .tag("Ad_STK")
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
        Logger.addLogAdapter(new DiskLogAdapter());
        // An empty key ends the chain: the progress dialog closes, a failure toast appears, and
        // any remaining files are skipped.
        if (TextUtils.isEmpty(result)) {
            if (progressDlg != null && progressDlg.isShowing()) {
                progressDlg.cancel();
            }
            ToastUtil.shortShow(getActivity(), "文件上传失败");
        } else {
            commit(result);
        }
    }

    //保存日志
    private void commit(String url) {
        // The record text is version, user ID and note joined by commas. For user 1001 with note
        // "crash", it is "1.8.7,1001,crash".
        Api.ready().saveLog(url, "1.8.7" + "," + XLLoginHelper.getInstance().getLoginInfo().getUser().getUserid() + "," + log, new ReqCallBack<RE_Result>() {
            @Override
            public void onReqSuccess(RE_Result result) {
                // With 3 files, the saves at num 0 and 1 start the next upload, and the save at
                // num 2 ends with the success toast.
                if (num < files.length - 1) {
                    num += 1;
                    put(files[num]);
                } else {
                    if (progressDlg != null && progressDlg.isShowing()) {
                        progressDlg.cancel();
                    }
                    ToastUtil.shortShow(getActivity(), "上传成功");
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                if (progressDlg != null && progressDlg.isShowing()) {
                    progressDlg.cancel();
                }
                ToastUtil.shortShow(getActivity(), "上传失败");
            }
        });
    }

    @Override
    public void onClick(SettingItemView navigationItemView) {
        // Indices 3 and 4 open a separate page, so they leave the checked item and the visible
        // panels as they were.
        if (navigationItemView.index != 3 && navigationItemView.index != 4) {
            for (int index = 0; index < navigationItemsView.getChildCount(); index++) {
                View view = navigationItemsView.getChildAt(index);
                if (view instanceof SettingItemView) {
                    ((SettingItemView) view).setChecked(false);
                }
            }
            navigationItemView.setChecked(true);
        }
        switch (navigationItemView.index) {
            case 0:
                layoutAbout.setVisibility(View.VISIBLE);
                layoutList.setVisibility(View.GONE);
                tvAgreement.setVisibility(View.GONE);
                break;
            // Items 1 and 2 both show layoutList and switch between its security and phone
            // sections.
            case 1:
                layoutAbout.setVisibility(View.GONE);
                layoutList.setVisibility(View.VISIBLE);
                layoutPhone.setVisibility(View.GONE);
                layoutSecurity.setVisibility(View.VISIBLE);
                tvAgreement.setVisibility(View.GONE);
                break;
            case 2:
                layoutAbout.setVisibility(View.GONE);
                layoutList.setVisibility(View.VISIBLE);
                layoutPhone.setVisibility(View.VISIBLE);
                layoutSecurity.setVisibility(View.GONE);
                tvAgreement.setVisibility(View.GONE);
                break;
            case 3:
                // The service item sends type 1; case 4, the privacy item, sends type 0 to the
                // same activity.
                Intent intent = new Intent();
                intent.setClass(getActivity(), AgreementActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case 4:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), AgreementActivity.class);
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
}
