/* Stand-in for the platform's attendance-person update: sets the given values on the wtp_attendperson rows. */
package kd.wtc.wtbs.business.web.attendperson;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AttendPersonUpdateServiceImpl {
    private static final AttendPersonUpdateServiceImpl INSTANCE = new AttendPersonUpdateServiceImpl();

    public static AttendPersonUpdateServiceImpl getInstance() {
        return INSTANCE;
    }

    public void updateOtherInfo(Map<Long, Map<String, Object>> valuesByPerson, Map<String, String> option) {
        valuesByPerson.forEach((personId, values) -> {
            List<DynamicObject> found = Store.find("wtp_attendperson", new QFilter("id", "=", personId));
            DynamicObject row = found.isEmpty() ? new DynamicObject() : found.get(0);
            row.set("id", personId);
            values.forEach(row::set);
            Store.save("wtp_attendperson", List.of(row));
        });
    }
}
