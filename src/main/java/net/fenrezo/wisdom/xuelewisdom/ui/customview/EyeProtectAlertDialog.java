/*
 * Shows a dialog that reports how many minutes of continuous study have passed and offers a rest
 * tip. setShowTime formats the minute count into an HTML snippet with an enlarged, coloured number
 * and renders it through Html.fromHtml. It also picks one of two tip texts. Only the close icon
 * dismisses the dialog, because touches outside it are disabled.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import net.fenrezo.wisdom.xuelewisdom.R;


public class EyeProtectAlertDialog extends Dialog implements View.OnClickListener {

    private TextView mTvText;
    private TextView mTvTip;

    public EyeProtectAlertDialog(Context context) {
        this(context, R.style.dialog);
    }

    public EyeProtectAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_eye_protect_alert);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_eye_protect_alert_close)
                .setOnClickListener(this);
        mTvText = ((TextView) findViewById(R.id.tv_eye_protect_alert_text));
        mTvTip = ((TextView) findViewById(R.id.tv_eye_protect_alert_tip));
        // With outside touches ignored, the close icon handled in onClick is the dismissal path in
        // this class.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_eye_protect_alert_close) {
            dismiss();
        }
    }

    /**
     * Returns this so a caller can chain, e.g. new
     * EyeProtectAlertDialog(ctx).setShowTime(30).show(). Minute counts divisible by 6 (30, 36) get
     * the first tip, and others (e.g. 45) get the second.
     */
    public EyeProtectAlertDialog setShowTime(int totalMin) {
        String showText = makeUpShowText(totalMin);
        mTvText.setText(Html.fromHtml(showText));
        if (totalMin % 6 == 0) {
            mTvTip.setText("适当休息才能避免近视哦");
        } else {
            mTvTip.setText("眼睛累了？休息一下吧！");
        }
        return this;
    }

    private String makeUpShowText(int totalMin) {
        // The Locale argument fixes how %d renders the number, independent of the device's default
        // locale.
        return String.format(Locale.CHINESE,
                "已经连续学习 <big><big><font color='#dd7f24'>%d</font></big></big> 分钟了",
                totalMin);
    }
}
