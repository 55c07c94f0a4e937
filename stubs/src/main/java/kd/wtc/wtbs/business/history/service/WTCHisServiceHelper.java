/* Stand-in for the platform's history-version helper: version and valid-data filters, today's date and the open end date. */
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import kd.hr.hbp.business.domain.model.newhismodel.api.revise.HisReviseRecordReturnParamBo;
import kd.hr.hbp.common.api.HrApiResponse;
import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class WTCHisServiceHelper {
    private WTCHisServiceHelper() {
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    /** Rows whose data status is effective or expired, not deleted or pending. */
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "in", new String[]{"1", "2"});
    }

    /** The end date of a version that has no end. */
    public static Date getMaxEndDate() {
        return WTCDateUtils.getLastDayOfMonth(2999, 12);
    }

    public static QFilter statusValidQFilter() {
        return new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
    }

    public static Date getNowDate() {
        return WTCDateUtils.getZeroDate(new Date());
    }

    public static Date getMinEndDate() {
        return WTCDateUtils.str2Date("1900-01-01", "yyyy-MM-dd");
    }

    /** Fields a copy of a version must not take over: its identity and version bookkeeping. */
    public static Set<String> getHisIgnoreKeysSet() {
        return new HashSet<>(Set.of("id", "iscurrentversion", "datastatus", "sourcevid", "firstbsed", "createtime", "modifytime"));
    }

    /** Versions that overlap [start, end]. */
    public static QFilter getDateQFilter(Date start, Date end, String startField, String endField) {
        return new QFilter(startField, "<=", end).and(new QFilter(endField, ">=", start));
    }

    /** The revision records of the given versions. */
    public static HrApiResponse<List<HisReviseRecordReturnParamBo>> getReviseRecord(String entity, Long boId, List<Long> versionIds) {
        List<HisReviseRecordReturnParamBo> records = new ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : standin.Store.find("wtbs_hisreviserecord", new QFilter("version", "in", versionIds))) {
            records.add(new HisReviseRecordReturnParamBo(row.getLong("version")));
        }
        return HrApiResponse.success(records);
    }
}
