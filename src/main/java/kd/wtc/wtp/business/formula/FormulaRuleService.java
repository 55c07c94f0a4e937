/*
 * Builds QFilter lists for the F7 pickers used when a formula rule is created or revised, and
 * reads account plans, account steps, formula configs and attendance items through one static
 * helper per entity. Every filter builder returns a filter on id 0 when the effective date is
 * null. getAccountStepF7Filter combines date, state and account-type conditions with the step ids
 * that getRelatedAndFilteredAndSortedAccountSteps collects from the chosen plan.
 * getFormulaConfigResultItemMap joins configs to their result-item records with two queries.
 */
package kd.wtc.wtp.business.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 创建-修订公式时相关的计算规则处理服务
 */
public class FormulaRuleService {

    private static final HRBaseServiceHelper ACCOUNTPLAN_HELPER = new HRBaseServiceHelper("wtp_accountplan");
    private static final HRBaseServiceHelper ACCOUNTSTEP_HELPER = new HRBaseServiceHelper("wtp_accountsteps");
    private static final HRBaseServiceHelper FORMULASET_HELPER = new HRBaseServiceHelper("wtp_formulaset");
    private static final HRBaseServiceHelper ATTITEM_HELPER = new HRBaseServiceHelper("wtbd_attitem");


    /**
     * 获取核算方案过滤条件.
     * - 生效日期小于等于公式规则生效日期
     * - 场景1: 类型为A; 场景2: 类型为C且核算模式为C
     *
     * @param ruleEffectDate 公式规则生效日期
     * @param scene          使用场景
     * @return 过滤条件
     */
    public List<QFilter> getAccountPlanFilter(final Date ruleEffectDate, final String scene) {
        // With no effective date, an id-equals-0 filter is returned in place of the date filter.
        if (ruleEffectDate == null) {
            return Lists.newArrayList(new QFilter("id", QCP.equals, 0L));
        }
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("firstbsed", QCP.less_equals, ruleEffectDate));
        // A scene other than "1" or "2", including null, leaves only the date condition.
        if (HRStringUtils.equals("1", scene)) {
            qFilters.add(new QFilter("accounttype", QCP.equals, "A"));
        } else if (HRStringUtils.equals("2", scene)) {
            qFilters.add(new QFilter("accounttype", QCP.equals, "C"));
            qFilters.add(new QFilter("accountmode", QCP.equals, "C"));
        }
        return qFilters;
    }

    /**
     * 获取指定核算方案下的核算步骤, 然后步骤等过滤和排序.
     * - 获取核算方案下的所有步骤.
     * - 过滤: 使用中(calrule=1)的步骤
     * - 排序: 按步骤id排序
     *
     * @param accountPlanId 核算方案id
     * @return 排序后的核算步骤列表.
     */
    public Map<String, LocaleString> getRelatedAndFilteredAndSortedAccountSteps(final Long accountPlanId) {
        // Loads the plan by id; if none matches, the method returns an empty map.
        DynamicObject accountPlan = ACCOUNTPLAN_HELPER.loadDynamicObject(new QFilter("id", QCP.equals, accountPlanId));
        if (null == accountPlan) {
            return Collections.emptyMap();
        }
        // Each entry row is a phase, and its subentryentity rows point to steps through stepid.
        DynamicObjectCollection phases = accountPlan.getDynamicObjectCollection("entryentity");
        Set<Long> stepIdSet = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject phase : phases) {
            DynamicObjectCollection dynCollect = phase.getDynamicObjectCollection("subentryentity");
            if (CollectionUtils.isEmpty(dynCollect)) {
                continue;
            }
            // Collecting into a set drops a step referenced from more than one phase.
            stepIdSet.addAll(dynCollect.stream().map(ob -> ob.getLong("stepid.id")).collect(Collectors.toSet()));
        }
        DynamicObject[] steps = ACCOUNTSTEP_HELPER.loadDynamicObjectArray(stepIdSet.toArray());
        if (steps == null || steps.length == 0) {
            return Collections.emptyMap();
        }
        // Only steps whose calrule is "1" are kept; the rest are dropped before the map is built.
        List<DynamicObject> filteredSteps = Arrays.stream(steps).filter(step -> "1".equals(step.getString("calrule")))
            .collect(Collectors.toList());
        // TreeMap sorts keys as strings, not numbers, so an id "100" comes before "99".
        Map<String, LocaleString> options = new TreeMap<>();
        for (DynamicObject filteredStep : filteredSteps) {
            // The step name is read as a plain string and wrapped in a new LocaleString.
            LocaleString localeString = new LocaleString(filteredStep.getString("name"));
            options.put(filteredStep.getString("id"), localeString);
        }
        return options;
    }

    /**
     * 构造核算步骤的F7过滤条件, 使用场景为1
     * 条件1: 计算规则生效日期 <= 生效日期
     * 条件2: 使用中的步骤, 即 calrule = 1
     * 条件3: 核算类型包含A
     *
     * @param ruleEffectDate 公式配置的生效日期
     * @param accountPlanId  核算方案
     * @return 过滤条件
     */
    public List<QFilter> getAccountStepF7Filter(final Date ruleEffectDate, final Long accountPlanId) {
        // Delegates with scene "1", so the account type must contain A.
        return getAccountStepF7Filter(ruleEffectDate, accountPlanId, "1");
    }


    /**
     * 构造核算步骤的F7过滤条件
     * 条件1: 计算规则生效日期 <= 生效日期
     * 条件2: 使用中的步骤, 即 calrule = 1
     * 条件3: 核算类型 - 如果使用场景是1, 那么核算类型需包含A; 如果使用场景是2, 那么核算类型需包含C.
     * 条件4: 所在阶段属于当前指定的核算方案
     *
     * @param ruleEffectDate 公式配置的生效日期
     * @param accountPlanId  核算方案
     * @param scene          使用场景
     * @return 过滤条件
     */
    public List<QFilter> getAccountStepF7Filter(final Date ruleEffectDate, final Long accountPlanId, final String scene) {
        if (ruleEffectDate == null) {
            // 生效日期为空, 返回不存在的id条件, 从而让过滤出的结果为空.
            return Lists.newArrayList(new QFilter("id", QCP.equals, 0L));
        }
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("firstbsed", QCP.less_equals, ruleEffectDate));
        qFilters.add(new QFilter("calrule", QCP.equals, "1"));
        if (HRStringUtils.equals("1", scene)) {
            // like "%A%" matches any account type string containing A, for example "AC" as well as
            // "A".
            qFilters.add(new QFilter("accounttype", QCP.like, "%A%"));
        } else if (HRStringUtils.equals("2", scene)) {
            qFilters.add(new QFilter("accounttype", QCP.like, "%C%"));
        }
        // With no plan id, the step ids are not restricted at all.
        if (null != accountPlanId) {
            Map<String, LocaleString> map = getRelatedAndFilteredAndSortedAccountSteps(accountPlanId);
            // The map keys are parsed back to Long ids. A missing plan or one with no active steps
            // gives an empty list for the in condition.
            qFilters.add(new QFilter("id", QCP.in, map.keySet().stream().map(Long::parseLong).collect(Collectors.toList())));
        }
        return qFilters;
    }

    /**
     * 公式配置F7过滤策略. 只对生效日期过滤, 生效日期小于等于当前规则的生效日期
     * @param ruleEffectDate 规则生效日期
     * @return F7过滤策略
     */
    public List<QFilter> getFormulaConfigFilter(final Date ruleEffectDate) {
        if (ruleEffectDate == null) {
            return Lists.newArrayList(new QFilter("id", QCP.equals, 0L));
        }
        List<QFilter> qFilters = new ArrayList<>(10);
        // Only the date condition applies here; there is no state or type check.
        qFilters.add(new QFilter("firstbsed", QCP.less_equals, ruleEffectDate));
        return qFilters;
    }


    /**
     * 获取包含公式配置和考勤项目的map
     */
    public Map<Long, DynamicObject> getFormulaConfigResultItemMap(final Object[] configIds) {
        // 查询公式配置和结果项目id
        DynamicObject[] configDys = FORMULASET_HELPER.queryOriginalArray("id,resultitem.id",
            new QFilter[] {new QFilter("id", QCP.in, configIds)});
        // Maps config id to result-item id. A repeated config id would overwrite the earlier
        // entry, and the returned previous value is not used.
        Map<Long, Long> config2ResultItemIdMap = new HashMap<>(16);
        Arrays.stream(configDys).forEach(configDy -> {
            Long previousResultItemId =
                config2ResultItemIdMap.put(configDy.getLong("id"), configDy.getLong("resultitem.id"));
        });
        // 查询结果项目
        DynamicObject[] attDys = ATTITEM_HELPER.queryOriginalArray("id,name",
            new QFilter[] {new QFilter("id", QCP.in, config2ResultItemIdMap.values().toArray())});
        // Indexes the loaded item records by id so each config can be matched without another
        // query.
        Map<Long, DynamicObject> resultItemId2DyMap = new HashMap<>(16);
        Arrays.stream(attDys).forEach(attDy -> {
            DynamicObject previousDy = resultItemId2DyMap.put(attDy.getLong("id"), attDy);
        });
        // 配置id和项目的匹配
        Map<Long, DynamicObject> result = new HashMap<>(16);
        // A config whose result item was not found among the loaded records is left out of the
        // result rather than mapped to null.
        config2ResultItemIdMap.forEach((configId, resultItemId) -> {
            if (resultItemId2DyMap.containsKey(resultItemId)) {
                result.put(configId, resultItemId2DyMap.get(resultItemId));
            }
        });
        return result;
    }

}
