/*
 * Summary bean for one batch operation on confirmation records. It holds counts per outcome, a
 * unit and name for display, the operation, and a tip for each record that did not succeed. The
 * counts are independent ints that nothing here checks against totalCount, so whoever fills the
 * bean must keep them consistent; for example, 10 total could be split as 7 success, 2 fail and 1
 * not run. The tip list stays null until set.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.util.List;

import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

/**
 * 考勤确认记录操作结果：总数、成功、失败、未执行、部分成功数及未成功记录的提示
 */
public class AttConfirmRecordOpResult {
    /**
     * All counters are primitive ints, so an unfilled result reads as a batch of 0 with 0 in every
     * outcome.
     */
    private int totalCount;
    private int successCount;
    private int failCount;
    private int noRunCount;
    /**
     * Kept as its own counter rather than folded into successCount or failCount.
     */
    private int partSuccessCount;
    private String unit;
    private String name;
    private AttConfirmRecordOpEnum op;
    /**
     * Null until set, so readers need a null check before iterating; each element carries person,
     * file, dates and message for one record.
     */
    private List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getNoRunCount() {
        return noRunCount;
    }

    public void setNoRunCount(int noRunCount) {
        this.noRunCount = noRunCount;
    }

    public int getPartSuccessCount() {
        return partSuccessCount;
    }

    public void setPartSuccessCount(int partSuccessCount) {
        this.partSuccessCount = partSuccessCount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttConfirmRecordOpEnum getOp() {
        return op;
    }

    public void setOp(AttConfirmRecordOpEnum op) {
        this.op = op;
    }

    public List<AttConfirmRecordTipsModel> getAttConfirmRecordTipsModels() {
        return attConfirmRecordTipsModels;
    }

    public void setAttConfirmRecordTipsModels(List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels) {
        this.attConfirmRecordTipsModels = attConfirmRecordTipsModels;
    }
}
