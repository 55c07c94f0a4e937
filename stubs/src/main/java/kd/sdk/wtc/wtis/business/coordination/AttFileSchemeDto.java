/* Stand-in for the platform's coordination extension SDK: the schemes an extension gives a new employee's file. */
package kd.sdk.wtc.wtis.business.coordination;

import kd.wtc.wtbs.common.enums.AttModeEnum;

public class AttFileSchemeDto {
    private Long workScheduleId;
    private Long periodId;
    private Long timeZoneId;
    private Long vacationPlanBoId;
    private Long travelPlanBoId;
    private Long overtimePlanBoId;
    private Long exceptionPlanBoId;
    private Long supplePlanBoId;
    private Long incAndDecPlanBoId;
    private Long attendPlanBoId;
    private Long quotaPlanBoId;
    private String card;
    private AttModeEnum attMode;

    public Long getWorkScheduleId() {
        return workScheduleId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public Long getVacationPlanBoId() {
        return vacationPlanBoId;
    }

    public Long getTravelPlanBoId() {
        return travelPlanBoId;
    }

    public Long getOvertimePlanBoId() {
        return overtimePlanBoId;
    }

    public Long getExceptionPlanBoId() {
        return exceptionPlanBoId;
    }

    public Long getSupplePlanBoId() {
        return supplePlanBoId;
    }

    public Long getIncAndDecPlanBoId() {
        return incAndDecPlanBoId;
    }

    public Long getAttendPlanBoId() {
        return attendPlanBoId;
    }

    public Long getQuotaPlanBoId() {
        return quotaPlanBoId;
    }

    public String getCard() {
        return card;
    }

    public AttModeEnum getAttMode() {
        return attMode;
    }
}
