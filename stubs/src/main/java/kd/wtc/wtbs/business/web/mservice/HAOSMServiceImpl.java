/* Stand-in for the platform's organisation gateway: versions of haos_adminorghr (by boid) overlapping a range. */
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HAOSMServiceImpl {
    private static final HAOSMServiceImpl INSTANCE = new HAOSMServiceImpl();

    public static HAOSMServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<Long, List<Map<String, Object>>> batchGetOrgInfo(Date start, Date end, List<Long> orgIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject row : Store.find("haos_adminorghr", new QFilter("boid", "in", orgIds), new QFilter("bsed", "<=", end),
                new QFilter("bsled", ">=", start))) {
            Map<String, Object> version = new LinkedHashMap<>(row.rawValues());
            version.put("bsed", row.getDate("bsed"));
            version.put("bsled", row.getDate("bsled"));
            result.computeIfAbsent(row.getLong("boid"), k -> new ArrayList<>()).add(version);
        }
        return result;
    }
}
