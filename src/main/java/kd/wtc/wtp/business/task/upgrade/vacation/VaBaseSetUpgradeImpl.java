/*
 * Upgrade task that runs two steps inside one required transaction. The first step gives default
 * time-calc and half-day types to non-preset vacation base settings whose time-calc type is empty.
 * The second step rewrites the quota flag and the time item ids of every entry in the non-preset
 * vacation rules. Both steps read through HRBaseServiceHelper and write with batched SQL on the
 * wtc route. Any exception marks the transaction for rollback and is rethrown as a KDBizException.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;

public class VaBaseSetUpgradeImpl extends AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(VaBaseSetUpgradeImpl.class);
    private static final long SHIFT_ITEM_ID = 1743542207845043200L;

    @Override
    protected String getJobId() {
        return "3G5DZ3PCU+XX";
    }

    @Override
    protected String getScheduleId() {
        return "3G5EE9FYER/K";
    }

    @Override
    public boolean process() {
        LOG.info("VaBaseSetUpgradeImpl start process...");
        // Both upgrade steps run under this one handle. If either step throws, rollback is marked
        // in the catch block, and close in the finally block releases the handle on every path.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("VaBaseSetUpgradeImpl start ...");
            // $1 升级服务-升级基础配置表
            upgradeVaBaseSetData();
            // $2 升级服务-升级规则时长
            upgradeVaRuleData();
            LOG.info("VaBaseSetUpgradeImpl end ...");
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("VaBaseSetUpgradeImpl process error...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return true;
    }

    /**
     * $1 升级服务-升级基础配置
     * <p>
     * 对非预置且时长计算方式为空的数据设置默认字段: 时长计算方式、半天类型均为 A;
     * 扩展表中无记录时插入, 有记录时更新
     */
    private void upgradeVaBaseSetData() {
        String insertSql = "INSERT INTO T_WTP_VABASESET_A(fid,fisspecialholiday,fbreasttime,fspecialdaytype,fdaterangecondition,fmaxholidaytime,ftimecalctype,fhalfdaytype,fisaheadmax,faheadmaxval,faheadmaxunit) VALUES(?,?,?,?,?,?,?,?,?,?,?);";
        // Template row for the extension table. Index 0 is replaced by each record's primary key.
        // Indexes 6 and 7 hold "A" for the time-calc type and the half-day type, and the other
        // columns take blank or zero defaults.
        Object[] insertParams = {0L, "0", 0, " ", " ", 0, "A", "A", "0", 0, " "};
        String updateSql = "UPDATE T_WTP_VABASESET_A SET ftimecalctype = ?, fhalfdaytype = ? WHERE fid = ?;";
        // Update template. Index 2 is replaced by the record's primary key, and both types are set
        // to "A".
        Object[] updateParams = {"A", "A", 0L};

        List<Object[]> insertParamsList = Lists.newArrayList();
        List<Object[]> updateParamList = Lists.newArrayList();
        String vaBaseSetProps = String.format("%s,%s,%s,%s", "id", "number",
                "timecalctype", "halfdaytype");

        QFilter isNotSysPreset = new QFilter("issyspreset", "!=", "1");
        // Matches a time-calc type that is either a single space or null.
        QFilter timeCalcTypeIsEmpty = new QFilter("timecalctype", "=", " ").or("timecalctype", "=", null);
        HRBaseServiceHelper vaBaseSetHelper = new HRBaseServiceHelper("wtp_vabaseset");
        DynamicObject[] vaBaseSetArray = vaBaseSetHelper.query(vaBaseSetProps, new QFilter[] {isNotSysPreset, timeCalcTypeIsEmpty});

        if (ArrayUtils.isNotEmpty(vaBaseSetArray)){
            for (DynamicObject obj : vaBaseSetArray){
                if (obj == null){
                    continue;
                }
                // Following the method's rule, a null time-calc type is taken to mean that the
                // extension table has no row yet, so an insert is queued. A blank value means a
                // row exists, so an update is queued. Each record's template is copied, because
                // sharing one array would leave every queued row with the last primary key.
                if (obj.get("timecalctype") == null){
                    Object[] params = Arrays.copyOf(insertParams, insertParams.length);
                    params[0] = obj.getPkValue();
                    insertParamsList.add(params);
                } else {
                    Object[] params = Arrays.copyOf(updateParams, updateParams.length);
                    params[2] = obj.getPkValue();
                    updateParamList.add(params);
                }
            }
        }
        DBRoute wtcDbRoute = new DBRoute("wtc");
        // Each batch runs only when it has rows, so an empty query result issues no SQL.
        if(!CollectionUtils.isEmpty(insertParamsList)){
            DB.executeBatch(wtcDbRoute, insertSql, insertParamsList);
        }

        if (!CollectionUtils.isEmpty(updateParamList)){
            DB.executeBatch(wtcDbRoute, updateSql, updateParamList);
        }
    }

    /**
     * $2 升级服务-升级规则分录
     * <p>
     * 有抵扣规则时 isquota 置为 1;
     * <p>
     * 分录未设置时长项目时, 按基础配置的时长计算方式(A-{班次占用} B-{按天占用})设置默认项目
     */
    private void upgradeVaRuleData() {
        // The row is written for every entry, not only for entries that change. Entries left
        // untouched get their current item ids written back, and the quota flag is stored as the
        // string "0" or "1".
        String updateSql = "UPDATE t_wtp_varuleentry SET fisquota = ?, ftimebyshiftitemid = ?, ftimebydayitemid = ? WHERE fentryid = ?;";
        String vaRuleProps = String.format("%1$s,%2$s,%4$s,%5$s,%6$s,%7$s,%8$s", "id", "number",
                "entryentity", "isquota", "timebyshiftitem", "timebydayitem", "deductrule", "vabasesetid");
        QFilter isNotSysPreset = new QFilter("issyspreset", "!=", "1");
        HRBaseServiceHelper vaRuleHelper = new HRBaseServiceHelper("wtp_varule");
        DynamicObject[] vaRuleArray = vaRuleHelper.query(vaRuleProps, new QFilter[] {isNotSysPreset});

        if(ArrayUtils.isNotEmpty(vaRuleArray)){
            List<Object[]> updateParamsList = Lists.newArrayList();
            for (DynamicObject obj : vaRuleArray){
                DynamicObjectCollection entryEntity = obj.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(entryEntity)){
                    continue;
                }
                for (DynamicObject entry : entryEntity){
                    // Each entry's row starts with a quota flag of "0" and the item ids the entry
                    // currently holds.
                    Object[] params = new Object[]{"0", entry.getLong("timebyshiftitem.id"), entry.getLong("timebydayitem.id"), entry.getPkValue()};
                    // Any deduction rule on the entry sets the quota flag to "1".
                    if (entry.get("deductrule") != null){
                        params[0] = "1";
                    }
                    // 基础配置占用类型(A-{班次占用} B-{按天占用})
                    DynamicObject vaBaseSetDy = entry.getDynamicObject("vabasesetid");
                    // A default item is applied only when a base setting is linked and neither
                    // time item is set. For example, with time-calc type "A", params[1] becomes
                    // SHIFT_ITEM_ID and the shift item column is filled. Types other than "A" and
                    // "B" leave both ids as they were read.
                    if(vaBaseSetDy != null && entry.get("timebyshiftitem") == null && entry.get("timebydayitem") == null){
                        String timeCalcType = vaBaseSetDy.getString("timecalctype");
                        if ("A".equals(timeCalcType)){
                            params[1] = SHIFT_ITEM_ID;
                        }else if ("B".equals(timeCalcType)){
                            params[2] = SHIFT_ITEM_ID;
                        }
                    }
                    updateParamsList.add(params);
                }
            }
            // The entry batch runs only when at least one non-preset rule has entries.
            if (!CollectionUtils.isEmpty(updateParamsList)){
                DBRoute wtcDbRoute = new DBRoute("wtc");
                DB.executeBatch(wtcDbRoute, updateSql, updateParamsList);
            }
        }
    }

}
