package net.fenrezo.commons.tools;

import net.fenrezo.commons.tools.security.MD5;

public class MD5Utils {

    /**
     * Lower-case hex MD5 of the text; null gives "".
     */
    public static String md5(String text) {
        return text == null ? "" : MD5.encode(text);
    }
}
