/* Stand-in for the ERP platform's SQL-layer string helper. */
package kd.bos.ksql.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
