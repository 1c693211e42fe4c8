/*
 * Editable text field that mixes plain characters with formula images, each formula image linked
 * through its src to a Latex string kept in latexValueMap. Incoming HTML goes through bindData,
 * which records src-to-Latex pairs and then hands the markup to transData. transData parses it
 * with Html.fromHtml and asyncImageGetter, which returns a swappable drawable showing a
 * placeholder until ImageManager delivers the real picture. getData walks the ImageSpans and
 * rebuilds a string in which each span becomes its Latex value, an img tag carrying the Latex
 * attribute, or a plain img tag when its src is not in the map. inputLatex, bindData and getData
 * all share latexValueMap, so a src recorded by the first two is what lets getData recognise a
 * formula.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.common.HtmlUtil;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.QuestionState;
import net.fenrezo.wisdom.xuelewisdom.tool.MagicImageHelper;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLatexUIHelper;

public class MagicLatexEditText extends MagicEditText {

    /**
     * Attribute name that getImgTag writes next to src so the Latex text travels inside the img
     * markup.
     */
    public final String XL_LATEX_LAB_TAG = "XLLatex";
    /**
     * Default placeholder and error-image size in pixels, applied to both drawables in the
     * constructor.
     */
    private int imgDefaultWidth = 200;
    private int imgDefaultHeight = 70;
    /**
     * Key is an image src and value is its Latex text; a repeated src overwrites the earlier
     * value, and getData only treats spans whose src is a key here as formulas.
     */
    private HashMap<String, String> latexValueMap = new HashMap<>();
    /**
     * Last Spanned built by transData. doSuccess sets the current text again so the loaded image
     * is laid out with its new bounds.
     */
    private Spanned mTransferText;
    /**
     * When true the view cannot take focus, and getRealText returns getData(false) instead of the
     * parent's text.
     */
    private boolean isOnlyLatex;

    /**
     * mTempAvailableWidth is the widest a loaded image may be drawn, in pixels, fixed once in the
     * constructor.
     */
    private float density;
    private int mTempAvailableWidth;
    private Drawable placeHolder;
    private Drawable errorImage;

    /**
     * Returns a URLDrawable at once so Html.fromHtml can build its ImageSpan, then swaps in the
     * loaded drawable or the error image when the asynchronous load reports back.
     */
    private Html.ImageGetter asyncImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String source) {
            final URLDrawable urlDrawable = new URLDrawable();
            // Copying the placeholder's 200x70 bounds makes the span reserve that space until the
            // load finishes.
            urlDrawable.setBounds(placeHolder.getBounds());
            urlDrawable.setDrawable(placeHolder);
            ILoadingCallback callback = new ILoadingCallback() {
                @Override
                public void onSuccess(Drawable drawable, Bitmap bitmap) {
                    doSuccess(urlDrawable, drawable, bitmap);
                }

                @Override
                public void onFail() {
                    urlDrawable.setBounds(errorImage.getBounds());
                    urlDrawable.setDrawable(errorImage);
                }
            };
            ImageManager.loadDrawable(getContext(), source, callback);

            return urlDrawable;
        }
    };

    /**
     * Bounds are set before the drawable. Re-setting the current text makes the span measure again
     * with the new size, and the listener receives that size plus the fixed extra margins.
     */
    private void doSuccess(URLDrawable urlDrawable, Drawable drawable, Bitmap bitmap) {
        urlDrawable.setBounds(layoutDrawable(drawable, bitmap));
        urlDrawable.setDrawable(drawable);
        // setText moves the cursor, so the selection is saved first and restored afterwards,
        // clamped to the new length; it is -1 when there is no selection.
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        setText(getText());
        if (selStart >= 0 && selEnd >= 0) {
            setSelection(Math.min(selStart, getText().length()), Math.min(selEnd, getText().length()));
        }
        if (mImageEditListener != null) {
            mImageEditListener
                    .imageSizeChanged(mId
                            , urlDrawable.getBounds().width() + MagicImageHelper.LATEX_INPUT_DEFAULT_EXTRA_WIDTH
                            , urlDrawable.getBounds().height() + MagicImageHelper.LATEX_INPUT_DEFAULT_EXTRA_HEIGHT);
        }
    }

    /**
     * Scales the bitmap's pixel size by density with +0.5 rounding, then caps the width at
     * mTempAvailableWidth and keeps the aspect ratio. Example: a 400x100 bitmap at density 2 gives
     * 800.5x200.5; with 700 available the factor is about 1.1436, so the bounds become 700x175.
     */
    private Rect layoutDrawable(Drawable drawable, Bitmap bitmap) {
        float width = bitmap.getWidth() * density + 0.5f;
        float height = bitmap.getHeight() * density + 0.5f;
        if (width > mTempAvailableWidth) {
            float factor = width / mTempAvailableWidth;
            width = mTempAvailableWidth;
            height /= factor;
        }

        Rect bound = new Rect(0, 0, (int) width, (int) height);
        drawable.setBounds(bound);
        return bound;
    }

    public MagicLatexEditText(Context context) {
        this(context, null);
    }

    public MagicLatexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = DisplayUtil.getDensity();
        // Before layout getWidth() is normally 0, so the constructor usually falls back to the
        // screen width minus 16dp on each side.
        if (getWidth() == 0) {
            mTempAvailableWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(16) * 2;
        }else{
            mTempAvailableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        }

        if (placeHolder == null) {
            placeHolder = getResources().getDrawable(R.mipmap.magic_text_image_loading);
        }

        if (placeHolder != null) {
            placeHolder.setBounds(0, 0, imgDefaultWidth, imgDefaultHeight);
        }

        // The error image uses the same resource and size as the loading placeholder.
        if (errorImage == null) {
            errorImage = getResources().getDrawable(R.mipmap.magic_text_image_loading);
        }

        if (errorImage != null) {
            errorImage.setBounds(0, 0, imgDefaultWidth, imgDefaultHeight);
        }
    }

    /**
     * Plain img tag written by getData for spans whose src is not in latexValueMap.
     */
    public String getImageDomString(String realSrc) {
        //输出的数值出来的格式为 <img src="http://res.example/image/audio2.png" />
        return String.format("<img src=\"%s\" />", realSrc);
    }

    /**
     * getData(false) emits this form; transData parses it back into an ImageSpan with the same
     * src, so the latexValueMap lookup still matches.
     */
    public String getImgTag(String src, String latex) {
        //返回如<img src="http://res.example/image/audio2.png" XLLatex="" />
        return String.format("<img src=\"%s\" %s=\"%s\"/>", src, XL_LATEX_LAB_TAG, latex);
    }

    /**
     * 增加一个数学公式内容
     *
     * @param latex       数学公式的内容
     * @param tempPicPath 数学公式临时生成的图片的img标签
     */
    public void inputLatex(final String tempPicPath, final String latex) {
        // Only the first src found is used; markup with no src inserts nothing.
        List<String> srcTag = HtmlUtil.matchAttr(tempPicPath, "img", "src");
        if (CommonUtil.isEmpty(srcTag)) {
            return;
        }
        //保存图片src对应的Latex值
        latexValueMap.put(srcTag.get(0), latex);

        // 获取光标所在位置
        Editable editable = getEditableText();
        // The selection start is -1 without a cursor; that case and an index at or past the end
        // both fall through to append.
        int curIndex = getSelectionStart();
        // The tag goes in as an image span of its src, so getData writes it out as markup while
        // the text around it is escaped.
        SpannableString tag = new SpannableString("\uFFFC");
        tag.setSpan(new ImageSpan(placeHolder, srcTag.get(0)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (curIndex >= 0 && curIndex < editable.length()) {
            editable.insert(curIndex, tag);
        } else {
            editable.append(tag);
        }
        // The whole content is rebuilt from markup, so the placeholder span just inserted is
        // replaced by one whose image is loaded through asyncImageGetter.
        this.transData(getData(false));
    }

    public boolean isOnlyLatex() {
        return isOnlyLatex;
    }

    public void setOnlyLatex() {
        setOnlyLatex(true, null);
    }

    public void setOnlyLatex(boolean isOnlyLatex, OnClickListener onClickListener) {
        // A repeated call with the same mode returns early, so the click listener is replaced only
        // when the mode actually changes.
        if (this.isOnlyLatex == isOnlyLatex) {
            return;
        }
        this.isOnlyLatex = isOnlyLatex;
        mOnClickListener = onClickListener;
        updateLatexDetail();
    }

    @Override
    public String getRealText() {
        if (isOnlyLatex) {
            return getData(false);
        }
        return super.getRealText();
    }

    /**
     * 输入内容可能是 纯Latex
     */
    @Override
    protected void setRealText(String value) {
        // Latex image values go through bindData so their src-to-Latex pairs are recorded; any
        // other value is handled by the parent.
        if (XLLatexUIHelper.isLatexImage(value)) {
            bindData(value);
        } else {
            super.setRealText(value);
        }
    }

    @Override
    public void bindText(String mRealText, QuestionState.InputStateEnum mSubState) {
        //针对纯Latex题目做特殊处理
        if (XLLatexUIHelper.isLatexImage(mRealText)) {
            switch (mSubState) {
                case Wrong:
                    mRealText = XLLatexUIHelper.setLatexImageColor(mRealText, " \\color{red}");
                    break;
                case Correct:
                    mRealText = XLLatexUIHelper.setLatexImageColor(mRealText, " \\color{green}");
                    break;
                default:
                    break;
            }
            setRealText(mRealText);
        } else {
            super.bindText(mRealText, mSubState);
        }
    }

    //handle only Latex
    private View.OnClickListener mOnClickListener;

    /**
     * In only-Latex mode the field drops focus and cannot regain it, so taps reach
     * mOnClickListener instead of opening text input; turning the mode off restores focusability
     * but leaves the click listener set.
     */
    private void updateLatexDetail() {
        if (isOnlyLatex) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
            setOnClickListener(mOnClickListener);
        } else {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    /**
     * 将输入改成用于显示的内容
     */
    public void transData(String sourceHtml) {
        // Null or empty input returns early, leaving the current text untouched.
        if (TextUtils.isEmpty(sourceHtml)) {
            return;
        }
        // The image getter is passed only when the markup contains "<img" in any letter case.
        if (sourceHtml.toLowerCase().indexOf("<img") >= 0) {
            mTransferText = Html.fromHtml(sourceHtml, asyncImageGetter, null);
        } else {
            mTransferText = Html.fromHtml(sourceHtml);
        }
        setText(mTransferText);
    }

    /**
     * 将输入数据转换为可显示Html
     */
    public void bindData(String html) {
        // The map is filled before parsing so getData can later recognise these srcs; the cursor
        // is then placed at the end.
        initLatexValueMap(html);
        this.transData(html);
        this.setSelection(getText().length());
    }

    /**
     * Skips tags with no Latex value and tags that do not yield exactly one src.
     */
    private void initLatexValueMap(String html) {
        List<String> list = XLLatexUIHelper.getLatexImgTag(html);
        if (CommonUtil.isEmpty(list)) {
            return;
        }
        String value;
        List<String> srcAttrList;
        for (String imgTag : list) {
            value = XLLatexUIHelper.matchLatexValue(imgTag);
            if (value == null) {
                continue;
            }
            srcAttrList = HtmlUtil.matchAttr(imgTag, "img", "src");
            if (srcAttrList.size() == 1) {
                latexValueMap.put(srcAttrList.get(0), value);
            }

        }
    }

    /**
     * 遍历所有imgSpan, 得到所有img的位置，并且将 img的剩余属性 填充进去
     * 对于在列表中存在该图片的src，则使用该Latex value,否则使用 <img src="image-url" />的方式
     * 合成新的字符串，通过transToBR 进行转换，处理换行
     *
     * @return 以Latex value表示公式的内容
     */
    public String getData() {
        return getData(true);
    }

    /**
     * @param isLatexValue true时公式输出Latex value，false时输出带Latex属性的img标签
     */
    public String getData(boolean isLatexValue) {
        Editable editable = getText();
        // locations maps the character offset where each image span starts to the text that
        // replaces that character; two spans starting at the same offset leave only the later
        // one's text.
        ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);
        Map<Integer, String> locations = new HashMap<>();

        if (spans.length > 0) {
            for (int i = 0; i < spans.length; i++) {
                ImageSpan imageSpan = spans[i];
                //获取图片src路径
                String source = imageSpan.getSource();
                //1.Latex 保存到数据库中的内容通过包含的src来获取
                if (latexValueMap.containsKey(source)) {
                    if (isLatexValue) {
                        locations.put(editable.getSpanStart(imageSpan), latexValueMap.get(source));
                    } else {
                        locations.put(editable.getSpanStart(imageSpan), getImgTag(source, latexValueMap.get(source)));
                    }
                } else if (!TextUtils.isEmpty(source)) {
                    //2.如果是普通的上传图片 保存到数据库中的内容是 <img
                    // src="image-url" />

                    locations.put(editable.getSpanStart(imageSpan), getImageDomString(source));
                }
            }
        }

        StringBuilder str = new StringBuilder();
        String inputStr = editable.toString();
        // Characters at span starts are replaced by their tag; all others are copied, HTML-escaped
        // in markup mode so the result can be fed back to transData. Example: "a<b" followed by a
        // formula image gives "a&lt;b" plus that image's tag with its Latex attribute.
        for (int i = 0; i < inputStr.length(); i++) {
            char c = inputStr.charAt(i);
            if (!locations.containsKey(i)) {
                str.append(isLatexValue ? String.valueOf(c) : TextUtils.htmlEncode(String.valueOf(c)));
            } else {
                str.append(locations.get(i));
            }
        }
        return CommonUtil.transToBR(str.toString()).trim();

    }

    /**
     * Drops the cached Spanned and empties the field; latexValueMap keeps its entries.
     */
    public void clear() {
        mTransferText = null;
        setText("");
    }

    /**
     * The id is passed back in every imageSizeChanged call so the listener can tell which field
     * resized.
     */
    public void setImageEditListener(String id, IImageEditListener imageEditListener) {
        mId = id;
        mImageEditListener = imageEditListener;
    }

    /**
     * 异步加载图片时使用的可替换内容的Drawable
     */
    class URLDrawable extends BitmapDrawable {
        /**
         * Wrapped drawable that draw delegates to; while it is null nothing is painted, though the
         * outer bounds still reserve space.
         */
        private Drawable drawable;

        public URLDrawable() {
        }

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * Sizes the wrapped bitmap to its raw pixel size, without the density scaling that
         * layoutDrawable applies.
         */
        public void setDrawable(Bitmap bitmap) {
            drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }


    private String mId;
    private IImageEditListener mImageEditListener;
}
