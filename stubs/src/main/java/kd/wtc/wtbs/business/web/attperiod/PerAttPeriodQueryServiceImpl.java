/*
 * Stand-in for the platform's personal attendance period query: reads the valid (busistatus "1") rows of
 * wtp_perattperiod kept in the store.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import standin.Store;

public class PerAttPeriodQueryServiceImpl {
    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Valid periods of the persons that overlap the date range, passing the extra filter. */
    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        return Store.find("wtp_perattperiod", new QFilter("busistatus", "=", param.getBusiStatus() == null ? "1" : param.getBusiStatus()),
                param.getAttFileBoIdSet() == null ? null : new QFilter("attfileid", "in", param.getAttFileBoIdSet()),
                param.getAttPersonIdSet() == null ? null : new QFilter("attperson", "in", param.getAttPersonIdSet()),
                param.getStartDate() == null ? null : new QFilter("enddate", ">=", param.getStartDate()),
                param.getEndDate() == null ? null : new QFilter("startdate", "<=", param.getEndDate()),
                param.getExtendQFilter());
    }

    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        return queryPerAttPeriodDy(param).stream().map(dy -> {
            PerAttPeriod period = new PerAttPeriod();
            period.setPrimaryId(dy.getLong("id"));
            period.setId(dy.getString("id"));
            period.setFileBoId(WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"));
            period.setFileId(WTCDynamicObjectUtils.getBaseDataId(dy, "attfilevid"));
            period.setPersonId(WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"));
            period.setPerAttBeginDate(dy.getDate("startdate"));
            period.setPerAttEndDate(dy.getDate("enddate"));
            period.setPerAttPeriodName(dy.getString("name"));
            period.setAttPeriodId(WTCDynamicObjectUtils.getBaseDataId(dy, "periodentry"));
            period.setAttPeriodStartDate(dy.getDate("periodentry.begindate"));
            period.setAttPeriodEndDate(dy.getDate("periodentry.enddate"));
            return period;
        }).collect(Collectors.toList());
    }
}
