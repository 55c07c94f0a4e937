/* Stand-in for the platform's history-version helper: version and valid-data filters, today's date and the open end date. */
package kd.wtc.wtbs.business.history.service;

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
}
