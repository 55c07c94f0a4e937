/* Stand-in for the integration app's coordination-log service: loads and saves the logs (wtis_coordinationlog) kept in the store. */
package standin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class CoordinationLogService {
    private static final String ENTITY = "wtis_coordinationlog";

    public DynamicObject[] load(List<Long> ids) {
        return Store.find(ENTITY, new QFilter("id", "in", ids)).toArray(new DynamicObject[0]);
    }

    public void update(List<DynamicObject> logs) {
        Store.save(ENTITY, logs);
    }

    public void saveLog(DynamicObject log) {
        Store.save(ENTITY, List.of(log));
    }
}
