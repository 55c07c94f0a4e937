/* Stand-in for the platform's base-data helper: which objects other stored rows reference. */
package kd.wtc.wtbs.business.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class BaseDataUtils {
    private BaseDataUtils() {
    }

    /** For each id: whether a row of another entity holds a reference (a nested object) with that id. */
    public static Map<Object, BaseDataCheckRefrenceResult> existReferences(String entityName, Object[] ids) {
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        for (Object id : ids) {
            boolean referenced = false;
            for (String entity : Store.entityNames()) {
                if (!entity.equalsIgnoreCase(entityName)) {
                    for (DynamicObject row : Store.find(entity)) {
                        referenced |= row.rawValues().values().stream()
                                .anyMatch(v -> v instanceof DynamicObject && String.valueOf(((DynamicObject) v).get("id")).equals(String.valueOf(id)));
                    }
                }
            }
            result.put(id, new BaseDataCheckRefrenceResult(referenced));
        }
        return result;
    }
}
