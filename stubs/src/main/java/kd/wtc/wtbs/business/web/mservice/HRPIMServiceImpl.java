/* Stand-in for the platform's gateway to the HR person-information app: reads its entities from the store. */
package kd.wtc.wtbs.business.web.mservice;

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
}
