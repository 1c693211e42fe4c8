/*
 * Prepares question HTML for display and answering. Image URLs are pulled out of src attributes
 * and queued for preloading through ImageTaskQueue. Blank markers ([Space], [SpaceG] or a fixed
 * anchor element) are rewritten into img tags whose source encodes answer id, pixel width and
 * input type. MagicImageGetter decodes those fields with getXLInputInfo, getInputAnswerId and
 * getInputWidth. Other helpers merge user answers into server answers and colour answer text as
 * HTML font tags or LaTeX colour commands.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.tools.ConvertUtil;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question;
import net.fenrezo.wisdom.xuelewisdom.tool.ImageTaskQueue;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLatexUIHelper;

/**
 * magic模块的工具类
 */

public class MagicImageHelper {

    /**
     * The same literal is hard-coded in replaceInputToUnderLine.
     */
    public static final String INPUT_BLANK_STRING = " _____ ";
    public static final String INPUT_TYPE_NORMAL = "N";//文字输入填空
    public static final String INPUT_TYPE_LATEX = "G";//公式输入填空

    /**
     * Written at the start of every generated input image source, and detected by MagicImageGetter
     * with contains.
     */
    public static final String CUSTOM_INPUT_TAG = "FENREZOAndroidInput_";
    /**
     * Separates alternative answers, and the blank is sized for the widest alternative.
     */
    public static final String MULTI_SPLIT_CHAR = "||";

    public static final int LATEX_INPUT_DEFAULT_EXTRA_WIDTH = DisplayUtil.dip2px(20);
    public static final int PLACE_HOLDER_WIDTH_PX = DisplayUtil.dip2px(70);
    public static final int PLACE_HOLDER_HEIGHT_PX = DisplayUtil.dip2px(22);
    public static final int EDIT_TEXT_EXTRA_PADDING = DisplayUtil.sp2px(15);
    /**
     * At density 3 with default font scale, sp2px(15) is 45, so the minimum is 135 px and the
     * extra padding is 45 px.
     */
    private static final int EDIT_TEXT_MIN_WIDTH = DisplayUtil.sp2px(15) * 3;
    public static final int MAGIC_EDIT_TEXT_FONT_SP = 15;

    /**
     * Group 1 captures the opening quote and group 2 lazily takes everything up to the same quote.
     * For example, src = 'a.png' yields a.png in group 2.
     */
    public static final String IMG_MATCHER_SRC = "src\\s*=\\s*([\"'])([\\s\\S]*?)\\1";


    /**
     * 加载题目内容及答案内容中的图片
     */
    public static <T extends M_Question> void loadQuestionImages(ImageTaskQueue magicLoader, List<T> questions) {
        if (CommonUtil.isEmpty(questions) || magicLoader == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < questions.size(); i++) {
            M_Question question = questions.get(i);
            builder.append(question.getContent());
            // Questions whose type converts to 3 contribute only their content. Every other type
            // also contributes each answer's content.
            if (ConvertUtil.toIntForServer(question.getQType()) != 3) {
                List<M_Question.AnswersEntity> answers = question.getAnswers();
                // An answerless question still keeps the content appended above.
                if (answers == null || answers.isEmpty()) {
                    continue;
                }

                for (int j = 0; j < answers.size(); j++) {

                    //answerContent的图片也需要在这里添加
                    builder.append(answers.get(j).getAnswerContent());
                }

            }

        }

        // All HTML is concatenated and scanned once, so images from every question join one queue.
        pushImage(magicLoader, builder.toString());
        magicLoader.start();
    }

    /**
     * Group 0 always begins with "src", so indexOf returns either -1 or a positive index, never 0.
     */
    private static String processImageSrc(Matcher mMatcher) {

        String item = mMatcher.group(0);//包含src=""等类似的;
        if (TextUtils.isEmpty(item)) {
            return null;
        }

        // When "http" occurs, the URL is taken from it up to before the closing quote, dropping
        // any text in front of it. Otherwise the quoted value in group 2 is used.
        int start = item.indexOf("http");
        if (start > 0) {
            item = item.substring(start, item.length() - 1);
        } else {
            item = mMatcher.group(2);
        }

        return item;
    }

