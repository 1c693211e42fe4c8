/*
 * Lays out and paints HTML content itself instead of relying on TextView's own text drawing. Text
 * is decorated, turned into a Spanned by Html.fromHtml (with an async image getter when it holds
 * img tags), passed through the click helper's bindText, and handed to MagicTextMeasure, which
 * splits it into lines of strings and span objects. onMeasure asks that measurer for a size, and
 * onDraw walks its lines left to right, drawing plain strings, images, background-coloured runs
 * and styled runs at a running x offset. Input placeholders are image spans whose computed box is
 * reported through IEditTextListener so a caller can place edit fields over them. Image sizes
 * reported through imageSizeChanged are stored in the image getter and trigger a rebind of the
 * input text.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.IImageEditListener;

/**
 * 自行测量、绘制文字、图片和填空占位的 TextView
 */
public class MagicImageTextView extends AppCompatTextView implements IImageEditListener {
    /**
     * Pixel sizes converted from dp once, when the class loads; this one lifts the baseline above
     * the line bottom when bottom alignment is on.
     */
    private static final int TEXT_BASE_LINE_EXTRA_PADDING = DisplayUtil.dip2px(3.f);
    /**
     * Added to the placeholder top that is reported to the listener.
     */
    private static final int EDIT_TEXT_LINE_EXTRA_PADDING = DisplayUtil.dip2px(1.5f);
    /**
     * Gap between the baseline and the underline.
     */
    private static final int UNDER_LINE_MARGIN = DisplayUtil.dip2px(4.f);
    /**
     * How far an underline extends past each end of its run.
     */
    private static final int HORIZONTAL_UNDER_LINE_EXTRA = DisplayUtil.dip2px(1.f);
    /**
     * Padding around the rectangle drawn behind BackgroundColorSpan text.
     */
    private static final int TEXT_BACKGROUND_RECT_PADDING = DisplayUtil.dip2px(2.f);

    private MagicImageGetter mMagicImageGetter;
    private MagicTextMeasure mMagicTextMeasure;
    /**
     * Shared with MagicTextMeasure, so its text size affects both measuring and drawing.
     */
    private TextPaint mPaint = new TextPaint();
    private Paint mUnderLinePaint;
    private MagicSpanClickBase mMagicClickHelper;
    /**
     * Height of a reference glyph's bounds at the current text size, used to centre text in a line
     * and to size background rectangles.
     */
    private int mTextRealHeight;
    /**
     * Chooses the baseline formula in onDraw; set from XML, turned on by bindData for input text
     * and by imageSizeChanged, and settable through setAlignBottom.
     */
    private boolean mIsAlignBottom;

    //最后一次绘制的图片 span 的 source，填空占位据此识别
    String mEditTextIdentity = "";
    private IEditTextListener mIEditTextListener;

    /**
     * Set only by the answer-list bindData overloads; supplies the text to rebind and the input
     * info map for the listener.
     */
    private InputTextViewInfoModel mInputTextViewInfoModel;

    private Paint textBgColorPaint = new Paint();
    private Rect textBgColorRect = new Rect();

    //  粗体和斜体 ；
    private Typeface mTextTypeFace;

    /**
     * The spanned text actually drawn; onDraw looks up image span ranges in it.
     */
    private CharSequence mText = "";
    private String mCurrentText;
    /**
     * Zero means no width cap in onMeasure.
     */
    private int maxWidth;

    public MagicImageTextView(Context context) {
        this(context, null);
    }

