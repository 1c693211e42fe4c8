/*
 * Adds a pull-down refresh header and a load-more footer to a ListView, each with its own state
 * machine. Touch events drive the header: vertical drag distance, divided by RATIO, sets the
 * header's top padding and moves it through normal, pull, release and loading states. Lifting the
 * finger in the release state starts a refresh through the listener. Scroll callbacks record the
 * first visible row, so a drag is tracked only from the top, and they start load-more when
 * scrolling stops at the last row. Callers end each operation with onRefreshComplete or
 * onLoadMoreComplete, and while one operation is loading the other cannot start.
 */
package net.fenrezo.commons.widget.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.commons.R;
import net.fenrezo.commons.tools.LogManager;
import net.fenrezo.commons.tools.Utils;

/**
 * 封装设计和UI基本雷同的listView加载刷新类
 */
public class VPullListView extends ListView implements View.OnClickListener, AbsListView.OnScrollListener
{
    /**
     * Finger travel is divided by this: a 300 px drag moves the header by 100 px.
     */
    private static final int RATIO = 3;

    private Context context;

    private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;

    private View mHeadView;

    private TextView headStatusView;

    private ImageView mArrowImageView;

    private ProgressBar mHeadProgressBar;

    private View mFootView;

    private View mLoadMoreView;

    private TextView mLoadMoreTextView;

    private View mLoadingView;

    private TextView loadingTextView;

    private ProgressBar loadingProgressBar;

    /**
     * Measured height of the header; a top padding of minus this value hides the header above the
     * list.
     */
    private int mHeadViewHeight;

    /**
     * Y where the current drag record began; pull distance is measured from here.
     */
    private int mStartY;

    /**
     * True while a pull gesture is being tracked; it is set only when the first visible row is 0
     * and cleared on up or cancel.
     */
    private boolean mIsRecord;

    /**
     * First visible position reported by onScroll; -1 until the first onScroll, so no drag is
     * recorded before the list reports a scroll.
     */
    private int mFirstItemIndex = -1;

    /**
     * Difference between this move's Y and the previous move's Y, written on each move event.
     */
    private int mDeltaY;

    // 头部下拉刷新的当前状态
    private DListViewState mlistViewState;

    // 底部加载更多的当前状态
    private DListViewLoadingMore loadingMoreState;

    /**
     * Rotates the arrow from 0 to -180 degrees when the pull passes the release threshold.
     */
    private Animation animation;

    /**
     * Rotates the arrow back when the pull drops below the threshold again.
     */
    private Animation reverseAnimation;

    /**
     * Set when a release-state pull falls back into the pull range, so the next switch to
     * LV_PULL_REFRESH plays reverseAnimation once.
     */
    private boolean mBack;

    // 是否翻动
    private boolean isScroller;

    // 是否锁死头部
    private boolean isRefreshLocked;

    // 是否锁死底部
    private boolean isLoadMoreLocked;

    private ListViewScrollListener listener;

    private ListHideTitleListener hideTitleListener;

    /**
     * First visible position from the previous onScroll; it is compared with the new one to tell
     * scroll direction.
     */
    private int lastVisibleItemPosition;

    private int visibleItemCount;

    /**
     * True only between a fling starting and the scroll going idle; onScroll uses it to choose
     * between the title callbacks and the footer check.
     */
    private boolean scrollFlag = false;// 标记是否滑动

    private int mMoveY;

    /**
     * Y of the previous touch event handled by onTouchEvent.
     */
    private float mMotionY;

    private int curX;

    private int curY;

    /**
     * Touch-down coordinates from onInterceptTouchEvent; move distances are measured from them,
     * not from the previous move.
     */
    private int xLast;

    private int yLast;

    private int xDistance;

    private int yDistance;

    // 下拉超出头部高度的距离，松开时从这里回弹
    private int moveOffset = 0;

    /**
     * Callbacks fired during a fling: hide when rows move up, visible when they move back.
     */
    public interface ListHideTitleListener
    {
        void onTtileHide();

        void onTtileVisibile();
    }

    public void setHideTitleListener(ListHideTitleListener hideTitleListener)
    {
        this.hideTitleListener = hideTitleListener;
    }

