/* Stand-in for the platform's data-object helper. */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    /** The id a property holds, whether it holds a reference object or a bare id. */
    public static long getBaseDataId(DynamicObject object, String property) {
        return object == null ? 0L : object.getLong(property);
    }
}
