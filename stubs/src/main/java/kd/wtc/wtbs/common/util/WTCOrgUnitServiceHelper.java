/* Stand-in for the platform's organisation helper: the HR root organisation (the org with no parent). */
package kd.wtc.wtbs.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class WTCOrgUnitServiceHelper {
    private WTCOrgUnitServiceHelper() {
    }

    public static long getHRDefaultRootOrgId() {
        List<DynamicObject> roots = Store.find("haos_adminorghr", new QFilter("parentorg", "is null", null));
        return roots.isEmpty() ? 0L : roots.get(0).getLong("id");
    }
}
