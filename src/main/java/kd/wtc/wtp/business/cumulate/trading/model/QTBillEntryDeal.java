/*
 * Mutable record of one bill entry's deal: it links to its parent deal (pid), the bill entry and
 * the deduct rule, holds the applied value and unit over a start and end date, and owns the detail
 * lines. Only detailList has a non-default start value; the longs start at 0 and the rest at null.
 * toString prints every field, including each detail line through its own toString.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An entry deal: what one bill entry froze or used, line by line (wtp_qtbillentrydeal, pid = the bill deal).
 */
public class QTBillEntryDeal {
    private long id;
    private long pid;
    private long billEntryId;
    private long deductRuleId;
    /**
     * Null until set; nothing here converts units, so this value must always be read together with
     * applyUnit.
     */
    private BigDecimal applyValue;
    private String applyUnit;
    private Date startDate;
    private Date endDate;
    /**
     * Starts as an empty mutable list so callers can add lines without a null check; setDetailList
     * replaces it outright, null included.
     */
    private List<QTBillEntryDealDetail> detailList = new ArrayList<>(16);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public long getDeductRuleId() {
        return deductRuleId;
    }

    public void setDeductRuleId(long deductRuleId) {
        this.deductRuleId = deductRuleId;
    }

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }

    public String getApplyUnit() {
        return applyUnit;
    }

    public void setApplyUnit(String applyUnit) {
        this.applyUnit = applyUnit;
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

    public List<QTBillEntryDealDetail> getDetailList() {
        // Returns the held list itself, so adding a line to it adds that line to this deal.
        return detailList;
    }

    public void setDetailList(List<QTBillEntryDealDetail> detailList) {
        this.detailList = detailList;
    }

    @Override
    public String toString() {
        return "QTBillEntryDeal[" + "id=" + id + ", " + "pid=" + pid + ", " + "billEntryId=" + billEntryId + ", " + "deductRuleId=" + deductRuleId + ", " + "applyValue=" + applyValue + ", " + "applyUnit=" + applyUnit + ", " + "startDate=" + startDate + ", " + "endDate=" + endDate + ", " + "detailList=" + detailList + "]";
    }
}