    /**
     * OnGoTop tells whether the list has scrolled far enough down for a back-to-top control; see
     * onScrollStateChanged.
     */
    public interface ListViewScrollListener
    {
        void OnGoTop(boolean isGoTop);
    }

    public interface OnRefreshLoadingMoreListener
    {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Set this before any touch: onTouchEvent locks both refresh and load-more while no listener
     * is set, and those locks stay until unLockRefresh or unLockLoadMore is called.
     */
    public void setOnRefreshListener(OnRefreshLoadingMoreListener onRefreshLoadingMoreListener)
    {
        this.onRefreshLoadingMoreListener = onRefreshLoadingMoreListener;
    }

    public void setOnSorllListener(ListViewScrollListener listener)
    {
        this.listener = listener;
    }

    /**
     * Both constructors reset the two state machines and the lock flags, then build the header and
     * footer; over-scroll glow is turned off on API 9 and later.
     */
    public VPullListView(Context context)
    {
        super(context, null);
        mlistViewState = DListViewState.LV_NORMAL;
        loadingMoreState = DListViewLoadingMore.LV_NORMAL;
        mIsRecord = false;
        mBack = false;
        isScroller = true;
        isRefreshLocked = false;
        isLoadMoreLocked = false;
        initDragListView(context);
        this.context = context;
        setCacheColorHint(Color.TRANSPARENT);
        // 在Android2.3及以上版本在ListView或者GridView拖拽到头部或者尾部时会发现有个阴影，代码设置如下可去掉这个阴影边框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public VPullListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // attrs是在布局文件中配置的属性列表
        mlistViewState = DListViewState.LV_NORMAL;
        loadingMoreState = DListViewLoadingMore.LV_NORMAL;
        mIsRecord = false;
        mBack = false;
        isScroller = true;
        isRefreshLocked = false;
        isLoadMoreLocked = false;
        initDragListView(context);
        this.context = context;
        setCacheColorHint(Color.TRANSPARENT);
        // 在Android2.3及以上版本在ListView或者GridView拖拽到头部或者尾部时会发现有个阴影，代码设置如下可去掉这个阴影边框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * While locked, onTouchEvent passes every event straight to ListView, so no pull header
     * appears.
     */
    public void lockRefresh()
    {
        this.isRefreshLocked = true;
    }

    public void unLockRefresh()
    {
        this.isRefreshLocked = false;
    }

    /**
     * Puts the footer into LV_OVER; loadMore, onClick and the idle-scroll check all need
     * LV_NORMAL, so no load-more starts.
     */
    public void lockLoadMore()
    {
        isLoadMoreLocked = true;
        updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
    }

    public void unLockLoadMore()
    {
        isLoadMoreLocked = false;
        updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
    }

    /**
     * 滚动加载是否可以使用
     * 
     * @param flag
     *            是否有更多数据
     */
    public void changeFooter(boolean flag)
    {
        if (flag)
        {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        }
        else
        {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }

    /**
     * The footer starts in LV_OVER, so load-more stays off until changeFooter(true),
     * unLockLoadMore, onResume or a finished refresh sets LV_NORMAL.
     */
    private void initDragListView(Context context)
    {
        // 初始化各view
        initHeadView(context);
        initLoadMoreView(context);
        // 设置监听事件
        setOnScrollListener(this);
        changeFooter(false);
    }

    /**
     * The header is measured before it is attached so its height is known; a negative top padding
     * of that height then hides it.
     */
    private void initHeadView(Context context)
    {
        mHeadView = LayoutInflater.from(context)
                .inflate(R.layout.view_pulllist_header, null);
        mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);

        headStatusView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mArrowImageView.setMinimumWidth(60);

        mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);

        measureView(mHeadView);
        mHeadViewHeight = mHeadView.getMeasuredHeight();

        // A header that is not selectable, so taps on it are not list item clicks.
        addHeaderView(mHeadView, null, false);
        mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);

        initAnimation();
    }

