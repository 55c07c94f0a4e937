/* Stand-in for the platform's collection helper. */
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WTCCollections {
    private WTCCollections() {
    }

    public static <T> Set<T> modifiableEmptySet() {
        return new HashSet<>(16);
    }

    public static <K, V> Map<K, V> modifiableEmptyMap() {
        return new HashMap<>(16);
    }

    @SafeVarargs
    public static <T> List<T> modifiableList(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
