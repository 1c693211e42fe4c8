/*
 * Runs at launch to obtain storage permission, an optional first-run agreement and a login before
 * sending the user on to the right screen. Login details come from this app's saved launch info,
 * or else from a content provider row whose json is decrypted and parsed, or else from stored
 * login info; with none usable the login screen opens. Auto-login reports the login, clears cached
 * info, tells both TCP clients to exit, then checks the license on the server. The license answer
 * leads to an error screen, to the student main screen after the remote host is configured, or to
 * the teacher assistant screen.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.logger.Logger;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;

import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.DeviceUtil;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.JsonUtils;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_License;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Login;
import net.fenrezo.wisdom.xuelewisdom.entity.RtdpHost;
import net.fenrezo.wisdom.xuelewisdom.tcp.AssistRemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tool.AESUtil;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.AgreementDialog;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.DotUtil;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class SplashActivity extends AppCompatActivity {
    /**
     * Key passed to AESUtil.decrypt for the json read from the content provider.
     */
    private static final String KEY = "REPLACE_WITH_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DisplayUtil.init(this);
        checkPermissionAndAutoLogin();
    }

    private void checkPermissionAndAutoLogin() {
        // The storage request runs first and the agreement or init happens inside its callback; a
        // refusal closes the activity with a toast.
        XLPermissionHelper.requestStoragePermission(getCurrentFocus(), isGranted -> {
            if (isGranted) {
                // When getAgreeFirst returns true the agreement dialog is shown, and init runs
                // only after its positive button.
                if (ReceiveMsgHelper.getInstance().getAgreeFirst()) {
                    showAgreement();
                } else
                    init();
            } else {
                finish();
                ToastUtil.shortShow(this, "请开启存储相关权限");
            }
        });
    }

    private void init() {
        UMConfigure.init(this, 1, "");
        RE_Login loginInfo = XLLoginHelper.getInstance().getLaunchLoginInfo(this);
        // Saved launch login info takes priority; the provider is queried only when it is missing.
        if (loginInfo != null) {
            autoLogin();
        } else {
            String launchLoginInfo = getLaunchLoginInfo();
            String decrypt = AESUtil.decrypt(launchLoginInfo, KEY);
            RE_Login loginInfo1 = JsonUtils.jsonToObject(decrypt, RE_Login.class);
            // If nothing was read or the decrypted text does not parse into RE_Login, the stored
            // login info is used instead.
            if (TextUtils.isEmpty(launchLoginInfo) || loginInfo1 == null) {
                loginInfo = XLLoginHelper.getInstance().getLoginInfo();
                // Stored info with an empty typePublic and setKey false counts as no login, so the
                // login screen opens; either field being set is enough to try auto-login.
                if (TextUtils.isEmpty(loginInfo.typePublic) && !loginInfo.setKey) {
                    intoLogin();
                } else {
                    autoLogin();
                }
            } else {
                // The provider's login is stored in the helper before autoLogin, because the later
                // steps read the user from XLLoginHelper.
                XLLoginHelper.getInstance().setLoginInfo(loginInfo1);
                autoLogin();
            }
        }
    }

    private void showAgreement() {
        new AgreementDialog.Builder(this)
                .setPositiveButton((dialog, which) -> {
                    ReceiveMsgHelper.getInstance().setAgreeFirst();
                    init();
                    dialog.dismiss();
                })
                .setNegativeButton((dialog, which) -> {
                    finish();
                    dialog.dismiss();
                }).create().show();
    }

    private void autoLogin() {
        DotUtil.BJLoginDot(this);
        // Clearing the wisdom info and closing both TCP clients before the license check starts
        // the session from empty state; for students, getRtdpHost configures the remote client
        // again later.
        ReceiveMsgHelper.getInstance().setWisdomInfo(null);
        RemoteTcpClient.getInstance(this).appExit();
        AssistRemoteTcpClient.getInstance(this).appExit();
        getLicense();
    }

    private String getLaunchLoginInfo() {
        String result = "";
        ContentResolver contentResolver = getContentResolver();
        Uri uri = Uri.parse(getThirdUserContent());
        Cursor cursor = contentResolver.query(uri, new String[]{"_id", "json"}, null, null, null);

        if (cursor == null) return result;

        // Each pass overwrites result, so only the last row's json is returned; a null or empty
        // cursor returns "".
        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex("json"));
        }
        cursor.close();

        return result;
    }

    private void getLicense() {
        Api.ready().isLicense(new ReqCallBack<RE_License>() {
            @Override
            public void onReqSuccess(RE_License re_license) {
                // The license is refused only when wrapper is false and padCoachLicense is not 1;
                // either condition alone lets the user through, so wrapper true with
                // padCoachLicense 0 passes.
                if (!re_license.wrapper && re_license.padCoachLicense != 1) {
                    Intent intent = new Intent(SplashActivity.this, ErrorTipActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (XLLoginHelper.getInstance().isStudent()) {
                        // The class list is replaced only when the server returns more than one
                        // class; with zero or one, the user's existing list is kept.
                        if (re_license.studentClassInfos != null && re_license.studentClassInfos.size() > 1) {
                            XLLoginHelper.getInstance().getLoginInfo().getUser().studentClassInfos = new ArrayList<>();
                            XLLoginHelper.getInstance().getLoginInfo().getUser().studentClassInfos.addAll(re_license.studentClassInfos);
                        }
                        XLLoginHelper.getInstance().getLoginInfo().getUser().padCoachLicense = re_license.padCoachLicense;
                        ReceiveMsgHelper.getInstance().forceGetWisdomInfo();
                        getRtdpHost();
                    } else if (XLLoginHelper.getInstance().isTeacher()) {
                        // The teacher assistant needs API level 21 (5.0) or higher; on older
                        // systems the dialog's button closes the activity.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setTitle("提示")
                                    .setMessage("系统版本过低，无法使用授课助手，请升级系统至5.0.0以上")
                                    .setPositiveButton("确定", (dialog, which) -> finish())
                                    .show();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, TeacherAssistActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // The server's message is shown when present, otherwise a generic network message;
                // either way the user falls back to the login screen.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.shortShow(SplashActivity.this, errorMsg);
                } else {
                    ToastUtil.shortShow(SplashActivity.this, "登录失败,请检查网络之后重试");
                }
                intoLogin();
            }
        });
    }

    private void intoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the splash from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }

    private void getRtdpHost() {
        Api.ready().getRtdpIp(XLLoginHelper.getInstance().getLoginInfo().getUser().getSchoolId(), new ReqCallBack<RtdpHost>() {
            @Override
            public void onReqSuccess(RtdpHost host) {
                // The remote TCP client is configured with the school's host and port before
                // MainActivity starts.
                RemoteTcpClient.getInstance(SplashActivity.this).config(host.host, host.port);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                Logger.i("Login----->onReqSuccess");
                finish();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                ToastUtil.shortShow(SplashActivity.this, "登录失败,请检查网络之后重试");
                intoLogin();
            }
        });
    }

    private String getThirdUserContent() {
        // DeviceUtil.baiseFunction decides which of the two provider addresses holds the user row.
        if (DeviceUtil.baiseFunction(this)) {
            return "content://net.fenrezo.aiclass.provider/user";
        }

        return "content://net.fenrezo.launcher.accountProvider/user";
    }
}
