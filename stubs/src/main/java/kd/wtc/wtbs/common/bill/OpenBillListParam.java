/* Stand-in for the platform's parameter to open a bill list. */
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class OpenBillListParam {
    private final BillTypeEnum billType;
    private final BillApplyTypeEnum applyType;
    private final List<Long> attFileBoIds;
    private List<String> initBillNo;
    private Set<String> initBillStatus;
    private Date startDate;
    private Date endDate;
    private String openSource;
    private String checkRightAppId;
    private boolean limitedBillStatus = true;

    public OpenBillListParam(BillTypeEnum billType, BillApplyTypeEnum applyType, List<Long> attFileBoIds) {
        this.billType = billType;
        this.applyType = applyType;
        this.attFileBoIds = attFileBoIds;
    }

    public BillTypeEnum getBillType() {
        return billType;
    }

    public BillApplyTypeEnum getApplyType() {
        return applyType;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public List<String> getInitBillNo() {
        return initBillNo;
    }

    public void setInitBillNo(List<String> initBillNo) {
        this.initBillNo = initBillNo;
    }

    public void setInitBillStatus(Set<String> initBillStatus) {
        this.initBillStatus = initBillStatus;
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

    public void setOpenSource(String openSource) {
        this.openSource = openSource;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public void setLimitedBillStatus(boolean limitedBillStatus) {
        this.limitedBillStatus = limitedBillStatus;
    }
}
