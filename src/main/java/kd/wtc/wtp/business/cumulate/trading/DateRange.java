package kd.wtc.wtp.business.cumulate.trading;

import java.util.Date;

import kd.bos.orm.query.QFilter;

/** A closed date range [start, end]. */
public class DateRange {
    private final Date start;
    private final Date end;

    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    /** A new filter on rows whose range [startField, endField] shares a moment with this one. */
    public QFilter getFilterIntersectionLCRC(String startField, String endField) {
        return new QFilter(startField, "<=", end).and(endField, ">=", start);
    }
}
