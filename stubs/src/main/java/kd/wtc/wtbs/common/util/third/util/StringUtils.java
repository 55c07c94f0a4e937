/* Stand-in for the platform's bundled string helper; hands on to commons-lang3. */
package kd.wtc.wtbs.common.util.third.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(text);
    }

    public static boolean isEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }

    /**
     * Unlike commons-lang3, null parts join as "null" here, and a null list throws.
     */
    public static String join(java.util.List<String> parts, String separator) {
        return String.join(separator, parts);
    }
}
