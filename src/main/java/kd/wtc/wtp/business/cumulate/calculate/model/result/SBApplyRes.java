/*
 * Outcome of applying one bill entry, made only through static factories. The success forms take a
 * message and optionally the entry deal and extra return data. The fail forms take an error code,
 * a message and optional return data. A failure never carries an entry deal, and a success never
 * carries an error code. Every field is final except retData, which can be replaced later.
 */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.Map;

import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;

/** Result of applying one bill entry; billId is the entry's id. */
public class SBApplyRes {
    private final long billId;
    private final boolean success;
    private final String errCode;
    private final String resultMsg;
    private final QTBillEntryDeal billEntryDeal;
    /**
     * Extra data returned with the result. It is null unless passed to a factory or set
     * afterwards.
     */
    private Map<String, Object> retData;

    private SBApplyRes(long billId, boolean success, String errCode, String resultMsg, QTBillEntryDeal billEntryDeal, Map<String, Object> retData) {
        this.billId = billId;
        this.success = success;
        this.errCode = errCode;
        this.resultMsg = resultMsg;
        this.billEntryDeal = billEntryDeal;
        this.retData = retData;
    }

    public static SBApplyRes success(long entryId, String msg) {
        // The shorter success forms delegate to the four-argument form, with null for whatever
        // they omit.
        return success(entryId, msg, null, null);
    }

    public static SBApplyRes success(long entryId, String msg, QTBillEntryDeal billEntryDeal) {
        return success(entryId, msg, billEntryDeal, null);
    }

    public static SBApplyRes success(long entryId, String msg, QTBillEntryDeal billEntryDeal, Map<String, Object> retData) {
        return new SBApplyRes(entryId, true, null, msg, billEntryDeal, retData);
    }

    public static SBApplyRes fail(long entryId, String errCode, String msg) {
        return fail(entryId, errCode, msg, null);
    }

    public static SBApplyRes fail(long entryId, String errCode, String msg, Map<String, Object> retData) {
        // The entry deal is forced to null for failures.
        return new SBApplyRes(entryId, false, errCode, msg, null, retData);
    }

    public long getBillId() {
        return billId;
    }

    /**
     * MBApplyRes reads this flag when it computes its allSuccess.
     */
    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public QTBillEntryDeal getBillEntryDeal() {
        return billEntryDeal;
    }

    public Map<String, Object> getRetData() {
        return retData;
    }

    public void setRetData(Map<String, Object> retData) {
        this.retData = retData;
    }

    @Override
    public String toString() {
        // Prints the id under the label entryId.
        return "SBApplyRes[entryId=" + billId + ", success=" + success + ", errCode=" + errCode + ", msg=" + resultMsg + ", retData=" + retData + "]";
    }
}
