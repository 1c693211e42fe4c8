/*
 * Lays out a mix of plain text, styled font spans and image spans into rows for a
 * MagicImageTextView. refreshSpanSort must run first: it flattens the text into obList, an ordered
 * run of short String chunks and SpanObjects whose flags combine every enclosing style.
 * measureText then walks obList and packs the objects into Line rows within the view's width. When
 * a font span overflows a row, it is split at a word edge, and measureText returns the width and
 * height needed. The rows stay in mContentList for drawing through getContentList. Because
 * splitting moves SpanObject positions, measureText resets them first, so it can be called again
 * on the same text.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.tools.DisplayUtil;

public class MagicTextMeasure {
    /**
     * Default row gap in dp; the constructor converts it to pixels and uses it as the lower bound
     * for the spacing.
     */
    private static final int LINE_SPACE_DEFAULT = 5;
    /**
     * Longest run of word characters handled as one unit, both when chunking text in combineWord
     * and when looking for a break point in fillLeftRow.
     */
    private static final int MAX_WORD_LENGTH = 16;

    /**
     * Bit flags OR-ed into SpanObject.textDrawFlag, so one piece can carry bold, underline and
     * italic together.
     */
    public final static int TEXT_FLAG_DEFAULT = 0;
    public final static int TEXT_FLAG_BOLD = 0x00000001;
    public final static int TEXT_FLAG_UNDER_LINE = 0x00000002;
    public final static int TEXT_FLAG_ITALIC = 0x00000004;

    /**
     * Supplies the compound paddings, the paint for image spans, the extra line spacing and the
     * stored sizes of marked images.
     */
    private MagicImageTextView mTargetView;

    //text内容，其中span都是按照start来sort的，因为最大化的优先展示字体样式
    private ArrayList<Object> obList = new ArrayList<>();
    //测量后的结果
    private ArrayList<Line> mContentList = new ArrayList<>();
    /**
     * The text last given to refreshSpanSort; image span positions are looked up in it when
     * measuring.
     */
    private CharSequence mText = "";

    /**
     * Scratch metrics that ImageSpan.getSize fills on every image measure; only the returned width
     * is used.
     */
    private Paint.FontMetricsInt mSpanFmInt = new Paint.FontMetricsInt();
    private float mLineSpacing;
    /**
     * Height given to every text object and the least height of each row; it stays zero until set.
     */
    private int mLineMinHeight = 0;
    /**
     * Measures all plain and font span text; image spans use the view's own paint instead.
     */
    private Paint mPaint;

    /**
     * Starts at zero, and with zero the loop in measureText stops after its first object and the
     * trailing row is not added, so a limit must be set before measuring.
     */
    private int mMaxLineLimit;

    /**
     * Line spacing becomes the view's extra spacing when that exceeds 5dp, else 5dp; below API 16
     * the view is not asked and 5dp is used.
     */
    public MagicTextMeasure(MagicImageTextView textView, Paint paint) {
        mTargetView = textView;
        mPaint = paint;
        float defaultDimen = DisplayUtil.dip2px(LINE_SPACE_DEFAULT);
        setLineSpacing((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && mTargetView.getLineSpacingExtra() > defaultDimen) ? mTargetView.getLineSpacingExtra() : defaultDimen);
    }

    public boolean isMeasured() {
        // True once measureText has produced at least one row.
        return !CommonUtil.isEmpty(mContentList);
    }

    public ArrayList<Line> getContentList() {
        // Live list that each measureText clears and refills, so a caller holding it sees the next
        // layout.
        return mContentList;
    }

    /**
     * 测量spanObj的宽高，并返回宽高尺寸
     *
     * @param cs
     * @param rowTotalWidth
     * @return
     */
    private Size measureWidth(Object cs, int rowTotalWidth, int rowRemainWidth) {
        // Returns 0 by 0 for null and for any span that is neither an image nor a font span;
        // images are clamped to the full row width, text is measured against what is left of the
        // row.
        if (cs == null) {
            return new Size(0, 0);
        }
        if (cs instanceof String) {
            // Plain chunks take the minimum line height; a lone newline reports the row's
            // remaining width.
            return new Size((int) measureTextWidth((String) cs, rowRemainWidth), mLineMinHeight);
        } else if (cs instanceof SpanObject) {
            SpanObject spanObj = (SpanObject) cs;
            Object span = spanObj.span;
            if (span instanceof ImageSpan) {
                // Positions come from mText, which must be the Spannable this span belongs to, as
                // set by refreshSpanSort.
                int start = ((Spannable) mText).getSpanStart(span);
                int end = ((Spannable) mText).getSpanEnd(span);
                ImageSpan imageSpan = (ImageSpan) span;

                /**ImageSpan宽度以及高度的测量方式**/
                float spanLength = imageSpan.getSize(mTargetView.getPaint(),
                        mText, start, end, mSpanFmInt);

                //进行裁剪
                if (spanLength > rowTotalWidth) {
                    spanLength = rowTotalWidth;
                }

                //特殊处理XUELE图片的异常展示
                int heightFix = 0;
                // For images whose source carries this marker, the height the view stored under
                // the extracted key wins over the drawable's bounds when it is positive.
                if (!TextUtils.isEmpty(imageSpan.getSource()) && imageSpan.getSource().contains("FENREZOAndroidInput_")) {
                    String key = MagicImageHelper.getInputAnswerId(imageSpan.getSource());
                    Size size = mTargetView.getImageSpanSize(key);
                    if (size != null) {
                        heightFix = size.getHeight();
                    }
                }
                // A zero or missing stored height falls back to the drawable's bounds.
                heightFix = heightFix > 0 ? heightFix : imageSpan.getDrawable().getBounds().height();
                return new Size((int) spanLength, heightFix);

            } else if (isFontSpan(span)) {
                // Only the not yet placed slice [start, end) is measured; cutSpanObj also clamps
                // those positions in place.
                return new Size((int) measureTextWidth(cutSpanObj(spanObj).toString(), rowRemainWidth), mLineMinHeight);
            }
        }
        return new Size(0, 0);
    }

    private float measureTextWidth(String text, float rowRemainWidth) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        //如果是\n则返回为指定长度
        if (TextUtils.equals(text, "\n")) {
            // The newline then exactly fills the row, so measureText appends it and the next
            // object sees no room and opens a new row.
            return rowRemainWidth;
        }
        return mPaint.measureText(text);
    }

    /**
     * Only these four style spans are measured as text, split across rows and merged into style
     * flags; other spans measure as zero size.
     */
    private boolean isFontSpan(Object span) {
        return span instanceof BackgroundColorSpan || span instanceof ForegroundColorSpan
                || span instanceof UnderlineSpan || span instanceof StyleSpan;
    }

    /**
     * 填充某一行剩余的空间，是否可以填充该对象的某部分，前提：该行显示还剩下空间，且，该样式属于前景色，背景色
     *
     * @param line
     * @param curObj
     * @param lastRowRemainWidth
     * @return
     */
    public int fillLeftRow(Line line, Object curObj, int lastRowRemainWidth) {
        // Fits the longest prefix of a font span's remaining text into the row's leftover width.
        // It pulls the cut back to the start of an English word so that word is not split, appends
        // the prefix to the row and moves the span's start past it. Returns the width placed, 0
        // for anything else.
        if (!(curObj instanceof SpanObject)) {
            return 0;
        }
        SpanObject parentSpan = (SpanObject) curObj;
        if (!isFontSpan(parentSpan.span)) {
            return 0;
        }

        // Positions here index this span text, not the whole text, as resetObListPos set them.
        String source = parentSpan.source.toString();
        int endPos = source.length() - 1;
        String shortString = "";
        float shortStringWidth = 0;

        // Shortens the candidate by one character per pass until it fits; on exit endPos is one
        // below the exclusive end, so it indexes the last kept character.
        do {
            shortString = source.substring(parentSpan.start, endPos--);
            shortStringWidth = mPaint.measureText(shortString);
        } while (shortStringWidth > lastRowRemainWidth && endPos >= 0);

        //[0,endPos]是合适的值，如果合适的位置是空格前面一个位置，就不在分词
        int codePoint = 0;
        // Example: remaining text 'good morning' where 'good mor' fits: endPos is 7 at 'r', the
        // walk back stops at the space at 4, so the row gets 'good', endPos becomes 4 and the span
        // later resumes at 'morning'.
        if (endPos > 0) {
            //如果不是空格，则判断是否超过最大长度，且是否是英文
            codePoint = source.codePointAt(endPos);
            int wordLength = 0;
            int beginPos = endPos;
            while (beginPos > 0 && wordLength < MAX_WORD_LENGTH && isInWords(codePoint)) {
                codePoint = source.codePointAt(--beginPos);
                wordLength = endPos - beginPos;
            }
            //判断这部分是否全部纯英文
            if (beginPos != endPos && wordLength < MAX_WORD_LENGTH) {
                // A separator that is not a space stays at the end of this row.
                shortString = source.substring(parentSpan.start,
                        isInWords(codePoint) || Character.isWhitespace(codePoint) ? beginPos : beginPos + 1);
                shortStringWidth = mPaint.measureText(shortString);
                endPos = beginPos;
            }
        }

        // endPos 0 means nothing fits before a word edge, so no piece is added. The row may
        // already be in mContentList, and since it is the same object the piece still shows there.
        if (endPos > 0) {
            SpanObject cutSpanObj = new SpanObject();
            cutSpanObj.start = parentSpan.start;
            cutSpanObj.end = endPos;
            cutSpanObj.source = shortString;
            cutSpanObj.span = parentSpan.span;
            cutSpanObj.textDrawFlag = parentSpan.textDrawFlag;
            line.line.add(cutSpanObj);
            line.widthList.add((int) shortStringWidth);
        }

        // Continues just after endPos; in the whitespace case this drops the space, which neither
        // row then shows.
        parentSpan.start = endPos + (endPos != 0 ? 1 : 0);
        return (int) shortStringWidth;
    }

    /**
     * Sets every span back to its whole source, with positions relative to that source;
     * measureText calls it first because fillLeftRow and cutSpanObj move them during a pass.
     */
    private void resetObListPos() {
        for (Object object : obList) {
            if (!(object instanceof SpanObject)) {
                continue;
            }
            SpanObject spanObject = (SpanObject) object;
            spanObject.start = 0;
            spanObject.end = spanObject.source.length();
        }
    }

    /**
     * @param line
     * @param cs,curObj
     * @param curObSize 当前对象的大小
     */
    private void appendObjToRow(Line line, Object cs, Size curObSize) {
        //如果前面已有了字符，并且还是String类型，那么就合并了
        if (cs instanceof String
                && line.line.size() > 0
                && line.line.get(line.line.size() - 1) instanceof String) {
            // Neighbouring plain chunks merge into one String with one summed width, so line and
            // widthList stay the same length.
            int index = line.line.size() - 1;
            String newLineStr = line.line.get(index) + (String) cs;
            int preWidth = line.widthList.get(index);
            preWidth += curObSize.getWidth();

            line.line.set(index, newLineStr);
            line.widthList.set(index, preWidth);

        } else {
            if (cs instanceof SpanObject) {
                SpanObject spanObj1 = (SpanObject) cs;
                // A copy holding only the current slice keeps the row fixed even though
                // fillLeftRow later moves the original's positions.
                SpanObject spanObj2 = new SpanObject();
                spanObj2.source = cutSpanObj(spanObj1);
                spanObj2.span = spanObj1.span;
                spanObj2.start = spanObj1.start;
                spanObj2.end = spanObj1.end;
                spanObj2.textDrawFlag = spanObj1.textDrawFlag;

                line.line.add(spanObj2);
            } else {
                line.line.add(cs);
            }
            line.widthList.add(curObSize.getWidth());
        }
    }

    /**
     * 测量该测量多大
     *
     * @param suggestedSpecWidth
     * @return
     */
    public Size measureText(int suggestedSpecWidth, boolean shouldRevise) {
        // Layout width excludes the compound paddings; they are added back to the returned width.
        final int PADDING_LEFT = mTargetView.getCompoundPaddingLeft();
        final int PADDING_RIGHT = mTargetView.getCompoundPaddingRight();
        suggestedSpecWidth -= PADDING_LEFT + PADDING_RIGHT;

        // Height starts with one spacing and each kept row adds its height plus one spacing.
        float textHeightSum = mLineSpacing;
        mContentList.clear();

        resetObListPos();

        Line nextLine = new Line();
        boolean isDrawRightNow = false;

        int measureCount = obList.size();
        int curWidth = 0;
        int maxStrLen = 0;
        // Number of the row being filled; it starts at 1 and rises each time a row closes.
        int counter = 1;
        for (int index = 0; index < measureCount; index++) {
            Object curObj = obList.get(index);

            int rowRemainWidth = suggestedSpecWidth - curWidth;
            Size curObjSize = measureWidth(curObj, suggestedSpecWidth, rowRemainWidth);
            //若第一行出现单字个体超出行宽的情形  直接将宽度修改为该字宽度即可
            if (curObjSize.getWidth() > suggestedSpecWidth && shouldRevise) {
                // The widened width stays for every later row of this pass.
                suggestedSpecWidth = curObjSize.getWidth();
                rowRemainWidth = suggestedSpecWidth - curWidth;
                curObjSize = measureWidth(curObj, suggestedSpecWidth, rowRemainWidth);
            }

            //以最后一个超过行宽的Object的高度为准
            if (nextLine.height < mLineMinHeight) {
                nextLine.height = mLineMinHeight;
            }

            //剩余空间不足时换行
            isDrawRightNow = rowRemainWidth <= 0 || curObjSize.getWidth() > rowRemainWidth;

            // Example: width 100 with 'Hello'(40), ' '(5), 'world'(45), ' '(5), 'again'(40); after
            // 95 the next 40 does not fit, so the merged 'Hello world ' row closes and 'again' is
            // tried again on a new row.
            if (isDrawRightNow) {
                // The row joins the result before fillLeftRow so the part of a font span that fits
                // can still be added to it.
                mContentList.add(nextLine);
                textHeightSum += (nextLine.height + mLineSpacing);
                counter++;

                //看下还有没有剩余的长度
                int cutPureLength = fillLeftRow(nextLine, curObj, rowRemainWidth);
                // An object wider than an empty row that cannot be split takes that row whole.
                boolean placeWhole = curWidth == 0 && nextLine.line.isEmpty() && !"\n".equals(curObj);
                // Without this, index-- would bring the same object back to an equally empty row
                // again and again.
                if (placeWhole) {
                    if (nextLine.height < curObjSize.getHeight()) {
                        textHeightSum += curObjSize.getHeight() - nextLine.height;
                        nextLine.height = curObjSize.getHeight();
                    }
                    appendObjToRow(nextLine, curObj, curObjSize);
                    cutPureLength = curObjSize.getWidth();
                }

                nextLine = new Line();

                if (!(curObj instanceof String && CommonUtil.equals(((String) curObj), "\n"))) {
                    if (!placeWhole) {
                        // The object that did not fit, or the rest of a split font span, is
                        // handled again on the new row.
                        index--;
                    }
                    // A row closed after a newline adds nothing here, its real width is already counted.
                    if (cutPureLength > 0 && curWidth + cutPureLength > maxStrLen) {
                        maxStrLen = curWidth + cutPureLength;
                    }
                }

                isDrawRightNow = false;
                curWidth = 0;
            } else {
                if (nextLine.height < curObjSize.getHeight()) {
                    nextLine.height = curObjSize.getHeight();
                }
                curWidth += curObjSize.getWidth();
                appendObjToRow(nextLine, curObj, curObjSize);
            }

            // A newline's width is the filler from measureTextWidth, so it does not count toward
            // the widest row.
            if (!(curObj instanceof String && CommonUtil.equals(((String) curObj), "\n"))) {
                if (curWidth > maxStrLen) {
                    maxStrLen = curWidth;
                }
            }

            //超出行数限制
            if (counter > mMaxLineLimit) {
                // Stops as soon as the row count passes the limit; the object being handled and
                // all later ones are not laid out.
                break;
            }
        }

        // The last, still open row is kept only when it has content and the limit was not passed.
        if (counter <= mMaxLineLimit && !isDrawRightNow && nextLine.line.size() > 0) {
            mContentList.add(nextLine);
            textHeightSum += nextLine.height + mLineSpacing;
        }

        //设置文本后添加...
        if (counter > mMaxLineLimit && mMaxLineLimit >= 1) {
            // Only the last kept row is marked, by putting dots at the end of its last object.
            replaceEndStrWithDot();
        }

        return new Size(maxStrLen + PADDING_LEFT + PADDING_RIGHT, (int) textHeightSum);
    }

    /**
     * 获取某个范围内的文字
     *
     * @param spanObj
     * @return
     */
    private CharSequence cutSpanObj(SpanObject spanObj) {
        // Clamps start and end into the source in place, so it also repairs the span's own
        // positions, then returns that slice.
        if (spanObj.start < 0) {
            spanObj.start = 0;
        }

        if (spanObj.end > spanObj.source.length()) {
            spanObj.end = spanObj.source.length();
        }

        if (spanObj.end < 0) {
            spanObj.end = 0;
        }

        if (spanObj.end < spanObj.start) {
            spanObj.end = spanObj.start;
        }

        return spanObj.source.subSequence(spanObj.start, spanObj.end);
    }

    /**
     * 替换结尾字符为...
     */
    private void replaceEndStrWithDot() {
        // Does nothing when there are no rows or the last row is empty; stored widths are left as
        // they were.
        int lastLineIndex = mContentList.size() - 1;
        if (lastLineIndex < 0) {
            return;
        }

        Line lastRowData = mContentList.get(lastLineIndex);

        ArrayList<Object> rowData = lastRowData.line;

        int lastViewIndex = rowData.size() - 1;
        if (lastViewIndex < 0) {
            return;
        }

        //替换最后一个Object为...
        Object lastObj = rowData.get(lastViewIndex);
        if (lastObj instanceof String) {
            //处理最后一个元素为空格时，要替换为...
            String lastObjStr = (String) lastObj;
            rowData.set(lastViewIndex, replaceEndWithDot(lastObjStr));
        } else if (lastObj instanceof SpanObject) {
            SpanObject spanObject = (SpanObject) lastObj;
            // The SpanObject held by the row is changed in place, not copied.
            spanObject.source = replaceEndWithDot(spanObject.source.toString());
            rowData.set(lastViewIndex, spanObject);
        }
    }

    /**
     * 处理文字替换为...
     *
     * @param obStr 待处理的文字
     * @return 处理后为替换为...的字串
     */
    private String replaceEndWithDot(String obStr) {
        if (TextUtils.isEmpty(obStr)) {
            return "";
        }
        // Text ending in a newline keeps its form; anything else goes to CommonUtil.replaceEnd
        // with '.' and a count of 3.
        return obStr.endsWith("\n") ? obStr : CommonUtil.replaceEnd(obStr, '.', 3);
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }

    /**
     * Replaces the value chosen in the constructor; takes effect on the next measureText.
     */
    public void setLineSpacing(float lineSpacing) {
        mLineSpacing = lineSpacing;
    }

    public int getLineMinHeight() {
        return mLineMinHeight;
    }

    public void setLineMinHeight(int lineMinHeight) {
        mLineMinHeight = lineMinHeight;
    }

    public void setMaxLineLimit(int limit) {
        mMaxLineLimit = limit;
    }

    /**
     * Returns the first collected object of any span type whose range holds [start, end), or null.
     */
    private SpanObject getParentSpan(ArrayList<SpanObject> list, int start, int end) {
        for (SpanObject object : list) {
            if (start >= object.start && end <= object.end) {
                return object;
            }
        }
        return null;
    }

    /**
     * Replaces the first collected font span holding [start, end) with its parts left and right of
     * that range, so the inner span can take the middle; non-font parents stay whole.
     */
    private void cutParentSpan(ArrayList<SpanObject> list, int start, int end) {
        try {
            for (SpanObject object : list) {
                if (start >= object.start && end <= object.end && isFontSpan(object.span)) {
                    //左边界左移，对子span进行切割
                    if (start > object.start) {
                        list.add(generateCutSpanObject(object, object.start, start, object.source));
                    }
                    //右边界右移，对子span进行切割
                    if (end < object.end) {
                        list.add(generateCutSpanObject(object, end, object.end, object.source));
                    }
                    //移除父亲
                    list.remove(object);
                    // Stopping right after the list changes keeps the for-each loop from stepping
                    // on.
                    break;
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * The parent's source starts at parent.start, so absolute positions are shifted by it to index
     * that source.
     */
    private SpanObject generateCutSpanObject(SpanObject parent, int leftPos, int rightPos, CharSequence source) {
        SpanObject cutSpanObj = new SpanObject();
        cutSpanObj.span = parent.span;
        cutSpanObj.start = leftPos;
        cutSpanObj.end = rightPos;
        cutSpanObj.source = source.subSequence(leftPos - parent.start, rightPos - parent.start);
        cutSpanObj.textDrawFlag = generateTextDrawFlag(parent);
        return cutSpanObj;
    }

    /**
     * Adds the span's own style to the inherited flags; other StyleSpan styles, such as bold
     * italic, add nothing.
     */
    private int generateTextDrawFlag(SpanObject spanObj) {
        int textFlag = spanObj.textDrawFlag;
        if (spanObj.span instanceof UnderlineSpan) {
            textFlag |= TEXT_FLAG_UNDER_LINE;
        }

        if (spanObj.span instanceof StyleSpan) {
            if (((StyleSpan) spanObj.span).getStyle() == Typeface.BOLD) {
                textFlag |= TEXT_FLAG_BOLD;
            } else if (((StyleSpan) spanObj.span).getStyle() == Typeface.ITALIC) {
                textFlag |= TEXT_FLAG_ITALIC;
            }
        }
        return textFlag;
    }

    private SpanObject generateSpanObject(CharacterStyle span, int start, int end,
                                          CharSequence text, SpanObject parentObj) {
        SpanObject spanObject = new SpanObject();
        spanObject.span = span;
        spanObject.start = start;
        spanObject.end = end;
        spanObject.source = text.subSequence(start, end);
        // Inherits the enclosing span's flags, then adds its own style.
        spanObject.textDrawFlag = parentObj != null ? parentObj.textDrawFlag : TEXT_FLAG_DEFAULT;
        spanObject.textDrawFlag = generateTextDrawFlag(spanObject);
        return spanObject;
    }

    /**
     * Rebuilds obList from new text; measureText must run afterwards to lay it out.
     */
    public void refreshSpanSort(CharSequence charSequence) {
        //clear操作
        mText = charSequence;
        obList.clear();

        //拆分计算
        ArrayList<SpanObject> sortedList = new ArrayList<>();
        if (charSequence instanceof Spannable) {
            final Spannable s = (Spannable) charSequence;

            CharacterStyle[] spanes = s.getSpans(0, charSequence.length(), CharacterStyle.class);
            Arrays.sort(spanes, new Comparator<CharacterStyle>() {
                @Override
                public int compare(CharacterStyle lhs, CharacterStyle rhs) {
                    // Orders by start descending, ties by end ascending, so reading from the end
                    // gives start ascending with longer ranges first.
                    int startDiff = s.getSpanStart(rhs) - s.getSpanStart(lhs);
                    return startDiff != 0 ? startDiff : s.getSpanEnd(lhs) - s.getSpanEnd(rhs);
                }
            });

            if (spanes.length > 0) {
                // Spans are sorted so that walking from last to first meets outer ranges before the
                // ranges inside them. A span inside one
                // already collected splits that outer font span and inherits its flags, so each
                // piece carries the combined styles.
                for (int index = spanes.length - 1; index >= 0; index--) {
                    CharacterStyle curSpan = spanes[index];
                    int start = s.getSpanStart(curSpan);
                    int end = s.getSpanEnd(curSpan);
                    //先看有没有父span
                    SpanObject parentSpan = getParentSpan(sortedList, start, end);
                    if (parentSpan != null) {
                        cutParentSpan(sortedList, start, end);
                    }
                    SpanObject spanObject = generateSpanObject(curSpan, start, end, charSequence, parentSpan);
                    sortedList.add(spanObject);
                }

                // Splitting appends pieces out of order, so the list is sorted by start for
                // combineWord.
                Collections.sort(sortedList, new SpanObjectComparator());
            }
        }
        // Text without spans reaches combineWord with an empty list and becomes plain chunks only.
        combineWord(sortedList, charSequence);
    }

    /**
     * Walks the text once, emitting each span's SpanObject where it starts and cutting the text
     * between spans into runs of word characters and single other characters.
     */
    private void combineWord(ArrayList<SpanObject> curSpanSortList, CharSequence charSequence) {
        String mainStr = charSequence.toString();
        StringBuilder tempBuilder = new StringBuilder();
        for (int pos = 0, spanIndex = 0; pos < charSequence.length(); ) {
            //判断是否是SpanObject的开始
            if (spanIndex < curSpanSortList.size() && pos >= curSpanSortList.get(spanIndex).start) {
                //当前有未存储的Word则先存起来
                consumeSavedText(tempBuilder);

                SpanObject spanObject = curSpanSortList.get(spanIndex);
                obList.add(spanObject);
                ++spanIndex;
                // Text inside a span is emitted only through that SpanObject.
                pos = spanObject.end;
            } else {
                int codePoint = mainStr.codePointAt(pos);
                //如果有emoji表情，需要向前走两个字符
                if (Character.isSupplementaryCodePoint(codePoint)) {
                    // A supplementary character such as an emoji takes two chars and is emitted as
                    // a two-char String.
                    pos += 2;
                } else {
                    pos++;
                }

                //不在合图范围的情况下，合图字数超过规定，则存储当前合图
                if (tempBuilder.length() > MAX_WORD_LENGTH || !isInWords(codePoint)) {
                    // Example: the 18th letter of a long word finds 17 already held, so those 17
                    // are flushed and that letter stands alone.
                    consumeSavedText(tempBuilder);
                    obList.add(new String(Character.toChars(codePoint)));
                    continue;
                }

                tempBuilder.append(Character.toChars(codePoint));
            }
        }

        consumeSavedText(tempBuilder);
    }

    private void consumeSavedText(StringBuilder stringBuilder) {
        if (stringBuilder.length() == 0) {
            return;
        }
        obList.add(stringBuilder.toString());
        stringBuilder.delete(0, stringBuilder.length());
    }

    /**
     * ASCII letters, hyphens, apostrophes and underscores count as word characters, which are kept
     * together and not split at row ends.
     */
    public boolean isInWords(int codePoint) {
        return (codePoint >= 97 && codePoint <= 122) ||//小写字母
                (codePoint >= 65 && codePoint <= 90) ||//大写字母
                (codePoint == 45 || codePoint == 65293) || //'-'或者全角'-'，中间的横线
                (codePoint == 39 || codePoint == 65287) ||//单撇和全角单撇，比如could't翻译为不可能，不应该被断开
                codePoint == 95;//'_'
    }

    private class SpanObjectComparator implements Comparator<SpanObject> {
        @Override
        public int compare(SpanObject lhs, MagicTextMeasure.SpanObject rhs) {
            return lhs.start - rhs.start;
        }
    }

    /**
     * One styled or image piece: start and end are absolute in the text after refreshSpanSort and
     * relative to source once measureText resets them.
     */
    class SpanObject {
        public int start = 0;
        public int end = 0;
        public Object span;
        public CharSequence source;
        public int textDrawFlag = TEXT_FLAG_DEFAULT;

        public boolean hasBold() {
            return (textDrawFlag & TEXT_FLAG_BOLD) != 0;
        }

        public boolean hasItalic() {
            return (textDrawFlag & TEXT_FLAG_ITALIC) != 0;
        }

        public boolean hasUnderLine() {
            return (textDrawFlag & TEXT_FLAG_UNDER_LINE) != 0;
        }
    }

    /**
     * One laid-out row: line and widthList are parallel, item i has width widthList[i], and height
     * is the tallest object placed or the minimum line height.
     */
    class Line {
        public float height;
        public ArrayList<Object> line = new ArrayList<>();
        ArrayList<Integer> widthList = new ArrayList<>();

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("height:" + height + "   ");
            for (int index = 0; index < line.size(); index++) {
                builder.append(line.get(index) + ":" + String.valueOf(widthList.get(index)));
            }
            return builder.toString();
        }
    }
}
