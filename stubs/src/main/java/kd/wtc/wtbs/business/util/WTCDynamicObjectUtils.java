/* Stand-in for the platform's data-object helper. */
package kd.wtc.wtbs.business.util;

import standin.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    /** The id a property holds, whether it holds a reference object or a bare id. */
    public static long getBaseDataId(DynamicObject object, String property) {
        return object == null ? 0L : object.getLong(property);
    }

    /** The stored object of an entity by id, or an id-only object when it is not stored. */
    public static DynamicObject getDy(String entity, long id) {
        java.util.List<DynamicObject> found = Store.find(entity, new QFilter("id", "=", id));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        DynamicObject object = new DynamicObject(kd.bos.servicehelper.MetadataServiceHelper.getDataEntityType(entity));
        object.set("id", id);
        return object;
    }
}
