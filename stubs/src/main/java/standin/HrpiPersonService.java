/* Stand-in for the HR person-information app's person service: reads the person records kept in the store. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HrpiPersonService {
    /** The records of an attached entity (such as hrpi_fertilityinfo) of the given persons, references as x_id. */
    public List<Map<String, Object>> listBatchPersonAttachs(List<Long> personIds, Object unused, String entity) {
        List<Map<String, Object>> result = new ArrayList<>();
        Store.find(entity, new QFilter("person", "in", personIds)).forEach(row -> result.add(Values.refsAsIds(row)));
        return result;
    }

    /** The user of each person: {"success": true, "data": {personId: {"user": id}}}, from hrpi_personuserrel. */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> persons) {
        Map<Long, Object> data = new LinkedHashMap<>();
        for (DynamicObject rel : Store.find("hrpi_personuserrel", new QFilter("person", "in", persons.get("person")))) {
            data.put(rel.getLong("person"), Map.of("user", rel.getLong("user")));
        }
        return Map.of("success", Boolean.TRUE, "data", data);
    }
}
