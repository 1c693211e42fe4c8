/*
 * Base for touch handling of spans in MagicImageTextView. It takes the view's image getter and
 * measurer when it is constructed, so the view must create them first. bindText runs processText,
 * which returns the text unchanged by default, and keeps the result. Subclasses supply onTouch.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;

/**
 * 文本中 span 的点击处理基类
 */
public abstract class MagicSpanClickBase {
    MagicImageTextView mTextView;
    MagicImageGetter mMagicImageGetter;
    MagicTextMeasure mMagicTextMeasure;
    CharSequence mText;

    public MagicSpanClickBase(MagicImageTextView magicTextView) {
        this.mTextView = magicTextView;
        this.mMagicImageGetter = magicTextView.getMagicImageGetter();
        this.mMagicTextMeasure = mTextView.getMagicTextMeasure();
    }

    public abstract boolean onTouch(MotionEvent event);

    public CharSequence bindText(CharSequence text) {
        mText = processText(text);
        return mText;
    }

    public CharSequence processText(CharSequence text) {
        return text;
    }

    /**
     * Retries only a drawable marked failed, putting it back into the loading state before the
     * request starts.
     */
    void reloadErrorImage(ImageSpan imageSpan) {
        String url = imageSpan.getSource();
        URLDrawable urlDrawable = (URLDrawable) imageSpan.getDrawable();
        if (urlDrawable != null && urlDrawable.isFailed()) {
            urlDrawable.loading();
            startLoadImage(url, urlDrawable);
        }
    }

    /**
     * On success the drawable is scaled to the getter's max width and the view is laid out and
     * redrawn; on failure it is marked failed and only laid out again.
     */
    private void startLoadImage(String url, final URLDrawable urlDrawable) {
        ImageManager.loadDrawable(mTextView.getContext(), url, new ILoadingCallback() {
            @Override
            public void onSuccess(Drawable drawable, Bitmap bitmap) {
                urlDrawable.setDrawable(drawable, mMagicImageGetter.getMaxWidth());
                urlDrawable.success();
                mTextView.requestLayout();
                mTextView.invalidate();
            }

            @Override
            public void onFail() {
                urlDrawable.failed();
                mTextView.requestLayout();
            }
        });
    }
}
