package net.fenrezo.commons.widget.imageSwitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import net.fenrezo.commons.widget.custom.DotsView;

/**
 * Swipeable pages with a row of dots at the bottom marking the current one. Pages are given
 * through viewBuilder(context).addView(view)...go().
 */
public class InfiniteIndicator extends FrameLayout {

    private final ViewPager mViewPager;
    private final DotsView mDotsView;
    private InfiniteIndicatorBaseAdapter mAdapter;

    public InfiniteIndicator(Context context) {
        this(context, null);
    }

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotsView = new DotsView(context);
        int dotsHeight = (int) (16 * getResources().getDisplayMetrics().density);
        addView(mDotsView, new LayoutParams(LayoutParams.MATCH_PARENT, dotsHeight, Gravity.BOTTOM));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mAdapter != null) {
                    mDotsView.updateDot(mAdapter.getPosition(position));
                }
            }
        });
    }

    public SimpleViewBuilder viewBuilder(Context context) {
        return new SimpleViewBuilder(context);
    }

    /**
     * Shows the first page.
     */
    public void resetToFirstPage() {
        mViewPager.setCurrentItem(0, false);
        mDotsView.updateDot(0);
    }

    private void setAdapter(InfiniteIndicatorBaseAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        mDotsView.setmDotsCount(adapter.getRealCount());
        mDotsView.updateDot(adapter.getPosition(mViewPager.getCurrentItem()));
    }

    /**
     * Collects ready-made page views; go() puts them into the indicator.
     */
    public class SimpleViewBuilder {
        private final SimpleViewIndicatorAdapter mViewAdapter;

        SimpleViewBuilder(Context context) {
            mViewAdapter = new SimpleViewIndicatorAdapter(context);
        }

        public SimpleViewBuilder addView(View view) {
            mViewAdapter.addView(view);
            return this;
        }

        public void go() {
            setAdapter(mViewAdapter);
        }
    }
}
