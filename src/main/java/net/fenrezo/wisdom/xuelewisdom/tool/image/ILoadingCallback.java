/*
 * Receives an image load's outcome: the drawable with its bitmap, or a failure.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ILoadingCallback {

    void onSuccess(Drawable loadDrawable, Bitmap loadBitmap);

    void onFail();

}