    /**
     * 过滤出imageUrl
     */
    public static List<String> getContentImageList(String content) {
        // Returns null for empty input, but a possibly empty list otherwise.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        List<String> imageList = new ArrayList<>();
        Pattern mPattern = Pattern.compile(IMG_MATCHER_SRC);
        Matcher mMatcher = mPattern.matcher(content);

        String contentImage = null;
        while (mMatcher.find()) {
            contentImage = processImageSrc(mMatcher);
            if (!TextUtils.isEmpty(contentImage)) {
                imageList.add(contentImage);
            }
        }

        return imageList;
    }

    /**
     * 解析出内容中的图片url，加入加载队列
     */
    public static void pushImage(final ImageTaskQueue magicLoader, String original) {
        List<String> contentImageList = getContentImageList(original);
        if (contentImageList == null) {
            return;
        }

        for (int i = 0; i < contentImageList.size(); i++) {
            final String string = contentImageList.get(i);
            // Success and failure both report back through loadMore, with nulls on failure.
            magicLoader.addTask(string, 0, 1, new ILoadingCallback() {
                @Override
                public void onSuccess(Drawable drawable, Bitmap drawableBitmap) {
                    magicLoader.loadMore(string, drawable, drawableBitmap);
                }

                @Override
                public void onFail() {
                    magicLoader.loadMore(string, null, null);
                }
            });
        }

        magicLoader.start();
    }


    /**
     * An empty server list gives null. An empty user map gives back the server list object itself.
     */
    public static List<M_Question.AnswersEntity> refreshByUserAnswer(List<M_Question.AnswersEntity> serverAnswers, HashMap<String, String> userAnswerMap) {
        if (CommonUtil.isEmpty(serverAnswers)) {
            return null;
        }

        if (CommonUtil.isEmpty(userAnswerMap)) {
            return serverAnswers;
        }

        List<M_Question.AnswersEntity> userAnswerList = new ArrayList<>(serverAnswers.size());

        for (M_Question.AnswersEntity answer : serverAnswers) {
            // Each new entity carries only the id and content. Example: server {1, "cat"} with
            // user map {1: "dog"} gives {1, "dog"}, and an empty user value falls back to "cat".
            M_Question.AnswersEntity userAnswers = new M_Question.AnswersEntity();
            userAnswers.setAnswerId(answer.getAnswerId());
            String userSelectValue = userAnswerMap.get(answer.getAnswerId());
            if (TextUtils.isEmpty(userSelectValue)) {
                userSelectValue = answer.getAnswerContent();
            }
            userAnswers.setAnswerContent(userSelectValue);

            userAnswerList.add(userAnswers);
        }

        return userAnswerList;
    }

