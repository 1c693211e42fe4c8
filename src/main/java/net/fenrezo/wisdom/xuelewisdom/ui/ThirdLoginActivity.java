package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.widget.custom.ToastCompat;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Login;
import net.fenrezo.wisdom.xuelewisdom.tool.AESUtil;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

/**
 * A login screen that offers login via username/password.
 */
public class ThirdLoginActivity extends AppCompatActivity {
    private static final String KEY = "KEY_PLACEHOLDER0";
    public static final String AUTHORITY = "net.fenrezo.aiclass.provider";
    private static final Uri STUDENT_URI = Uri.parse("content://" + AUTHORITY + "/user");
    int i = 0;
    private Context mContext;
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private ProgressDialog progressDlg;
    private TextView tv;

    /**
     * 在activity开始下沉的时候，让某个View之上的按钮显示
     *
     * @param activity      当前activity
     * @param lyRootID      包含此View的View Group的Id
     * @param vID           待顶起的View的Id
     * @param svIDInScreen  装载此View的SCrollView的Id
     */
    public static void pullKeywordTop(
            final Activity activity,
            final int lyRootID,
            final int vID,
            final int svIDInScreen
    ) {
        ViewGroup lyRoot = activity.findViewById(lyRootID);
        //获取屏幕高度
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final int frameHeight = windowManager.getDefaultDisplay().getHeight();

        lyRoot.addOnLayoutChangeListener((v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int dH = oldBottom - bottom;
            ScrollView sv = activity.findViewById(svIDInScreen);
            //键盘拉起
            if (dH > frameHeight / 4) {
                sv.post(() -> {
                    ScrollView sv1 = activity.findViewById(svIDInScreen);
                    //获取需要顶起的组件
                    View toPullUpView = activity.findViewById(vID);
                    //获取该组件在屏幕中的位置
                    int[] coordinate = new int[2];
                    toPullUpView.getLocationOnScreen(coordinate);
                    //获取窗口可见区域，其顶部即状态栏高度
                    Rect frame = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    int statusBarHeight = frame.top;
                    //计算出需要顶起的高度
                    final int needHeight = coordinate[1] + toPullUpView.getHeight() - bottom - statusBarHeight;

                    if (needHeight > 0) {
                        sv1.scrollBy(0, needHeight);
                    }
                });
            }
            //键盘退出
            else if ((-dH) > frameHeight / 4) {
                sv.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_GO || id == 666) {
                startLogin();
                return true;
            }
            return false;
        });
        tv = findViewById(R.id.tv);
        CheckBox checkBox = findViewById(R.id.cb_key);
        checkBox.setChecked(true);

        RE_Login re_login = XLLoginHelper.getInstance().getLoginInfo();
        M_User user = re_login.getUser();
        if (user != null) {
            mEmailView.setText(user.getUserid());
            if (re_login.setKey && !TextUtils.isEmpty(re_login.key)) {
                mPasswordView.setText(re_login.key);
            }
        }
        ImageButton mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(view -> startLogin());
        pullKeywordTop(this, R.id.ll_login, R.id.email_sign_in_button, R.id.login_form);
        XLPermissionHelper.requestStoragePermission(mEmailView, isGranted -> {
            if (!isGranted) {
                finish();
                ToastUtil.shortShow(this, "请开启相关权限");
            }
        });
    }


    protected void startLogin() {
        String mail = mEmailView.getText().toString();
        String psw = mPasswordView.getText().toString();
        displayLoadingDlg(getResources().getString(R.string.login_loginning));
        Api api;
        api = Api.ready();
        String code = "";
        api.startLogin(mail, psw, code, new ReqCallBack<RE_Login>() {
            @Override
            public void onReqSuccess(RE_Login result) {
                dismissLoadingDlg();
                M_User user = result.getUser();
                if (user != null) {
                    result.setKey = true;
                    result.key = psw;
                    XLLoginHelper.getInstance().setLoginInfo(result);
                    insertValue(Integer.parseInt(user.getUserid()), user.getUsername(), user.getRelativename(), user.getClassName(), result.toJson().toString());
                    finish();
                } else {
                    ToastCompat.makeText(ThirdLoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                dismissLoadingDlg();
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastCompat.makeText(ThirdLoginActivity.this, errorMsg, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    ToastCompat.makeText(ThirdLoginActivity.this, "登录失败,请检查网络之后重试", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void insertValue(int id, String name, String school, String cls, String json) {
        getContentResolver().delete(STUDENT_URI, null, null);
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("school", school);
        values.put("class", cls);
        try {
            values.put("json", AESUtil.encrypt(json, KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getContentResolver().insert(STUDENT_URI, values);
    }

    private void displayLoadingDlg(String sMsg) {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.setMessage(sMsg);
        } else {
            progressDlg = new ProgressDialog(this);
            progressDlg.setMessage(sMsg);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(true);
            progressDlg.show();
        }
    }

    private void dismissLoadingDlg() {
        try {
            if (progressDlg != null && progressDlg.isShowing()) {
                progressDlg.cancel();
            }
        } catch (IllegalArgumentException e) {

        }
    }
}
