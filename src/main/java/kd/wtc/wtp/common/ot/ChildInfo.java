/*
 * Plain holder for one overtime plan entry's items and settings. Each field is a referenced record
 * id except the original conversion value, which is a BigDecimal. Callers copy values in and out
 * through getter and setter pairs, and the class keeps no logic or checks of its own.
 */
package kd.wtc.wtp.common.ot;

import java.math.BigDecimal;

/**
 * The overtime items and settings of one overtime plan entry, as the page shows them (reference ids).
 */
public class ChildInfo {

    /**
     * The primitive long ids read as 0 until set and can never be null, so an unset reference
     * cannot be told apart from id 0.
     */
    private long oTCompenMode;
    private long originalPrj;
    /**
     * This is the only object-typed field, so it is null until set, and callers that do arithmetic
     * on it must handle null first.
     */
    private BigDecimal originalConf;
    private long originalCalPrj;
    private long overTimeSub;
    private long subPrj;
    private long bfRoundingRule;
    private long resultPrj;

    public long getoTCompenMode() {
        return oTCompenMode;
    }

    public void setoTCompenMode(long oTCompenMode) {
        this.oTCompenMode = oTCompenMode;
    }

    public long getOriginalPrj() {
        return originalPrj;
    }

    public void setOriginalPrj(long originalPrj) {
        this.originalPrj = originalPrj;
    }

    public BigDecimal getOriginalConf() {
        return originalConf;
    }

    public void setOriginalConf(BigDecimal originalConf) {
        this.originalConf = originalConf;
    }

    public long getOriginalCalPrj() {
        return originalCalPrj;
    }

    public void setOriginalCalPrj(long originalCalPrj) {
        this.originalCalPrj = originalCalPrj;
    }

    public long getOverTimeSub() {
        return overTimeSub;
    }

    public void setOverTimeSub(long overTimeSub) {
        this.overTimeSub = overTimeSub;
    }

    public long getSubPrj() {
        return subPrj;
    }

    public void setSubPrj(long subPrj) {
        this.subPrj = subPrj;
    }

    public long getBfRoundingRule() {
        return bfRoundingRule;
    }

    public void setBfRoundingRule(long bfRoundingRule) {
        this.bfRoundingRule = bfRoundingRule;
    }

    public long getResultPrj() {
        return resultPrj;
    }

    public void setResultPrj(long resultPrj) {
        this.resultPrj = resultPrj;
    }
}
