/* Stand-in for the platform's app parameters: rows of wtbs_appparam (app, key, value). */
package kd.wtc.wtbs.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class SystemParamQueryUtil {
    private SystemParamQueryUtil() {
    }

    public static Object loadAppParameterFromCache(String key, String app) {
        List<DynamicObject> rows = Store.find("wtbs_appparam", new QFilter("app", "=", app), new QFilter("key", "=", key));
        return rows.isEmpty() ? null : rows.get(0).get("value");
    }
}
