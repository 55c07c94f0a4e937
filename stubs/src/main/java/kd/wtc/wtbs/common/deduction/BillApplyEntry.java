/* Stand-in for the platform's deduction request: one entry of a bill, with its day splits. */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillApplyEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private long entryId;
    private long deductionRuleId;
    private boolean disposable;
    private boolean nonQuota;
    private String entryUnit;
    private Date startDate;
    private Date endDate;
    private BigDecimal vaTimeDay = BigDecimal.ZERO;
    private BigDecimal vaTimeHour = BigDecimal.ZERO;
    private long vacationType;
    private List<BillEntryDateSplit> splitList = new ArrayList<>();

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public void setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
    }

    public boolean getDisposable() {
        return disposable;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

    public boolean getNonQuota() {
        return nonQuota;
    }

    public void setNonQuota(boolean nonQuota) {
        this.nonQuota = nonQuota;
    }

    public String getEntryUnit() {
        return entryUnit;
    }

    public void setEntryUnit(String entryUnit) {
        this.entryUnit = entryUnit;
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

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }

    public long getVacationType() {
        return vacationType;
    }

    public void setVacationType(long vacationType) {
        this.vacationType = vacationType;
    }

    public List<BillEntryDateSplit> getSplitList() {
        return splitList;
    }

    public void setSplitList(List<BillEntryDateSplit> splitList) {
        this.splitList = splitList;
    }

    /** The split of the given day, or null. */
    public BillEntryDateSplit getDateSplitByDate(Date date) {
        return splitList.stream().filter(split -> split.getDate().equals(date)).findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return "BillApplyEntry[" + "entryId=" + entryId + ", " + "deductionRuleId=" + deductionRuleId + ", " + "disposable=" + disposable + ", " + "nonQuota=" + nonQuota + ", " + "entryUnit=" + entryUnit + ", " + "startDate=" + startDate + ", " + "endDate=" + endDate + ", " + "vaTimeDay=" + vaTimeDay + ", " + "vaTimeHour=" + vaTimeHour + ", " + "vacationType=" + vacationType + ", " + "splitList=" + splitList + "]";
    }
}
