/* Stand-in for the platform's map utility. */
package com.kingdee.bos.qing.util;

import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
