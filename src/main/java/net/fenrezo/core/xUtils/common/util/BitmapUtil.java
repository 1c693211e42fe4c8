package net.fenrezo.core.xUtils.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Draws the drawable at its own size and the bitmap centred on top of it, e.g. a play icon on a
     * video thumbnail.
     */
    public static Bitmap combineBitmap(Drawable background, Bitmap foreground) {
        int width = background.getIntrinsicWidth();
        int height = background.getIntrinsicHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        background.setBounds(0, 0, width, height);
        background.draw(canvas);
        if (foreground != null) {
            canvas.drawBitmap(foreground, (width - foreground.getWidth()) / 2f, (height - foreground.getHeight()) / 2f, null);
        }
        return result;
    }
}
