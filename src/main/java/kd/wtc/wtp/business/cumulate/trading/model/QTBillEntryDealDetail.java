package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One line of an entry deal: the value taken from one quota line detail (on one day, for a deduction)
 * and where it was taken from (a DeductSource name). pk 0 is a line not stored yet.
 */
public class QTBillEntryDealDetail {
    private long pk;
    private int seq;
    private long qtSummaryDetailId;
    private BigDecimal applyValue;
    private String deductSource;
    private Date date;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getQtSummaryDetailId() {
        return qtSummaryDetailId;
    }

    public void setQtSummaryDetailId(long qtSummaryDetailId) {
        this.qtSummaryDetailId = qtSummaryDetailId;
    }

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }

    public String getDeductSource() {
        return deductSource;
    }

    public void setDeductSource(String deductSource) {
        this.deductSource = deductSource;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "QTBillEntryDealDetail[" + "pk=" + pk + ", " + "seq=" + seq + ", " + "qtSummaryDetailId=" + qtSummaryDetailId + ", " + "applyValue=" + applyValue + ", " + "deductSource=" + deductSource + ", " + "date=" + date + "]";
    }
}
