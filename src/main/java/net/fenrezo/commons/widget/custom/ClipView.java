/*
 * Dims the view with a translucent black mask except for a square window, then outlines that
 * window with white lines. The square spans the view width minus BORDERDISTANCE on each side and
 * is centered vertically. Four rectangles cover the areas above, below, left and right of it.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义截取框
 */
public class ClipView extends View {
    //四个边角到四个边的距离
    public static final int BORDERDISTANCE = 50;

    private Paint mPaint = new Paint();

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Example: a 500x800 view gives side 400, so the window spans x 50 to 450 and y 200 to
        // 600. With a height below side, (height - side) / 2 turns negative.
        int side = width - (BORDERDISTANCE * 2);

        //绘制四个矩形去掉中间截取框内的阴影
        mPaint.setColor(0xAA000000);
        canvas.drawRect(0, 0, width, (height - side) / 2, mPaint);
        canvas.drawRect(0, (height + side) / 2, width, height, mPaint);
        canvas.drawRect(0, (height - side) / 2, BORDERDISTANCE, (height + side) / 2, mPaint);
        // side + BORDERDISTANCE equals width - BORDERDISTANCE, the window's right edge.
        canvas.drawRect(side + BORDERDISTANCE, (height - side) / 2, width, (height + side) / 2, mPaint);

        //绘制四条直线
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(BORDERDISTANCE, (height - side) / 2, width - BORDERDISTANCE, (height - side) / 2, mPaint);
        canvas.drawLine(BORDERDISTANCE, (height + side) / 2, width - BORDERDISTANCE, (height + side) / 2, mPaint);
        canvas.drawLine(BORDERDISTANCE, (height - side) / 2, BORDERDISTANCE, (height + side) / 2, mPaint);
        canvas.drawLine(width - BORDERDISTANCE, (height - side) / 2, width - BORDERDISTANCE, (height + side) / 2, mPaint);
    }
}
