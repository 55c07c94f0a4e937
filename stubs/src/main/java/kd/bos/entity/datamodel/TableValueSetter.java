/* Stand-in for the ERP platform's bulk values of entry rows: field values by row. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final String[] fields;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields = fields;
    }

    public TableValueSetter addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length && i < fields.length; i++) {
            row.put(fields[i], values[i]);
        }
        rows.add(row);
        return this;
    }

    public void set(String field, Object value, int row) {
        rows.get(row).put(field, value);
    }

    /** Stand-in internal: the rows set. */
    public List<Map<String, Object>> rows() {
        return rows;
    }
}