    /**
     * 将原始Html的 填空标记，替换为自定义imageSpan可以加载的字符串；
     * EditText的宽度是根据需要填写的答案长度确定的。
     */
    public static InputTextViewInfoModel replaceInputAttribute(String original, List<M_Question.AnswersEntity> answers) {

        // Without answers the text is left unchanged and the input map stays null.
        if (CommonUtil.isEmpty(answers)) {
            return new InputTextViewInfoModel(original);
        }

        // Measured with the same sp size MagicEditText uses, so the widths match the rendered
        // answer.
        TextPaint paint = new TextPaint();
        paint.density = DisplayUtil.getDensity();
        paint.setTextSize(DisplayUtil.sp2px(MAGIC_EDIT_TEXT_FONT_SP));


        // Markers are consumed in document order and paired with answers by index, so the answer
        // list order must follow the blanks.
        String regex = "<a href=\"http://www.w3school.com.cn\">白日依山尽</a>|\\[SpaceG?\\]";
        Pattern mPattern = Pattern.compile(regex);

        Matcher mMatcher = mPattern.matcher(original);

        List<Integer> widthList = new ArrayList<>(answers.size());
        String answerTextOne = null;
        for (int i = 0; i < answers.size(); i++) {
            answerTextOne = answers.get(i).getAnswerContent();
            if (answerTextOne == null) {
                answerTextOne = "";
            }

            int singleWidth;
            // "||" wins over "|" as the separator. For example, "ab||abcd" is sized by "abcd", and
            // null content counts as empty with width 0.
            if (answerTextOne.contains(MULTI_SPLIT_CHAR) || answerTextOne.contains("|")) {
                //多选的情况；
                String[] multiAnswers = answerTextOne.split(answerTextOne.contains(MULTI_SPLIT_CHAR) ? "\\|{2}" : "\\|");
                float maxWidth = 0;
                for (String singOne : multiAnswers) {
                    float width = paint.measureText(singOne);

                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                }

                singleWidth = (int) maxWidth;

            } else {
                singleWidth = (int) paint.measureText(answerTextOne);
            }

            widthList.add(singleWidth);
        }

        StringBuffer mReplaceBuffer = new StringBuffer();
        HashMap<String, String> inputMap = new HashMap<>(answers.size());
        // The loop stops at whichever runs out first, markers or answers. Leftover markers pass
        // through appendTail unchanged, and leftover answers get no map entry.
        for (int i = 0; mMatcher.find() && i < widthList.size() && i < answers.size(); i++) {
            String type = generateImageTag(mMatcher.group());
            String answerId = answers.get(i).getAnswerId();
            inputMap.put(answerId, type);

            // LaTeX blanks ignore the measured width. At density 3, a 200 px answer gets 200 + 45
            // = 245, while a 60 px answer or a LaTeX blank gets 135 + 45 = 180.
            int imageSpanWidth = TextUtils.equals(type, INPUT_TYPE_LATEX) ? EDIT_TEXT_MIN_WIDTH : widthList.get(i);
            imageSpanWidth = imageSpanWidth < EDIT_TEXT_MIN_WIDTH ? EDIT_TEXT_MIN_WIDTH : imageSpanWidth;

            int expectWidth = imageSpanWidth + EDIT_TEXT_EXTRA_PADDING;

            mMatcher.appendReplacement(mReplaceBuffer, generateImageHtml(answerId, expectWidth, mMatcher.group()));
        }

        // Copies the text after the last replaced marker.
        mMatcher.appendTail(mReplaceBuffer);

        InputTextViewInfoModel model = new InputTextViewInfoModel(mReplaceBuffer.toString());
        model.setInputInfo(inputMap);
        return model;
    }

    /**
     * 输入框宽度固定为inputTagWidth个字符宽度的版本。
     */
    public static InputTextViewInfoModel replaceInputAttribute(String original, List<M_Question.AnswersEntity> answers, int inputTagWidth) {
        // Every blank gets the same width with no measuring, minimum or extra padding. For
        // example, 4 characters at 45 px give 180 px.
        if (answers == null || answers.isEmpty()) {
            return new InputTextViewInfoModel(original);
        }

        String regex = "<a href=\"http://www.w3school.com.cn\">白日依山尽</a>|\\[SpaceG?\\]";
        Pattern mPattern = Pattern.compile(regex);

        Matcher mMatcher = mPattern.matcher(original);

        //将填空替换为<img src=“”>的格式；
        StringBuffer mReplaceBuffer = new StringBuffer();
        HashMap<String, String> inputMap = new HashMap<>(answers.size());

        //输入框宽度为inputTagWidth个字符
        final int expectEditTextPaddingWidth = DisplayUtil.sp2px(MAGIC_EDIT_TEXT_FONT_SP) * inputTagWidth;


        // Only the marker and answer counts bound the loop; no width list is built.
        for (int i = 0; mMatcher.find() && i < answers.size(); i++) {
            String type = generateImageTag(mMatcher.group());
            inputMap.put(answers.get(i).getAnswerId(), type);
            mMatcher.appendReplacement(mReplaceBuffer, generateImageHtml(answers.get(i).getAnswerId(), expectEditTextPaddingWidth, mMatcher.group()));
        }

        mMatcher.appendTail(mReplaceBuffer);

        InputTextViewInfoModel model = new InputTextViewInfoModel(mReplaceBuffer.toString());
        model.setInputInfo(inputMap);
        return model;
    }

    /**
     * Only an exact "[SpaceG]" marker is a LaTeX input. "[Space]" and the anchor element both
     * count as normal text input.
     */
    private static String generateImageTag(String inputType) {

        return TextUtils.equals(inputType, "[SpaceG]") ? INPUT_TYPE_LATEX : INPUT_TYPE_NORMAL;

    }

