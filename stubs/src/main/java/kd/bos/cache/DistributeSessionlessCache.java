/* Stand-in for the ERP platform's distributed cache: one map in this process, entries expire. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * All instances share one static map, and an expired entry is removed only when get reads it.
 */
public class DistributeSessionlessCache {
    private static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

    public String get(String key) {
        Object[] entry = ENTRIES.get(key);
        if (entry == null || (long) entry[1] < System.currentTimeMillis()) {
            ENTRIES.remove(key);
            return null;
        }
        return (String) entry[0];
    }

    public void put(String key, String value, int seconds) {
        put(key, value, seconds, TimeUnit.SECONDS);
    }

    public void put(String key, String value, int timeout, TimeUnit unit) {
        ENTRIES.put(key, new Object[]{value, System.currentTimeMillis() + unit.toMillis(timeout)});
    }
}
