/*
 * Builds the objects passed to the outward deduction interface from quota line details. One source
 * is a stored detail row read by field name; the other is a pool detail with its extra slot, whose
 * extra value is never below zero. Both paths turn the rule unit into a bill unit with
 * convert2OuterBillUnit. The two list helpers return one-element lists that, unlike
 * Collections.singletonList, still accept adds and removes.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/** Conversions between the quota model and the parameters of the outward deduction interface. */
public class QTOuterParamUtils {

    /**
     * The LinkedList suits callers that go on to insert or remove at the ends.
     */
    public static <T> List<T> modifiableSingletonLinkedList(T element) {
        List<T> list = new LinkedList<>();
        list.add(element);
        return list;
    }

    /**
     * A capacity of 4 lets a few more adds happen without the array growing.
     */
    public static <T> List<T> modifiableSingletonList(T element) {
        List<T> list = new ArrayList<>(4);
        list.add(element);
        return list;
    }

    /** A rule unit "D" is a bill unit of days ("day"); any other a bill unit of hours ("hour"). */
    public static String convert2OuterBillUnit(String ruleUnit) {
        return "D".equals(ruleUnit) ? "day" : "hour";
    }

    /**
     * The unit is a rule unit, not a bill unit: "D" becomes "day", and any other value, null
     * included, becomes "hour".
     */
    public static UsableQuotaInfo parse2UsableQuotaInfo(DynamicObject detailRow, String unit) {
        UsableQuotaInfo info = new UsableQuotaInfo();
        info.setLineDetailId(detailRow.getLong("id"));
        info.setQtTypeId(detailRow.getLong("qttype.id"));
        info.setUnit(convert2OuterBillUnit(unit));
        info.setUseStartDate(detailRow.getDate("usestartdate"));
        info.setUseEndDate(detailRow.getDate("useenddate"));
        info.setUsableValue(detailRow.getBigDecimal("usablevalue"));
        info.setCanBeOdValue(detailRow.getBigDecimal("canbeodvalue"));
        info.setFreezeValue(detailRow.getBigDecimal("freezevalue"));
        info.setUsedValue(detailRow.getBigDecimal("usedvalue"));
        return info;
    }

    /**
     * The quota values come from the wrapped detail; only the extra value comes from the wrapper's
     * slot.
     */
    public static AffluentUsableQuotaInfo parse2AffluentUsableQuotaInfo(AffluentQTLineDetail detailWrapper, String unit) {
        QTLineDetail detail = detailWrapper.getSrc();
        AffluentUsableQuotaInfo info = new AffluentUsableQuotaInfo();
        info.setLineDetailId(detail.getId());
        info.setQtTypeId(detail.getQtTypeId());
        info.setUnit(convert2OuterBillUnit(unit));
        info.setUseStartDate(detail.getUseStartDate());
        info.setUseEndDate(detail.getUseEndDate());
        info.setUsableValue(detail.getUsableValue());
        info.setCanBeOdValue(detail.getCanBeOdValue());
        info.setFreezeValue(detail.getFreezeValue());
        info.setUsedValue(detail.getUsedValue());
        // The extra value is floored at zero. With extra 2 and usable -3, the actual value is 2 +
        // (-3) = -1, so 0 is sent. With extra 2 and usable 1, the actual value is 2 + 0 = 2.
        info.setExtraValue(detailWrapper.getActualCanBeUseExtraValue().max(BigDecimal.ZERO));
        return info;
    }
}
