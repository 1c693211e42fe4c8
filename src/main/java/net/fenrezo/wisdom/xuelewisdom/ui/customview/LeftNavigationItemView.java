/*
 * A left-menu entry with an icon and a title that swaps its icon, text color and background when
 * checked. Setters return this, so a caller can chain setIcon, setCheckedIcon, setText and
 * setIndex. A click on the item goes to its own onClick, which passes the item to the registered
 * listener; the item never changes its own checked state.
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

public class LeftNavigationItemView extends LinearLayout implements View.OnClickListener {

    private LinearLayout llLeftItem;
    private ImageView ivLeftItemIcon;
    private TextView ivLeftItemTitle;
    /**
     * Public and writable, but setting it directly skips the visual update that setChecked
     * performs.
     */
    public boolean isChecked;

    /**
     * Icons used by setChecked; resId comes only from setIcon(int), and both stay 0 until they are
     * set.
     */
    private int checkedResId;
    private int resId;

    private NavigationItemViewListener listener;
    /**
     * A position chosen by the caller; nothing in this class reads it.
     */
    public int index = 0;

    public interface NavigationItemViewListener {
        void onClick(LeftNavigationItemView itemView);
    }

    public LeftNavigationItemView(Context context) {
        this(context, null);
    }

    public LeftNavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LeftNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public LeftNavigationItemView setListener(NavigationItemViewListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            this.listener.onClick(this);
        }
    }

    private void init() {
        View.inflate(getContext(), R.layout.item_left_navigation, this);
        llLeftItem = (LinearLayout) findViewById(R.id.ll_left_item);
        ivLeftItemIcon = (ImageView) findViewById(R.id.iv_left_item_icon);
        ivLeftItemTitle = (TextView) findViewById(R.id.iv_left_item_title);
        // The item is its own click listener, and onClick forwards to the listener only if one has
        // been set.
        this.setOnClickListener(this);
    }

    /**
     * Call this after setIcon(int) and setCheckedIcon; before then, the icon is loaded from
     * resource id 0.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        if (isChecked) {
            ivLeftItemTitle.setTextColor(getResources().getColor(R.color.color_ff5722));
            ivLeftItemIcon.setImageResource(this.checkedResId);
            llLeftItem.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            ivLeftItemTitle.setTextColor(getResources().getColor(R.color.white));
            ivLeftItemIcon.setImageResource(this.resId);
            llLeftItem.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Sets the drawable without updating resId, so a later setChecked replaces it with a resource
     * icon.
     */
    public LeftNavigationItemView setIcon(Drawable drawable) {
        ivLeftItemIcon.setImageDrawable(drawable);
        return this;
    }
    public LeftNavigationItemView setIcon(int resId) {
        ivLeftItemIcon.setImageResource(resId);
        this.resId = resId;
        return this;
    }

    public LeftNavigationItemView setCheckedIcon(int resId) {
        this.checkedResId = resId;
        return this;
    }

    public LeftNavigationItemView setText(String text) {
        ivLeftItemTitle.setText(text);
        return this;
    }

    public LeftNavigationItemView setIndex(int index) {
        this.index = index;
        return this;
    }
}
