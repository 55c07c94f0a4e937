/* Stand-in for the platform's bundled list factory; hands on to Guava. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.List;

public final class Lists {
    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int capacity) {
        return com.google.common.collect.Lists.newArrayListWithCapacity(capacity);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(size);
    }

    public static <T> List<List<T>> partition(List<T> list, int size) {
        return com.google.common.collect.Lists.partition(list, size);
    }
}
