/*
 * Base bean for a segment on a time line. It holds its own id, the id of the record it belongs to,
 * and its start and end dates. It is serializable, and so are its subclasses.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 时间线上的一个区段：id、上级id与起止日期
 */
public class TimeSeqPartitionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * What this id refers to depends on the subclass: the attendance period for period entries,
     * and the file boid for file schedule segments.
     */
    private Long higherLevelId;

    /**
     * The class does not check that startDate comes no later than endDate, or that either one is
     * set.
     */
    private Date startDate;

    private Date endDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getHigherLevelId() {
        return higherLevelId;
    }

    public void setHigherLevelId(Long higherLevelId) {
        this.higherLevelId = higherLevelId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