    private void initLoadMoreView(Context context)
    {
        mFootView = LayoutInflater.from(context)
                .inflate(R.layout.view_pulllist_footer, null);
        mLoadMoreView = mFootView.findViewById(R.id.load_more_view);
        mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.load_more_tv);
        mLoadingView = mFootView.findViewById(R.id.loading_layout);
        loadingTextView = (TextView) mFootView.findViewById(R.id.loading_text);
        loadingProgressBar = (ProgressBar) mFootView.findViewById(R.id.loading_progressbar);

        mLoadMoreView.setOnClickListener(this);
        addFooterView(mFootView, null, false);
    }

    private void initAnimation()
    {
        // Rotates about the arrow's centre over 250 ms; fillAfter keeps the arrow at its end angle
        // after the animation.
        animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(250);
        reverseAnimation.setFillAfter(true);
    }

    /**
     * Measures a view that has not been laid out yet. A parent spec of 0 is UNSPECIFIED for the
     * width; the height is exact when the layout params give a positive height, and otherwise
     * UNSPECIFIED so wrap_content gets its natural height.
     */
    private void measureView(View child)
    {
        android.view.ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null)
        {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void action_down(float y)
    {
        mMotionY = y;
    }

    /**
     * On a move where horizontal travel since the down point exceeds vertical travel, returns
     * false so child views keep horizontal swipes; otherwise ListView decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                xLast = (int) ev.getX();
                yLast = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                curX = (int) ev.getX();
                curY = (int) ev.getY();
                xDistance = Math.abs(curX - xLast);
                yDistance = Math.abs(curY - yLast);
                // 横向滑动时不拦截，交给子view处理
                if (xDistance > yDistance)
                {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Checks run in order: the listener-null lock, then the refresh lock, then an active
     * load-more. Each of these hands the event straight to ListView without touching the header.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // 如果没有设置刷新监听器那么锁死刷新和加载更多
        if (onRefreshLoadingMoreListener == null)
        {
            isRefreshLocked = true;
            isLoadMoreLocked = true;
        }
        float y = ev.getY();
        final int action = ev.getAction();
        final int actionMasked = action & MotionEvent.ACTION_MASK;
        // 是否锁死刷新,若锁死则不进行刷新事件
        if (isRefreshLocked)
        {
            return super.onTouchEvent(ev);
        }
        // 正在加载更多时不处理下拉刷新
        if (loadingMoreState == DListViewLoadingMore.LV_LOADING)
        {
            return super.onTouchEvent(ev);
        }
        switch (actionMasked)
        {
            case MotionEvent.ACTION_DOWN:
                doActionDown(ev);
                action_down(y);
                break;
            case MotionEvent.ACTION_MOVE:
                doActionMove(ev);
                // Must run before action_down overwrites mMotionY with the current Y.
                mDeltaY = (int) (y - mMotionY);
                action_down(y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doActionUp(ev);
                break;
            default:
                break;
        }
        // While isScroller is false the event is consumed, so ListView does not scroll while the
        // pull is pushed back past zero.
        if (isScroller)
        {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    /**
     * A drag is recorded only if the list is already at its first row when the finger goes down.
     */
    void doActionDown(MotionEvent event)
    {
        if (!mIsRecord && mFirstItemIndex == 0)
        {
            mStartY = (int) event.getY();
            mIsRecord = true;
        }
    }

    /**
     * Starts a record mid-gesture too, so a list scrolled back to the top can turn the same drag
     * into a pull, measured from the point where row 0 became first.
     */
    void doActionMove(MotionEvent event)
    {
        mMoveY = (int) event.getY();
        if (!mIsRecord && mFirstItemIndex == 0)
        {
            mStartY = (int) event.getY();
            mIsRecord = true;
        }
        if (mIsRecord && mlistViewState != DListViewState.LV_LOADING)
        {
            // Example: start 100 and current 400 give tempY (400-100)/3 = 100.
            int tempY = (mMoveY - mStartY) / RATIO;
            // Any pull below the listview_offset_y dimension returns before the header or state
            // changes.
            if (tempY < (int) context.getResources()
                    .getDimension(R.dimen.listview_offset_y))
            {
                return;
            }
            switch (mlistViewState)
            {
                // Example: with a height of 150 and tempY 100, the padding is -50, so 100 px of
                // the header shows and the state becomes LV_PULL_REFRESH.
                case LV_NORMAL:
                    if (tempY > 0)
                    {
                        mHeadView.setVisibility(View.VISIBLE);
                        mHeadView.setPadding(0, tempY - mHeadViewHeight, 0, 0);
                        switchViewState(DListViewState.LV_PULL_REFRESH);
                    }
                    else
                    {
                        switchViewState(DListViewState.LV_NORMAL);
                    }
                    break;
                case LV_PULL_REFRESH:
                    mHeadView.setPadding(0, tempY - mHeadViewHeight, 0, 0);
                    if (tempY < 0)
                    {
                        isScroller = false;
                        switchViewState(DListViewState.LV_NORMAL);
                    }
                    else if (tempY > mHeadViewHeight)
                    {
                        // Example: with a height of 150, crossing at tempY 180 stores 30 as the
                        // overshoot.
                        moveOffset = tempY - mHeadViewHeight;
                        switchViewState(DListViewState.LV_RELEASE_REFRESH);
                    }
                    break;
                case LV_RELEASE_REFRESH:
                    mHeadView.setPadding(0, tempY - mHeadViewHeight, 0, 0);
                    // Dragging back into 0..height returns to the pull state; mBack makes the
                    // arrow rotate back.
                    if (tempY >= 0 && tempY <= mHeadViewHeight)
                    {
                        mBack = true;
                        switchViewState(DListViewState.LV_PULL_REFRESH);
                    }
                    else if (tempY < 0)
                    {
                        switchViewState(DListViewState.LV_NORMAL);
                    }
                    break;
            }
        }
    }

    /**
     * The gesture flags are reset before the loading check, so they are cleared even when a
     * refresh is already running.
     */
    public void doActionUp(MotionEvent event)
    {
        mIsRecord = false;
        isScroller = true;
        mBack = false;
        if (mlistViewState == DListViewState.LV_LOADING)
        {
            return;
        }
        switch (mlistViewState)
        {
            // A pull released short of the threshold snaps the header back to hidden without a
            // refresh.
            case LV_PULL_REFRESH:
                mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
                switchViewState(DListViewState.LV_NORMAL);
                break;
            case LV_RELEASE_REFRESH:
                // loadingMoreState is reset here so onRefresh's check, which rejects LV_LOADING,
                // lets the refresh start.
                if (!isLoadMoreLocked)
                {
                    loadingMoreState = DListViewLoadingMore.LV_NORMAL;
                }
                else
                {
                    loadingMoreState = DListViewLoadingMore.LV_OVER;
                }
                // Animates the top padding from the stored overshoot to 0, leaving the whole
                // header visible while it loads.
                smoothScrollTo(moveOffset, 0, false);
                moveOffset = 0;
                switchViewState(DListViewState.LV_LOADING);
                onRefresh();
                break;
        }
    }

    /**
     * Updates the arrow, progress bar and label for the target state, then stores the state; the
     * view changes come first.
     */
    private void switchViewState(DListViewState state)
    {
        switch (state)
        {
            case LV_NORMAL:
                mArrowImageView.clearAnimation();
                mArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
                headStatusView.setText(R.string.pull_to_refresh_pull_label);
                break;
            case LV_PULL_REFRESH:
                mHeadProgressBar.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                // Only a fall back from the release state plays the reverse rotation; a first
                // entry from normal shows the arrow unrotated.
                if (mBack)
                {
                    mBack = false;
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(reverseAnimation);
                }
                headStatusView.setText(R.string.pull_to_refresh_pull_label);
                break;
            case LV_RELEASE_REFRESH:
                mHeadProgressBar.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.startAnimation(animation);
                headStatusView.setText(R.string.pull_to_refresh_release_label);
                break;
            case LV_LOADING:
                mHeadProgressBar.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.GONE);
                mHeadView.setVisibility(View.VISIBLE);
                headStatusView.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            case LV_LOCING:
                mHeadProgressBar.setVisibility(View.VISIBLE);
                mArrowImageView.clearAnimation();
                mArrowImageView.setVisibility(View.GONE);
                break;
        }
        mlistViewState = state;
        LogManager.d("", "loadingMoreState--2-->" + loadingMoreState);

    }

    /**
     * Starts a refresh from code. It does nothing while loading and shows a toast when offline.
     * Otherwise it shows the full header and calls onRefresh, which switches to loading only if a
     * listener is set and load-more is not running.
     */
    public void refresh()
    {
        if (mlistViewState == DListViewState.LV_LOADING)
        {
            return;
        }
        if (!Utils.isConnect(context))
        {
            Utils.showToast(context, "请检查网络连接~");
            return;
        }
        mHeadView.setPadding(0, 0, 0, 0);
        onRefresh();
    }

    /**
     * The check on loadingMoreState keeps refresh and load-more from running together.
     */
    private void onRefresh()
    {
        if (onRefreshLoadingMoreListener != null && loadingMoreState != DListViewLoadingMore.LV_LOADING)
        {
            switchViewState(DListViewState.LV_LOADING);
            onRefreshLoadingMoreListener.onRefresh();
        }
    }

    /**
     * Animates the header from fully shown (padding 0) to hidden (-height); the last frame sets
     * the header normal and restores the footer state from the load-more lock.
     */
    public void onRefreshComplete()
    {
        smoothScrollTo(0, mHeadViewHeight * -1, true);
    }

    // 以动画方式改变头部的上边距
    private void smoothScrollTo(int srcHeight, final int destHeight, final boolean isComplete)
    {

        // 200 ms animation; each frame writes the value as the header's top padding.
        ValueAnimator va = ValueAnimator.ofInt(srcHeight, destHeight);
        va.setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer animatedValue = (Integer) animation.getAnimatedValue();
                LogManager.e("", "animatedValue----->"+animatedValue);
                mHeadView.setPadding(0, animatedValue, 0, 0);
                // The Integer is unboxed for this comparison. The final frame of a ValueAnimator
                // hits the end value, so the completion work runs once the header reaches
                // destHeight.
                if (animatedValue == destHeight)
                {
                    if (isComplete)
                    {
                        switchViewState(DListViewState.LV_NORMAL);
                        if (!isLoadMoreLocked)
                        {
                            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
                        }
                        else
                        {
                            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
                        }
                    }
                }
            }
        });
        va.start();
    }

    /**
     * Hides the header, resets it to normal and sets the footer from the lock, which clears any
     * pull left over from an interrupted gesture.
     */
    public void onResume()
    {
        mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
        mHeadView.setVisibility(View.GONE);
        switchViewState(DListViewState.LV_NORMAL);
        if (!isLoadMoreLocked)
        {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        }
        else
        {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }

    /**
     * flag true means no more data, giving LV_OVER; false allows more loads, giving LV_NORMAL. An
     * active lockLoadMore overrides flag.
     */
    public void onLoadMoreComplete(boolean flag)
    {
        if (isLoadMoreLocked)
        {
            // 如果锁住了加载更多,则直接进入完成状态
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
            return;
        }
        if (!flag)
        {
            updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
        }
        else
        {
            updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
        }
    }

    /**
     * The footer view is visible only in LV_LOADING; in LV_NORMAL and LV_OVER it is hidden, and
     * loadingMoreState alone decides whether a load can start.
     */
    private void updateLoadMoreViewState(DListViewLoadingMore state)
    {
        switch (state)
        {
            case LV_NORMAL:
                mFootView.setVisibility(View.GONE);
                mLoadMoreView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadMoreTextView.setVisibility(View.GONE);
                break;
            case LV_LOADING:
                mFootView.setVisibility(View.VISIBLE);
                mLoadMoreView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setVisibility(View.GONE);
                mLoadMoreView.setVisibility(View.VISIBLE);
                loadingTextView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.VISIBLE);
                break;
            case LV_OVER:
                mFootView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
                mLoadMoreView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setVisibility(View.GONE);
                break;
        }
        loadingMoreState = state;
    }

    /**
     * When offline it shows a toast and ends the load through onLoadMoreComplete(false). Otherwise
     * a load starts only with a listener, the footer in LV_NORMAL and the header in LV_NORMAL.
     */
    public void loadMore()
    {
        if (!Utils.isConnect(context))
        {
            Utils.showToast(context, "请检查网络连接~");
            onLoadMoreComplete(false);
        }
        else
        {
            if (onRefreshLoadingMoreListener != null && loadingMoreState == DListViewLoadingMore.LV_NORMAL)
            {
                if (mlistViewState == DListViewState.LV_NORMAL)
                {
                    updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
                    onRefreshLoadingMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
            case SCROLL_STATE_IDLE:
                // getCount includes the header and footer rows, so this is true when the footer
                // row is the last one visible.
                if (view.getLastVisiblePosition() == (view.getCount() - 1))
                {
                    if (!Utils.isConnect(context))
                    {
                        Utils.showToast(context, "请检查网络连接~");
                        onLoadMoreComplete(false);
                    }
                    else
                    {
                        if (onRefreshLoadingMoreListener != null && loadingMoreState == DListViewLoadingMore.LV_NORMAL)
                        {
                            if (mlistViewState == DListViewState.LV_NORMAL)
                            {
                                updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
                                onRefreshLoadingMoreListener.onLoadMore();
                            }
                        }
                    }
                }
                if (listener != null)
                {
                    // This equals firstIndex >= 2*visible - 1. Example: with 10 visible rows,
                    // OnGoTop(true) fires once the first visible index is 19 or more.
                    if (mFirstItemIndex + visibleItemCount >= visibleItemCount * 3 - 1)
                    {
                        listener.OnGoTop(true);
                    }
                    else
                    {
                        listener.OnGoTop(false);
                    }
                }
                scrollFlag = false;// 标记是否滑动
                break;
            case SCROLL_STATE_FLING:
                scrollFlag = true;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    /**
     * Stores the first visible row and the visible count for the touch and idle logic.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.mFirstItemIndex = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        // During a fling, a larger first position than last time means the rows moved up, so the
        // title hides; a smaller one shows it again.
        if (scrollFlag)
        {
            if (firstVisibleItem > lastVisibleItemPosition)
            {
                if (hideTitleListener != null)
                {
                    hideTitleListener.onTtileHide();
                }
            }
            if (firstVisibleItem < lastVisibleItemPosition)
            {
                if (hideTitleListener != null)
                {
                    hideTitleListener.onTtileVisibile();
                }
            }
        }
        else
        {
            double value = getChildCount();
            double value1 = getCount();
            // Example: 6 child views against 4 positions reaches 1.5 times, so the footer goes to
            // LV_OVER.
            if (value >= 1.5 * value1)
            {
                onLoadMoreComplete(true);
            }
        }
        // lastVisibleItemPosition changes only when the first visible row changes.
        if (firstVisibleItem == lastVisibleItemPosition)
        {
            return;
        }
        lastVisibleItemPosition = firstVisibleItem;
    }

    /**
     * Click on the footer's load-more view; it uses the same gates as loadMore but has no
     * connectivity check.
     */
    @Override
    public void onClick(View v)
    {
        if (onRefreshLoadingMoreListener != null)
        {
            if (loadingMoreState == DListViewLoadingMore.LV_NORMAL)
            {
                if (mlistViewState == DListViewState.LV_NORMAL)
                {
                    updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
                    onRefreshLoadingMoreListener.onLoadMore();
                }
            }
        }
    }

    /**
     * Header refresh states; switchViewState changes them and doActionMove and doActionUp read
     * them.
     */
    private enum DListViewState
    {
        LV_NORMAL, // 普通状态
        LV_PULL_REFRESH, // 下拉未达到刷新程度时的状态
        LV_RELEASE_REFRESH, // 下拉到可以进行刷新的状态
        LV_LOADING, // 正在刷新的状态
        LV_LOCING
    // 顶部刷新是否被禁用
    }

    /**
     * Footer states; LV_NORMAL is the only one that lets a load start.
     */
    private enum DListViewLoadingMore
    {
        LV_NORMAL, // 普通状态
        LV_LOADING, // 正在刷新的状态
        LV_OVER
    // 加载更多结束状态
    }

    /**
     * Sets stackFromBottom to true and then back to false, leaving it false; each actual change
     * asks the list for a new layout.
     */
    public void goTop()
    {
        if (!isStackFromBottom())
        {
            setStackFromBottom(true);
        }
        setStackFromBottom(false);
    }
}
