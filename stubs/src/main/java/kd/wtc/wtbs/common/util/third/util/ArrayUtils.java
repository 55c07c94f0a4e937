/* Stand-in for the platform's bundled array helper; hands on to commons-lang3. */
package kd.wtc.wtbs.common.util.third.util;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static boolean isNotEmpty(Object[] array) {
        return org.apache.commons.lang3.ArrayUtils.isNotEmpty(array);
    }

    public static int[] toPrimitive(Integer[] array) {
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(array);
    }
}
