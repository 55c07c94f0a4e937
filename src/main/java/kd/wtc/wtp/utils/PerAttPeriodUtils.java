/*
 * Reads the personal attendance period system parameters, which are stored as JSON per
 * organization in t_wtp_sysparamrecord.
 */
package kd.wtc.wtp.utils;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;

/**
 * 个人考勤期间工具类
 */
public class PerAttPeriodUtils {

    private static final String QUERY_SYSPARAM_SQL = "select fdata from t_wtp_sysparamrecord where forgid = ?";

    private PerAttPeriodUtils() {
    }

    /**
     * 个人考勤期间系统参数：取HR根组织的考勤系统参数记录，无记录时为默认值
     */
    public static PerAttPeriodSysParamVo getPerAttPeriodSysParams() {
        // Only the record of the HR default root organization is queried, so every caller gets the
        // same parameter set.
        Object[] params = {WTCOrgUnitServiceHelper.getHRDefaultRootOrgId()};
        // The try-with-resources closes the DataSet on every path, including the early return.
        try (DataSet dataSet = HRDBUtil.queryDataSet("wtp", new DBRoute("wtc"), QUERY_SYSPARAM_SQL, params)) {
            // Only the first row is read. No row or an empty fdata falls through to a
            // default-constructed object, so the method never returns null.
            if (dataSet.hasNext()) {
                String data = dataSet.next().getString("fdata");
                if (HRStringUtils.isNotEmpty(data)) {
                    return JSON.parseObject(data, PerAttPeriodSysParamVo.class);
                }
            }
        }
        return new PerAttPeriodSysParamVo();
    }
}
