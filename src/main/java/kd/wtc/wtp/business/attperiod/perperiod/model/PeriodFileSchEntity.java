/*
 * A file's schedule-plan segment on the time line. It extends the partition with the attendance
 * period the segment belongs to, the first and last period entries it spans, and the link flag
 * described at its field.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

/**
 * 档案排班计划(考勤期间)区段：上级id 为档案boid
 */
public class PeriodFileSchEntity extends TimeSeqPartitionEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Id of the attendance period this segment falls in.
     */
    private Long periodId;

    /**
     * 下一区段是否为同一考勤期间
     */
    private boolean eqNext;

    /**
     * Period entry where the segment starts. Together with endPeriodEntryId it bounds the entries
     * the segment covers.
     */
    private Long startPeriodEntryId;

    private Long endPeriodEntryId;

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public boolean isEqNext() {
        return eqNext;
    }

    public void setEqNext(boolean eqNext) {
        this.eqNext = eqNext;
    }

    public Long getStartPeriodEntryId() {
        return startPeriodEntryId;
    }

    public void setStartPeriodEntryId(Long startPeriodEntryId) {
        this.startPeriodEntryId = startPeriodEntryId;
    }

    public Long getEndPeriodEntryId() {
        return endPeriodEntryId;
    }

    public void setEndPeriodEntryId(Long endPeriodEntryId) {
        this.endPeriodEntryId = endPeriodEntryId;
    }
}
