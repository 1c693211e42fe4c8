/*
 * Presents the eye-protection settings dialog. It has an HTML-styled description, a close icon and
 * a switch bound to the eye-protect flag stored through ReceiveMsgHelper. Below them is a paged
 * InfiniteIndicator showing each entry of TIPS_ATTR as a styled TextView. All views are wired once
 * in the constructor. Afterwards, toggling the switch writes the new value straight back to
 * ReceiveMsgHelper, with no confirm step.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.widget.imageSwitch.InfiniteIndicator;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;


public class EyeProtectSwitchDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Each of the four tip paragraphs becomes one page of the indicator, in array order.
     */
    private static final String[] TIPS_ATTR = {
            "使用电子产品时，应当定时给眼睛作适当休息。在光线适宜的环境下阅读及学习，不要在移动环境下阅读。",
            "一次用眼超过45分钟，就休息10分钟，眺望一下远处，或者闭眼休息一会，多多眨眼，这样眼睛才不容易疲劳和干燥。",
            "坚持做眼保健操，注意劳逸结合，可以有效缓解眼部的疲劳感。",
            "青少年处于视力发育的关键阶段，养成良好的用眼习惯，才能有效预防近视的发生。"
    };

    public EyeProtectSwitchDialog(Context context) {
        this(context, R.style.dialog);
    }

    public EyeProtectSwitchDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_eye_protect_switch);
        initView();
    }

    private void initView() {
        Context context = getContext();
        ((TextView) findViewById(R.id.tv_eye_protect_desc))
                .setText(Html.fromHtml("<big><strong><font color = '#212121'>护眼模式</font></strong></big>" +
                        "<br/>关闭后不再弹出定时提醒"));

        findViewById(R.id.iv_eye_protect_switch_close)
                .setOnClickListener(this);

        Switch mSwitchEyeProtect = (Switch) findViewById(R.id.switch_eye_protect);
        // The listener is attached before setChecked, so restoring a stored true value triggers
        // onCheckedChanged, which writes the same value back.
        mSwitchEyeProtect.setOnCheckedChangeListener(this);
        mSwitchEyeProtect.setChecked(ReceiveMsgHelper.getInstance().getEyeProtect());

        InfiniteIndicator eyeProtectTipsInfiniteIndicator = (InfiniteIndicator) findViewById(R.id.ii_eye_protect_tips);
        // Resets the indicator to its first page before the tip pages are added below.
        eyeProtectTipsInfiniteIndicator.resetToFirstPage();

        InfiniteIndicator.SimpleViewBuilder builder = eyeProtectTipsInfiniteIndicator.viewBuilder(context);
        for (int i = 0; i < TIPS_ATTR.length; i++) {
            TextView textView = new TextView(context);
            textView.setTypeface(Typeface.SERIF);
            textView.setTextSize(19);
            // The colour is a fully opaque ARGB value, as the leading FF alpha byte shows.
            textView.setTextColor(0xFF151819);
            textView.setLineSpacing(DisplayUtil.dip2px(4), 1);
            textView.setText(TIPS_ATTR[i]);
            // Horizontal padding is asymmetric, 24dp left and 20dp right, with none vertically.
            textView.setPadding(DisplayUtil.dip2px(24), 0, DisplayUtil.dip2px(20), 0);
            builder.addView(textView);
        }
        // Called once, after all tip views have been added to the builder.
        builder.go();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_eye_protect_switch_close) {
            dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists every switch change immediately, including the one fired during initView.
        ReceiveMsgHelper.getInstance().setEyeProtect(isChecked);
    }
}
