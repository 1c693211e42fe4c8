/*
 * Builds a settings or navigation row from item_setting: icon, title and arrow. It has a checked
 * look (white title, checked icon, pressed arrow, blue background) and a normal look (black title,
 * normal icon, plain arrow, transparent background). Fluent setters store the two icon ids and the
 * text. setChecked swaps between them, so setIcon(int) and setCheckedIcon should come before the
 * first setChecked. Any click on the row reports the row itself to the listener, and index lets
 * the caller identify it.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.wisdom.xuelewisdom.R;

public class SettingItemView extends LinearLayout implements View.OnClickListener {
    public interface NavigationItemViewListener {
        void onClick(SettingItemView v);
    }

    /**
     * Written by setChecked. Assigning it directly does not restyle the row.
     */
    public boolean isChecked;

    private LinearLayout llLeftItem;
    private ImageView ivSettingItemIcon;
    private TextView ivSettingItemTitle;
    private ImageView ivSettingItemArrow;
    private NavigationItemViewListener listener;
    /**
     * Icon ids used by setChecked. They are 0 until set, and setImageResource(0) clears the icon.
     */
    private int checkedResId;
    private int resId;
    /**
     * The caller's position for this row, set through setIndex; this class never reads it.
     */
    public int index = 0;

    public SettingItemView setListener(NavigationItemViewListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21.
     */
    public SettingItemView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_setting, this);

        llLeftItem = (LinearLayout) findViewById(R.id.layout_setting);
        ivSettingItemIcon = (ImageView) findViewById(R.id.iv_setting_icon);
        ivSettingItemTitle = (TextView) findViewById(R.id.tv_setting_text);
        ivSettingItemArrow = (ImageView) findViewById(R.id.iv_setting_arrow);

        this.setOnClickListener(this);
    }

    public void setChecked(boolean data) {
        isChecked = data;
        if (isChecked) {
            ivSettingItemTitle.setTextColor(getResources().getColor(R.color.white));
            ivSettingItemIcon.setImageResource(checkedResId);
            ivSettingItemArrow.setImageResource(R.mipmap.ic_setting_arrow_p);
            llLeftItem.setBackgroundColor(getResources().getColor(R.color.color_2599ff));
        } else {
            ivSettingItemTitle.setTextColor(getResources().getColor(R.color.black));
            ivSettingItemIcon.setImageResource(resId);
            ivSettingItemArrow.setImageResource(R.mipmap.ic_setting_arrow_n);
            llLeftItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * No resource id is recorded, so the next setChecked replaces this drawable with the icon
     * stored for that state.
     */
    public SettingItemView setIcon(Drawable drawable) {
        ivSettingItemIcon.setImageDrawable(drawable);
        return this;
    }

    public SettingItemView setIcon(int id) {
        ivSettingItemIcon.setImageResource(id);
        this.resId = id;
        return this;
    }

    public SettingItemView setCheckedIcon(int id) {
        this.checkedResId = id;
        return this;
    }

    public SettingItemView setText(String text) {
        ivSettingItemTitle.setText(text);
        return this;
    }

    public SettingItemView setIndex(int index) {
        this.index = index;
        return this;
    }
}
