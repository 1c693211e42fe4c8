package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 授权失败提示：SplashActivity 在授权检查未通过时打开，只显示提示。
 */
public class ErrorTipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(20);
        tip.setText("该账号未开通智慧课堂授权，请联系学校管理员");
        setContentView(tip);
    }
}
