/*
 * Sorts clicks into single and double clicks by time. Every click fires onSingleClick unless the
 * previous click was a single click less than the duration earlier, in which case it fires
 * onDoubleClick and resets the pairing.
 */
package net.fenrezo.commons.tools;

public abstract class XLDoubleClickListener {
    public static final long TIME_SHORT = 300;
    public static final long TIME_MIDDLE = 1000;
    public static final long TIME_LONG = 2000;

    private long lastClickTime = 0;
    private boolean mIsClickedBefore;
    private long mDuration;

    public XLDoubleClickListener(long duration) {
        mDuration = duration;
    }

    public XLDoubleClickListener() {
        this(TIME_SHORT);
    }

    public void triggerClick() {
        long now = System.currentTimeMillis();

        // With 300 ms, clicks at 0, 200 and 350 ms give single, double, single, because the third
        // click follows a double click.
        if (mIsClickedBefore && (now - lastClickTime < mDuration)) {
            onDoubleClick();
            mIsClickedBefore = false;
        } else {
            mIsClickedBefore = true;
            onSingleClick();
        }

        lastClickTime = now;
    }

    protected abstract void onSingleClick();

    protected abstract void onDoubleClick();
}
