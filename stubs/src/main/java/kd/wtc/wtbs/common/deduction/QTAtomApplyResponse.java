/* Stand-in for the platform's deduction result of an atomic operation on several bills. */
package kd.wtc.wtbs.common.deduction;

public class QTAtomApplyResponse {
    private final boolean success;
    private final String code;
    private final String msg;
    private final BillApply errBill;

    private QTAtomApplyResponse(boolean success, String code, String msg, BillApply errBill) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.errBill = errBill;
    }

    public static QTAtomApplyResponse success() {
        return new QTAtomApplyResponse(true, null, null, null);
    }

    public static QTAtomApplyResponse error(String code, String msg, BillApply errBill) {
        return new QTAtomApplyResponse(false, code, msg, errBill);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public BillApply getErrBill() {
        return errBill;
    }

    @Override
    public String toString() {
        return "QTAtomApplyResponse[success=" + success + ", code=" + code + ", msg=" + msg + ", errBill=" + errBill + "]";
    }
}
