/* Stand-in for the platform's bundled set factory; hands on to Guava. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

public final class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSet(Iterable<? extends E> elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int size) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(size);
    }
}
