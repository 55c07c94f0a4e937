package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;

/**
 * A pool detail together with its extra slot: what the parent bill's chain holds on that detail and a
 * child bill may freeze first. The extra value is the slot's usable value, so what one entry takes
 * stays taken for the later entries of the same bill.
 */
public class AffluentQTLineDetail {
    private final QTLineDetail src;
    private final QTLineDetail extraSlot;

    public AffluentQTLineDetail(QTLineDetail src) {
        this(src, null);
    }

    public AffluentQTLineDetail(QTLineDetail src, QTLineDetail extraSlot) {
        this.src = src;
        this.extraSlot = extraSlot;
    }

    public QTLineDetail getSrc() {
        return src;
    }

    public BigDecimal getExtraValue() {
        return extraSlot == null || extraSlot.getUsableValue() == null ? BigDecimal.ZERO : extraSlot.getUsableValue();
    }

    public void setExtraValue(BigDecimal extraValue) {
        if (extraSlot != null) {
            extraSlot.setUsableValue(extraValue);
        }
    }

    /** The extra value less what the detail is overdrawn by (a negative usable value); may be negative. */
    public BigDecimal getActualCanBeUseExtraValue() {
        return getExtraValue().add(src.getUsableValue().min(BigDecimal.ZERO));
    }

    @Override
    public String toString() {
        return "AffluentQTLineDetail[extra=" + getExtraValue() + ", src=" + src + "]";
    }
}
