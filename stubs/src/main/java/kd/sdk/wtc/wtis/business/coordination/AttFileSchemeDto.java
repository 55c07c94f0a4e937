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

    public void setWorkScheduleId(Long workScheduleId) {
        this.workScheduleId = workScheduleId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(Long timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public Long getVacationPlanBoId() {
        return vacationPlanBoId;
    }

    public void setVacationPlanBoId(Long vacationPlanBoId) {
        this.vacationPlanBoId = vacationPlanBoId;
    }

    public Long getTravelPlanBoId() {
        return travelPlanBoId;
    }

    public void setTravelPlanBoId(Long travelPlanBoId) {
        this.travelPlanBoId = travelPlanBoId;
    }

    public Long getOvertimePlanBoId() {
        return overtimePlanBoId;
    }

    public void setOvertimePlanBoId(Long overtimePlanBoId) {
        this.overtimePlanBoId = overtimePlanBoId;
    }

    public Long getExceptionPlanBoId() {
        return exceptionPlanBoId;
    }

    public void setExceptionPlanBoId(Long exceptionPlanBoId) {
        this.exceptionPlanBoId = exceptionPlanBoId;
    }

    public Long getSupplePlanBoId() {
        return supplePlanBoId;
    }

    public void setSupplePlanBoId(Long supplePlanBoId) {
        this.supplePlanBoId = supplePlanBoId;
    }

    public Long getIncAndDecPlanBoId() {
        return incAndDecPlanBoId;
    }

    public void setIncAndDecPlanBoId(Long incAndDecPlanBoId) {
        this.incAndDecPlanBoId = incAndDecPlanBoId;
    }

    public Long getAttendPlanBoId() {
        return attendPlanBoId;
    }

    public void setAttendPlanBoId(Long attendPlanBoId) {
        this.attendPlanBoId = attendPlanBoId;
    }

    public Long getQuotaPlanBoId() {
        return quotaPlanBoId;
    }

    public void setQuotaPlanBoId(Long quotaPlanBoId) {
        this.quotaPlanBoId = quotaPlanBoId;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public AttModeEnum getAttMode() {
        return attMode;
    }

    public void setAttMode(AttModeEnum attMode) {
        this.attMode = attMode;
    }
}
