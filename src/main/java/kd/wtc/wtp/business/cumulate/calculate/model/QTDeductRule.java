package kd.wtc.wtp.business.cumulate.calculate.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One version of a deduction rule: the quota types a bill takes from, in priority order, the unit it
 * applies in ("D" day, otherwise hour) and the lower limit (the gradient an application is counted in).
 */
public class QTDeductRule {
    private long id;
    private String unit;
    private BigDecimal lowerLimit;
    private List<QTType> deductOrder = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(BigDecimal lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public List<QTType> getDeductOrder() {
        return deductOrder;
    }

    public void setDeductOrder(List<QTType> deductOrder) {
        this.deductOrder = deductOrder;
    }

    @Override
    public String toString() {
        return "QTDeductRule[id=" + id + ", unit=" + unit + ", lowerLimit=" + lowerLimit + ", deductOrder=" + deductOrder + "]";
    }
}
