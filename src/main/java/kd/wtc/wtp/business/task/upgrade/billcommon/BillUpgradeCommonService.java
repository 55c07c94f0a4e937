/*
 * Shared helpers for upgrade tasks that derive rule records from plan records. queryNeedUpdatePlan
 * selects the plans of a given entity that still need the upgrade. getCurrentRuleByIds loads the
 * current versions of rules by their boid. genRuleCommonInfo builds an unsaved rule object whose
 * common fields are copied from a plan. The class holds no state, and each method creates its own
 * service helper for the entity name it is given.
 */
package kd.wtc.wtp.business.task.upgrade.billcommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.ruleengine.PlanRuleEngineHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class BillUpgradeCommonService {

    /**
     * @param entity        功能点实体
     * @param fieldNewRuleF7 方案的引用规则方案F7字段
     * @return java.util.List<kd.bos.dataentity.entity.DynamicObject>
     * @description 得到需要进行升级操作的方案：非系统预置、未配置引用规则且未使用规则引擎的方案
     */
    public List<DynamicObject> queryNeedUpdatePlan(String entity, String fieldNewRuleF7) {
        HRBaseServiceHelper planServiceHelper = new HRBaseServiceHelper(entity);
        // timeLine is taken once, so the createtime filter compares against a single instant fixed
        // when the query starts.
        Date timeLine = new Date();
        //最终操作的方案集合
        List<DynamicObject> result = new ArrayList<>(10);
        //创建时间小于等于当前时间
        QFilter timeQFilter = new QFilter("createtime", "<=", timeLine);
        //是否系统预置
        QFilter isSysQFilter = new QFilter("issyspreset", "=", Boolean.FALSE);
        // The two filters are applied together, so only non-preset plans created up to now are
        // loaded.
        DynamicObject[] planDys = planServiceHelper.loadDynamicObjectArray(new QFilter[]{timeQFilter, isSysQFilter});
        //可操作考勤方案集合为空直接返回
        if (planDys.length == 0) {
            return Collections.emptyList();
        }
        Set<Long> planIds = Sets.newHashSetWithExpectedSize(planDys.length);
        for (DynamicObject planDy : planDys) {
            planIds.add(planDy.getLong("id"));
        }
        //已使用的引擎方案集合
        List<DynamicObject> ruleAssociationDyList = PlanRuleEngineHelper.getPolicyByPlanIds(planIds);
        // The engine set holds the ids of the records returned for these plan ids; a plan whose id
        // is in this set is treated as already using the rule engine.
        Set<Long> engineePlanVidSet = ruleAssociationDyList.stream()
                .map(ass -> ass.getLong("id"))
                .collect(Collectors.toSet());
        for (DynamicObject planDy : planDys) {
            Long planId = planDy.getLong("id");
            DynamicObject ruleF7 = planDy.getDynamicObject(fieldNewRuleF7);
            // A plan qualifies only when it is absent from the engine set and the rule F7 field
            // named by fieldNewRuleF7 is empty. For example, from plans 1, 2 and 3, where 2 is in
            // the engine set and 3 has a rule, only plan 1 is returned.
            if (!engineePlanVidSet.contains(planId) && ruleF7 == null) {
                result.add(planDy);
            }
        }
        return result;
    }


    /**
     * @param ruleBoIds 要查询的规则boID
     * @param ruleEntity 功能点实体
     * @return java.util.Map<java.lang.Long, kd.bos.dataentity.entity.DynamicObject> key是id
     * @description 通过Boid查询当前版本
     */
    public Map<Long, DynamicObject> getCurrentRuleByIds(Set<Long> ruleBoIds, String ruleEntity) {
        // A null or empty set returns an empty map without querying.
        if (CollectionUtils.isEmpty(ruleBoIds)) {
            return Collections.emptyMap();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ruleEntity);
        QFilter currentFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        QFilter boIdFilter = new QFilter("boid", "in", ruleBoIds);
        // The iscurrentversion filter limits each boid to its current version. The map is keyed by
        // that version's id, not by boid, so callers must look up by version id.
        DynamicObject[] ruleRuleDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{currentFilter, boIdFilter});
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(ruleRuleDys.length);
        for (DynamicObject ruleDy : ruleRuleDys) {
            result.put(ruleDy.getLong("id"), ruleDy);
        }
        return result;
    }

    /**
     * @param ruleEntity 功能点实体
     * @param planDy   加班方案单据
     * @param newRuleVid 以方案为主的名称，生成的v版数据
     * @description 通过加班方案生成规则的公共字段，新的规则对象为增删改未保存到数据的对象
     * @return 新的规则方案V版
     */
    public DynamicObject genRuleCommonInfo(String ruleEntity,
                                           DynamicObject planDy, Long newRuleVid) {
        // A null plan yields null, so callers must check the result before saving it.
        if (planDy == null) {
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ruleEntity);
        DynamicObject newRule = serviceHelper.generateEmptyDynamicObject();
        String hisversion = planDy.getString("hisversion");
        //生效日期
        Date bsed = planDy.getDate("bsed");
        //失效日期
        Date blsed = planDy.getDate("bsled");
        // A missing hisversion falls back to the current time in milliseconds, so the suffix
        // always has a version part. The mark takes the form _<bsed as yyyy-MM-dd>_<hisversion>;
        // for example, number P001 with hisversion V2 becomes P001_<date>_V2.
        hisversion = HRStringUtils.isEmpty(hisversion) ? System.currentTimeMillis() + "" : hisversion;
        String mark = "_" + WTCDateUtils.date2Str(bsed, "yyyy-MM-dd") + "_" + hisversion;
        ILocaleString localeString = planDy.getLocaleString("name");
        String localeValueZhCn = localeString.getLocaleValue_zh_CN();
        String localeValueZhTw = localeString.getLocaleValue_zh_TW();
        String localeValueEn = localeString.getLocaleValue_en();
        //名称
        ILocaleString ruleLocalString = new LocaleString();
        // A language is suffixed only if the plan has a value in it, so the rule name stays empty
        // in any language the plan never filled.
        if (!HRStringUtils.isEmpty(localeValueZhCn)) {
            ruleLocalString.setLocaleValue_zh_CN(localeValueZhCn + mark);
        }
        if (!HRStringUtils.isEmpty(localeValueZhTw)) {
            ruleLocalString.setLocaleValue_zh_TW(localeValueZhTw + mark);
        }
        if (!HRStringUtils.isEmpty(localeValueEn)) {
            ruleLocalString.setLocaleValue_en(localeValueEn + mark);
        }
        newRule.set("name", ruleLocalString);
        //编号
        newRule.set("number", planDy.getString("number") + mark);
        //失效日期
        newRule.set("bsled", blsed);
        //生效日期
        newRule.set("bsed", bsed);
        //创建组织
        newRule.set("createorg", planDy.getLong("createorg.id"));
        //工作组织
        newRule.set("org", planDy.getLong("org.id"));
        //首次生效日期
        newRule.set("firstbsed", planDy.getDate("firstbsed"));
        //授权使用组织
        newRule.set("useorg", planDy.getLong("useorg.id"));
        //控制策略
        newRule.set("ctrlstrategy", planDy.getString("ctrlstrategy"));
        //状态
        newRule.set("enable", '1');
        //版本来源
        newRule.set("versionsource", "1");
        // The caller supplies the new version id, so the returned object is ready to save under
        // that id; nothing in this method persists it.
        newRule.set("id", newRuleVid);
        return newRule;
    }


}
