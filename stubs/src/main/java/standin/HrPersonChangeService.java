/*
 * Stand-in for the HR apps' person-change services: the changes of a change record (hpfs_chgrecord, entry rows
 * "entry": entity, chgmode, idbefore, idafter), the versions of a person entity by boid, the attendance org of
 * admin orgs (hrcs_orgstrategy: adminorg -> hrbu) and the consumed-message marks, kept as run messages.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HrPersonChangeService {
    /** {"data": {"data": [changes], "effectTime": millis}}; an unknown record gives no data. */
    public Map<String, Map<String, Object>> getChgInfoDetailByRecordId(Long recordId) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (DynamicObject record : Store.find("hpfs_chgrecord", new QFilter("id", "=", recordId))) {
            List<Map<String, Object>> changes = new ArrayList<>();
            record.getDynamicObjectCollection("entry").forEach(change -> changes.add(Values.refsAsIds(change)));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", changes);
            data.put("effectTime", record.getDate("effecttime").getTime());
            result.put("data", data);
        }
        return result;
    }

    /** The versions of a person entity's business object, references as x_id. */
    public List<Map<String, Object>> listInfo(String entity, Object fields, Long boId, Object option) {
        List<Map<String, Object>> result = new ArrayList<>();
        Store.find(entity, new QFilter("boid", "=", boId)).forEach(row -> result.add(Values.refsAsIds(row)));
        return result;
    }

    /** [{"hrBuId": org}] for each strategy row of the given admin orgs. */
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgToBizTypes, Long objectType) {
        List<Map<String, Long>> result = new ArrayList<>();
        Store.find("hrcs_orgstrategy", new QFilter("adminorg", "in", orgToBizTypes.keySet()))
                .forEach(row -> result.add(Map.of("hrBuId", row.getLong("hrbu.id"))));
        return result;
    }

    public void updateConsumeMsgInfo(Map<String, Object> consumeMsg) {
        Store.message(consumeMsg);
    }
}
