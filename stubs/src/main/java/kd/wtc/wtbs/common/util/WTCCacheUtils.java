/* Stand-in for the platform's cache access: one in-process cache. */
package kd.wtc.wtbs.common.util;

import kd.bos.cache.DistributeSessionlessCache;

public final class WTCCacheUtils {
    private static final DistributeSessionlessCache CACHE = new DistributeSessionlessCache();

    private WTCCacheUtils() {
    }

    public static DistributeSessionlessCache getCache() {
        return CACHE;
    }

    public static String getKey(String app, String key) {
        return app + "_" + key;
    }
}
