/*
 * Mutable bean for one attendance confirmation record as it passes between callers. It holds ids
 * for the file, the file version and the per-person period, plus person display strings and the
 * enum-typed type, status, data status, mode and over-handling choice. It also holds the covered
 * date range, lifecycle timestamps, the receiver, confirmer and revoker ids, the outcome of the
 * last operation, and where pushing and generation came from. Every getter returns its field as
 * stored and every setter overwrites it without checks, so all validation lies with callers.
 * Primitive long and boolean fields read 0 and false when never set, while enums, dates, strings
 * and the boxed Long and Boolean fields read null.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Date;

import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordModeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;

/**
 * 考勤确认记录模型；opStatus：TRUE 可执行/成功，FALSE 失败，null 未执行，msg 为原因
 */
public class AttConfirmRecordModel {
    /**
     * Primitive long, so an id that was never set reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private long id;
    /**
     * File id and file version id are separate longs; setting one does not touch the other, and
     * both read 0 until set.
     */
    private long attFile;
    private long attFileVersion;
    private long perAttPeriod;
    /**
     * These three strings match the name, personNum and fileNumber that
     * AttConfirmRecordTipsModel's constructor takes.
     */
    private String name;
    private String fileNumber;
    private String personNum;
    /**
     * The enum fields below have no default constant and stay null until a setter is called.
     */
    private AttConRecordTypeEnum type;
    private AttConRecordStatusEnum status;
    private AttConfirmDataStatusEnum dataStatus;
    private AttConRecordModeEnum confirmMode;
    private AttConRecordOverHandleTypeEnum overHandleType;
    /**
     * Dates are stored by reference and getters return that same object, so mutating a returned
     * Date changes this record too.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Timestamps of the confirm and revoke lifecycle, held apart from the covered
     * startDate/endDate range above.
     */
    private Date confirmTime;
    private Date confirmEndTime;
    private Date revokeTime;
    private Date createTime;
    /**
     * Receiver, confirmer and revoker are ids as primitive longs, so "nobody yet" reads as 0.
     */
    private long receiver;
    private long conFirmer;
    private long revoker;
    /**
     * Both flags are primitive and read false until set.
     */
    private boolean confirmLock;
    private boolean showLast;
    /**
     * Boxed so the unset state can be null; unboxing it straight into a boolean throws
     * NullPointerException while it is null.
     */
    private Boolean opStatus;
    private String msg;
    /**
     * Primitive id, unlike the String msg beside it; 0 when unset.
     */
    private long msgId;
    /**
     * Push and generation each pair a data source with a boxed rule id, so a rule id can be null
     * on its own whatever its source holds.
     */
    private AttConRecordDataSourceEnum pushDataSource;
    private Long pushRuleId;
    private AttConRecordDataSourceEnum genDataSource;
    private Long genRuleId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttFile() {
        return attFile;
    }

    public void setAttFile(long attFile) {
        this.attFile = attFile;
    }

    public long getAttFileVersion() {
        return attFileVersion;
    }

    public void setAttFileVersion(long attFileVersion) {
        this.attFileVersion = attFileVersion;
    }

    public long getPerAttPeriod() {
        return perAttPeriod;
    }

    public void setPerAttPeriod(long perAttPeriod) {
        this.perAttPeriod = perAttPeriod;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public AttConRecordStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AttConRecordStatusEnum status) {
        this.status = status;
    }

    public AttConfirmDataStatusEnum getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(AttConfirmDataStatusEnum dataStatus) {
        this.dataStatus = dataStatus;
    }

    public AttConRecordModeEnum getConfirmMode() {
        return confirmMode;
    }

    public void setConfirmMode(AttConRecordModeEnum confirmMode) {
        this.confirmMode = confirmMode;
    }

    public AttConRecordOverHandleTypeEnum getOverHandleType() {
        return overHandleType;
    }

    public void setOverHandleType(AttConRecordOverHandleTypeEnum overHandleType) {
        this.overHandleType = overHandleType;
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

    public Date getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(Date confirmTime) {
        this.confirmTime = confirmTime;
    }

    public Date getConfirmEndTime() {
        return confirmEndTime;
    }

    public void setConfirmEndTime(Date confirmEndTime) {
        this.confirmEndTime = confirmEndTime;
    }

    public Date getRevokeTime() {
        return revokeTime;
    }

    public void setRevokeTime(Date revokeTime) {
        this.revokeTime = revokeTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getReceiver() {
        return receiver;
    }

    public void setReceiver(long receiver) {
        this.receiver = receiver;
    }

    public long getConFirmer() {
        return conFirmer;
    }

    public void setConFirmer(long conFirmer) {
        this.conFirmer = conFirmer;
    }

    public long getRevoker() {
        return revoker;
    }

    public void setRevoker(long revoker) {
        this.revoker = revoker;
    }

    public boolean isConfirmLock() {
        return confirmLock;
    }

    public void setConfirmLock(boolean confirmLock) {
        this.confirmLock = confirmLock;
    }

    public boolean isShowLast() {
        return showLast;
    }

    public void setShowLast(boolean showLast) {
        this.showLast = showLast;
    }

    /**
     * Returns the boxed value; use Boolean.TRUE.equals(...) or check for null before unboxing.
     */
    public Boolean getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(Boolean opStatus) {
        this.opStatus = opStatus;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public AttConRecordDataSourceEnum getPushDataSource() {
        return pushDataSource;
    }

    public void setPushDataSource(AttConRecordDataSourceEnum pushDataSource) {
        this.pushDataSource = pushDataSource;
    }

    public Long getPushRuleId() {
        return pushRuleId;
    }

    public void setPushRuleId(Long pushRuleId) {
        this.pushRuleId = pushRuleId;
    }

    public AttConRecordDataSourceEnum getGenDataSource() {
        return genDataSource;
    }

    public void setGenDataSource(AttConRecordDataSourceEnum genDataSource) {
        this.genDataSource = genDataSource;
    }

    public Long getGenRuleId() {
        return genRuleId;
    }

    public void setGenRuleId(Long genRuleId) {
        this.genRuleId = genRuleId;
    }
}
