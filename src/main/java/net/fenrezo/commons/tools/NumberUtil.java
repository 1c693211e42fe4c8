/*
 * Parses number text and maps values to score bands, returning 0 instead of throwing for empty,
 * null or malformed input. Each method works alone.
 */
package net.fenrezo.commons.tools;

import android.text.TextUtils;

public class NumberUtil {
    /**
     * Empty, null, non-numeric or out-of-range text gives 0, so 0 cannot be told apart from a
     * failure.
     */
    public static int strToInt(String num) {
        if (TextUtils.isEmpty(num)) {
            return 0;
        }
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long strToLong(String num) {
        if (TextUtils.isEmpty(num)) {
            return 0;
        }
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double strToDouble(String num) {
        if (TextUtils.isEmpty(num)) {
            return 0;
        }
        try {
            return Double.parseDouble(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float strToFloat(String num) {
        if (TextUtils.isEmpty(num)) {
            return 0;
        }
        try {
            return Float.parseFloat(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int strToPercent(String num, String total) {
        if (TextUtils.isEmpty(num)) {
            return 0;
        }
        // Only the literal text "0" is caught here. Other zero spellings reach the division.
        if (TextUtils.isEmpty(total) || "0".equals(total)) {
            return 0;
        }
        try {
            float numFloat = Float.parseFloat(num);
            float totalFloat = Float.parseFloat(total);
            // Adding 0.5 before the int cast rounds to the nearest percent. For example, 1 of 3
            // gives 33.83 → 33, and 2 of 3 gives 67.17 → 67.
            double result = numFloat / totalFloat * 100 + 0.5;
            return (int) result;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int numScopes(int num) {
        int result;
        if (num >= 0 && num <= 40) {//[0,40]
            result = 1;
        } else if (40 < num && num <= 60) {//(40,60]
            result = 2;
        } else if (60 < num && num <= 100) {//(60,100]
            result = 3;
        } else {
            // Negative values and values above 100 give band 0.
            result = 0;
        }
        return result;
    }


    public static int numScopes1(int num) {
        int result;
        if (num >= 0 && num <= 2) {//[0,2]
            result = 1;
        } else if (2 < num && num <= 3) {//(2,3]
            result = 2;
        } else if (3 < num && num <= 5) {//(3,5]
            result = 3;
        } else {
            // Negative values and values above 5 give band 0.
            result = 0;
        }
        return result;
    }
}
