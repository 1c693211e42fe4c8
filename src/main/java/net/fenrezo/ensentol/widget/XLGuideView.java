/*
 * A base guide view that holds one listener and reports to it. over() sends the guide-over event
 * with this view, updatePosition sends the new page index, and both do nothing when no listener is
 * set. update() requests a redraw by posting invalidate().
 */
package net.fenrezo.ensentol.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class XLGuideView extends View {

    private XLGuideListener listener;

    public XLGuideView(Context context) {
        super(context);
    }

    public XLGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XLGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(XLGuideListener listener) {
        this.listener = listener;
    }

    protected XLGuideListener getListener() {
        return listener;
    }

    protected void over() {
        if (listener != null)
            listener.onGuideOver(this);
    }

    public void update() {
        // new Handler() binds to the calling thread's Looper, so update() must be called on a
        // thread that has one, and the redraw waits for that loop's next turn.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    protected void updatePosition(int position) {
        if (listener != null)
            listener.onPageChanged(position);
    }
}
