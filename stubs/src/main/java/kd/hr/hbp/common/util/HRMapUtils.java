/* Stand-in for the HR platform's map utilities. */
package kd.hr.hbp.common.util;

import java.util.Map;

public final class HRMapUtils {
    private HRMapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
