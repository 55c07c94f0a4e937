/* Stand-in for the platform's kinds of inventory data a deduction result carries. */
package kd.wtc.wtbs.common.deduction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum QTApplyInventory {
    involved_line_detail_deduct_info, before_frozen_entry_quota_info, remain_quota_info;

    /** The kinds listed under "QTApplyInventory" of a result's data, as a new list. */
    public static List<QTApplyInventory> parseQTApplyInventory(Map<String, Object> retData) {
        List<QTApplyInventory> list = new ArrayList<>();
        Object listed = retData == null ? null : retData.get("QTApplyInventory");
        if (listed instanceof List) {
            for (Object kind : (List<?>) listed) {
                list.add(kind instanceof QTApplyInventory ? (QTApplyInventory) kind : valueOf(kind.toString()));
            }
        }
        return list;
    }
}
