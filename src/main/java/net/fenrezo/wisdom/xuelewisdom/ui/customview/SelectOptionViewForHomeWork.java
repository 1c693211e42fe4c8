/*
 * Builds one answer-option row: a circular icon followed by MagicImageTextView content. bindSelect
 * gives the icon a text label, and bindJudge gives it a correct or wrong image. Each bind inflates
 * its layout into the row, stores the icon view, binds the text and renders the given
 * OptionStateEnum. changeRender later restyles only the icon for a new state and records that
 * state for getCurrentState. In both modes Selected, Correct and Wrong look the same: a filled
 * blue circle with a white label or image. Empty and Disable look different from each other and
 * from those three.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.widget.custom.CircleBackgroundImageView;
import net.fenrezo.commons.widget.custom.CircleTextView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.HomeWorkQuestionFragment.OptionStateEnum;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;

/**
 * 单选题/判断题/多选题的选项View
 */

public class SelectOptionViewForHomeWork extends LinearLayout {

    /**
     * These are resolved in field initializers, which run after the LinearLayout constructor but
     * before the constructor body below.
     */
    private final int COLOR_BLUE = getResources().getColor(R.color.blue);
    private final int COLOR_GRAY_DARK = getResources().getColor(R.color.gray_dark);
    private final int COLOR_GRAY = getResources().getColor(R.color.gray);
    private final int COLOR_ORANGE = getResources().getColor(R.color.orange);
    private final int COLOR_GREEN_BLUE = getResources().getColor(R.color.green_blue);
    private final int COLOR_PINK = getResources().getColor(R.color.red_darker);
    private final int COLOR_GRAY_LIGHT = getResources().getColor(R.color.color_gray_light);
    /**
     * Static, so it is computed once per process from the screen width at class load: screen width
     * less DisplayUtil.dip2px(50).
     */
    private final static int DEFAULT_TEXT_WIDTH = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(50);

    private CircleTextView mIconText;
    private CircleBackgroundImageView mIconImage;

    private MagicImageTextView mTextView;

    /**
     * Picks which icon view changeRender styles. It is set by the bind call that also assigns that
     * view, so changeRender must not run before a bind.
     */
    private boolean mIsTextIcon;
    /**
     * For judge rows, picks correct or wrong artwork in every state.
     */
    private boolean mIsCorrect;

    private Context mContext;

    private OptionStateEnum mCurrentState;

    private Bitmap mWhiteCorrectImage;
    private Bitmap mWhiteWrongImage;
    private Bitmap mOrangeCorrectImage;
    private Bitmap mOrangeWrongImage;
    private Bitmap mGrayCorrectImage;
    private Bitmap mGrayWrongImage;
    private Bitmap mSelectBitmap;
    private Bitmap mNormalBitmap;

    public SelectOptionViewForHomeWork(Context context) {
        this(context, null);
    }

    public SelectOptionViewForHomeWork(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectOptionViewForHomeWork(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mContext = context;
    }

    /**
     * Inflating with attachToRoot true adds item_home_work_option_text to this row and returns the
     * row, so the lookups search the whole row. Each further bind call adds another copy of a
     * layout.
     */
    public void bindSelect(final String icon, final String text, OptionStateEnum optionState) {
        this.mIsTextIcon = true;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_home_work_option_text, this, true);
        mIconText = (CircleTextView) view.findViewById(R.id.item_magicWork_icon_text);
        mIconText.setText(icon);
        mTextView = (MagicImageTextView) view.findViewById(R.id.item_magicWork_text);
        refreshText(text, optionState);
    }


