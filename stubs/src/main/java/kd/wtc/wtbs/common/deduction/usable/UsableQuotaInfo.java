/* Stand-in for the platform's usable quota of one quota line detail. */
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;
import java.util.Date;

public class UsableQuotaInfo {
    private long lineDetailId;
    private long qtTypeId;
    private String unit;
    private Date useStartDate;
    private Date useEndDate;
    private BigDecimal usableValue;
    private BigDecimal canBeOdValue;
    private BigDecimal freezeValue;
    private BigDecimal usedValue;

    public long getLineDetailId() {
        return lineDetailId;
    }

    public void setLineDetailId(long lineDetailId) {
        this.lineDetailId = lineDetailId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
    }

    public BigDecimal getFreezeValue() {
        return freezeValue;
    }

    public void setFreezeValue(BigDecimal freezeValue) {
        this.freezeValue = freezeValue;
    }

    public BigDecimal getUsedValue() {
        return usedValue;
    }

    public void setUsedValue(BigDecimal usedValue) {
        this.usedValue = usedValue;
    }
}
