/* Stand-in for the platform's deduction request: one bill that applies for quota, with its entries. */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class BillApply implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private long parentId;
    private long attFileBoId;
    private Date applyTime;
    private String billNo;
    private int billType;
    private List<BillApplyEntry> entryEntities = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<BillApplyEntry> entryEntities) {
        this.entryEntities = entryEntities;
    }

    /** The deduction rule version ids of the entries, 0 left out. */
    public List<Long> getNonZeroDeductRuleVidList() {
        return entryEntities.stream().map(BillApplyEntry::getDeductionRuleId).filter(vid -> vid != 0L).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "BillApply[id=" + id + ", billNo=" + billNo + ", parentId=" + parentId + ", attFileBoId=" + attFileBoId
                + ", applyTime=" + applyTime + ", entries=" + entryEntities + "]";
    }
}
