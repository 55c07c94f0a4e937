/*
 * Bean of inputs for a file discard check: file ids, an operate option, a flag for calls that come
 * from coordination, and ids of people who have left. Both lists start as empty ArrayLists, so
 * callers can append to them without creating one first.
 */
package kd.wtc.wtp.common.model.file;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;

/**
 * 考勤档案废弃参数
 */
public class AttFileDiscardCheckModel {

    /**
     * Starts empty with capacity 10 so getFileBoIds().add(...) works at once; setFileBoIds swaps
     * in the caller's list, and passing null brings back the null case.
     */
    private List<Long> fileBoIds = new ArrayList<>(10);

    /**
     * Platform OperateOption, null unless a caller sets one.
     */
    private OperateOption option;

    /**
     * Primitive, so it reads false unless a caller marks the check as coming from coordination.
     */
    private boolean fromCoordination;

    /**
     * Same empty-list start and replace-on-set rule as fileBoIds.
     */
    private List<Long> leavePersonIds = new ArrayList<>(10);

    public List<Long> getFileBoIds() {
        return fileBoIds;
    }

    public void setFileBoIds(List<Long> fileBoIds) {
        this.fileBoIds = fileBoIds;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public boolean isFromCoordination() {
        return fromCoordination;
    }

    public void setFromCoordination(boolean fromCoordination) {
        this.fromCoordination = fromCoordination;
    }

    public List<Long> getLeavePersonIds() {
        return leavePersonIds;
    }

    public void setLeavePersonIds(List<Long> leavePersonIds) {
        this.leavePersonIds = leavePersonIds;
    }
}
