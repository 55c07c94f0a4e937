/* Stand-in for the platform's deduction result of one bill. */
package kd.wtc.wtbs.common.deduction;

import java.util.List;

public class QTApplyResult {
    private long id;
    private String frozenResult;
    private String errCode;
    private String errMsg;
    private String causeFrom;
    private List<QTBillApplyResult> qtBillApplyResList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrozenResult() {
        return frozenResult;
    }

    public void setFrozenResult(String frozenResult) {
        this.frozenResult = frozenResult;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getCauseFrom() {
        return causeFrom;
    }

    public void setCauseFrom(String causeFrom) {
        this.causeFrom = causeFrom;
    }

    public List<QTBillApplyResult> getQtBillApplyResList() {
        return qtBillApplyResList;
    }

    public void setQtBillApplyResList(List<QTBillApplyResult> qtBillApplyResList) {
        this.qtBillApplyResList = qtBillApplyResList;
    }
}
