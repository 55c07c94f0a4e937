/* Stand-in for the platform's HR personnel-file gateway: reads the employees' files (hspm_ermanfile) kept in the store. */
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HSPMServiceImpl {
    private static final HSPMServiceImpl INSTANCE = new HSPMServiceImpl();

    public static HSPMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The person's files of that business-org employee, references as x_id. */
    public List<Map<String, Object>> queryErManFileDetail(long personId, long depEmpId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : Store.find("hspm_ermanfile", new QFilter("person", "=", personId), new QFilter("depemp", "=", depEmpId))) {
            Map<String, Object> map = new LinkedHashMap<>();
            row.rawValues().forEach((key, value) -> map.put(value instanceof DynamicObject ? key + "_id" : key,
                    value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value));
            result.add(map);
        }
        return result;
    }
}
