/*
 * Renders HTML-derived text with inline images and transparent input-box placeholders, doing its
 * own line breaking and drawing instead of using TextView's layout. The bind methods turn an HTML
 * string into a Spanned with Html.fromHtml, and setMText flattens that into obList, a sequence of
 * single code-point strings and SpanObject wrappers in span-start order. onMeasure calls
 * measureContentSize, which packs obList items into LINE rows in contentList and returns the
 * content size. onDraw paints those rows, so it relies on a measure pass having filled
 * contentList. Images load asynchronously through a context-provided IImageQueue or through
 * ImageManager, and each result swaps the drawable inside a URLDrawable and requests a new layout.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.tools.ConvertUtil;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.widget.custom.Size;
import net.fenrezo.core.image.IImageQueue;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question;
import net.fenrezo.wisdom.xuelewisdom.tool.MagicImageHelper;

/**
 * 使图片在文字中居中,且图片能自适应文字,TextView扩展
 * Context实现IImageQueue时,图片按队列顺序下载,否则直接加载
 */

public class MagicImageTextView extends AppCompatTextView {
    /**
     * Set only when the hosting Context implements IImageQueue; image loads then go through its
     * queue, and it is told when each load finishes.
     */
    private IImageQueue mImageQueue;
    private Drawable errorImage;
    private Drawable placeHolder;
    private int maxWidth;
    /**
     * Scales downloaded bitmaps, damped to 80% above 2 so a 3.0 screen scales images by 2.4;
     * realDensity keeps the true value for dp conversions.
     */
    private float density;
    /**
     * Keeps the load callbacks for the current content; it is cleared whenever new content with
     * images or answers is bound.
     */
    private HashSet<ILoadingCallback> callbackList;
    private float realDensity;
    private float mTextSize;
    /**
     * Filled from getMaxLines in setMagicText; measureContentSize stops adding rows once the row
     * count passes it.
     */
    private int mMaxLineLimit;
    private int mCurrentLineCount;
    /**
     * Set by measureContentSize when content was cut off at the line limit; read back through
     * isExceedMaxLine.
     */
    private boolean mIsExceedMaxLine;
    private IViewPositionListener mIViewPositionListener;

    /**
     * Called once from the three-argument constructor, after the superclass has applied attributes
     * such as text size. Field initializers such as mPaint have already run by then. It reads the
     * TextImageView attributes by index, prepares the paints and derives spacing values from the
     * text size.
     */
    public void init(Context context, AttributeSet attrs) {
        if (context instanceof IImageQueue) {
            mImageQueue = (IImageQueue) context;
        }

        density = getResources().getDisplayMetrics().density;
        realDensity = density;
        // Example: density 3.0 becomes 2.4, while 2.0 stays 2.0 because the check is strictly
        // greater than 2.
        if (density > 2) {
            density = density * 0.8f;
        }

        mPaint.setAntiAlias(true);

        // With the default of 5 dp at realDensity 3.0 this gives (int)(15 + 0.5) = 15 px.
        lineSpacing = dip2px(lineSpacingDP);

        callbackList = new HashSet<>();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, net.fenrezo.commons.R.styleable.TextImageView);
        // Indexes into the TextImageView styleable: 3 and 0 give the placeholder and error
        // drawables, 2 and 1 the default image width and height, which fall back to 200 and 70 px.
        placeHolder = typedArray.getDrawable(3);
        errorImage = typedArray.getDrawable(0);

        imgDefaultWidth = typedArray.getDimensionPixelSize(2, imgDefaultWidth);
        imgDefaultHeight = typedArray.getDimensionPixelSize(1, imgDefaultHeight);

        if (placeHolder == null) {
            // Both the placeholder and the error image fall back to the loading mipmap. Each gets
            // bounds of the default size, so a URLDrawable can copy those bounds before any image
            // has arrived.
            placeHolder = getResources().getDrawable(R.mipmap.magic_text_image_loading);
        }
        if (placeHolder != null) {
            placeHolder.setBounds(0, 0, imgDefaultWidth, imgDefaultHeight);
        }

        if (errorImage == null) {
            errorImage = getResources().getDrawable(R.mipmap.magic_text_image_loading);
        }

        if (errorImage != null) {
            errorImage.setBounds(0, 0, imgDefaultWidth, imgDefaultHeight);
        }
        typedArray.recycle();

        // asyncImageGetter skips this many characters of an input source to reach the letter
        // count.
        mCustomTagLength = "FENREZOAndroidInput_".length();

        mTextSize = getTextSize();
        mPaint.setTextSize(getTextSize());

