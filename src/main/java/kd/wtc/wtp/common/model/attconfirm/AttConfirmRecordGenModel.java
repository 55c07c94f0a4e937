/*
 * Carries what one run of attendance confirm record generation needs: record type and overdue
 * handling, the generation and confirm scopes as counts with day units, and the files, persons and
 * periods to cover. It also holds each file's versions with a permission flag, plus switches for
 * zero items, locking and display. It is a plain mutable holder: dataScope alone starts as an
 * empty list, and every other reference field stays null until set.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtp.common.enums.attconfirm.AttConDayTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;

/**
 * 考勤确认记录生成模型；attConfirmAuthFileMap：档案boid -> 有权限的档案版本
 */
public class AttConfirmRecordGenModel {
    private AttConRecordTypeEnum type;
    private AttConRecordOverHandleTypeEnum overHandleType;
    /**
     * A count paired with its day unit, e.g. (3, WORK) reads as three working days; the unit codes
     * come from AttConDayTypeEnum.
     */
    private Tuple<Integer, AttConDayTypeEnum> genScope;
    /**
     * Same shape as genScope, applied to confirmation.
     */
    private Tuple<Integer, AttConDayTypeEnum> confirmScope;
    /**
     * A pair of dates bounding the generation range.
     */
    private Tuple<Date, Date> genScopePeriod;
    /**
     * Business ids of the files; attConfirmAuthFileMap is keyed by the same ids.
     */
    private Set<Long> fileBoIdSet;
    private Set<Long> personIdSet;
    private Set<Long> fileAuthIdSet;
    /**
     * Starts empty rather than null, so callers can add dates without calling a setter;
     * setDataScope replaces the list and can bring back null.
     */
    private List<Date> dataScope = new ArrayList<>();
    /**
     * A Set, so a period added twice is kept once only if PerAttPeriod defines equality.
     */
    private Set<PerAttPeriod> perAttPeriodSet;
    /**
     * Each file business id maps to its versions; each version's dates bound it, and hasAuth marks
     * whether permission was found for it.
     */
    private Map<Long, List<AttConfirmAttFile>> attConfirmAuthFileMap;
    /**
     * The three flags default to false, so a model that never sets them runs with all of them off.
     */
    private boolean zeroItemNoGen;
    private boolean confirmLock;
    private boolean showLast;
    /**
     * Null unless set; AttConRecordDataSourceEnum offers only SCHEDULE_TASK.
     */
    private AttConRecordDataSourceEnum genSource;
    /**
     * A Long, so null means no rule id was set.
     */
    private Long genRuleId;

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public AttConRecordOverHandleTypeEnum getOverHandleType() {
        return overHandleType;
    }

    public void setOverHandleType(AttConRecordOverHandleTypeEnum overHandleType) {
        this.overHandleType = overHandleType;
    }

    public Tuple<Integer, AttConDayTypeEnum> getGenScope() {
        return genScope;
    }

    public void setGenScope(Tuple<Integer, AttConDayTypeEnum> genScope) {
        this.genScope = genScope;
    }

    public Tuple<Integer, AttConDayTypeEnum> getConfirmScope() {
        return confirmScope;
    }

    public void setConfirmScope(Tuple<Integer, AttConDayTypeEnum> confirmScope) {
        this.confirmScope = confirmScope;
    }

    public void setGenScopePeriod(Tuple<Date, Date> genScopePeriod) {
        this.genScopePeriod = genScopePeriod;
    }

    public Set<Long> getFileBoIdSet() {
        return fileBoIdSet;
    }

    public void setFileBoIdSet(Set<Long> fileBoIdSet) {
        this.fileBoIdSet = fileBoIdSet;
    }

    public Set<Long> getPersonIdSet() {
        return personIdSet;
    }

    public void setPersonIdSet(Set<Long> personIdSet) {
        this.personIdSet = personIdSet;
    }

    public void setFileAuthIdSet(Set<Long> fileAuthIdSet) {
        this.fileAuthIdSet = fileAuthIdSet;
    }

    public List<Date> getDataScope() {
        return dataScope;
    }

    public void setDataScope(List<Date> dataScope) {
        this.dataScope = dataScope;
    }

    public Set<PerAttPeriod> getPerAttPeriodSet() {
        return perAttPeriodSet;
    }

    public void setPerAttPeriodSet(Set<PerAttPeriod> perAttPeriodSet) {
        this.perAttPeriodSet = perAttPeriodSet;
    }

    public Map<Long, List<AttConfirmAttFile>> getAttConfirmAuthFileMap() {
        return attConfirmAuthFileMap;
    }

    public void setAttConfirmAuthFileMap(Map<Long, List<AttConfirmAttFile>> attConfirmAuthFileMap) {
        this.attConfirmAuthFileMap = attConfirmAuthFileMap;
    }

    public boolean isZeroItemNoGen() {
        return zeroItemNoGen;
    }

    public void setZeroItemNoGen(boolean zeroItemNoGen) {
        this.zeroItemNoGen = zeroItemNoGen;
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

    public AttConRecordDataSourceEnum getGenSource() {
        return genSource;
    }

    public void setGenSource(AttConRecordDataSourceEnum genSource) {
        this.genSource = genSource;
    }

    public Long getGenRuleId() {
        return genRuleId;
    }

    public void setGenRuleId(Long genRuleId) {
        this.genRuleId = genRuleId;
    }

    /**
     * 有权限的考勤档案版本
     */
    public static class AttConfirmAttFile {
        /**
         * Primitive long, so an unset id reads 0 rather than null.
         */
        private long id;
        private long personId;
        /**
         * startDate and endDate bound the version; both stay null until set.
         */
        private Date startDate;
        private Date endDate;
        /**
         * False unless set, so a version built without calling setHasAuth reads as lacking
         * permission.
         */
        private boolean hasAuth;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getPersonId() {
            return personId;
        }

        public void setPersonId(long personId) {
            this.personId = personId;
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

        public boolean isHasAuth() {
            return hasAuth;
        }

        public void setHasAuth(boolean hasAuth) {
            this.hasAuth = hasAuth;
        }
    }
}
