/* Stand-in for the platform's work-schedule check request: one schedule period of a file. */
package kd.wtc.wtbd.common.entity.workschedule;

import java.util.Date;

public class AttFileWorkSchCheckReq {
    private long scheduleId;
    private Date startDate;
    private Date endDate;
    private boolean latest;

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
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

    public void setLatest(boolean latest) {
        this.latest = latest;
    }
}
