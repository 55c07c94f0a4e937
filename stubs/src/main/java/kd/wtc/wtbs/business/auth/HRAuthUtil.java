/* Stand-in for the platform's permission helper: the fields of files that a task detail is made from. */
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRAuthUtil {
    private HRAuthUtil() {
    }

    /** One map per file version: its file boid, version id and attendance person. */
    public static List<Map<String, Object>> getAuthFieldByAttFileDynBatch(List<DynamicObject> attFiles) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject attFile : attFiles) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("attfileboid", attFile.getLong("boid"));
            fields.put("attfileid", attFile.getLong("id"));
            fields.put("attpersonid", attFile.getLong("attperson.id"));
            result.add(fields);
        }
        return result;
    }
}
