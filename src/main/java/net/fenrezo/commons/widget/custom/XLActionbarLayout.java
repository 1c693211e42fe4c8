/*
 * A RelativeLayout that inflates a title bar with a centre title, left and right text, and left
 * and right icons, and fills them from XML styled attributes. Every constructor ends in initView,
 * which inflates the children, looks them up, applies text colours, icons and texts, then button
 * backgrounds, and recycles the attribute array. If the hosting Context implements
 * OnClickListener, it is attached to both icon views and to any text view filled from XML. Setting
 * left or right text while the matching icon is visible shifts that text by the icon width, once
 * per side, tracked by two flags.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.commons.R;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;

public class XLActionbarLayout extends RelativeLayout {

    private TextView mTitleLeftTextView;
    private TextView mTitleTextView;
    private TextView mTitleRightTextView;
    private ImageView mTitleLeftImageView;
    private ImageView mTitleRightImageView;

    /**
     * Set once the matching text view has received its margin, so later setLeftText or
     * setRightText calls do not apply it again.
     */
    private boolean mIsLeftTextAdjusted;
    private boolean mIsRightTextAdjusted;
    /**
     * Margin in pixels kept clear for a visible icon, taken from the title bar height dimension
     * and truncated from float to int.
     */
    private int mTitleIconWidth;

    public XLActionbarLayout(Context context) {
        this(context, null);
    }

    public XLActionbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLActionbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getTitleLeftTextView() {
        return mTitleLeftTextView;
    }

    public TextView getTitleRightTextView() {
        return mTitleRightTextView;
    }

    public ImageView getTitleLeftImageView() {
        return mTitleLeftImageView;
    }

    public ImageView getTitleRightImageView() {
        return mTitleRightImageView;
    }

    public void setTitle(String value) {
        setTitle(value, null);
    }

    public void setLeftText(String value) {
        setLeftText(value, null);
    }

    public void setRightText(String value) {
        setRightText(value, null);
    }

    /**
     * The listener is attached only when non-null, so passing null keeps any listener set earlier.
     */
    public void setTitle(String value, OnClickListener onClick) {
        setTextView(this.mTitleTextView, value, onClick);
    }

    /**
     * The margin check must run before the text is shown, and it only moves the text if the left
     * icon is already visible at this point.
     */
    public void setLeftText(String value, OnClickListener onClick) {
        adjustLeftText();
        setTextView(this.mTitleLeftTextView, value, onClick);
    }

    public void setRightText(String value, OnClickListener onClick) {
        adjustRightText();
        setTextView(this.mTitleRightTextView, value, onClick);
    }

    void initView(Context context, AttributeSet attrs) {

        mTitleIconWidth = (int) getResources().getDimension(R.dimen.md_title_bar_height);

        // attachToRoot is true so the inflated views become children of this layout; bindControl
        // depends on this and must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_actionbar_left_right_btn, this, true);
        bindControl();

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.XLActionbarLayout);

        // When the colour attribute is absent, the text falls back to white.
        bindTextColor(this.mTitleLeftTextView, typedArray);
        bindTextColor(this.mTitleRightTextView, typedArray);

        OnClickListener defaultOnClick = null;
        // Stays null when the Context is not a listener, and then no listener is attached from
        // XML.
        if (context instanceof OnClickListener) {
            defaultOnClick = (OnClickListener) context;
        }

        // Inside each call the icon is bound before the text, so a side with both attributes sees
        // a visible icon and offsets its text.
        bindNavigateAction(true, typedArray, defaultOnClick);
        bindNavigateAction(false, typedArray, defaultOnClick);

        String titleText = typedArray.getString(R.styleable.XLActionbarLayout_titleText);
        if (!TextUtils.isEmpty(titleText)) {
            setTextView(this.mTitleTextView, titleText, defaultOnClick);
        }

        bindTextColor(this.mTitleTextView, typedArray);

        setIconBackground(context, typedArray);

        // Must come last, since every attribute read above uses this array.
        typedArray.recycle();
    }

    private void setIconBackground(Context context, TypedArray attrArray) {
        // The ripple attribute defaults to true, so on Lollipop and later ripples are used unless
        // XML sets it false; older versions always take the else branch.
        boolean isRipple = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && attrArray.getBoolean(R.styleable.XLActionbarLayout_titleBackgroundUseRipple, true);
        if (isRipple) {
            TypedArray a = UIUtils.generateRippleTypedArray(context);
            UIUtils.setRippleBg(mTitleLeftImageView, a);
            UIUtils.setRippleBg(mTitleLeftTextView, a);
            UIUtils.setRippleBg(mTitleRightImageView, a);
            UIUtils.setRippleBg(mTitleRightTextView, a);
            // One ripple attribute array serves all four views and is released after the last one.
            a.recycle();
        } else {
            // Without a button background attribute, the four views keep the backgrounds from the
            // inflated layout.
            if (attrArray.getDrawable(R.styleable.XLActionbarLayout_titleButtonBackground) == null) {
                return;
            }
            bindBackground(mTitleLeftImageView, attrArray);
            bindBackground(mTitleLeftTextView, attrArray);
            bindBackground(mTitleRightImageView, attrArray);
            bindBackground(mTitleRightTextView, attrArray);
        }
    }

    private void setTextView(TextView textView, String value, OnClickListener onClick) {
        textView.setText(value);
        textView.setVisibility(VISIBLE);
        if (onClick != null) {
            textView.setOnClickListener(onClick);
        }
    }

    private void bindBackground(View view, TypedArray attrArray) {
        Drawable drawable = attrArray.getDrawable(
                R.styleable.XLActionbarLayout_titleButtonBackground);
        if (drawable != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    private void bindNavigateAction(boolean isLeft, TypedArray attrArray, OnClickListener onClick) {
        String text = attrArray
                .getString(isLeft ? R.styleable.XLActionbarLayout_titleLeftText
                        : R.styleable.XLActionbarLayout_titleRightText);

        Drawable image = attrArray.getDrawable(
                isLeft ? R.styleable.XLActionbarLayout_titleLeftImage
                        : R.styleable.XLActionbarLayout_titleRightImage);

        // The icon goes first so that adjustLeftText or adjustRightText, reached through
        // bindTextView, finds it visible.
        bindImageView(image, isLeft, onClick);

        if (!TextUtils.isEmpty(text)) {
            bindTextView(text, isLeft, onClick);
        }
    }

    private void bindImageView(Drawable drawable, boolean isLeft, OnClickListener onClick) {
        ImageView imageView = isLeft ? mTitleLeftImageView : mTitleRightImageView;
        // Allows an inflated layout that has no view with this id.
        if (imageView == null) {
            return;
        }
        // The listener is attached even when no drawable is given, in which case the view keeps
        // the visibility set by the layout.
        if (onClick != null) {
            imageView.setOnClickListener(onClick);
        }
        if (drawable != null) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(drawable);
        }
    }

    private void bindTextView(String text, boolean isLeft, OnClickListener onClick) {
        if (isLeft) {
            // Going through the public setters makes XML text get the same icon margin as text set
            // from code.
            setLeftText(text, onClick);
        } else {
            setRightText(text, onClick);
        }
    }

    private void bindTextColor(TextView textView, TypedArray typedArray) {
        if (textView == null) {
            return;
        }
        // The attribute is read as a single colour, which falls back to white when it is absent.
        int textColor = typedArray
                .getColor(R.styleable.XLActionbarLayout_titleTextColorSelector,
                        getResources().getColor(R.color.white));
        textView.setTextColor(textColor);
    }

    private void bindControl() {
        mTitleLeftImageView = getView(R.id.title_left_image);
        mTitleLeftTextView = getView(R.id.title_left_text);
        mTitleTextView = getView(R.id.title_text);
        mTitleRightTextView = getView(R.id.title_right_text);
        mTitleRightImageView = getView(R.id.title_right_image);

    }

    /**
     * The unchecked cast takes its type from the assignment target; a view of another class fails
     * with ClassCastException where the result is assigned.
     */
    private <T> T getView(int key) {
        return (T) findViewById(key);
    }

    private void adjustLeftText() {
        // Example: with the left icon visible and an icon width of 48 px, the first call sets
        // leftMargin to 48, and later calls return at the flag check.
        if (mTitleLeftImageView.getVisibility() != VISIBLE) {
            return;
        }
        if (mIsLeftTextAdjusted) {
            return;
        }
        mIsLeftTextAdjusted = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleLeftTextView.getLayoutParams();
        params.leftMargin = mTitleIconWidth;
        mTitleLeftTextView.setLayoutParams(params);
    }

    private void adjustRightText() {
        // Same rule mirrored for the right side: a visible right icon pushes the right text in by
        // mTitleIconWidth via rightMargin, once.
        if (mTitleRightImageView.getVisibility() != VISIBLE) {
            return;
        }
        if (mIsRightTextAdjusted) {
            return;
        }
        mIsRightTextAdjusted = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleRightTextView.getLayoutParams();
        params.rightMargin = mTitleIconWidth;
        mTitleRightTextView.setLayoutParams(params);
    }
}
