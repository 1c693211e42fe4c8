/*
 * Acts as a placeholder image whose look follows a load state: draw() paints the loading, failed
 * or loaded drawable picked by that state, and each state method copies the picked drawable's
 * bounds onto this drawable before asking for a repaint. A loaded image comes in through
 * setDrawable, sized to a width limit, and shows only after success() is called; refreshWidth
 * resizes it for a new width.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.R;

public class URLDrawable extends BitmapDrawable {

    private Drawable mDrawable;
    private Drawable mLoadingDrawable;
    private Drawable mFailedDrawable;

    /**
     * Starts at None, which draws the failed placeholder until a state method is called.
     */
    private State mState = State.None;

    public URLDrawable(Context context) {
        // Both placeholders get fixed bounds here, so the state methods can copy their size at
        // once.
        mLoadingDrawable = context.getResources().getDrawable(R.mipmap.magic_text_image_loading);
        mFailedDrawable = context.getResources().getDrawable(R.mipmap.magic_text_image_loading);
        mLoadingDrawable.setBounds(0, 0, MagicImageHelper.PLACE_HOLDER_WIDTH_PX, MagicImageHelper.PLACE_HOLDER_HEIGHT_PX);
        mFailedDrawable.setBounds(0, 0, MagicImageHelper.PLACE_HOLDER_WIDTH_PX, MagicImageHelper.PLACE_HOLDER_HEIGHT_PX);
    }

    private enum State {
        None, Loading, Success, Failed
    }

    public boolean isFailed() {
        return mState == State.Failed;
    }

    @Override
    public void draw(Canvas canvas) {
        getStateDrawable().draw(canvas);
    }

    private Drawable getStateDrawable() {
        Drawable drawable = null;
        switch (mState) {
            case Failed:
                drawable = mFailedDrawable;
                break;
            case None:
                break;
            case Loading:
                drawable = mLoadingDrawable;
                break;
            case Success:
                drawable = mDrawable;
                break;

        }
        // None, and Success before any image is set, fall back to the failed placeholder so draw
        // never paints null.
        return drawable == null ? mFailedDrawable : drawable;
    }

    public void failed() {
        mState = State.Failed;
        // Copying the bounds makes this drawable report the size of what it now shows;
        // invalidateSelf then asks its callback to repaint.
        setBounds(mFailedDrawable.getBounds());
        invalidateSelf();
    }

    public void success() {
        mState = State.Success;
        // With no image set, the previous bounds are kept while the failed placeholder is drawn.
        if (mDrawable != null) {
            setBounds(mDrawable.getBounds());
        }
        invalidateSelf();
    }

    public void loading() {
        mState = State.Loading;
        setBounds(mLoadingDrawable.getBounds());
        invalidateSelf();
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public void setDrawable(Drawable drawable, int expectWid) {
        // Scales the intrinsic size by screen density and adds 0.5 so the later int cast rounds.
        // Example: 400x300 at density 2 gives 800.5x600.5; with expectWid 400 the ratio 2.00125
        // shrinks the height to about 300, so the bounds become 400x300.
        float drawableWidth = drawable.getIntrinsicWidth() * DisplayUtil.getDensity() + 0.5f;
        float drawableHeight = drawable.getIntrinsicHeight() * DisplayUtil.getDensity() + 0.5f;
        if (drawableWidth > expectWid) {
            drawableHeight = drawableHeight / (drawableWidth / expectWid);
            drawableWidth = expectWid;   // 图片超出控件，则按控件宽度计算出图片的宽高
        }

        drawable.setBounds(new Rect(0, 0, (int) drawableWidth, (int) drawableHeight));
        // Only stores the image; success() must follow for this drawable's own bounds to change.
        setDrawable(drawable);
    }

    public void refreshWidth(int expectWid) {
        if (mDrawable == null) {
            return;
        }

        setDrawable(mDrawable, expectWid);
    }
}