    /**
     * The width is in pixels as computed by the caller, and MagicImageGetter later caps it at its
     * maximum width.
     */
    private static String generateImageHtml(String answerId, int width, String inputType) {
        // Gives e.g. " <img src='FENREZOAndroidInput_42,120,N'/> ". Fields are comma-separated for
        // getXLInputInfo, and the spaces keep the image apart from nearby text.
        return String.format(" <img src='%s%s,%d,%s'/> ", CUSTOM_INPUT_TAG, answerId, width, generateImageTag(inputType));

    }

    /**
     * Empty or null text counts as having no marker.
     */
    public static boolean isTextContainInputFlag(String original) {
        if (TextUtils.isEmpty(original)) {
            return false;
        }

        String regex = "<a href=\"http://www.w3school.com.cn\">白日依山尽</a>|\\[SpaceG?\\]";
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(original);
        return matcher.find();
    }


    /**
     * Every marker becomes the INPUT_BLANK_STRING literal, and empty or null text yields "".
     */
    public static String replaceInputToUnderLine(String original) {
        if (TextUtils.isEmpty(original)) {
            return "";
        }

        String regex = "<a href=\"http://www.w3school.com.cn\">白日依山尽</a>|\\[SpaceG?\\]";
        return original.replaceAll(regex, " _____ ");
    }


    public static String[] getXLInputInfo(String original) {
        String aString = original;
        if (TextUtils.isEmpty(aString)) {
            return null;
        }

        // String.split drops trailing empty fields, so a source ending in commas gives fewer
        // fields.
        return aString.split(",");
    }

    public static String getInputAnswerId(String[] realInputInfo) {
        if (CommonUtil.isEmpty(realInputInfo)) {
            return "";
        }

        // The tag prefix ends in one underscore, so the id is the second piece. An id that itself
        // contains "_" comes back cut at its first underscore.
        String[] segs = realInputInfo[0].split("_");

        if (segs.length < 2) {
            return "";
        }

        return segs[1];
    }

    public static String getInputAnswerId(String originInputInfo) {
        String[] realInputInfo = getXLInputInfo(originInputInfo);
        if (CommonUtil.isEmpty(realInputInfo)) {
            return "";
        }

        return getInputAnswerId(realInputInfo);
    }


    /**
     * Expects at least two fields, with the width as the second.
     */
    public static String getInputWidth(String[] realInputInfo) {
        if (CommonUtil.isEmpty(realInputInfo)) {
            return "";
        }

        return realInputInfo[1];
    }

    /**
     * 题目详情中，对于答案的设置
     */
    public static String colorAnswer(String answer, boolean isCorrect) {
        String string = isCorrect ? "#00b84c" : "#f14545";
        // LaTeX image answers get a colour command injected, and all other answers are wrapped in
        // a font tag with the hex colour.
        if (XLLatexUIHelper.isLatexImage(answer)) {
            string = isCorrect ? " \\color{green}" : " \\color{red}";
            return XLLatexUIHelper.setLatexImageColor(answer, string);
        } else {
            return wrapTextColor(answer, string);
        }
    }

    public static String wrapTextColor(String originText, String colorHEX) {

        if (TextUtils.isEmpty(originText)) {
            return "";
        }

        //如果含有图片，也不去给答案上色
        String imgRegex = "<img.*/?>";
        Pattern mImgPattern = Pattern.compile(imgRegex);
        Matcher mImgMatcher = mImgPattern.matcher(originText);
        // Any text containing an img tag is returned uncoloured. The greedy pattern only needs to
        // find one occurrence.
        if (mImgMatcher.find()) {
            return originText;
        }


        return String.format("<font color='%s'>%s</font>", colorHEX, originText);
    }


    public static String batchColorAnswer(List<String> originAnswerList, boolean isTotalCorrect) {

        if (CommonUtil.isEmpty(originAnswerList)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String string : originAnswerList) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            // Empty entries are skipped and the rest are joined with single spaces. The leading
            // space is cut below, so ["a", "", "b"] gives colour(a) + " " + colour(b).
            builder.append(" ").append(colorAnswer(string, isTotalCorrect));
        }

        if (builder.length() > 0) {
            return builder.substring(1);
        }
        return builder.toString();
    }

}
