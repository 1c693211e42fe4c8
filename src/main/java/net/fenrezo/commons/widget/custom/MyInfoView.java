package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One cell of {@link MyInfoLayout}: an icon above its title, centred.
 */
public class MyInfoView extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTitleView;

    public MyInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(16);
        mTitleView.setTextColor(0xFF333333);
        mTitleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) (12 * getResources().getDisplayMetrics().density);
        addView(mTitleView, titleParams);
    }

    public void bindData(String title, int iconRes) {
        mTitleView.setText(title);
        mIconView.setImageResource(iconRes);
    }
}
