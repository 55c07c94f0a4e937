/*
 * Sub-event log row of an attendance file, adding to the shared log fields the id of its main
 * event and the id of the event configuration it ran under.
 */
package kd.wtc.wtp.common.model.file.event;

/**
 * 档案子活动，写入 wtp_attfilesubeventlog：所属主活动和活动配置.
 */
public class AttFileEventSubModel extends AttFileEventModel {

    private long eventId;

    private long eventInfoId;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getEventInfoId() {
        return eventInfoId;
    }

    public void setEventInfoId(long eventInfoId) {
        this.eventInfoId = eventInfoId;
    }
}
