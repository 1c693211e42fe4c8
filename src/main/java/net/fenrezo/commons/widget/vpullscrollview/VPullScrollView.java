/*
 * A vertical LinearLayout that puts a pull-to-refresh header above its content child. The header,
 * a VPullRefreshListener, is inserted at index 0 with a negative top margin so it sits hidden.
 * onInterceptTouchEvent claims a downward drag once the content is at its top. handleHeadElastic
 * then moves the header margin and steps a four-value state through pull, release and refreshing.
 * Releasing in the release state shows the whole header and calls the OnRefreshListener, and the
 * caller must later call finishRefresh or onRefreshComplete to hide it and return to done.
 */
package net.fenrezo.commons.widget.vpullscrollview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import net.fenrezo.commons.tools.LogManager;

/**
 * 下拉弹性刷新ScrollView
 */
public class VPullScrollView extends LinearLayout {
    private static final String TAG = "PullDownScrollView";

    /**
     * Finger travel is divided by this, so the header moves half as far as the finger: 120px of
     * drag moves it 60px.
     */
    private static final int RATIO = 2;
    private OnRefreshListener refreshListener;
    // 下拉弹性刷新的实现
    private VPullRefreshListener mElastic;
    // 刷新状态:0-松开刷新；1-下拉刷新；2-正在刷新；3-刷新完毕
    private int state = 3;
    // 开始下拉时的Y坐标
    private int startY;
    // 按下时的Y坐标
    private int preY = 0;
    // 是否正在下拉中...
    private boolean isElastic = false;
    // 头部隐藏时的上边距
    private int refreshTargetTop = -60;
    // 箭头旋转动画
    private RotateAnimation animation;
    // 箭头反向旋转动画
    private RotateAnimation reverseAnimation;

    /**
     * Default tips; setRefreshTips replaces all three.
     */
    private String note_release_to_refresh = "松开更新";
    private String note_pull_to_refresh = "下拉刷新";
    private String note_refreshing = "正在刷新...";

    /**
     * Height of the current header. It is also the distance the header must be pulled to reach the
     * release state, and a sixth of it is the drag needed before the gesture is intercepted.
     */
    private int headContentHeight;

    /**
     * When false, handleHeadElastic returns at once, so the header does not move.
     */
    private boolean canRefresh = true;

    private Context context;

    public VPullScrollView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public VPullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 是否允许刷新
     *
     * @param canRefresh
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    private void init() {

        // Flips the arrow over 250 ms when the release state is entered; fillAfter keeps it turned
        // after the animation ends.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        // Turns the arrow back over 200 ms, used only when a drag falls from release back to pull.
        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        // Installs the default header, which also sets headContentHeight and refreshTargetTop.
        setPullDownElastic(new VPullRefreshHead(context));

        // Over-scroll effects are turned off on Gingerbread and later, where the API has them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * Left empty, so no scroller-driven scrolling runs for this layout.
     */
    @Override
    public void computeScroll() { // 不做任何滚动处理
    }

    /**
     * 设置接口
     *
     * @param listener
     */
    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * 设置使用的下拉弹性效果的方式
     *
     * @param elastic
     */
    public void setPullDownElastic(VPullRefreshListener elastic) {
        // Only one header is kept. The old one is removed before the new one goes in at index 0,
        // and canScroll relies on that by reading the content at index 1.
        if (mElastic != null) {
            removeView(mElastic.getElasticLayout());
        }
        mElastic = elastic;
        // The new header replaces the old one at index 0. It is hidden above the top edge by its
        // own height, so a height of 60 gives topMargin -60.
        headContentHeight = elastic.getElasticHeight();
        refreshTargetTop = -headContentHeight;
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, headContentHeight);
        topParams.topMargin = refreshTargetTop;
        addView(mElastic.getElasticLayout(), 0, topParams);

    }

