package net.fenrezo.commons.tools;

public class ConvertUtil {

    /**
     * The server sends numbers as "3", "3.0" or "3.5"; the fraction is dropped. Null or
     * non-numeric text gives 0.
     */
    public static int toIntForServer(String value) {
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
