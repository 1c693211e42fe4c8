/*
 * Tags an HTML snippet with formula data by inserting an XLLatex attribute just ahead of its first
 * src attribute.
 */
package net.fenrezo.android.handwrite.util;

public class LaTeXHelper {
    public static final String XL_LATEX_TAG = "XLLatex";

    public static String generateTag(String data, String html) {
        int startIndex = html.indexOf("src");
        if (startIndex > 0) {  //在 src 属性前插入公式属性
            StringBuilder addBuilder = new StringBuilder();
            addBuilder.append(" ");
            addBuilder.append(XL_LATEX_TAG);
            addBuilder.append("=");
            addBuilder.append("\"");
            addBuilder.append(data);
            addBuilder.append("\" ");
            StringBuilder afterBuilder = new StringBuilder(html);
            // Insertion happens one character before src. For <img src="a"> src sits at 5, so the
            // text goes in at 4, giving <img XLLatex="d"  src="a">. Without src, or with src at
            // index 0, the result is an empty string.
            afterBuilder.insert(startIndex - 1, addBuilder);
            return afterBuilder.toString();
        }
        return "";

    }

}
