package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.wisdom.xuelewisdom.utils.ConstantHelper;

/**
 * 协议页面：extra "type" 为 0 时显示隐私协议，为 1 时显示服务协议。
 */
public class AgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        int type = getIntent().getIntExtra("type", 0);
        String url = type == 1 ? ConstantHelper.service_protocol : ConstantHelper.privacy_protocol;
        webView.loadUrl(ServerSetting.rewrite(url));
    }
}
