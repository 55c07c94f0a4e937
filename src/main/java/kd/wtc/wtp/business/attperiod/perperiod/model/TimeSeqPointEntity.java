/*
 * One point on a time line, either the start or the end of a segment. It carries the segment id,
 * the segment's parent id, optional lower-level and data ids, the date and a caller-typed marker.
 * The id, the parent id and the start flag are fixed at construction and have no setters. The
 * date, the lower-level and data ids, eqNext and the marker can all be set later.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 时间线上的一个时间点(区段的开始或结束)
 */
public class TimeSeqPointEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long higherLevelId;

    private Long lowerLevelId;

    private Long dataId;

    private Date datePoint;

    /**
     * True for the opening point of a segment and false for its closing one. Only the constructor
     * sets it.
     */
    private boolean start;

    private boolean eqNext;

    /**
     * A classification of the point in whatever type T the caller chooses. It stays null until
     * set.
     */
    private T timePointType;

    public TimeSeqPointEntity(Long id, Long higherLevelId, Date datePoint, boolean start) {
        this.id = id;
        this.higherLevelId = higherLevelId;
        this.datePoint = datePoint;
        this.start = start;
    }

    public Long getId() {
        return id;
    }

    public Long getHigherLevelId() {
        return higherLevelId;
    }

    public Long getLowerLevelId() {
        return lowerLevelId;
    }

    public void setLowerLevelId(Long lowerLevelId) {
        this.lowerLevelId = lowerLevelId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Date getDatePoint() {
        return datePoint;
    }

    public void setDatePoint(Date datePoint) {
        this.datePoint = datePoint;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isEqNext() {
        return eqNext;
    }

    public void setEqNext(boolean eqNext) {
        this.eqNext = eqNext;
    }

    public T getTimePointType() {
        return timePointType;
    }

    public void setTimePointType(T timePointType) {
        this.timePointType = timePointType;
    }
}
