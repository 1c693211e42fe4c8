/*
 * Draws a horizontal row of mDotsCount filled white circles, spaced evenly across the view, with
 * the dot at index mSelectDot larger and opaque and every other dot smaller and translucent. The
 * count and the selected index come from XML attributes in the two-argument constructor, or from
 * the setters. The setters only store values, so only updateDot asks for a redraw.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.fenrezo.commons.R;

public class DotsView extends View {

    Paint paint = new Paint();
    Rect bounds = new Rect();

    int mDotsCount;
    int mSelectDot;

    public DotsView(Context context) {
        super(context);
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attributes default to 0, so a view with no mDotsCount draws nothing.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotsView);

        if (a != null) {
            mDotsCount = a.getInt(R.styleable.DotsView_mDotsCount, 0);
            mSelectDot = a.getInteger(R.styleable.DotsView_mSelectDot, 0);
            a.recycle();

        }
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);

        int width = getWidth();
        int height = getHeight();

        // Dividing by count + 1 leaves one gap at each edge; width 300 with 3 dots gives xWidth 75
        // and centers at 75, 150 and 225.
        int xWidth = width / (mDotsCount + 1);
        int x = 0;

        for (int i = 0; i < mDotsCount; i++) {
            x += xWidth;

            // An mSelectDot outside 0 to mDotsCount - 1 matches no index, so every dot is drawn
            // unselected.
            if (i == mSelectDot) {
                paint.setColor(Color.argb(255, 255, 255, 255));
                // With a height of 60, the selected radius is 20 and the others are 15, all
                // centered at y 30.
                canvas.drawCircle(x, height / 2, height / 3, paint);
            } else {
                paint.setColor(Color.argb(90, 255, 255, 255));
                canvas.drawCircle(x, height / 2, height / 4, paint);
            }
        }
    }


    public int getmDotsCount() {
        return mDotsCount;
    }

    public void setmDotsCount(int mDotsCount) {
        this.mDotsCount = mDotsCount;
    }

    public int getmSelectDot() {
        return mSelectDot;
    }

    public void setmSelectDot(int mSelectDot) {
        this.mSelectDot = mSelectDot;
    }

    /**
     * The argument becomes the selected index, and invalidate schedules onDraw with the new
     * highlight.
     */
    public void updateDot(int dotsCount) {
        setmSelectDot(dotsCount);
        invalidate();
    }
}
