/* Stand-in for the platform's deduction request: an operation on a list of bills. */
package kd.wtc.wtbs.common.deduction;

import java.util.ArrayList;
import java.util.List;

public class QTApplyReq {
    private String operateType;
    private List<BillApply> billApplyList = new ArrayList<>();

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList;
    }
}
