/* Stand-in for the platform's usable quota of one line detail, with what a parent bill left to use. */
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;

public class AffluentUsableQuotaInfo extends UsableQuotaInfo {
    private BigDecimal extraValue;

    public BigDecimal getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(BigDecimal extraValue) {
        this.extraValue = extraValue;
    }
}
