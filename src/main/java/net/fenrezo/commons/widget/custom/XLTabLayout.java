package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip for a ViewPager; setupWithViewPager builds one tab per page title.
 */
public class XLTabLayout extends TabLayout {

    public XLTabLayout(Context context) {
        super(context);
    }

    public XLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
