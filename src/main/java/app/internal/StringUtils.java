package app.internal;

/** The kotlin.text string helpers the screens use, for Java callers. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean contains(String text, String part, boolean ignoreCase) {
        return ignoreCase ? text.toLowerCase(java.util.Locale.ROOT).contains(part.toLowerCase(java.util.Locale.ROOT))
                : text.contains(part);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        if (suffix.length() > text.length()) return false;
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }

    /** Left-pads with '0' to the given length; a longer text is returned as it is. */
    public static String padStart(int length, String text) {
        StringBuilder out = new StringBuilder();
        for (int i = text.length(); i < length; i++) out.append('0');
        return out.append(text).toString();
    }
}
