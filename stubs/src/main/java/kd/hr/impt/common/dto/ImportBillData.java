/* Stand-in for the HR platform's import row set: the entity imported and its rows (JSON objects by row key). */
package kd.hr.impt.common.dto;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportBillData {
    private String mainEntityId;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public String getMainEntityId() {
        return mainEntityId;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
