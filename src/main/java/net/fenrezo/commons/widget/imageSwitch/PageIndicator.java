/*
 * Declares a page indicator that listens to a ViewPager's page changes, binds to a pager with an
 * optional start position, moves to an item, refreshes after data changes and forwards page events
 * to another listener.
 */
package net.fenrezo.commons.widget.imageSwitch;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    enum IndicatorType {
        DEFAULT, ANIM_LINE, ANIM_CIRCLE
    }

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void notifyDataSetChanged();

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
