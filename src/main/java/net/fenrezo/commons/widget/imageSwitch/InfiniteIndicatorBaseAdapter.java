package net.fenrezo.commons.widget.imageSwitch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Pager adapter whose pages come from getView(position, convertView, container), with views of
 * pages that left the pager handed back as convertView. With isLoop set the pager runs on without
 * end: getPosition maps a pager position onto the getRealCount() pages.
 */
public abstract class InfiniteIndicatorBaseAdapter extends PagerAdapter {

    protected Context mContext;
    protected boolean isLoop = true;
    private final Deque<View> mRecycledViews = new ArrayDeque<>();

    public InfiniteIndicatorBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getRealCount();

    public abstract View getView(int position, View convertView, ViewGroup container);

    /**
     * Index of the real page shown at a pager position.
     */
    public int getPosition(int position) {
        return isLoop && getRealCount() > 0 ? position % getRealCount() : position;
    }

    @Override
    public int getCount() {
        return isLoop && getRealCount() > 0 ? Integer.MAX_VALUE : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, mRecycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycledViews.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
