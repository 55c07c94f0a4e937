/* Stand-in for the platform's string helper. */
package kd.wtc.wtbs.common.util;

import java.util.List;
public final class WTCStringUtils {
    private WTCStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String joinStr(String... parts) {
        return String.join("", parts);
    }

    public static String joinOnComma(String... parts) {
        return String.join(",", parts);
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    public static String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }

    public static String joinOnDot(String a, String b) {
        return a + "." + b;
    }
}
