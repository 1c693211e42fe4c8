package net.fenrezo.commons.widget.drawview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.fenrezo.commons.widget.drawview.enums.DrawingCapture;

/**
 * Stand-alone writing pad: a {@link DrawView} on a white background whose content can be captured
 * as a bitmap. Inside a scrolling page the stroke stays with the pad instead of scrolling the page.
 */
public class WriteView extends DrawView {

    public WriteView(Context context) {
        super(context);
    }

    public WriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The current drawing: [0] is a view-sized ARGB bitmap of background and strokes (null while
     * the pad has no size, e.g. hidden), [1] the format name "PNG".
     */
    public Object[] createCapture(DrawingCapture drawingCapture) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return new Object[]{null, "PNG"};
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(bitmap));
        return new Object[]{bitmap, "PNG"};
    }
}