        // These metrics feed the baseline offset computed just below.
        mFontMetrics = mPaint.getFontMetrics();

        // Starts at the screen width until onMeasure or bindData(text, width) sets it; it caps the
        // width of loaded images and input boxes.
        mTempAvailableWidth = DisplayUtil.getScreenWidth();
        //行内文字的高度结余行高的空间
        mTextVerticalSpace = (int) ((mTextSize - mFontMetrics.bottom) * 0.5f);

        // Stroke-style paint used only for text under a ForegroundColorSpan; onDraw sets its color
        // from each span.
        mForegroundFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mForegroundFontPaint.setStyle(Paint.Style.STROKE);
        mForegroundFontPaint.setTextSize(getTextSize());
    }

    public MagicImageTextView(Context context) {
        this(context, null);
    }


    public MagicImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init always runs exactly once per instance.
     */
    public MagicImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setViewPositionListener(IViewPositionListener iViewPositionListener) {
        mIViewPositionListener = iViewPositionListener;
    }

    /**
     * Holds the Spanned from the last setMText; onDraw and measureContentSize cast it to Spannable
     * to look up image span ranges.
     */
    protected CharSequence text = "";

    /**
     * Rounds to the nearest pixel using the true density: 5 dp at 2.75 gives (int)(13.75 + 0.5) =
     * 14.
     */
    public int dip2px(float dpValue) {
        return (int) (dpValue * realDensity + 0.5f);
    }

    @Override
    public void setMaxWidth(int maxpixels) {
        super.setMaxWidth(maxpixels);
        // onMeasure never calls super.onMeasure, so it keeps this value to cap the measured width
        // itself.
        maxWidth = maxpixels;
    }

    /**
     * Breaks the content into rows for the given width, then picks the size per spec mode: EXACTLY
     * uses the spec size, and the other modes use the content size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A zero width spec is replaced by the screen width minus 32 dp, so lines still break at a
        // usable width.
        if (specSizeWidth == 0)
            specSizeWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(32);
        Size size = measureContentSize(specSizeWidth);


        int width = 0;
        int height;
        switch (specModeWidth) {
            case MeasureSpec.EXACTLY: {
                width = specSizeWidth;
                break;
            }
            case MeasureSpec.UNSPECIFIED: {
                width = size.getWidth();
                break;
            }
            case MeasureSpec.AT_MOST: {
                width = size.getWidth();
                break;
            }

        }

        if (maxWidth > 0) {
            width = Math.min(width, maxWidth);
        }

        // Image loads and input boxes created after this measure are capped to this final width.
        mTempAvailableWidth = width;

        switch (specModeHeight) {
            case MeasureSpec.EXACTLY: {
                height = specSizeHeight;
                break;
            }
            case MeasureSpec.UNSPECIFIED: {
                height = size.getHeight();
                break;
            }
            case MeasureSpec.AT_MOST: {
                height = size.getHeight();
                break;
            }
            default:
                height = 0;
                break;
        }

        // measureContentSize already counts horizontal padding but not vertical padding, so the
        // top and bottom padding are added here. The floor at mLineMinHeight keeps an empty view
        // at least one minimum line tall.
        height = height + this.getCompoundPaddingTop() + this.getCompoundPaddingBottom();

        height = Math.max(height, mLineMinHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * Pixel gap added above the first row and after each row, in both measuring and drawing.
     */
    private float lineSpacing;
    /**
     * Per-item flag in onDraw that selects the foreground-color paint over mPaint.
     */
    private boolean mIsForeGroundColorSpan;

    /**
     * One laid-out row. line holds Strings and SpanObjects in draw order, widthList holds the
     * pixel width at the same index, and height is the tallest item, never below mLineMinHeight.
     */
    class LINE {
        public float height;
        public ArrayList<Object> line = new ArrayList<Object>();
        public ArrayList<Integer> widthList = new ArrayList<Integer>();

        public String toString() {
            String temp = "";
            temp = "height:" + height + "   ";
            for (int i = 0; i < line.size(); i++) {
                temp += line.get(i) + ":" + widthList.get(i);
            }

            return temp;
        }
    }

    /**
     * A span with its character range in text and the spanned characters; after a color span is
     * split, source holds only that piece.
     */
    class SpanObject {
        public Object span;
        public int start;
        public int end;
        public CharSequence source;
    }


    private int mCustomTagLength;

    /**
     * Walks contentList row by row, advancing x by each stored width and y by row height plus
     * spacing. Nothing is drawn until a measure pass has filled contentList.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (contentList.isEmpty()) {
            return;
        }
        float startx = getCompoundPaddingLeft();
        float starty = 0 + lineSpacing + this.getCompoundPaddingTop();
        // oneLineWidth is set only when the content fits on one row, and the row is then centered
        // vertically. Example: measured height 100 and row height 40 give starty 50 − 20 = 30.
        if (oneLineWidth != -1) {//单行,重新计算Y
            starty = this.getMeasuredHeight() / 2 - contentList.get(0).height / 2.0f;
        }
        for (LINE line : contentList) {
            float startTempX = startx;
            boolean enter = false;
            for (int i = 0; i < line.line.size(); i++) {
                Object obj = line.line.get(i);
                int width = line.widthList.get(i);
                // Baseline: row top plus mTextVerticalSpace plus half the row height. Example:
                // starty 20, space 5 and height 40 give 45.
                int y = (int) (starty + mTextVerticalSpace + line.height * 0.5f);
                if (obj instanceof String) {
                    canvas.drawText((String) obj, startTempX, y, mPaint);
                    startTempX = startTempX + width;
                    String text = (String) obj;
                    // Marks a row that ends in a newline, so paragraph spacing is added after it.
                    if (text.endsWith("\n") && i == line.line.size() - 1) {
                        enter = true;
                    }
                } else if (obj instanceof MagicImageTextView.SpanObject) {
                    SpanObject spanObject = (SpanObject) obj;
                    if (spanObject.span instanceof ImageSpan) {
                        ImageSpan imageSpan = (ImageSpan) spanObject.span;
                        if (mIViewPositionListener != null) {
                            mEditTextIdentity = imageSpan.getSource();

                            // Only sources carrying the input prefix are editable placeholders.
                            // For each one, the text after the first comma and the box's x, y,
                            // width and height are reported on every draw, so a caller can place
                            // an input field over it.
                            if (mEditTextIdentity.contains("FENREZOAndroidInput_")) {//包含才是可编辑标签
                                int imageYDiffRatio = imageSpan.getDrawable().getBounds().height();
                                // Centers the box in the row. Example: starty 100, row 60 and box
                                // 40 give y = 100 + 10 = 110.
                                int drawImageY = (int) (starty + (line.height - imageYDiffRatio) / 2.0f);
                                mIViewPositionListener.onPosChange(
                                        mEditTextIdentity.substring(mEditTextIdentity.indexOf(',') + 1), (int) startTempX,
                                        drawImageY, imageSpan.getDrawable().getBounds().width(), imageYDiffRatio);
                            }

                        }

                        int start = ((Spannable) text).getSpanStart(spanObject.span);
                        int end = ((Spannable) text).getSpanEnd(spanObject.span);
                        float imageYDiffRatio = ((ImageSpan) spanObject.span).getDrawable().getBounds().height();
                        // desY is passed as the span's bottom edge. An image shorter than the row
                        // is centered: starty 100, row 60 and image 40 give a bottom of 150, so
                        // its top sits at 110.
                        float desY = starty + line.height;
                        if (imageYDiffRatio < line.height) {
                            desY = starty + line.height - (line.height - imageYDiffRatio) * 0.5f;
                        }
                        ((ImageSpan) spanObject.span).draw(
                                canvas,
                                text,
                                start,
                                end,
                                (int) startTempX,
                                0,
                                0, /*no need*/
                                (int) desY,
                                mPaint);
                        startTempX = startTempX + width;
                    } else {

                        // Reset for each item, so a foreground color never carries over to the
                        // next span.
                        mIsForeGroundColorSpan = false;
                        if (spanObject.span instanceof BackgroundColorSpan) {
                            // The background is filled before the text is drawn, so the text
                            // paints on top of it.
                            textBgColorPaint.setColor(((BackgroundColorSpan) spanObject.span).getBackgroundColor());
                            textBgColorPaint.setStyle(Paint.Style.FILL);

                            textBgColorRect.left = (int) startTempX;
                            textBgColorRect.top = y;
                            textBgColorRect.right = textBgColorRect.left + width;
                            textBgColorRect.bottom = (int) (y + line.height + lineSpacing);
                            canvas.drawRect(textBgColorRect, textBgColorPaint);


                        } else if (spanObject.span instanceof ForegroundColorSpan) {
                            int foreGroundColor = ((ForegroundColorSpan) spanObject.span).getForegroundColor();
                            mForegroundFontPaint.setColor(foreGroundColor);
                            mIsForeGroundColorSpan = true;
                        }
                        canvas.drawText(spanObject.source.toString(), startTempX, y, mIsForeGroundColorSpan ? mForegroundFontPaint : mPaint);
                        startTempX = startTempX + width;
                    }

                }
            }
            // The paragraph gap is added only after rows that end in a newline.
            starty = starty + (enter ? (line.height + paragraphSpacing) : line.height) + lineSpacing;
        }
    }

    /**
     * Source of the last ImageSpan that onDraw inspected while a position listener was set.
     */
    private String mEditTextIdentity = "";
    private Paint.FontMetrics mFontMetrics;
    /**
     * Rows built by measureContentSize and read by onDraw.
     */
    ArrayList<LINE> contentList = new ArrayList<LINE>();
    private Paint mForegroundFontPaint;

    /**
     * 按可用宽度把内容分行,返回内容所需的尺寸
     *
     * @param availableWidth
     * @return
     */
    private Size measureContentSize(int availableWidth) {
        // Greedy line breaking. Each item's width is measured, and when it does not fit the
        // remaining width, the current row is closed, its height is added and a new row starts.
        // Adjacent Strings in one row are merged into a single entry. It returns the widest row
        // plus horizontal padding, and the height of all rows and spacing.
        mIsExceedMaxLine = false;
        mCurrentLineCount = 1;
        float cw = getTextSize();
        float ch = lineSpacing;
        int left = getCompoundPaddingLeft();
        int right = getCompoundPaddingRight();
        // All widths below are content widths, with the padding taken out.
        availableWidth = availableWidth - left - right;

        float allWidth=0;
        float totoalHeight = ch;

        float currentLineWidth = 0;
        float currentLineHeight = 0;

        // Reset here and set again at the end only if the content ends up on at most one row.
        oneLineWidth = -1;

        /*-----------多行模式,计算得到行数----------------*/
        contentList.clear();
        LINE line = new LINE();
        int size = obList.size();

        MagicImageTextView.SpanObject spanObject;
        float currentWidth = 0;
        float currentHeight = 0;
        float textSize = cw;

        boolean isSplitSpan = false;
        for (int i = 0; i < size; i++) {
            Object o = obList.get(i);
            mCurrentImageSpan = null;
            if (o instanceof String) {
                currentWidth = mPaint.measureText((String) o);
                // A newline fills the rest of the row, so any following item with nonzero width
                // starts a new row. Example: available 300 and used 120 give the newline a width
                // of 180.
                if ("\n".equals(o)) {//换行符占满本行剩余宽度
                    currentWidth = availableWidth - currentLineWidth;
                }
                currentHeight = textSize;
            } else if (o instanceof MagicImageTextView.SpanObject) {
                spanObject = (MagicImageTextView.SpanObject) o;
                if (spanObject.span instanceof DynamicDrawableSpan) {
                    mCurrentImageSpan = (ImageSpan) spanObject.span;
                    // getSize reads the drawable's bounds, so a URLDrawable still showing its
                    // placeholder is measured at placeholder size. The width is then capped to the
                    // row width.
                    int spanStart = ((Spannable) text).getSpanStart(spanObject.span);
                    int spanEnd = ((Spannable) text).getSpanEnd(spanObject.span);
                    currentWidth = ((DynamicDrawableSpan) spanObject.span).getSize(
                            getPaint(), text, spanStart, spanEnd,
                            mSpanFmInt);
                    //宽度不超过可用宽度
                    currentWidth = currentWidth > availableWidth ? availableWidth : currentWidth;

                    currentHeight = mCurrentImageSpan.getDrawable().getBounds().height();

                    // Only images taller than the minimum line height get the extra vertical
                    // space.
                    if (currentHeight > mLineMinHeight) {
                        //矮的图片,不需要额外增加高度
                        currentHeight = currentHeight + mImageVerticalSpace;
                    }
                } else if (spanObject.span instanceof BackgroundColorSpan || spanObject.span instanceof ForegroundColorSpan) {
                    String otherSpanText = spanObject.source.toString();
                    currentWidth = mPaint.measureText(otherSpanText);
                    int length = otherSpanText.length() - 1;

                    // Drops characters from the end until the text fits the remaining room.
                    // Example: "abcdef" at 10 px per character with 40 px left ends with width 40
                    // and length 3.
                    while (availableWidth - currentLineWidth < currentWidth) {//意味着换行,截取到不大于剩余宽度为止
                        currentWidth = mPaint.measureText(otherSpanText.substring(0, length));
                        length--;
                    }

                    // On a cut, the head becomes the current item and the tail overwrites slot i.
                    // i-- makes the next pass revisit that slot with the tail. The size stays the
                    // same, and obList keeps the pieces for later passes until setMText rebuilds
                    // it. In the example the head is "abcd" and the tail "ef".
                    if (length < otherSpanText.length() - 1) {//length 缩小了,说明需要截取了
                        SpanObject head = new SpanObject();
                        head.start = spanObject.start;
                        head.end = head.start + length;
                        //substring时 不包含结束的那个字符,所以要让length+1
                        head.source = otherSpanText.substring(0, length + 1);
                        head.span = spanObject.span;

                        SpanObject tail = new SpanObject();
                        tail.start = head.end;
                        tail.end = spanObject.end;
                        tail.source = otherSpanText.substring(length + 1, otherSpanText.length());
                        tail.span = spanObject.span;

                        obList.set(i, tail);
                        o = head;
                        i--;
                        isSplitSpan = true;
                    }
                    currentHeight = textSize;
                } else {//其他span按文字测量
                    String otherSpanText = spanObject.source.toString();
                    currentWidth = mPaint.measureText(otherSpanText);
                    currentHeight = textSize;
                }
            }
            // isSplitSpan also forces a row break, so a split head is placed at the start of a new
            // row.
            if (availableWidth - currentLineWidth < currentWidth || isSplitSpan) {
                mCurrentLineCount++;
                // Past the limit, the pending row and all remaining items are dropped.
                if (mCurrentLineCount > mMaxLineLimit) {
                    if (i < size) {
                        mIsExceedMaxLine = true;
                    }
                    break;
                } else {
                    contentList.add(line);
                    if (currentLineWidth > lineWidthMax) {
                        lineWidthMax = currentLineWidth;
                    }

                    // Paragraph spacing counts only when it is set above zero and the line's last
                    // item is a string ending in "\n".
                    if (paragraphSpacing > 0 && line.line.size() > 0 && line.line.get(line.line.size() - 1) instanceof String &&
                            ((String) line.line.get(line.line.size() - 1)).endsWith("\n")) {//设置了段落间距且行尾是换行
                        totoalHeight += line.height + paragraphSpacing + lineSpacing;
                    } else {
                        totoalHeight += line.height + lineSpacing;
                    }
                    line = new LINE();

                    // A new row starts at the minimum line height, so short text never makes a row
                    // shorter than that.
                    currentLineHeight = mLineMinHeight;
                    currentLineWidth = 0;


                    isSplitSpan = false;
                }

            }
            // Example: with a minimum of 48, an image 120 tall plus the vertical space sets the
            // row height, while text 42 tall leaves it at 48.
            if (currentHeight > currentLineHeight) {
                //行高不低于最小行高
                currentLineHeight = Math.max(currentHeight, mLineMinHeight);
            }

            line.height = currentLineHeight;
            currentLineWidth = currentLineWidth + currentWidth;
            if (currentLineWidth > allWidth) {
                allWidth = currentLineWidth;
            }
            // Merges a String into a preceding String: "a" then "b" become one "ab" entry whose
            // width is the int of the stored width plus the new one.
            if (o instanceof String && line.line.size() > 0 && line.line.get(line.line.size() - 1) instanceof String) {
                String tempStr = "" + line.line.get(line.line.size() - 1) + o;
                float width = line.widthList.get(line.line.size() - 1) + currentWidth;

                line.line.set(line.line.size() - 1, tempStr);
                line.widthList.set(line.line.size() - 1, (int) width);
            } else {
                line.line.add(o);
                line.widthList.add((int) currentWidth);
            }
        }

        if (currentLineWidth > lineWidthMax) {
            lineWidthMax = currentLineWidth;
        }

        // The last open row is added here, because rows are only closed on overflow.
        if (line.line.size() > 0) {
            contentList.add(line);
            totoalHeight += (currentLineHeight + lineSpacing);
        }

        // With at most one row, the height is recomputed as row height plus two spacings, and
        // oneLineWidth switches onDraw to vertical centering. Example: row 48 and spacing 14 give
        // 76.
        if (contentList.size() <= 1) {//仅仅有单行重新布局
            oneLineWidth = (int) currentLineWidth + left + right;

            totoalHeight = currentLineHeight + lineSpacing + lineSpacing;
        }

        // Only a trailing String in the last kept row is rewritten; a row ending in an image or
        // span stays as it is. The stored width is not remeasured.
        if (mIsExceedMaxLine && mMaxLineLimit >= 1) {
            int listSize = contentList.size();
            if (listSize - 1 >= 0) {
                LINE line1 = contentList.get(listSize - 1);
                int lineSize = line1.line.size();
                if (lineSize - 1 >= 0) {
                    Object obj = line1.line.get(lineSize - 1);
                    if (obj instanceof String) {
                        line1.line.set(lineSize - 1, CommonUtil.replaceEnd((String) obj, '.', 3));
                    }
                }
            }
        }

        allWidth = allWidth + left + right;

        return new Size((int) allWidth, (int) totoalHeight);
    }

    private float lineWidthMax = -1;
    /**
     * Offset from the row's midpoint to the text baseline, computed in init from text size and
     * font metrics.
     */
    private int mTextVerticalSpace;
    /**
     * Image and input-box width cap. init, onMeasure and bindData(text, width) all write to it.
     */
    private int mTempAvailableWidth;


    /**
     * 绑定篡填信息
     *
     * @param text 篡填内容
     */
    public void bindFillText(String text) {
        // replaceAll treats the first argument as a regular expression. Each match becomes a blank
        // of underscores before a normal display bind.
        String textContent = text.replaceAll("<a href=\"http://www.w3school.com.cn\">白日依山尽</a>", " ____ ");
        bindData(textContent);
    }

    /**
     * 绑定展示信息,指定可用宽度
     *
     * @param text
     * @param width
     */
    public void bindData(String text, int width) {
        // Presets the width cap for images and inputs until the next onMeasure overwrites it.
        mTempAvailableWidth = width;
        bindData(text);
    }

    /**
     * Last string given to bindData(String), used to skip rebinding identical text.
     */
    private String bindText;

    /**
     * 绑定展示信息,内容自适应高度
     *
     * @param text
     */
    public void bindData(String text) {
        // The minimum line height is set before the equality check, so it applies even when the
        // text is unchanged.
        mLineMinHeight = getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height);
        if (!text.equals(bindText)) {
            bindText = text;
            setMagicText(MagicImageHelper.decorateString(text));
        }
    }

    /**
     * 绑定答案信息
     *
     * @param text    预留html标签
     * @param answers 答案集合
     */
    public void bindData(String text, List<M_Question.AnswersEntity> answers) {
        // Answer binds always rebuild the content and use the taller edit-text line height, which
        // also sets the height of input placeholder boxes.
        String temp = MagicImageHelper.decorateString(text);
        String editText = MagicImageHelper.replaceInputAttribute(temp, answers);
        mLineMinHeight = getResources().getDimensionPixelSize(R.dimen.magic_edit_text_line_height);
        callbackList.clear();
        setMagicText(editText);
    }

    /**
     * 绑定答案信息
     *
     * @param text       预留html标签
     * @param answers    答案集合
     * @param tagSizeInt 输入框长度
     */
    public void bindData(String text, List<M_Question.AnswersEntity> answers, int tagSizeInt) {
        // Same as the two-argument answer bind, but also passes tagSizeInt to
        // replaceInputAttribute.
        String temp = MagicImageHelper.decorateString(text);
        String editText = MagicImageHelper.replaceInputAttribute(temp, answers, tagSizeInt);
        mLineMinHeight = getResources().getDimensionPixelSize(R.dimen.magic_edit_text_line_height);
        callbackList.clear();
        setMagicText(editText);
    }

    /**
     * An empty string returns early and keeps the previous content. The max-line limit is read
     * here, and on API levels without getMaxLines the limit is unlimited.
     */
    private void setMagicText(String magicText) {
        if (TextUtils.isEmpty(magicText))
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mMaxLineLimit = getMaxLines();
        } else {
            mMaxLineLimit = Integer.MAX_VALUE;
        }

        // Both paints take the current text color only at bind time, so a later color change shows
        // after the next bind.
        mPaint.setColor(getCurrentTextColor());

        mForegroundFontPaint.setColor(getCurrentTextColor());

        // Only HTML containing an img tag, in any letter case, goes through the image getter.
        if (magicText.toLowerCase().indexOf("<img") >= 0) {//有图片标签,异步加载图片
            callbackList.clear();
            setMText(Html.fromHtml(magicText, asyncImageGetter, null));
        } else {//无图片标签
            setMText(Html.fromHtml(magicText));
        }
    }

    /**
     * Html.fromHtml calls this once per img source while parsing and needs a drawable at once.
     * Input placeholders get a sized transparent box; other sources get a URLDrawable that shows
     * the placeholder until loading finishes.
     */
    private Html.ImageGetter asyncImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String source) {
            if (TextUtils.isEmpty(source)) {
                return null;
            }

            if (source.contains("FENREZOAndroidInput_")) {
                //输入框占位,透明
                ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);

                // This expects the source to start with the tag prefix and to hold a comma after
                // the count. "FENREZOAndroidInput_4,x" gives letters "4" and, at text size 42, a box
                // 168 px wide, capped at mTempAvailableWidth.
                String letters = source.substring(mCustomTagLength, source.indexOf(',') );
                // Example: a letter count of 4 at text size 42 gives 168 px.
                int pixelByLetters = (int) (ConvertUtil.toIntForServer(letters) * mTextSize);
                //以像素计算,宽度不超过可用宽度
                int calculatePixel = Math.min(pixelByLetters, mTempAvailableWidth);
                // The box height follows mLineMinHeight, which the bind overload set before
                // parsing.
                drawable.setBounds(new Rect(0, 0, calculatePixel, mLineMinHeight));
                return drawable;
            }

            // The wrapper starts with the placeholder's bounds, so the first layout reserves the
            // default image area.
            final URLDrawable urlDrawable = new URLDrawable();
            urlDrawable.setBounds(placeHolder.getBounds());
            urlDrawable.setDrawable(placeHolder);
            ILoadingCallback callback = new ILoadingCallback() {
                @Override
                public void onSuccess(Drawable drawable, Bitmap bitmap) {
                    // Bitmap pixels are scaled by the damped density, then shrunk proportionally
                    // if too wide. Example: 400x200 at 2.4 gives 960.5x480.5; with 600 available
                    // the scale is 1.6, giving 600x300.
                    float drawWidth = (bitmap.getWidth() * density + 0.5f);
                    float drawHeight = (bitmap.getHeight() * density + 0.5f);
                    if (drawWidth > mTempAvailableWidth) {
                        float scale = drawWidth / mTempAvailableWidth;
                        drawWidth = mTempAvailableWidth;
                        drawHeight /= scale;
                    }
                    Rect bouds = new Rect(0, 0, (int) drawWidth, (int) drawHeight);
                    drawable.setBounds(bouds);


                    // The wrapper's bounds are what measuring reads, and the inner drawable's
                    // bounds are where it paints, so both get the same rectangle.
                    urlDrawable.setBounds(bouds);
                    urlDrawable.setDrawable(drawable);

                    // The queue is told about success and failure alike.
                    if (mImageQueue != null)
                        mImageQueue.doneTask(source, drawable, bitmap);

                    //重新测量布局
                    MagicImageTextView.this.requestLayout();
                }

                @Override
                public void onFail() {
                    // On failure the error image appears at the default size, and the layout is
                    // recomputed with it.
                    urlDrawable.setBounds(errorImage.getBounds());
                    urlDrawable.setDrawable(errorImage);
                    if (mImageQueue != null)
                        mImageQueue.doneTask(source, null, null);

                    MagicImageTextView.this.requestLayout();
                }
            };
            // The set keeps the callback reachable until the next bind clears it.
            callbackList.add(callback);
            if (mImageQueue != null)
                mImageQueue.addImageTask(source, callback);
            else
                ImageManager.loadDrawable(getContext(), source, callback);

            return urlDrawable;
        }
    };

    /**
     * The last two arguments are the placeholder box's width and height in pixels.
     */
    public interface IViewPositionListener {
        /**
         * 回调
         *
         * @param attribute 属性值
         * @param x         x左边起点
         * @param y         y上面起点 本内控件坐标系
         */
        void onPosChange(String attribute, int x, int y, int editTextWidth, int imageSpanYDiff);
    }

    /**
     * Placeholder that Html holds in its ImageSpan, whose inner drawable can be swapped after
     * loading. It draws only that inner drawable and ignores the BitmapDrawable's own bitmap.
     */
    class URLDrawable extends BitmapDrawable {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }

    /**
     * Flattened content built by setMText; measureContentSize reads it and may split entries in
     * place.
     */
    private ArrayList<Object> obList = new ArrayList<Object>();
    /**
     * Shared paint for measuring and drawing text; init gives it the TextView's text size.
     */
    private TextPaint mPaint = new TextPaint();

    /**
     * Orders spans by ascending start offset; offsets are non-negative, so the subtraction cannot
     * overflow.
     */
    class SpanObjectComparator implements Comparator<SpanObject> {
        @Override
        public int compare(SpanObject lhs, SpanObject rhs) {
            return lhs.start - rhs.start;
        }
    }

    /**
     * Rebuilds obList from a char sequence: plain characters become one-code-point Strings, and
     * each span becomes one SpanObject covering its range.
     */
    private void setMText(CharSequence cs) {
        text = cs;
        obList.clear();
        List<SpanObject> spans = new ArrayList<SpanObject>();
        if (cs instanceof Spannable) {
            Spannable tempSpannable = (Spannable) cs;
            // CharacterStyle also matches ImageSpan, so images, color spans and any other
            // character styles are all collected.
            CharacterStyle[] styles = tempSpannable.getSpans(0, cs.length(), CharacterStyle.class);
            SpanObject spanObject;
            int nSpanStart;
            int nSpanEnd;
            for (int i = 0; i < styles.length; i++) {
                nSpanStart = tempSpannable.getSpanStart(styles[i]);
                nSpanEnd = tempSpannable.getSpanEnd(styles[i]);

                spanObject = new SpanObject();
                spanObject.span = styles[i];
                spanObject.start = nSpanStart;
                spanObject.end = nSpanEnd;
                spanObject.source = cs.subSequence(nSpanStart, nSpanEnd);
                spans.add(spanObject);
            }
        }

        int size = spans.size();
        SpanObject[] spansArray = new SpanObject[size];
        spans.toArray(spansArray);
        // Sorted so the walk below can take spans one by one in text order.
        Arrays.sort(spansArray, 0, size, new SpanObjectComparator());

        spans.clear();
        spans.addAll(Arrays.asList(spansArray));


        String tempString = cs.toString();
        int index = 0;
        int i = 0;

        // Characters before the next span's start are added one by one. At a span's start, the
        // span is added and i jumps to its end. A span that starts before i, such as one nested in
        // an earlier span, is skipped by advancing index. Example: "ab" + image char + "c" gives
        // 'a', 'b', the image span, 'c'.
        while (i < cs.length()) {
            if (index < spans.size()) {
                SpanObject spanObject = spans.get(index);
                if (i < spanObject.start) {
                    // Reading by code point keeps surrogate pairs together as one String.
                    int codePoint = tempString.codePointAt(i);

                    //补充平面字符(如emoji)占两个char
                    boolean isSurrogate = Character.isSupplementaryCodePoint(codePoint);
                    if (isSurrogate) {
                        i += 2;
                    } else {
                        i += 1;
                    }
                    obList.add(new String(Character.toChars(codePoint)));
                } else if (i >= spanObject.start) {
                    if (spanObject.start >= i) {
                        obList.add(spanObject);
                        i = spanObject.end;
                    }
                    index++;
                }
            } else {
                // After the last span, the remaining characters become Strings the same way.
                int codePoint = tempString.codePointAt(i);
                //补充平面字符(如emoji)占两个char
                boolean isSurrogate = Character.isSupplementaryCodePoint(codePoint);
                if (isSurrogate) {
                    i += 2;
                } else {
                    i += 1;
                }
                obList.add(new String(Character.toChars(codePoint)));
            }
        }

        // The next measure pass rebuilds contentList from the new obList.
        requestLayout();
    }

    /**
     * Image span of the item being measured, reset for every item.
     */
    ImageSpan mCurrentImageSpan;

    /**
     * Reused metrics object that DynamicDrawableSpan.getSize can write into during measuring.
     */
    private Paint.FontMetricsInt mSpanFmInt = new Paint.FontMetricsInt();

    private int lineSpacingDP = 5;

    /**
     * Negative until setParagraphSpacingDP is called; measureContentSize counts it only when above
     * zero.
     */
    private int paragraphSpacing = -1;

    /**
     * Requests no new layout itself, so the change shows at the next measure.
     */
    public void setParagraphSpacingDP(int spacingDp) {
        this.paragraphSpacing = dip2px(spacingDp);
    }

    public int getLineSpacingDP() {
        return lineSpacingDP;
    }

    /**
     * Requests no new layout itself, so the new spacing applies from the next measure and draw.
     */
    public void setLineSpacingDP(int lineSpacingDP) {
        this.lineSpacingDP = lineSpacingDP;
        lineSpacing = dip2px(lineSpacingDP);
    }

    /**
     * -1 means multi-line; otherwise it holds the single row's width plus padding.
     */
    private int oneLineWidth = -1;
    /**
     * 0 until a bind method loads it from dimension resources; it is the floor for every row
     * height.
     */
    private int mLineMinHeight = 0;

    /**
     * Reused on every draw so background spans cause no allocation.
     */
    private Paint textBgColorPaint = new Paint();
    private Rect textBgColorRect = new Rect();
    /**
     * Defaults used when the attributes give no image size.
     */
    private int imgDefaultWidth = 200;
    private int imgDefaultHeight = 70;

    /**
     * Field initializers run after the superclass constructor, so resources are available here.
     */
    private int mImageVerticalSpace = getResources().getDimensionPixelSize(R.dimen.magic_edit_text_image_space);

    public int getCustomLineHeight() {
        return mLineMinHeight;
    }

    public float getCustomTextSize() {
        return mTextSize;
    }

    /**
     * Reflects the most recent measure pass.
     */
    public boolean isExceedMaxLine() {
        return mIsExceedMaxLine;
    }
}
