/*
 * Prepares question HTML for display. decorateString rewrites each non-empty image src into
 * double-quoted form, turns newlines into <br/> and turns runs of spaces inside brackets into
 * &nbsp;. getContentImageList and pushImage collect the same src values and queue them on an
 * ImageTaskQueue. The replaceInputAttribute overloads swap blank markers for img tags whose src
 * joins CUSTOM_INPUT_TAG, an input width and the answer id, using the answers in order.
 */
package net.fenrezo.wisdom.xuelewisdom.tool;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question;

public class MagicImageHelper {

    /**
     * Group 1 captures the opening quote, and the backreference makes the lazy group 2 end at that
     * same quote, so src = 'a"b.png' yields a"b.png; [\s\S] lets the value span lines.
     */
    public static final String IMG_MATCHER_SRC = "src\\s*=\\s*([\"'])([\\s\\S]*?)\\1"; //匹配图片src属性
    public static final String CUSTOM_INPUT_TAG = "FENREZOAndroidInput_";
    public static final String INPUT_TYPE_LATEX = "G";
    public static final String MULTI_SPLIT_CHAR = "||";
    public static final int LATEX_INPUT_DEFAULT_EXTRA_WIDTH = DisplayUtil.dip2px(20);
    public static final int LATEX_INPUT_DEFAULT_EXTRA_HEIGHT = DisplayUtil.dip2px(9);
    public static final int EDIT_TEXT_EXTRA_PADDING = 1;


    private static String processImageSrc(Matcher matcher) {
        String imgMatchSrc = matcher.group(2);
        if (TextUtils.isEmpty(imgMatchSrc)) {
            return null;
        } else {
            int https = imgMatchSrc.indexOf("http");
            return https > 0 ? imgMatchSrc.substring(https) : imgMatchSrc;
        }
    }


