package cn.com.melvonex.lxx.common.utils;

public class StringUtils {

    private static final String REGEX_SPECIAL = "\\$()*+.[]?^{}|";
    private static final String FILE_NAME_ILLEGAL = "\\/:*?\"<>|";

    /**
     * Whether the text holds an emoji (pictographs, symbols/dingbats, their joiners and variation
     * selector). Chinese, Latin and ordinary punctuation are not emoji.
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * Escapes the regular-expression metacharacters so the text is matched literally
     * (e.g. "a.b" → "a\.b").
     */
    public static String escapeExprSpecialWord(String keyword) {
        if (keyword == null || keyword.length() == 0) {
            return keyword;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyword.length(); i++) {
            char c = keyword.charAt(i);
            if (REGEX_SPECIAL.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Makes a text usable as a file name: characters a file name can't hold (\ / : * ? " < > | and
     * control characters) become "_".
     */
    public static String replaceStr(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(FILE_NAME_ILLEGAL.indexOf(c) >= 0 || c < 0x20 ? '_' : c);
        }
        return sb.toString();
    }

    /**
     * Escapes a text for use inside a JSON string literal (quotes, backslash, control characters).
     */
    public static String string2Json(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }
}
