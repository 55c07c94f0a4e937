/* Stand-in for the platform's bundled map factory; hands on to Guava. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

public final class Maps {
    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int size) {
        return com.google.common.collect.Maps.newHashMapWithExpectedSize(size);
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return com.google.common.collect.Maps.newHashMap();
    }

    public static <K, V> java.util.LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int size) {
        return com.google.common.collect.Maps.newLinkedHashMapWithExpectedSize(size);
    }
}
