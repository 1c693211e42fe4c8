/*
 * Shows HTML in a TextView and loads any images it references asynchronously, sizing each one to
 * fit the text width. bindData first obtains the usable width, waiting for a layout pass if the
 * view is not yet measured, and stores it in mAvailableWidth. Html.fromHtml then asks
 * asyncImageGetter for each image, which returns a URLDrawable wrapper showing the placeholder and
 * starts an ImageManager load. When a load finishes, its callback swaps the wrapped drawable and
 * re-sets the text so TextView lays out the new bounds. callbackList holds the callbacks of the
 * current binding.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.HashSet;

import net.fenrezo.commons.R;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;

/**
 * 可以直接加载html text 中的Image
 */
public class TextImageView extends TextView {


    /**
     * Pattern that bindFillText replaces with a blank; replaceAll reads it as a regular
     * expression.
     */
    public static final String SERVER_INPUT_TEXT = "<a href=\"http://www.w3school.com.cn\">白日依山尽</a>";
    private int defaultWidth = 200;
    private int defaultHeight = 100;
    private Drawable placeHolder;
    private Drawable errorImage;
    /**
     * Cleared at the start of each image binding and refilled once per image source.
     */
    private HashSet<ILoadingCallback> callbackList;
    private float mAvailableWidth;
    private float density;

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        callbackList = new HashSet<>();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextImageView);
        placeHolder = ta.getDrawable(R.styleable.TextImageView_placeHolder);
        errorImage = ta.getDrawable(R.styleable.TextImageView_errorImage);
        // Image sizes fall back to 200 x 100 px when the attributes are absent, and both fallback
        // drawables take these bounds.
        defaultWidth = ta.getDimensionPixelSize(R.styleable.TextImageView_img_width, defaultWidth);
        defaultHeight = ta.getDimensionPixelSize(R.styleable.TextImageView_img_height, defaultHeight);

        if (placeHolder == null) {
            placeHolder = new ColorDrawable(Color.TRANSPARENT);
        }
        placeHolder.setBounds(0, 0, defaultWidth, defaultHeight);


        if (errorImage == null) {
            errorImage = new ColorDrawable(Color.TRANSPARENT);
        }

        errorImage.setBounds(0, 0, defaultWidth, defaultHeight);

        ta.recycle();

        // On dense screens the scale is damped, so 3.0 becomes 2.1; onSuccess multiplies bitmap
        // pixels by this value.
        density = getResources().getDisplayMetrics().density;
        if (density > 1.5f) {
            density *= 0.7f;
        }
    }


    public void bindData(final String text) {
        // The lowercase check finds "<IMG" as well, and text with no image skips the width lookup.
        if (text.toLowerCase().indexOf("<img") < 0) {
            setText(Html.fromHtml(text));
        } else {
            // Width is 0 before the first layout, so the listener defers binding until measured
            // and then removes itself so it runs once.
            if (getWidth() == 0) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        bindData(text, getWidth() - getPaddingLeft() - getPaddingRight());
                    }
                });
            } else {
                bindData(text, getWidth() - getPaddingLeft() - getPaddingRight());
            }
        }
    }

    public void bindData(String text, int availableWidth) {
        // Stored so callbacks that finish after this method returns scale against the same width.
        mAvailableWidth = availableWidth;
        if (text.toLowerCase().indexOf("<img") >= 0) {
            callbackList.clear();
            super.setText(Html.fromHtml(text, asyncImageGetter, null));

        } else {
            setText(Html.fromHtml(text));
        }
    }

    private Html.ImageGetter asyncImageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            //由于图片是异步加载，先用一个URLDrawable，主要控制其exactDrable的bounds
            final URLDrawable urlDrawable = new URLDrawable();
            // Until loading ends, the wrapper reserves the placeholder's default-size space in the
            // line.
            urlDrawable.setBounds(placeHolder.getBounds());
            urlDrawable.setDrawable(placeHolder);

            //异步加载的回调
            ILoadingCallback asyncImageLoader = new ILoadingCallback() {
                @Override
                public void onSuccess(Drawable drawable, Bitmap bitmap) {
                    // Adding 0.5 rounds to the nearest pixel when the int cast truncates.
                    float w = bitmap.getWidth() * density + 0.5f;
                    float h = bitmap.getHeight() * density + 0.5f;
                    //根据图片实际大小进行一次缩放
                    if (w > mAvailableWidth) {
                        float temp = w;
                        w = mAvailableWidth;
                        h /= temp / w;
                    }
                    Rect bounds = new Rect(0, 0, (int) w, (int) h);
                    drawable.setBounds(bounds);
                    urlDrawable.setBounds(bounds);
                    urlDrawable.setDrawable(drawable);

                    // Re-setting the same spanned text forces a fresh layout, so the span, which
                    // still holds this URLDrawable, is measured with its new bounds.
                    setText(getText());
                }

                @Override
                public void onFail() {
                    // A failed image takes the error drawable's default-size bounds instead.
                    urlDrawable.setBounds(errorImage.getBounds());
                    urlDrawable.setDrawable(errorImage);
                    setText(getText());
                }
            };

            callbackList.add(asyncImageLoader);
            ImageManager.loadDrawable(getContext(), source, asyncImageLoader);
            return urlDrawable;
        }
    };

    public void bindFillText(String text, int availableWidth) {
        // Each match becomes " ____ " before binding with the caller's width.
        String filterText = text.replaceAll(SERVER_INPUT_TEXT, " ____ ");
        bindData(filterText, availableWidth);
    }

    /**
     * Has no bitmap of its own; its bounds set the space TextView reserves, while draw delegates
     * to the wrapped drawable, so both are given the same Rect.
     */
    private static final class URLDrawable extends BitmapDrawable {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        private Drawable drawable;

        public URLDrawable() {
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable d) {
            this.drawable = d;

        }
    }


}
