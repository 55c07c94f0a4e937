/*
 * Fills the date-range condition field of vacation rule entries and vacation base settings from
 * the conditions text of matching wtbd_daterange records, rewriting an entity prefix inside that
 * text. upgrade runs the rule pass first and then the base-setting pass. Each pass loads its
 * records and asks getDateRangeData for the date-range records, keyed by basedataid, that belong
 * to its own metanumber. A condition is written only where the field is blank. Each pass saves its
 * changed objects through its helper and logs the ids it skipped.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 数据升级：假期规则和假期基础配置的日期范围字段数据
 *
 *  把日期范围基础资料(wtbd_daterange)的条件表达式conditions替换标识后，
 *  填充到假期规则分录和假期基础配置的条件表达式字段daterangecondition
 */
public class VaDateRangeUpgradeService {
    private static final Log LOG = LogFactory.getLog(VaDateRangeUpgradeService.class);

    private HRBaseServiceHelper vaRuleHelper = new HRBaseServiceHelper("wtp_varule");
    private HRBaseServiceHelper vaBaseSetHelper = new HRBaseServiceHelper("wtp_vabaseset");

    //符号改变的条件表达式替换的目标字符串
    private static final String VA_BASESET_REPLACEMENT = "simpledaterange.wtp_vasimpledaterange";
    //基础配置 wtbd_simpledaterangestd => wtp_vasimpledaterange
    private static final String VA_BASESET_REG = "simpledaterange.wtbd_simpledaterangestd";
    //符号改变的条件表达式替换的目标字符串
    private static final String VA_RULEENTRY_REPLACEMENT = "daterange.wtp_vadaterangestd";
    //假期规则分录 wtbd_daterangestd => wtp_vadaterangestd
    private static final String VA_RULEENTRY_REG = "daterange.wtbd_daterangestd";

    protected void upgrade() {
        LOG.info("升级休假规则和休假基础配置的日期范围数据开始。");
        upgradeVaRule();
        upgradeBaseSet();
        LOG.info("升级休假规则和休假基础配置的日期范围数据结束。");
    }

    /**
     * 升级假期基础配置表的日期范围字段
     */
    private void upgradeBaseSet() {
        LOG.info("升级休假基础配置的日期范围数据开始");
        // The "1 = 1" filter matches every row, so all base settings are loaded, preset ones
        // included.
        QFilter isSysQFilter = new QFilter("1", "=", 1);
        //全部基础配置数据
        DynamicObject[] baseSetDys = vaBaseSetHelper.loadDynamicObjectArray(new QFilter[]{isSysQFilter});
        // Base setting ids serve as the basedataid keys for the wtp_vabaseset date-range lookup.
        Set<Long> baseSetIds = Arrays.stream(baseSetDys).map(baseSet -> baseSet.getLong("id")).collect(Collectors.toSet());
        //日期范围基础资料数据
        Map<Long, DynamicObject> dateRangeMap = getDateRangeData(baseSetIds, "wtp_vabaseset");
        List<Long> skipList = Lists.newArrayListWithCapacity(100);
        DynamicObjectCollection updateList = new DynamicObjectCollection();
        for (DynamicObject baseSetDy : baseSetDys) {
            long baseSetId = baseSetDy.getLong("id");
            String conditionExpOld = baseSetDy.getString("daterangecondition");
            // A base setting that already has a condition is skipped and logged, so rerunning the
            // upgrade does not overwrite it.
            if (StringUtils.isNotBlank(conditionExpOld)) {
                skipList.add(baseSetId);
                continue;
            }
            DynamicObject dateRangeDyn = dateRangeMap.get(baseSetId);
            if (dateRangeDyn != null) {
                String conditionExp = dateRangeDyn.getString("conditions");
                //更改符号
                conditionExp = conditionExp.replaceAll(VA_BASESET_REG, VA_BASESET_REPLACEMENT);
                String dyCondition = baseSetDy.getString("daterangecondition");
                if (StringUtils.isBlank(dyCondition)) {
                    baseSetDy.set("daterangecondition", conditionExp);
                    updateList.add(baseSetDy);
                }
            }else{
                // Base settings with no date-range record for their id are listed as skipped.
                skipList.add(baseSetId);
            }
        }
        LOG.info("update begin, updateList:{}", updateList.size());
        if (CollectionUtils.isNotEmpty(updateList)) {
            vaBaseSetHelper.save(updateList);
        }
        if (!skipList.isEmpty()) {
            LOG.info("未找到休假基础配置对应日期范围数据，跳过升级：skipList:{}", skipList);
        }
        LOG.info("升级休假基础配置的日期范围数据结束.");
    }

