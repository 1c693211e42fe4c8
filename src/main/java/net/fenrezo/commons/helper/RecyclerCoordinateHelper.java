/*
 * Pull-to-refresh on the recycler is enabled only when a downward drag happens while the
 * provider's offset is zero. Each downward move turns it off again if the offset is below zero.
 * start installs this helper as the recycler's touch listener and stop removes it. The previous
 * touch Y is kept between events so the direction of each move can be told.
 */
package net.fenrezo.commons.helper;

import android.view.MotionEvent;
import android.view.View;

import net.fenrezo.commons.widget.xrecyclerview.XRecyclerView;

/**
 * 伪CoordinatorLayout 处理
 */
public class RecyclerCoordinateHelper implements View.OnTouchListener {
    private IAppbarOffsetProvider mProvider;
    private XRecyclerView mXRecyclerView;
    /**
     * Y of the last DOWN or MOVE event. The next MOVE compares against it, so moves before any
     * DOWN compare against zero.
     */
    private float mPreviousY = 0;

    public RecyclerCoordinateHelper(IAppbarOffsetProvider provider, XRecyclerView xRecyclerView) {
        mProvider = provider;
        mXRecyclerView = xRecyclerView;
    }

    public void start() {
        mXRecyclerView.setOnTouchListener(this);
    }

    public void stop() {
        mXRecyclerView.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPreviousY = motionEvent.getY();
        }
        if (action != MotionEvent.ACTION_MOVE) {
            // Returning false here and below lets the recycler still handle every touch itself.
            return false;
        }

        //手指向下滑动
        //mOffset = 0, appbar完全显示
        //mOffset 为负, appbar向上滑动
        boolean down = motionEvent.getY() > mPreviousY;
        mPreviousY = motionEvent.getY();
        if (down) {
            boolean canPullRefresh = mProvider.getOffset() == 0;
            mXRecyclerView.setPullRefreshEnabled(canPullRefresh);
        }

        return false;
    }
}
