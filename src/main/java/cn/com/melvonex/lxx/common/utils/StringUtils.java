package cn.com.melvonex.lxx.common.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Whether the text holds an emoji: a character outside the basic plane (a surrogate pair), or
     * one of the symbol/dingbat blocks and the emoji variation selector.
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
