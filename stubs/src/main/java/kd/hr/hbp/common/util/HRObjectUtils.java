/* Stand-in for the HR platform's object helper. */
package kd.hr.hbp.common.util;

import java.util.Objects;
import java.util.Collection;
import java.util.Map;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    /** Null, an empty text, collection, map or array counts as empty. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && java.lang.reflect.Array.getLength(value) == 0;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
