/*
 * Request bean for one operation on confirmation records: the operation enum plus the inputs it
 * may draw on. Those inputs are full record models, a set of record ids, a generation model and
 * message push settings. No field has a default, so any input the caller leaves out stays null.
 * Setters store the caller's collections themselves, so later changes to those collections show
 * through here.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.util.List;
import java.util.Set;

import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

/**
 * 考勤确认记录操作参数
 */
public class AttConfirmRecordOpParam {
    private AttConfirmRecordOpEnum op;
    /**
     * Ordered list that keeps duplicates, unlike the id set below.
     */
    private List<AttConfirmRecordModel> attConfirmRecordModelList;
    /**
     * A Set, so an id passed twice collapses to one entry.
     */
    private Set<Long> attConfirmRecordIds;
    private AttConfirmRecordGenModel attConfirmRecordGenModel;
    /**
     * Push settings for the operation; see MsgPushModel for the scene, template, channel and
     * content it carries.
     */
    private MsgPushModel msgPushModel;

    public AttConfirmRecordOpEnum getOp() {
        return op;
    }

    public void setOp(AttConfirmRecordOpEnum op) {
        this.op = op;
    }

    public List<AttConfirmRecordModel> getAttConfirmRecordModelList() {
        return attConfirmRecordModelList;
    }

    public void setAttConfirmRecordModelList(List<AttConfirmRecordModel> attConfirmRecordModelList) {
        this.attConfirmRecordModelList = attConfirmRecordModelList;
    }

    public Set<Long> getAttConfirmRecordIds() {
        return attConfirmRecordIds;
    }

    public void setAttConfirmRecordIds(Set<Long> attConfirmRecordIds) {
        this.attConfirmRecordIds = attConfirmRecordIds;
    }

    public AttConfirmRecordGenModel getAttConfirmRecordGenModel() {
        return attConfirmRecordGenModel;
    }

    public void setAttConfirmRecordGenModel(AttConfirmRecordGenModel attConfirmRecordGenModel) {
        this.attConfirmRecordGenModel = attConfirmRecordGenModel;
    }

    public MsgPushModel getMsgPushModel() {
        return msgPushModel;
    }

    public void setMsgPushModel(MsgPushModel msgPushModel) {
        this.msgPushModel = msgPushModel;
    }
}
