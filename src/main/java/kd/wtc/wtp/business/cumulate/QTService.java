package kd.wtc.wtp.business.cumulate;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;

/**
 * Quota services. Deduction rule versions are the rows of wtp_deductionrule (id = version id): unit, lower
 * limit and the entry deductorder whose rows name a quota type (qttype) in priority order (seq).
 */
public class QTService {
    private static final HRBaseServiceHelper deductRuleDao = new HRBaseServiceHelper("wtp_deductionrule");

    /** The rule versions of the given ids, keyed by version id; unknown ids are absent. */
    public static Map<Long, QTDeductRule> loadDeductRuleWithVId(Collection<Long> ruleVersionIds) {
        Map<Long, QTDeductRule> map = new HashMap<>(16);
        for (DynamicObject row : deductRuleDao.query("id,unit,lowerlimit,deductorder", new QFilter("id", "in", ruleVersionIds).toArray())) {
            QTDeductRule rule = new QTDeductRule();
            rule.setId(row.getLong("id"));
            rule.setUnit(row.getString("unit"));
            rule.setLowerLimit(row.containsProperty("lowerlimit") ? row.getBigDecimal("lowerlimit") : BigDecimal.ZERO);
            rule.setDeductOrder(row.getDynamicObjectCollection("deductorder").stream()
                    .sorted((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")))
                    .map(order -> new QTType(order.getLong("qttype.id"))).collect(Collectors.toList()));
            map.put(rule.getId(), rule);
        }
        return map;
    }
}
