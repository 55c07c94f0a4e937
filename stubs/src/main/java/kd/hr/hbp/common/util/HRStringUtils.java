/* Stand-in for the HR platform's string helper. */
package kd.hr.hbp.common.util;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
