/*
 * Row view that inflates a fixed layout and fills its text with the title attribute, optionally
 * placing an image from the left-image attribute at the text's start. Only the two-argument
 * constructor, the one used from XML, inflates the layout and sets infoTv.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.commons.R;

//用于我的界面的左侧图片+文字+右侧箭头的布局
public class CustomMyView extends RelativeLayout {
    private TextView infoTv;

    public CustomMyView(Context context) {
        super(context, null);
    }

    public CustomMyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_myview, this, true);
        infoTv = (TextView) findViewById(R.id.info_tv);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CustomMineView);
        if (t != null) {
            String infoText = t.getString(R.styleable.CustomMineView_mine_title_info);
            // A missing title attribute yields null, which the text view shows as empty.
            infoTv.setText(infoText);
            if (t.hasValue(R.styleable.CustomMineView_mine_left_image)) {
                int resid = t.getResourceId(R.styleable.CustomMineView_mine_left_image, -1);
                Drawable d = getResources().getDrawable(resid);
                if (d != null) {
                    // setCompoundDrawables uses the drawable's bounds as given, so they are set
                    // here to its minimum size.
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    infoTv.setCompoundDrawables(d, null, null, null);
                }
            }
            t.recycle();
        }
    }

}
