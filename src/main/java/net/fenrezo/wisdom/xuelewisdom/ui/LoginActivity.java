package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.widget.custom.ToastCompat;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Public_Login;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Login;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Public_Login;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.PublicLoginView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

/**
 * The app's login: ThirdLoginActivity's account form, and the public platforms, whose sign-in hands back an
 * account and a key. A login is stored and goes on to SplashActivity.
 */
public class LoginActivity extends ThirdLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoginItems(ReceiveMsgHelper.getInstance().getLoginItems());
        Api.ready().queryDockings(new ReqCallBack<RE_Public_Login>() {
            @Override
            public void onReqSuccess(RE_Public_Login result) {
                ReceiveMsgHelper.getInstance().setLoginItems(JSON.toJSONString(result.wrapper));
                showLoginItems(result.wrapper);
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }

    private void showLoginItems(List<M_Public_Login> items) {
        LinearLayout layout = findViewById(R.id.ll_public_login);
        layout.removeAllViews();
        for (M_Public_Login item : items) {
            layout.addView(new PublicLoginView(this).init(item));
        }
        layout.setOnClickListener(v -> startActivityForResult(
                new Intent(this, PublicLoginsActivity.class).putExtra("LOGIN_ITEMS", new ArrayList<>(items)), 11));
    }

    @Override
    protected void startLogin() {
        String psw = ((EditText) findViewById(R.id.password)).getText().toString();
        login(((EditText) findViewById(R.id.email)).getText().toString(), psw, "", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK && null != data) {
            login(data.getStringExtra(AnHuiLoginActivity.RESULT_USER_ID), "",
                    data.getStringExtra(AnHuiLoginActivity.RESULT_USER_KEY), data.getStringExtra(AnHuiLoginActivity.RESULT_URL));
        }
    }

    /** With the password, or with a platform's key (typePublic: the platform's address). */
    private void login(String userId, String psw, String key, String typePublic) {
        Api.ready().startLogin(userId, psw, key, new ReqCallBack<RE_Login>() {
            @Override
            public void onReqSuccess(RE_Login result) {
                if (result.getUser() == null) {
                    ToastCompat.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                result.setKey = typePublic == null;
                result.key = psw;
                result.typePublic = typePublic;
                XLLoginHelper.getInstance().setLoginInfo(result);
                startActivity(new Intent(LoginActivity.this, SplashActivity.class));
                finish();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                ToastCompat.makeText(LoginActivity.this, TextUtils.isEmpty(errorMsg) ? "登录失败,请检查网络之后重试" : errorMsg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
