package net.fenrezo.commons.widget.drawview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import net.fenrezo.commons.widget.drawview.enums.DrawingCapture;

/**
 * Stand-alone writing pad: a {@link DrawView} on a white background whose content can be captured
 * as a bitmap.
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

    /**
     * The current drawing: [0] is a view-sized ARGB bitmap of background and strokes, [1] the
     * format name "PNG".
     */
    public Object[] createCapture(DrawingCapture drawingCapture) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(bitmap));
        return new Object[]{bitmap, "PNG"};
    }
}
