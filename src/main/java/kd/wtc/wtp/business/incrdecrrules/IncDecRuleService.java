/*
 * Builds the query filters that list the increment/decrement configurations a rule may use at a
 * given effective date. getIncDecConfCommonFilter is the entry point and calls
 * getConditionForUnSelectOption to leave out configurations already referenced by the given entry
 * rows. The class holds no state.
 */
package kd.wtc.wtp.business.incrdecrrules;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * Description: 增减配置服务类
 */
public class IncDecRuleService {

    /**
     * With a date it returns five filters: status "1", first effective date on or before the rule
     * date, control strategy other than "7", an id outside the entry references, and suittype
     * equal to the argument.
     */
    public List<QFilter> getIncDecConfCommonFilter(Date ruleEffectDate, DynamicObjectCollection entryEntity,
                                                   String entryEntityColKey, String suittype) {
        //无生效日期时返回不匹配任何数据的过滤条件
        if (ruleEffectDate == null) {
            return Lists.newArrayList(new QFilter("id", "=", 0L));
        }

        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("datastatus", "=", "1"));
        qFilters.add(new QFilter("firstbsed", "<=", ruleEffectDate));
        qFilters.add(new QFilter("ctrlstrategy", "!=", "7"));
        qFilters.addAll(getConditionForUnSelectOption(entryEntity, entryEntityColKey));
        qFilters.add(new QFilter("suittype", "=", suittype));
        return qFilters;
    }

    private List<QFilter> getConditionForUnSelectOption(DynamicObjectCollection entity, String key) {
        ArrayList<Long> ids = new ArrayList<>();
        // Rows whose field under key is empty are skipped; duplicate ids do not change the outcome
        // of the "not in" test.
        for (DynamicObject it : entity) {
            DynamicObject dynamicObject = it.getDynamicObject(key);
            if (dynamicObject != null) {
                ids.add(dynamicObject.getLong("id"));
            }
        }
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("id", "not in", ids));
        return qFilters;
    }
}
