/*
 * Filter bean for looking up confirmation records. Conditions cover file ids, a date range,
 * per-person period ids, type, record ids, statuses and over-handling types, plus an optional
 * extra QFilter and a flag. Each condition is a plain field that stays null, or false for the
 * flag, until set. Turning these fields into an actual query is left to the code that reads the
 * bean. The static helper gives a short way to build the status set from enum constants.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;

/**
 * 考勤确认记录查询参数；为空的条件不限制查询
 */
public class AttConfirmRecordQueryParam {
    private Set<Long> attFileBoIdSet;
    /**
     * The range bounds are independent Dates; nothing here checks that startDate is not after
     * endDate.
     */
    private Date startDate;
    private Date endDate;
    private Set<Long> perAttPeriodIdSet;
    private AttConRecordTypeEnum type;
    private Set<Long> ids;
    /**
     * A set, so several statuses can be asked for at once; getQueryAttConRecordStatusEnum builds
     * one from constants.
     */
    private Set<AttConRecordStatusEnum> status;
    private Set<AttConRecordOverHandleTypeEnum> handleTypeEnumSet;
    /**
     * A kd.bos QFilter stored as given, for conditions the typed fields cannot express.
     */
    private QFilter customQFilter;
    /**
     * Primitive boolean, false unless a caller sets it.
     */
    private boolean queryNotEffect;

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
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

    public Set<Long> getPerAttPeriodIdSet() {
        return perAttPeriodIdSet;
    }

    public void setPerAttPeriodIdSet(Set<Long> perAttPeriodIdSet) {
        this.perAttPeriodIdSet = perAttPeriodIdSet;
    }

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public Set<Long> getIds() {
        return ids;
    }

    public void setIds(Set<Long> ids) {
        this.ids = ids;
    }

    public Set<AttConRecordStatusEnum> getStatus() {
        return status;
    }

    public void setStatus(Set<AttConRecordStatusEnum> status) {
        this.status = status;
    }

    public Set<AttConRecordOverHandleTypeEnum> getHandleTypeEnumSet() {
        return handleTypeEnumSet;
    }

    public void setHandleTypeEnumSet(Set<AttConRecordOverHandleTypeEnum> handleTypeEnumSet) {
        this.handleTypeEnumSet = handleTypeEnumSet;
    }

    public QFilter getCustomQFilter() {
        return customQFilter;
    }

    public void setCustomQFilter(QFilter customQFilter) {
        this.customQFilter = customQFilter;
    }

    public boolean isQueryNotEffect() {
        return queryNotEffect;
    }

    public void setQueryNotEffect(boolean queryNotEffect) {
        this.queryNotEffect = queryNotEffect;
    }

    /**
     * Streams the varargs into Collectors.toSet, so a constant passed twice yields a one-element
     * set. Calling with no arguments yields an empty set, and passing a null array throws
     * NullPointerException from Arrays.stream. The JDK makes no promise about the returned set's
     * type or mutability.
     */
    public static Set<AttConRecordStatusEnum> getQueryAttConRecordStatusEnum(AttConRecordStatusEnum... statusEnums) {
        return Arrays.stream(statusEnums).collect(Collectors.toSet());
    }
}