    public void setRefreshTips(String note_pull_to_refresh,
                               String note_release_to_refresh,
                               String note_refreshing) {
        this.note_pull_to_refresh = note_pull_to_refresh;
        this.note_release_to_refresh = note_release_to_refresh;
        this.note_refreshing = note_refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogManager.d(TAG, "onInterceptTouchEvent");
        printMotionEvent(ev);
        // The down position is kept here because the child may handle the down event itself.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            preY = (int) ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            LogManager.d(TAG, "isElastic:" + isElastic + " canScroll:" + canScroll() + " ev.getY() - preY:" + (ev.getY() - preY));
            // The drag is claimed once per gesture, only when the content is at its top, a
            // listener and a header exist, and the finger has moved down at least a sixth of the
            // header height (10px for a 60px header, integer division). Returning true sends the
            // rest of the gesture to onTouchEvent.
            if (!isElastic && canScroll() && (int) ev.getY() - preY >= headContentHeight / 6 && (refreshListener != null && mElastic != null)) {

                isElastic = true;
                // Pull distance is measured from here, not from the down point, so the first sixth
                // of the drag does not move the header.
                startY = (int) ev.getY();
                LogManager.i(TAG, "在move时候记录下位置startY:" + startY);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Fallback for canScroll() when there is no content child or it is neither an AbsListView nor
     * a ScrollView. It returns false, so a pull never starts unless a subclass overrides it.
     */
    public boolean canScroll(VPullScrollView scroll) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogManager.d(TAG, "onTouchEvent");
        printMotionEvent(event);
        // Every event passes through the header logic before normal LinearLayout handling.
        handleHeadElastic(event);
        return super.onTouchEvent(event);
    }

    /**
     * 处理头部弹性
     *
     * @param event
     */
    private void handleHeadElastic(MotionEvent event) {
        if (!canRefresh) {
            return;
        }
        // 下拉弹性刷新
        if (refreshListener == null || mElastic == null) {
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogManager.i(TAG, "up");
                // Nothing happens while refreshing (state 2). Done and pull collapse the header,
                // and release pins it fully visible at margin 0 and starts the refresh.
                if (state != 2 && isElastic) {
                    if (state == 3) {
                        setMargin(refreshTargetTop);
                    }
                    // 下拉刷新 -> done
                    if (state == 1) {
                        state = 3;
                        setMargin(refreshTargetTop);
                        changeHeaderViewByState(state, false);
                        LogManager.i(TAG, "由下拉刷新状态，到done状态");
                    }
                    // 松开刷新 -> 正在刷新
                    if (state == 0) {
                        state = 2;

                        setMargin(0);

                        changeHeaderViewByState(state, false);
                        onRefresh();
                        LogManager.i(TAG, "由松开刷新状态，到done状态");
                    }
                }
                // Cleared so the next gesture must be claimed again by onInterceptTouchEvent.
                isElastic = false;
                break;
            case MotionEvent.ACTION_DOWN:
                LogManager.i(TAG, "down");
                break;
            case MotionEvent.ACTION_MOVE:
                LogManager.i(TAG, "move");
                int currenty = (int) event.getY();
                if (state != 2 && isElastic) {
                    // 可以松手去刷新了
                    if (state == 0) {
                        if ((currenty - startY) / RATIO < headContentHeight && currenty - startY > 0) {
                            state = 1;
                            changeHeaderViewByState(state, true);
                            LogManager.i(TAG, "由松开刷新状态转变到下拉刷新状态");
                        } else if (currenty - startY <= 0) {
                            state = 3;
                            changeHeaderViewByState(state, false);
                            LogManager.i(TAG, "由松开刷新状态转变到done状态");
                        }
                    }
                    // done状态转向下拉刷新状态
                    if (state == 3 && currenty - startY > 0) {
                        state = 1;
                        changeHeaderViewByState(state, false);
                    }
                    if (state == 1) {
                        // A drag of 120px, halved to 60, reaches a 60px header's height, so the
                        // state becomes release.
                        if ((currenty - startY) / RATIO >= headContentHeight) {
                            state = 0;
                            changeHeaderViewByState(state, false);
                            LogManager.i(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        } else if (currenty - startY <= 0) {
                            state = 3;
                            changeHeaderViewByState(state, false);
                            LogManager.i(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }

                    // The margin follows only a positive drag: 120px gives 120/2 - 60 = 0, the
                    // header fully shown. Moving above startY leaves the header where it last was.
                    if (currenty - startY > 0) {
                        setMargin((currenty - startY) / RATIO + refreshTargetTop);
                    }
                }
                break;
        }
    }

    /**
     * Moves the header by rewriting its top margin: refreshTargetTop hides it and 0 shows it
     * fully.
     */
    private void setMargin(int margin) {
        LayoutParams layoutParams = (LayoutParams) mElastic.getElasticLayout().getLayoutParams();
        layoutParams.topMargin = margin;
        mElastic.getElasticLayout().setLayoutParams(layoutParams);
        mElastic.getElasticLayout().invalidate();
    }

    /**
     * 当状态改变时候，调用该方法，以更新界面
     */
    private void changeHeaderViewByState(int state, boolean isBack) {
        // The header gets the raw state first. Arrow, progress bar, tip and arrow animation are
        // then set per state.
        mElastic.changeElasticState(state, isBack);
        switch (state) {
            case 0:
                mElastic.showArrow(View.VISIBLE);
                mElastic.showProgressBar(View.GONE);
                mElastic.setTips(note_release_to_refresh);
                mElastic.clearAnimation();
                mElastic.startAnimation(animation);
                LogManager.i(TAG, "当前状态，松开刷新");
                break;
            case 1:
                mElastic.showProgressBar(View.GONE);
                mElastic.showArrow(View.VISIBLE);
                mElastic.setTips(note_pull_to_refresh);
                mElastic.clearAnimation();
                if (isBack) {
                    mElastic.startAnimation(reverseAnimation);
                }
                LogManager.i(TAG, "当前状态，下拉刷新");
                break;
            case 2:
                mElastic.showArrow(View.GONE);
                mElastic.showProgressBar(View.VISIBLE);
                mElastic.setTips(note_refreshing);
                mElastic.clearAnimation();
                LogManager.i(TAG, "当前状态,正在刷新...");
                break;
            // Done leaves the arrow and tip as they were; finishRefresh shows the arrow again
            // itself.
            case 3:
                mElastic.showProgressBar(View.GONE);
                mElastic.clearAnimation();
                LogManager.i(TAG, "当前状态，done");
                break;
        }
    }

    /**
     * 下拉刷新
     */
    private void onRefresh() {
        // Reached only from a release in the release state, after the header is pinned at margin
        // 0.
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * 下拉刷新完毕
     */
    public void onRefreshComplete() {
        // The empty tips string is only written to the log.
        finishRefresh("");
    }

    /**
     * 下拉刷新完毕
     */
    public void finishRefresh(String tips) {
        // Can be called in any state. If the state is already done it only logs that, then still
        // resets the header and hides it.
        if (mElastic == null) {
            LogManager.e(TAG, "finishRefresh mElastic:" + mElastic);
            return;
        }
        if (state == 3) {
            LogManager.e(TAG, "==> finishRefresh state has already done");
        }
        state = 3;
        changeHeaderViewByState(state, false);
        LogManager.i(TAG, "==>执行了=====finishRefresh " + tips);

        mElastic.showArrow(View.VISIBLE);
        setMargin(refreshTargetTop);
    }

    public interface OnRefreshListener {
        public void onRefresh(VPullScrollView view);
    }

    /**
     * 是否可以开始下拉刷新
     *
     * @return
     */
    private boolean canScroll() {
        // 第一个子view为下拉头部，检查第二个子view是否已滚动到顶部
        if (getChildCount() > 1) {
            // Index 1 is the content, since the header always sits at index 0.
            View childView = getChildAt(1);
            // 如果是ListView，则根据top值判断；如果是ScrollView，则根据ScrollY值判断
            if (childView instanceof AbsListView) {
                //top就是headView和其他View的交界处
                AbsListView listView = (AbsListView) childView;
                View firstChild = listView.getChildAt(0);
                // 空列表视为已在顶部
                if (firstChild == null) {
                    return true;
                }
                int top = firstChild.getTop();
                int pad = listView.getListPaddingTop();
                // A list counts as at its top when position 0 is the first visible item and its
                // top is within 3px of the list's top padding.
                if ((Math.abs(top - pad)) < 3 && listView.getFirstVisiblePosition() == 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (childView instanceof ScrollView) {
                // A ScrollView counts as at its top only at scrollY 0.
                if (childView.getScrollY() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return canScroll(this);
    }

    /**
     * Debug logging only; cancel and other actions are not logged here.
     */
    private void printMotionEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogManager.d(TAG, "down");
                break;
            case MotionEvent.ACTION_MOVE:
                LogManager.d(TAG, "move");
                break;
            case MotionEvent.ACTION_UP:
                LogManager.d(TAG, "up");
                break;
        }
    }

}
