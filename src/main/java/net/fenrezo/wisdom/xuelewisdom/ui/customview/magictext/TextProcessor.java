/*
 * Escapes loosely written markup into HTML. decorateText scans character by character, tracking
 * whether it is inside a quoted attribute value or an open tag, and asks isHtml whether each '<'
 * opens a real tag. isHtml uses isHasCloseTag to confirm opening tags, and isSpace is shared by
 * both scans.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

public class TextProcessor {

    /**
     * Turns text into HTML. Outside tags and quoted attribute values, newlines become <br/>, ASCII
     * and ideographic spaces become &nbsp;, and a '<' that does not start a tag becomes &lt;.
     */
    public static String decorateText(String transStr) {

        //原始字符用于输出
        final String originStr = transStr;
        //双引号按单引号参与判断
        transStr = transStr.replace("\"", "'");

        final int LEN = transStr.length();
        // Room for 50 extra chars, since escapes make the output longer.
        StringBuilder accept = new StringBuilder(LEN + 50);

        // Odd while inside a quoted attribute value; a quote opens only after '=' or '= ', and any
        // quote closes an open one.
        int quotationCount = 0;
        char c;
        // True from a '<' that isHtml accepts until the next '>' outside quotes; newlines and
        // spaces pass through raw meanwhile.
        boolean isTagBeginTag = false;
        boolean shouldFilterChar = false;

        for (int index = 0; index < LEN; index++) {
            c = transStr.charAt(index);
            if (c == '\n') {
                //处理换行
                if ((quotationCount % 2 == 0) && !isTagBeginTag) {
                    accept.append("<br/>");
                } else {
                    accept.append(c);
                }
            } else if (isSpace(c)) {
                //处理空格
                if ((quotationCount % 2 == 0) && !isTagBeginTag) {
                    accept.append("&nbsp;");
                    continue;
                }
                accept.append(c);
            } else {
                //通用逻辑处理
                shouldFilterChar = true;
                if ('\'' == c) {
                    if (quotationCount % 2 == 0) {
                        //判断是否是起点
                        if (index > 0) {
                            char curChar = transStr.charAt(index - 1);

                            if (curChar == '=') {
                                quotationCount++;
                            } else if (isSpace(curChar)) {
                                //前面的字符是空格字符，并且前两个字符为=符
                                if (index > 1 && transStr.charAt(index - 2) == '=') {
                                    quotationCount++;
                                }
                            }
                        }
                    } else {
                        quotationCount++;
                    }
                }

                // Outside quotes, a '<' followed by text stays raw only when isHtml accepts what
                // follows, as with 'b>x</b>'; otherwise, as in '3 < 4', it becomes &lt;.
                if (c == '<') {
                    if (quotationCount % 2 == 0) {
                        if (index < LEN - 1) {
                            //判断是否合法HTML标签，并进行判断
                            isTagBeginTag = isHtml(transStr.substring(index + 1));
                            if (!isTagBeginTag) {
                                accept.append("&lt;");
                            }
                            // A '<' that starts no tag is written only as &lt;, not raw as well.
                            shouldFilterChar = isTagBeginTag;
                        } else {
                            // A trailing '<' can start no tag.
                            accept.append("&lt;");
                            shouldFilterChar = false;
                        }
                    }
                }

                if (c == '>' && quotationCount % 2 == 0) {
                    //标签已经全部开闭，不处于该范围内
                    isTagBeginTag = false;
                }

                if (shouldFilterChar) {
                    // Output comes from the unchanged string, so double quotes survive even though
                    // the scan treated them as single.
                    accept.append(originStr.charAt(index));
                }
            }
        }
        return accept.toString();
    }

    /**
     * Checks the text after a '<'. It must begin with a letter, or with '/' for a closing tag, and
     * then the first deciding character wins: '<' rejects, a quote accepts only right after '=' or
     * '= ', and '/>' accepts. A '>' accepts a closing tag, or an opening one whose '</name>'
     * appears later, and running out of text rejects.
     */
    public static boolean isHtml(String processStr) {

        boolean isHtmlTagBottom = true;
        int len = processStr.length();
        //判断是否是合法HTML标签
        for (int index = 0; index < len; index++) {
            char c = processStr.charAt(index);
            if (index == 0) {
                if (c == '/') {
                    //以/打头的是结束标签
                    isHtmlTagBottom = false;
                    continue;
                }

                // Rejects anything but ASCII letters.
                if (c < 'A' || (c > 'Z' && c < 'a')) {
                    return false;
                }
                if (c > 'z') {
                    return false;
                }

            } else {
                if (c == '<') {
                    return false;
                }
                if (c == '\'') {
                    //判断是否是紧跟在=后面或者是=+空格
                    if (index > 0) {
                        char curChar = processStr.charAt(index - 1);
                        if (curChar == '=') {
                            return true;
                        }
                        if (isSpace(curChar)) {
                            if (index > 1 && processStr.charAt(index - 2) == '=') {
                                return true;
                            }
                        }
                    }
                    return false;
                }
                // For an opening tag the whole text before '>' is taken as the name, so with
                // 'b>x</b>' it looks for '</b>' after the '>'.
                if (c == '>') {
                    if (isHtmlTagBottom) {
                        //判断是是否含有结束标签
                        return isHasCloseTag(processStr.substring(0, index), processStr.substring(index + 1));
                    }
                    //如果是结束标签并且前面的都是标签没有出错，那么跳出循环，该处理为合法
                    return true;
                }

                if (c == '/') {
                    if (index < len - 1) {
                        if (processStr.charAt(index + 1) == '>') {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * @param dom    这个是头
     * @param subStr 这个是截取的两个标签中间字符串
     * @return
     */
    public static boolean isHasCloseTag(String dom, String subStr) {
        // Plain substring search anywhere in the rest of the text.
        return subStr.contains(String.format("</%s>", dom));
    }

    public static boolean isSpace(char curChar) {
        // ASCII space or the ideographic space.
        return curChar == ' ' || curChar == '　';
    }
}