    public static String decorateString(String content) {
        // content must not be null; unlike getContentImageList there is no empty check.
        Pattern pattern = Pattern.compile(IMG_MATCHER_SRC);
        Matcher matcher = pattern.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String imgSrc = processImageSrc(matcher);
            // An empty src gets no replacement, so its original text is copied through by the next
            // appendReplacement or appendTail.
            if (!TextUtils.isEmpty(imgSrc)) {
                // Placeholders hide newlines, spaces and backslashes in the url so the <br/> and
                // bracket passes below leave them alone; quoteReplacement keeps any $ and \ in the
                // url literal.
                imgSrc = imgSrc.replace("\n", "x_f5cf_newline_l")
                        .replace(" ", "x_f5cf_space_l")
                        .replace("\\", "x_f5cf_backslash_l");
                matcher.appendReplacement(sb, Matcher.quoteReplacement(String.format("src=\"%s\"", imgSrc)));
            }
        }
        matcher.appendTail(sb);
        // Tokens are restored only after the bracket pass, so spaces inside urls are never turned
        // into &nbsp;.
        content = sb.toString().replace("x_f5cf_newline_l", "<br/>")
                .replace("\n", "<br/>");
        content = decorateSpaceBetweenBrackets(content);
        return content.replace("x_f5cf_space_l", " ").
                replace("x_f5cf_backslash_l", "\\");
    }

    /**
     * Each space in a run of two or more ASCII or ideographic spaces between half- or full-width
     * parentheses becomes &nbsp;. For example, "(   )" becomes "(&nbsp;&nbsp;&nbsp;)". Mixed
     * widths such as "（  )" also match. A single space is left alone. Input with no match is
     * returned as is.
     */
    public static String decorateSpaceBetweenBrackets(String content) {
        Pattern patt = Pattern.compile("[\uff08(]([ \u3000]{2,})[)\uff09]");
        Matcher matcher = patt.matcher(content);
        // The buffer is made only on the first match, so text without a match is returned without
        // being rebuilt; flag is true exactly when sb exists.
        StringBuffer sb = null;
        boolean flag = false;
        while (matcher.find()) {
            if (sb == null) {
                sb = new StringBuffer();
            }
            flag = true;
            String imgSrc = matcher.group(0);
            imgSrc = imgSrc.replaceAll("[ \u3000]", "&nbsp;");
            // The replacement holds only brackets and &nbsp;, so it needs no quoting.
            matcher.appendReplacement(sb, imgSrc);
        }
        if (flag) {
            matcher.appendTail(sb);
            content = sb.toString();
        }
        return content;
    }


    /**
     * 提取网页中的图片链接
     *
     * @param content
     * @return
     */
    public static List<String> getContentImageList(String content) {
        // Null or empty content gives null, while content without any src gives an empty list;
        // pushImage uses the null case to return early.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        List<String> imgSrcList = new ArrayList<>();
        Pattern pattern = Pattern.compile(IMG_MATCHER_SRC);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String imgSrc = processImageSrc(matcher);
            if (!TextUtils.isEmpty(imgSrc)) {
                imgSrcList.add(imgSrc);
            }
        }
        return imgSrcList;
    }

    /**
     * 图片加载队列
     *
     * @param loader
     * @param htmlContent 内容
     */
    public static void pushImage(final ImageTaskQueue loader, String htmlContent) {
        List<String> imgSrcList = getContentImageList(htmlContent);
        if (imgSrcList == null) {
            return;
        }
        for (int i = 0; i < imgSrcList.size(); i++) {
            final String source = imgSrcList.get(i);
            // Each url is queued as type 0 at the tail (insertLocation 1), and the callback routes
            // the result into loader.loadMore so observers for the url are notified. A url listed
            // twice moves to the tail and keeps only the last callback.
            loader.addTask(imgSrcList.get(i), 0, 1, new ILoadingCallback() {
                @Override
                public void onSuccess(Drawable drawable, Bitmap resource) {
                    loader.loadMore(source, drawable, resource);
                }

                @Override
                public void onFail() {
                    loader.loadMore(source, null, null);
                }
            });
        }
        loader.start();
    }

    /**
     * 将String中的填空字符,替换为图片形式
     *
     * @param htmlContent  转换的文本
     * @param answerEntity 填空的答案,用于确认input宽度
     * @return
     */
    public static String replaceInputAttribute(String htmlContent, List<M_Question.AnswersEntity> answerEntity) {
        if (answerEntity == null || answerEntity.isEmpty()) {
            return htmlContent;
        }
        // The fixed anchor markup is compiled as a regex, so its dots match any character.
        final String INPUT_REGEX = "<a href=\"http://www.w3school.com.cn\">\u767d\u65e5\u4f9d\u5c71\u5c3d</a>";
        Pattern pattern = Pattern.compile(INPUT_REGEX);
        Matcher matcher = pattern.matcher(htmlContent);
        List<Integer> inputWidthList = new ArrayList<>(answerEntity.size());
        String answerContent;

        for (int i = 0; i < answerEntity.size(); i++) {
            answerContent = answerEntity.get(i).getAnswerContent();
            // The input width is the longest alternative, split on || when present, else on |;
            // e.g. ab||cde gives 3, x|yz gives 2 and abcd gives 4.
            if (answerContent.contains(MULTI_SPLIT_CHAR) || answerContent.contains(MULTI_SPLIT_CHAR.substring(0, 1))) {
                String[] contents = answerContent.split(answerContent.contains(MULTI_SPLIT_CHAR) ? "\\|{2}" : "\\|");
                int max = 0;
                for (String string : contents) {
                    max = string.length() > max ? string.length() : max;
                }
                inputWidthList.add(max);
            } else {
                inputWidthList.add(answerContent.length());
            }
        }

        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (matcher.find() && i < inputWidthList.size() && i < answerEntity.size()) {
            // Width is max(2, length) + EDIT_TEXT_EXTRA_PADDING, so lengths 0 to 2 give 3 and 5
            // gives 6; markers beyond the answer count are left as they are by appendTail.
            matcher.appendReplacement(sb, String.format(" <img src='%s%d,%s'/> ", CUSTOM_INPUT_TAG, Math.max(2, inputWidthList.get(i)) + EDIT_TEXT_EXTRA_PADDING, answerEntity.get(i).getAnswerId()));
            i++;
        }
        matcher.appendTail(sb);
        return sb.toString();
    }


    public static String replaceInputAttribute(String htmlContent, List<M_Question.AnswersEntity> answerEntity, int defaultWidth) {
        if (answerEntity == null || answerEntity.isEmpty()) {
            return htmlContent;
        }
        // Every [Space] or [SpaceG] marker gets the same defaultWidth with no padding, paired with
        // answers in order until they run out.
        final String INPUT_REGEX = "\\[Space\\]|\\[SpaceG\\]";
        Pattern pattern = Pattern.compile(INPUT_REGEX);
        Matcher matcher = pattern.matcher(htmlContent);
        int i = 0;
        StringBuffer sb = new StringBuffer();
        while (matcher.find() && i < answerEntity.size()) {
            matcher.appendReplacement(sb, String.format(" <img src='%s%d,%s'/> ", CUSTOM_INPUT_TAG, defaultWidth, answerEntity.get(i).getAnswerId()));
            i++;
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
