/* Stand-in for the platform's business helper. */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WtbsBusinessUtils {
    private WtbsBusinessUtils() {
    }

    /** Copies every property the source holds onto the target. */
    public static void propertyCopyToDynamicObject(DynamicObject source, DynamicObject target) {
        source.rawValues().forEach(target::set);
    }
}
