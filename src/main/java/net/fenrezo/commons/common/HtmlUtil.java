package net.fenrezo.commons.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {

    /**
     * Values of an attribute on every tag of a kind, e.g. ("&lt;img src=\"a.png\"/&gt;", "img",
     * "src") gives ["a.png"]. Tag and attribute names match case-insensitively; the value may be in
     * double or single quotes. Never returns null.
     */
    public static List<String> matchAttr(String html, String tag, String attr) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return result;
        }
        Pattern tagPattern = Pattern.compile("<" + Pattern.quote(tag) + "\\b[^>]*>", Pattern.CASE_INSENSITIVE);
        Pattern attrPattern = Pattern.compile("\\s" + Pattern.quote(attr) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);
        Matcher tagMatcher = tagPattern.matcher(html);
        while (tagMatcher.find()) {
            Matcher attrMatcher = attrPattern.matcher(tagMatcher.group());
            if (attrMatcher.find()) {
                result.add(attrMatcher.group(2) != null ? attrMatcher.group(2) : attrMatcher.group(3));
            }
        }
        return result;
    }
}
