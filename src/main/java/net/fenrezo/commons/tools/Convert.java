package net.fenrezo.commons.tools;

/**
 * Number parsing of server strings: null or non-numeric text gives 0.
 */
public class Convert {

    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }
}
