package net.fenrezo.wisdom.xuelewisdom.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.handwrite.activity.HandWriteLaTexActivity;
import net.fenrezo.android.handwrite.util.LaTeXHelper;
import net.fenrezo.commons.common.HtmlUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.DeliberatePracticeSelectFragment;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicEditText;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageHelper;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;

/**
 * 公式填空：点击公式类型的填空打开手写公式板，把识别出的公式放回填空（文字是公式，显示为公式图片）；以及公式图片标签的解析。
 * 公式图片是带 XLLatex="公式" 属性的 img 标签（LaTeXHelper.generateTag）。
 */
public class XLLatexUIHelper {
    private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LATEX_VALUE = Pattern.compile(LaTeXHelper.XL_LATEX_TAG + "=\"([^\"]*)\"");
    private static final Pattern SRC_VALUE = Pattern.compile("\\ssrc\\s*=\\s*([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE);

    private final ActivityResultLauncher<Intent> launcher;
    private MagicEditText editing;

    public XLLatexUIHelper(DeliberatePracticeSelectFragment fragment) {
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (result.getResultCode() == Activity.RESULT_OK && data != null && editing != null) {
                putFormula(editing, HandWriteLaTexActivity.getLatexFormula(data), HandWriteLaTexActivity.getLatexImg(data));
            }
        });
    }

    /**
     * Formula blanks (type {@link MagicImageHelper#INPUT_TYPE_LATEX}) open the handwriting pad when tapped.
     */
    public void onDataPrepared(HashMap<String, String> editTextTypeMap, HashMap<String, MagicEditText> editTexts) {
        if (editTextTypeMap == null || editTexts == null) {
            return;
        }
        for (Map.Entry<String, String> entry : editTextTypeMap.entrySet()) {
            final MagicEditText editText = editTexts.get(entry.getKey());
            if (editText == null || !TextUtils.equals(entry.getValue(), MagicImageHelper.INPUT_TYPE_LATEX)) {
                continue;
            }
            editText.setFocusable(false);
            editText.setOnClickListener(v -> {
                editing = editText;
                launcher.launch(new Intent(v.getContext(), HandWriteLaTexActivity.class));
            });
        }
    }

    /**
     * The blank's text becomes the formula (what its answer sends), shown as the formula image: the
     * loading picture until the image has loaded, then the image scaled to the blank's height.
     */
    private static void putFormula(final MagicEditText blank, final String formula, String imgHtml) {
        List<String> src = HtmlUtil.matchAttr(imgHtml, "img", "src");
        if (TextUtils.isEmpty(formula) || src.isEmpty()) {
            return;
        }
        final String source = src.get(0);
        Drawable loading = blank.getResources().getDrawable(R.mipmap.magic_text_image_loading);
        blank.setText(formulaText(formula, loading, source, blank.getHeight()));
        ImageManager.loadDrawable(blank.getContext(), source, new ILoadingCallback() {
            @Override
            public void onSuccess(Drawable drawable, Bitmap bitmap) {
                if (TextUtils.equals(blank.getRealText(), formula)) {
                    blank.setText(formulaText(formula, drawable, source, blank.getHeight()));
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    private static SpannableString formulaText(String formula, Drawable image, String source, int height) {
        int h = Math.max(1, height > 0 ? height : image.getIntrinsicHeight());
        int w = image.getIntrinsicHeight() > 0 ? image.getIntrinsicWidth() * h / image.getIntrinsicHeight() : h;
        image.setBounds(0, 0, Math.max(1, w), h);
        SpannableString text = new SpannableString(formula);
        text.setSpan(new ImageSpan(image, source), 0, formula.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static boolean isLatexImage(String html) {
        return !getLatexImgTag(html).isEmpty();
    }

    /**
     * @return the img tags of html that carry a formula
     */
    public static List<String> getLatexImgTag(String html) {
        List<String> tags = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return tags;
        }
        Matcher matcher = IMG_TAG.matcher(html);
        while (matcher.find()) {
            if (matcher.group().contains(LaTeXHelper.XL_LATEX_TAG + "=")) {
                tags.add(matcher.group());
            }
        }
        return tags;
    }

    /**
     * @return the formula of a formula img tag, or null
     */
    public static String matchLatexValue(String imgTag) {
        Matcher matcher = LATEX_VALUE.matcher(imgTag == null ? "" : imgTag);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Puts a LaTeX colour command (e.g. " \color{red}") in front of each formula, in its attribute and
     * in the image address that renders it.
     */
    public static String setLatexImageColor(String html, String color) {
        String result = html;
        for (String tag : getLatexImgTag(html)) {
            String value = matchLatexValue(tag);
            if (value == null) {
                continue;
            }
            String colored = tag.replace(LaTeXHelper.XL_LATEX_TAG + "=\"" + value + "\"",
                    LaTeXHelper.XL_LATEX_TAG + "=\"" + color + value + "\"");
            try {
                Matcher src = SRC_VALUE.matcher(colored);
                if (src.find()) {
                    String address = src.group(2).replace(URLEncoder.encode(value, "UTF-8"), URLEncoder.encode(color + value, "UTF-8"));
                    colored = colored.substring(0, src.start(2)) + address + colored.substring(src.end(2));
                }
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
            result = result.replace(tag, colored);
        }
        return result;
    }
}
