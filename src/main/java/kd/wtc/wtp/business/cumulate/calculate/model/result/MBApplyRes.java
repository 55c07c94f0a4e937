/*
 * Result of applying one bill, built only through the success and error factories; the success
 * form carries no code, message or source. Every field is final except allSuccess. The constructor
 * computes allSuccess once from the error code and the entry results. Calling correctFrozenResult
 * again recomputes it, for example after the contents of the entry list change.
 */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.List;

/**
 * Result of applying one bill: its entries' results, and on failure a code, a message and where it came
 * from ("A" the bill, "B" an entry, "C" unexpected).
 */
public class MBApplyRes {
    private final long id;
    private final String errCode;
    private final String errMsg;
    private final String causeFrom;
    /**
     * Entry results. A null list counts as having no failing entry.
     */
    private final List<SBApplyRes> sbApplyResList;
    private boolean allSuccess;

    private MBApplyRes(long id, String errCode, String errMsg, String causeFrom, List<SBApplyRes> sbApplyResList) {
        this.id = id;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.causeFrom = causeFrom;
        this.sbApplyResList = sbApplyResList;
        correctFrozenResult();
    }

    public static MBApplyRes success(long billId, List<SBApplyRes> sbApplyResList) {
        return new MBApplyRes(billId, null, null, null, sbApplyResList);
    }

    /**
     * A failure built with no code, or an empty one, still reads as all success when every entry
     * succeeded, because only errCode and the entries are checked.
     */
    public static MBApplyRes error(long billId, String errCode, String errMsg, String causeFrom, List<SBApplyRes> sbApplyResList) {
        return new MBApplyRes(billId, errCode, errMsg, causeFrom, sbApplyResList);
    }

    /** All success: no error code and every entry succeeded. */
    public void correctFrozenResult() {
        // Worked cases: a null code with entries [ok, ok] gives true. An empty code also counts as
        // no error. A non-empty code, or any failed entry, gives false. A null or empty list with
        // no code gives true, because allMatch on an empty stream is true.
        allSuccess = (errCode == null || errCode.isEmpty())
                && (sbApplyResList == null || sbApplyResList.stream().allMatch(SBApplyRes::isSuccess));
    }

    public long getId() {
        return id;
    }

    public boolean isAllSuccess() {
        return allSuccess;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getCauseFrom() {
        return causeFrom;
    }

    public List<SBApplyRes> getSbApplyResList() {
        return sbApplyResList;
    }

    @Override
    public String toString() {
        return "MBApplyRes[id=" + id + ", allSuccess=" + allSuccess + ", errCode=" + errCode + ", errMsg=" + errMsg
                + ", causeFrom=" + causeFrom + ", entries=" + sbApplyResList + "]";
    }
}