    public MagicImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The getter and measurer must exist before the click helper, because the helper's constructor
     * reads both back from this view.
     */
    public void init(Context context, AttributeSet attrs) {
        mMagicImageGetter = new MagicImageGetter(this);
        mMagicTextMeasure = new MagicTextMeasure(this, mPaint);
        mMagicClickHelper = new MagicWholeSpanClickHelper(this);

        //抗锯齿打开
        mPaint.setAntiAlias(true);
        //获取XML中的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MagicImageTextView);
        // Styleable entries are read by index: 0 is the error image, 1 the placeholder, 2 the
        // bottom-alignment flag.
        Drawable placeHolder = typedArray.getDrawable(1);
        Drawable errorImageDrawable = typedArray.getDrawable(0);
        mIsAlignBottom = typedArray.getBoolean(2, false);
        typedArray.recycle();

        mMagicImageGetter.setPlaceHolder(placeHolder);
        mMagicImageGetter.setErrorImage(errorImageDrawable);

        // getTextSize() is already in pixels, so no sp conversion is done here, unlike in
        // setTextSize.
        refreshTextSize(getTextSize());
        mTextTypeFace = mPaint.getTypeface();
    }


    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // super.setTextSize(float) takes sp, so the paint gets the pixel equivalent.
        refreshTextSize(DisplayUtil.sp2px(size));
    }

    /**
     * Applies the pixel size to the shared paint and records the bound height of one Chinese
     * character as the real text height.
     */
    private void refreshTextSize(float textSize) {
        mPaint.setTextSize(textSize);

        Rect bound = new Rect();
        String standardHanziText = "正";
        mPaint.getTextBounds(standardHanziText, 0, standardHanziText.length(), bound);
        mTextRealHeight = bound.height();
    }

    public Size getImageSpanSize(String key) {
        return mMagicImageGetter.getImageSpanSize(key);
    }

    public void setViewPositionListener(IEditTextListener IEditTextListener) {
        this.mIEditTextListener = IEditTextListener;
        // If data was bound before the listener arrived, it is delivered now, so either call order
        // reaches onDataPrepared.
        if (mIEditTextListener != null && mInputTextViewInfoModel != null && !CommonUtil.isEmpty(mInputTextViewInfoModel.getInputInfo())) {
            mIEditTextListener.onDataPrepared(mInputTextViewInfoModel.getInputInfo());
        }
    }

    @Override
    public void setMaxWidth(int maxpixels) {
        super.setMaxWidth(maxpixels);
        maxWidth = maxpixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        //默认宽高
        int width = widthSpecSize;
        int height = heightSpecSize;

        //默认宽度
        int defaultWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(32.f);
        // A zero width spec, as unspecified parents often pass, falls back to screen width minus
        // 32dp; e.g. 1080px at density 3 gives 984.
        if (widthSpecSize == 0) {
            widthSpecSize = defaultWidth;
        }

        // Only an exact width narrower than that default asks the measurer for average widths;
        // exactly 600 against 984 gives true.
        boolean useAverageWidth = widthSpecSize < defaultWidth && widthSpecMode == MeasureSpec.EXACTLY;
        Size size = mMagicTextMeasure.measureText(widthSpecSize, useAverageWidth);

        switch (widthSpecMode) {
            case MeasureSpec.EXACTLY:
                // An exact width can still grow if the measured content is wider.
                width = Math.max(widthSpecSize, size.getWidth());
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                width = size.getWidth();
                break;
        }

        if (maxWidth > 0) {
            width = Math.min(width, maxWidth);

        }

        // An exact height is kept as given, but the compound padding below is still added to it.
        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                height = size.getHeight();
                break;
        }
        int verticalPadding = getCompoundPaddingTop() + getCompoundPaddingBottom();
        int textHeight = height + verticalPadding;
        int minHeight = mMagicTextMeasure.getLineMinHeight();
        // Never shorter than the measurer's minimum line height.
        height = Math.max(textHeight, minHeight);

        // The final width becomes the image width limit used by later image loads.
        mMagicImageGetter.setMaxImageWidth(width);
        setMeasuredDimension(width, height);
    }

    /**
     * Returns the answer id parsed from an input placeholder source, or an empty string when
     * nothing parses.
     */
    private String getIdentityId(String inputInfo) {
        String[] info = MagicImageHelper.getXLInputInfo(inputInfo);
        if (CommonUtil.isEmpty(info)) {
            return "";
        }
        return MagicImageHelper.getInputAnswerId(info);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the measurer has produced lines.
        if (!mMagicTextMeasure.isMeasured()) {
            return;
        }

        float lineSpacingExtra = mMagicTextMeasure.getLineSpacing();
        int left = getCompoundPaddingLeft();
        //逐行增长的 top
        float top = getCompoundPaddingTop() + lineSpacingExtra;


        //一行的数据
        for (MagicTextMeasure.Line item : mMagicTextMeasure.getContentList()) {
            float right = left;
            //下对齐时贴近行底，否则文字在行内垂直居中
            int baseLine = (int) (top + (mIsAlignBottom ? item.height - TEXT_BASE_LINE_EXTRA_PADDING : mTextRealHeight + (item.height - mTextRealHeight) * 0.5f));

            //去画每一个字 图片等
            for (int i = 0, len = item.line.size(); i < len; i++) {
                Object object = item.line.get(i);
                int contentWidth = item.widthList.get(i);
                // Reset per item so a bold or italic run cannot leak into the next one.
                mTextTypeFace = Typeface.defaultFromStyle(Typeface.NORMAL);  //清除可能残留的效果

                if (object instanceof String) {
                    mPaint.setColor(getCurrentTextColor());
                    mPaint.setTypeface(mTextTypeFace);
                    canvas.drawText((String) object, right, baseLine, mPaint);
                    right += contentWidth;
                } else if (object instanceof MagicTextMeasure.SpanObject) {
                    MagicTextMeasure.SpanObject spanObject = (MagicTextMeasure.SpanObject) object;
                    Object span = spanObject.span;
                    // Clickable spans are skipped and do not advance right, so they take no
                    // horizontal space here.
                    if (span instanceof ClickableSpan) {
                        //可点击的 span 不绘制
                    } else if (span instanceof ImageSpan) {
                        ImageSpan imageSpan = (ImageSpan) span;
                        int position = 0;
                        int imgWidth = 0;
                        int imgHeight = 0;
                        // Keeps the last image source drawn, whether or not it is a placeholder.
                        mEditTextIdentity = imageSpan.getSource();
                        // Input placeholders are image spans whose source contains
                        // "FENREZOAndroidInput_". Other images skip the size lookup and the position
                        // callback.
                        if (!TextUtils.isEmpty(mEditTextIdentity) && mEditTextIdentity.contains("FENREZOAndroidInput_")) {
                            String inputId = getIdentityId(mEditTextIdentity);
                            // Prefers a size recorded through putImageSpanSize under the answer
                            // id, falling back to the drawable's bounds.
                            Size size = mMagicImageGetter.getImageSpanSize(inputId);
                            if (size != null) {
                                imgWidth = size.getWidth();
                                imgHeight = size.getHeight();
                            } else {
                                imgWidth = imageSpan.getDrawable().getBounds().width();
                                imgHeight = imageSpan.getDrawable().getBounds().height();
                            }

                            // Placeholders are at least one minimum line tall, so an empty input
                            // box stays tappable.
                            if (imgHeight < mMagicTextMeasure.getLineMinHeight()) {
                                imgHeight = mMagicTextMeasure.getLineMinHeight();
                            }
                            // The reported box ends at the baseline, nudged down by the padding,
                            // with right as its left edge.
                            position = baseLine - imgHeight + EDIT_TEXT_LINE_EXTRA_PADDING;
                            if (mIEditTextListener != null) {
                                mIEditTextListener.onPosChange(getIdentityId(mEditTextIdentity),(int) right,
                                        position, imgWidth, imgHeight);
                            }
                        }
                        int start = ((Spannable) mText).getSpanStart(span);
                        int end = ((Spannable) mText).getSpanEnd(span);
                        int tp = 0;
                        // Non-placeholder images never got a height above, so it comes from the
                        // drawable's bounds.
                        if (imgHeight <= 0) {
                            imgHeight = (imageSpan.getDrawable().getBounds().height());
                        }

                        //文字下对齐，放在下行；文字居中对齐，放在中行
                        if (mIsAlignBottom) {
                            tp = baseLine;
                        } else if (imgHeight < item.height) {
                            tp = (int) (top + item.height - (item.height - imgHeight) * 0.5f);
                        } else {
                            tp = (int) (top + item.height);
                        }
                        ((DynamicDrawableSpan) span).draw(canvas, mText, start, end, (int) right, 0, 0, tp, mPaint);
                        right += contentWidth;
                    } else if (span instanceof BackgroundColorSpan) {
                        //先画背景，再画文字
                        BackgroundColorSpan backgroundColorSpan = (BackgroundColorSpan) span;
                        textBgColorPaint.setColor(backgroundColorSpan.getBackgroundColor());
                        textBgColorPaint.setStyle(Paint.Style.FILL);
                        // At right 100, baseline 55, real height 30, width 50 and padding 6, the
                        // rectangle spans 94 to 162 across and 15 to 67 down (top truncated from
                        // 15.6).
                        textBgColorRect.left = (int) right - TEXT_BACKGROUND_RECT_PADDING;
                        textBgColorRect.top = (int) (baseLine - mTextRealHeight - TEXT_BACKGROUND_RECT_PADDING * 1.3F);
                        textBgColorRect.right = textBgColorRect.left + contentWidth + TEXT_BACKGROUND_RECT_PADDING * 2;
                        textBgColorRect.bottom = baseLine + TEXT_BACKGROUND_RECT_PADDING * 2;
                        canvas.drawRect(textBgColorRect, textBgColorPaint);
                        mPaint.setColor(getCurrentTextColor());
                        mPaint.setTypeface(mTextTypeFace);
                        canvas.drawText(spanObject.source.toString(), right, baseLine, mPaint);
                        right += contentWidth;
                    } else {
                        //其余 span：颜色、下划线、粗体和斜体
                        int textColor = spanObject.span instanceof ForegroundColorSpan ? ((ForegroundColorSpan) spanObject.span).getForegroundColor() : getCurrentTextColor();
                        mPaint.setColor(textColor);
                        if (spanObject.hasUnderLine()) {
                            float y = baseLine + UNDER_LINE_MARGIN;
                            // The underline is drawn before the text and runs slightly past both
                            // ends of the run.
                            paintUnderLine(canvas, right - HORIZONTAL_UNDER_LINE_EXTRA, y, right + contentWidth + HORIZONTAL_UNDER_LINE_EXTRA, y);
                        }
                        boolean bold = spanObject.hasBold();
                        boolean italic = spanObject.hasItalic();
                        // With neither style set, the typeface stays at the normal one chosen at
                        // the top of the loop.
                        if (bold && italic) {
                            mTextTypeFace = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                        } else if (bold) {
                            mTextTypeFace = Typeface.defaultFromStyle(Typeface.BOLD);
                        } else if (italic) {
                            mTextTypeFace = Typeface.defaultFromStyle(Typeface.ITALIC);
                        }
                        mPaint.setTypeface(mTextTypeFace);
                        canvas.drawText(spanObject.source.toString(), right, baseLine, mPaint);
                        right += contentWidth;
                    }
                }

            }

            //一行的字画完 更新top
            top += (item.height + lineSpacingExtra);
        }
    }

    /**
     * The paint is created lazily, 1dp wide, and always takes the current text colour rather than
     * a span's foreground colour.
     */
    private void paintUnderLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        if (mUnderLinePaint == null) {
            mUnderLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mUnderLinePaint.setStrokeWidth(DisplayUtil.dip2px(1f));
        }
        mUnderLinePaint.setColor(getCurrentTextColor());
        canvas.drawLine(startX, startY, stopX, stopY, mUnderLinePaint);
    }

    /**
     * Plain binding: placeholders become underlines, and bottom alignment is switched on when
     * input flags are present but never switched off here.
     */
    public void bindData(String text) {
        mMagicTextMeasure.setLineMinHeight(getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height));
        if (!mIsAlignBottom) {
            //自动判断填空占位高度
            mIsAlignBottom = MagicImageHelper.isTextContainInputFlag(text);
        }
        setMagicText(MagicImageHelper.replaceInputToUnderLine(text));
    }

    /**
     * Builds the input model from the answers, then binds it.
     */
    public void bindData(String str, List<M_Question.AnswersEntity> mAnswerBeans) {
        mInputTextViewInfoModel = MagicImageHelper.replaceInputAttribute(str, mAnswerBeans);
        bindInputData();
    }

    public void bindData(String text, List<M_Question.AnswersEntity> mAnswerList, int maxInputLength) {
        mInputTextViewInfoModel = MagicImageHelper.replaceInputAttribute(text, mAnswerList, maxInputLength);
        bindInputData();
    }

    /**
     * Input text always aligns to the bottom; the listener gets the input map before the text is
     * laid out.
     */
    private void bindInputData() {
        mMagicTextMeasure.setLineMinHeight(getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height));
        mMagicImageGetter.clearCallbackList();
        mIsAlignBottom = true;
        if (mIEditTextListener != null && mInputTextViewInfoModel != null && !CommonUtil.isEmpty(mInputTextViewInfoModel.getInputInfo())) {
            mIEditTextListener.onDataPrepared(mInputTextViewInfoModel.getInputInfo());
        }
        setMagicText(mInputTextViewInfoModel.getTextContent());
    }

    public void setAlignBottom(boolean isAlignBottom) {
        mIsAlignBottom = isAlignBottom;
    }

    /**
     * A null content is bound as empty text.
     */
    private void setMagicText(String content) {
        if (content == null) {
            content = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // getMaxLines() exists only from API 16, so older devices get no line limit.
            mMagicTextMeasure.setMaxLineLimit(getMaxLines());
        } else {
            mMagicTextMeasure.setMaxLineLimit(Integer.MAX_VALUE);
        }
        // Drawables from the previous text are released before new ones are requested.
        mMagicImageGetter.releasePreviousDrawables();
        mPaint.setColor(getCurrentTextColor());
        setResultText(content);
    }

    public void setResultText(String content) {
        mCurrentText = TextProcessor.decorateText(content);
        // The check is case-insensitive; only HTML with img tags gets the async image getter,
        // after its callback list is cleared.
        if (mCurrentText.toLowerCase().contains("<img")) {
            mMagicImageGetter.clearCallbackList();
            setMText(Html.fromHtml(mCurrentText, mMagicImageGetter.getAsyncImageGetter(), null));
        } else {
            setMText(Html.fromHtml(mCurrentText));
        }
    }


    public String getCurrentText() {
        return mCurrentText;
    }

    public int getCustomLineHeight() {
        return mMagicTextMeasure.getLineMinHeight();
    }

    /**
     * Order matters: the click helper processes the text first, the measurer sorts spans on that
     * result, and requestLayout makes onMeasure run again.
     */
    private void setMText(CharSequence charSequence) {
        this.mText = mMagicClickHelper.bindText(charSequence);
        mMagicTextMeasure.refreshSpanSort(mText);
        requestLayout();
    }

    /**
     * The size is recorded under the given key and alignment goes to bottom; a rebind happens only
     * when input data is bound.
     */
    @Override
    public void imageSizeChanged(String url, int imageWidth, int imageHeight) {
        //记录尺寸，绘制时再取
        mMagicImageGetter.putImageSpanSize(url,imageWidth,imageHeight);
        mIsAlignBottom = true;
        if (mInputTextViewInfoModel != null) {
            setMagicText(mInputTextViewInfoModel.getTextContent());
        }
    }

    /**
     * super runs first, and the event counts as handled if either it or the click helper handles
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean hasHandle = super.onTouchEvent(event);
        return mMagicClickHelper.onTouch(event) || hasHandle;
    }

    MagicImageGetter getMagicImageGetter() {
        return mMagicImageGetter;
    }

    MagicTextMeasure getMagicTextMeasure() {
        return mMagicTextMeasure;
    }

    /**
     * onPosChange gets an answer id and a box in view pixels; onDataPrepared gets the input info
     * map.
     */
    public interface IEditTextListener {
        void onPosChange(String index, int left, int top, int width, int height);

        void onDataPrepared(HashMap<String, String> dataMap);
    }

}
