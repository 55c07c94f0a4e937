/* Stand-in for the ERP platform's object helper: null, an empty text, collection, map or array counts as empty. */
package kd.bos.dataentity.utils;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
