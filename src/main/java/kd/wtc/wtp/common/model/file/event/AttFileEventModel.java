/*
 * Abstract base of the attendance-file event log models, holding the log id, the file boid, the
 * start and end times and the status, to which AttFileEventSubModel adds its own links.
 */
package kd.wtc.wtp.common.model.file.event;

import java.util.Date;

import kd.wtc.wtp.common.enums.event.EventStatusEnum;

/**
 * 档案活动日志的公共部分：日志id、档案boid、起止时间和状态.
 */
public abstract class AttFileEventModel {

    private long id;

    /**
     * Boxed Long, so it stays null until set, while the primitive id defaults to 0.
     */
    private Long entityId;

    private Date startTime;

    private Date endTime;

    private EventStatusEnum eventStatusEnum;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public EventStatusEnum getEventStatusEnum() {
        return eventStatusEnum;
    }

    public void setEventStatusEnum(EventStatusEnum eventStatusEnum) {
        this.eventStatusEnum = eventStatusEnum;
    }
}
