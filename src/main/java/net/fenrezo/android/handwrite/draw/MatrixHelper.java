/*
 * Builds a uniform scale matrix that fits the previous drawing size into a new one, keeping the
 * aspect ratio by taking the smaller ratio. For example, 100x200 to 300x300 gives min(3, 1.5) =
 * 1.5. The new size is then stored, so the next call scales relative to it.
 */
package net.fenrezo.android.handwrite.draw;

import android.graphics.Matrix;
import android.graphics.Rect;

public class MatrixHelper {
    private float drawWidth;
    private float drawHeight;

    public MatrixHelper(float drawWidth, float drawHeight) {
        this.drawHeight = drawHeight;
        this.drawWidth = drawWidth;
    }

    public Matrix onSizeChange(float newWidth, float newHeight) {
        float fitHeight = newHeight / drawHeight;
        float fitWidth = newWidth / drawWidth;

        float scale = Math.min(fitWidth, fitHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        this.drawWidth = newWidth;
        this.drawHeight = newHeight;


        return matrix;
    }

    /**
     * True when the rect is wider or taller than the given size.
     */
    boolean isNeedChange(float newWidth, float newHeight, Rect rect) {
        return rect.width() > newWidth || rect.height() > newHeight;
    }
}
