/* Stand-in for the ERP platform's row helper: a row's values as a map. */
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.dataset.AbstractRow;

public final class RowUtil {
    private RowUtil() {
    }

    public static Map<String, Object> toMap(Row row) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (row instanceof AbstractRow) {
            for (Field field : ((AbstractRow) row).getRowMeta().getFields()) {
                map.put(field.toString(), row.get(field.toString()));
            }
        }
        return map;
    }
}