    /**
     * 升级迁移 休假规则 的日期范围字段
     */
    private void upgradeVaRule() {
        LOG.info("升级休假规则的日期范围数据开始.");
        QFilter isSysQFilter = new QFilter("1", "=", 1);
        //全部假期规则数据
        DynamicObject[] vaRuleDys = vaRuleHelper.loadDynamicObjectArray(new QFilter[]{isSysQFilter});
        // The entries of all rules are flattened, so that one query can fetch every date-range
        // record they reference.
        List<DynamicObject> ruleCalDys = Arrays.stream(vaRuleDys)
                        .map(ruleDy -> ruleDy.getDynamicObjectCollection("entryentity"))
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());
        //分录引用的日期范围基础资料id
        Set<Long> baseDataIds = ruleCalDys.stream().map(dynamicObject -> dynamicObject.getLong("basedataid")).collect(Collectors.toSet());
        //获取日期范围基础资料数据
        Map<Long, DynamicObject> dataRangeDataMap = getDateRangeData(baseDataIds, "wtp_vacalculrule");

        Set<Long> skipList = Sets.newHashSetWithExpectedSize(100);
        DynamicObjectCollection updateList = new DynamicObjectCollection();
        for (DynamicObject vaRuleDy : vaRuleDys) {
            DynamicObjectCollection vaRuleEntries = vaRuleDy.getDynamicObjectCollection("entryentity");
            boolean isAdd = false;
            for (DynamicObject vaRuleEntry : vaRuleEntries) {
                long entryBaseDataId = vaRuleEntry.getLong("basedataid");
                // An entry with basedataid 0 references no date-range record.
                if (entryBaseDataId == 0) {
                    continue;
                }
                DynamicObject dateRngeDyn = dataRangeDataMap.get(entryBaseDataId);
                if (dateRngeDyn == null) {
                    continue;
                }
                // The rule is marked for saving once any entry has a matching record, even if that
                // entry's condition was already filled and left as it was. Rules with no matching
                // entry are logged as skipped.
                isAdd = true;
                String conditionExp = dateRngeDyn.getString("conditions");
                //更改符号
                conditionExp = conditionExp.replaceAll(VA_RULEENTRY_REG, VA_RULEENTRY_REPLACEMENT);
                String datecangeCondition = vaRuleEntry.getString("daterangecondition");
                if (StringUtils.isBlank(datecangeCondition)) {
                    vaRuleEntry.set("daterangecondition", conditionExp);
                }
            }
            if (isAdd) {
                updateList.add(vaRuleDy);
            } else {
                skipList.add(vaRuleDy.getLong("id"));
            }
        }
        LOG.info("update begin, updateList:{}", updateList.size());
        if (CollectionUtils.isNotEmpty(updateList)) {
            // The whole rule object is saved, so its entries are written along with it.
            vaRuleHelper.save(updateList.toArray(new DynamicObject[0]));
        }
        if (!skipList.isEmpty()) {
            LOG.info("未找到休假规则对应日期范围数据，跳过升级：skipList:{}", skipList);
        }
        LOG.info("升级休假规则的日期范围数据结束.");
    }

    /**
     * Filters the date-range records by metanumber. The basedataid "in" filter is added only for a
     * non-empty id set, so an empty set loads every record of that metanumber. Without the merge
     * function, toMap would throw IllegalStateException on a duplicate basedataid; this one keeps
     * the first record loaded.
     */
    private Map<Long, DynamicObject> getDateRangeData(Set<Long> baseDataIds, String entityNumber) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_daterange");
        QFilter pageFilter = new QFilter("metanumber", "=", entityNumber);
        if (CollectionUtils.isNotEmpty(baseDataIds)) {
            QFilter pkIdFilter = new QFilter("basedataid", "in", baseDataIds);
            pageFilter.and(pkIdFilter);
        }
        DynamicObject[] dataRangeData = serviceHelper.loadDynamicObjectArray(new QFilter[]{pageFilter});
        return Arrays.stream(dataRangeData).collect(Collectors.toMap(
                        dateRangeDyn -> dateRangeDyn.getLong("basedataid")
                        , dyn -> dyn
                        , (existing, replacement) -> existing));
    }
}
