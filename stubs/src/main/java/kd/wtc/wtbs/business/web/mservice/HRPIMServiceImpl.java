/* Stand-in for the platform's gateway to the HR person-information app: reads its entities from the store. */
package kd.wtc.wtbs.business.web.mservice;

import standin.Store;
import java.util.Map;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Date;
import java.util.ArrayList;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIMServiceImpl {
    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entity) {
        return new HRBaseServiceHelper(entity).query(fields, new QFilter[]{filter});
    }

    /** The employee of each user: {"success": true, "data": {userId: {"employee": id}}}, from hrpi_personuserrel. */
    public java.util.Map<String, Object> queryPersonInfoByUserIds(java.util.List<Long> userIds) {
        java.util.Map<Long, Object> data = new java.util.HashMap<>();
        for (DynamicObject rel : standin.Store.find("hrpi_personuserrel", new QFilter("user", "in", userIds))) {
            data.put(rel.getLong("user"), java.util.Map.of("employee", rel.getLong("employee")));
        }
        return java.util.Map.of("success", Boolean.TRUE, "data", data);
    }

    /** The employees' rows of an attachment entity as maps, the employee and references given as ids, dates as dates. */
    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, Object option, String entity) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : Store.find(entity, new QFilter("employee", "in", employeeIds))) {
            Map<String, Object> map = new LinkedHashMap<>();
            row.rawValues().forEach((key, value) -> {
                if (value instanceof DynamicObject) {
                    map.put(key + "_id", ((DynamicObject) value).getLong("id"));
                    value = ((DynamicObject) value).getLong("id");
                }
                map.put(key, value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}.*") ? standin.Values.toDate(value) : value);
            });
            rows.add(map);
        }
        return rows;
    }

    public List<DynamicObject> listInfoById(List<Long> ids, String entity) {
        return Store.find(entity, new QFilter("id", "in", ids));
    }

    /** The persons' rows of an entity in force at some day of [start, end]. */
    public List<DynamicObject> listIntersectBusinessInfo(String entity, String fields, Date start, Date end, List<Long> personIds,
                                                         Object option1, Object option2) {
        return Store.find(entity, new QFilter("person", "in", personIds), new QFilter("startdate", "<=", end), new QFilter("enddate", ">=", start));
    }

    /** The direct superiors of the departments' employees: hrpi_directsuperior rows by depemp. */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depEmpIds) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject row : Store.find("hrpi_directsuperior", new QFilter("depemp", "in", depEmpIds))) {
            result.computeIfAbsent(row.getLong("depemp.id"), k -> new ArrayList<>()).add(new LinkedHashMap<>(row.rawValues()));
        }
        return result;
    }

    /** The organisations' heads: haos_orgcharge rows. */
    public List<Map<String, Object>> getMainChargeByOrg(List<Long> orgIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : Store.find("haos_orgcharge", new QFilter("org", "in", orgIds))) {
            result.add(new LinkedHashMap<>(row.rawValues()));
        }
        return result;
    }
}