    /**
     * Same flow as bindSelect, but with the image-icon layout, and it records isCorrect before
     * rendering.
     */
    public void bindJudge(boolean isCorrect, final String text, OptionStateEnum optionState) {
        this.mIsTextIcon = false;
        this.mIsCorrect = isCorrect;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_home_work_option_icon, this, true);
        mIconImage = (CircleBackgroundImageView) view.findViewById(R.id.item_magicWork_icon_img);
        mTextView = (MagicImageTextView) view.findViewById(R.id.item_magicWork_text);
        refreshText(text, optionState);
    }

    /**
     * Text is bound before the state is applied, and both bind methods assign mTextView before
     * calling this.
     */
    private void refreshText(final String text, OptionStateEnum optionState) {
        int tmpWidth = getWidth();
        Integer fixedWidth = new Integer(tmpWidth == 0 ? DEFAULT_TEXT_WIDTH : tmpWidth);
        mTextView.bindData(text);
        changeRender(optionState);
    }

    /**
     * Returns the given bitmap when it is non-null. Otherwise it reads the bitmap of the drawable
     * resource, which must be a BitmapDrawable or the cast throws ClassCastException.
     */
    private Bitmap getBitmapImage(Bitmap bitmap, int resId) {
        if (bitmap == null) {
            Drawable drawable = getResources().getDrawable(resId);
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        }
        return bitmap;
    }

    private Bitmap getWhiteCorrectImage() {
        return getBitmapImage(mWhiteCorrectImage, R.mipmap.white_correct);
    }

    private Bitmap getWhiteWrongImage() {
        return getBitmapImage(mWhiteWrongImage, R.mipmap.white_wrong);
    }

    private Bitmap getOrangeCorrectImage() {
        return getBitmapImage(mOrangeCorrectImage, R.mipmap.orange_correct);
    }

    private Bitmap getOrangeWrongImage() {
        return getBitmapImage(mOrangeWrongImage, R.mipmap.orange_wrong);
    }

    private Bitmap getGrayCorrectImage() {
        return getBitmapImage(mGrayCorrectImage, R.mipmap.gray_correct);
    }

    private Bitmap getGrayWrongImage() {
        return getBitmapImage(mGrayWrongImage, R.mipmap.gray_wrong);
    }

    private Bitmap getBlueCorrectImage() {
        return getBitmapImage(mOrangeCorrectImage, R.mipmap.blue_correct);
    }

    private Bitmap getBlueWrongImage() {
        return getBitmapImage(mOrangeWrongImage, R.mipmap.blue_wrong);
    }

    private Bitmap getmSelectBitmap() {
        return getBitmapImage(mSelectBitmap, R.mipmap.ic_select_circle_checked);
    }

    private Bitmap getNormalBitmap() {
        return getBitmapImage(mNormalBitmap, R.mipmap.ic_select_circle);
    }

    public OptionStateEnum getCurrentState() {
        return this.mCurrentState;
    }

    /**
     * Records the state before styling, so getCurrentState reflects the last call even for states
     * that fall to default. A null state throws NullPointerException at the switch.
     */
    public void changeRender(OptionStateEnum rendered) {
        mCurrentState = rendered;
        if (mIsTextIcon) {  // 选择题，数字ICON + 文字
            switch (rendered) {
                // Empty: a hollow circle with a blue frame and blue text. Disable: a hollow circle
                // with a light gray frame and dark gray text.
                case Empty:
                    mIconText.setCircleColor(Color.TRANSPARENT);
                    mIconText.setHasFrame(true);
                    mIconText.setTextColor(COLOR_BLUE);
                    mIconText.setFrameColor(COLOR_BLUE);
                    break;
                case Disable:
                    mIconText.setCircleColor(Color.TRANSPARENT);
                    mIconText.setHasFrame(true);
                    mIconText.setTextColor(COLOR_GRAY_DARK);
                    mIconText.setFrameColor(COLOR_GRAY_LIGHT);
                    break;
                // Filled states turn the frame off and rely on the blue fill instead.
                case Selected:
                    mIconText.setCircleColor(COLOR_BLUE);
                    mIconText.setHasFrame(false);
                    mIconText.setTextColor(Color.WHITE);
                    break;
                case Correct:
                    mIconText.setCircleColor(COLOR_BLUE);
                    mIconText.setHasFrame(false);
                    mIconText.setTextColor(Color.WHITE);
                    break;
                case Wrong:
                    mIconText.setCircleColor(COLOR_BLUE);
                    mIconText.setHasFrame(false);
                    mIconText.setTextColor(Color.WHITE);
                    break;
                default:
                    break;
            }
        } else {
            switch (rendered) {
                case Empty:
                    // Image rows follow the same fill and frame pattern, using blue artwork for
                    // Empty, gray for Disable and white on blue for the filled states.
                    mIconImage.setCircleColor(Color.TRANSPARENT);
                    mIconImage.setHasFrame(true);
                    mIconImage.setFrameColor(COLOR_BLUE);
                    mIconImage.setImageBitmap(mIsCorrect ? getBlueCorrectImage() : getBlueWrongImage());
                    break;
                case Disable:
                    mIconImage.setCircleColor(Color.TRANSPARENT);
                    mIconImage.setHasFrame(true);
                    mIconImage.setFrameColor(COLOR_GRAY_LIGHT);
                    mIconImage.setImageBitmap(mIsCorrect ? getGrayCorrectImage() : getGrayWrongImage());
                    break;
                case Selected:
                    mIconImage.setCircleColor(COLOR_BLUE);
                    mIconImage.setHasFrame(false);
                    mIconImage.setImageBitmap(mIsCorrect ? getWhiteCorrectImage() : getWhiteWrongImage());
                    break;
                case Correct:
                    mIconImage.setCircleColor(COLOR_BLUE);
                    mIconImage.setHasFrame(false);
                    mIconImage.setImageBitmap(mIsCorrect ? getWhiteCorrectImage() : getWhiteWrongImage());
                    break;
                case Wrong:
                    mIconImage.setCircleColor(COLOR_BLUE);
                    mIconImage.setHasFrame(false);
                    mIconImage.setImageBitmap(mIsCorrect ? getWhiteCorrectImage() : getWhiteWrongImage());
                    break;
            }
        }
    }

}
