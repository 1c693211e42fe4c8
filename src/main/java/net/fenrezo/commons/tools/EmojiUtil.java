package net.fenrezo.commons.tools;

public class EmojiUtil {

    /**
     * True when the text holds an emoji: a character outside the basic plane (most emoji), one of
     * the symbol and dingbat blocks U+2600–U+27BF and U+2B00–U+2BFF, or an emoji joiner or
     * variation selector.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int codePoint) {
        return codePoint >= 0x10000
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3;
    }
}
