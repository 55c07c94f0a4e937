/*
 * A period entry as a time-line partition that adds only a name to the inherited id, parent id and
 * date range.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

/**
 * 考勤期间明细：id 为期间明细id，上级id 为考勤期间id
 */
public class PeriodEntryEntity extends TimeSeqPartitionEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
