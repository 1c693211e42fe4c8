/*
 * Lazily created singleton that encrypts a string with AESUtil under the class key and URL-encodes
 * the result as UTF-8. On any exception it prints the trace and returns the input unchanged.
 */
package net.fenrezo.commons.tools.security;

import java.net.URLEncoder;

public class Encoding {
    private static Encoding instance;
    private static final String key = "REPLACE_WITH_KEY";

    public static Encoding getInstance() {
        if (instance == null) {
            instance = new Encoding();
        }
        return instance;
    }

    public String postJsonEncode(String input) {
        try {
            return URLEncoder.encode(AESUtil.encrypt(input, key), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }
}
