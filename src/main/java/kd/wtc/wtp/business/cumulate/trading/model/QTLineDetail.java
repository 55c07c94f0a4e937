/*
 * Mutable holder for one quota line detail: nineteen BigDecimal value buckets, long ids that link
 * most buckets and the detail itself to other records, date ranges, status codes and two flags.
 * Nothing here moves value between buckets or checks that they add up; callers read and write them
 * through the plain accessors, so keeping them consistent is the caller's job. The derived methods
 * read only stored fields: the use end day from useEndDate, the effect check from the two status
 * strings, the source check from source, and the bid from id. QTDRDebrisAccumulator reads the
 * quota type and the use dates of the details it looks up.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * One quota line detail of wtp_qtlinedetail: the quota one attendance file holds of one quota type for a
 * use period and a generation period, split into the buckets the deductions move between (owned, usable,
 * overdraft, frozen, used, invalid, settled...). Values start at zero; id 0 is a detail not stored yet.
 */
public class QTLineDetail {
    /**
     * Each bucket starts at BigDecimal.ZERO, so adding to a new detail needs no null check; the
     * setters store whatever they are given, null included, and a null bucket then throws
     * NullPointerException on its next add or compareTo.
     */
    private BigDecimal genValue = BigDecimal.ZERO;
    private BigDecimal ownValue = BigDecimal.ZERO;
    private BigDecimal ownOdValue = BigDecimal.ZERO;
    private BigDecimal noUseGenValue = BigDecimal.ZERO;
    private BigDecimal pastValue = BigDecimal.ZERO;
    private BigDecimal balance = BigDecimal.ZERO;
    private BigDecimal carryDownedValue = BigDecimal.ZERO;
    /**
     * cdCanBeOdValue, frozenOdValue, invalidOdValue and balanceUseOdValue are the four buckets
     * with no matching id field below.
     */
    private BigDecimal cdCanBeOdValue = BigDecimal.ZERO;
    /**
     * usableValue, freezeValue, usedValue and invalidValue are independent fields; no method here
     * derives one from another, so changing usedValue leaves usableValue as it was.
     */
    private BigDecimal usableValue = BigDecimal.ZERO;
    private BigDecimal freezeValue = BigDecimal.ZERO;
    private BigDecimal usedValue = BigDecimal.ZERO;
    private BigDecimal invalidValue = BigDecimal.ZERO;
    private BigDecimal canBeOdValue = BigDecimal.ZERO;
    private BigDecimal frozenOdValue = BigDecimal.ZERO;
    private BigDecimal useOdValue = BigDecimal.ZERO;
    private BigDecimal invalidOdValue = BigDecimal.ZERO;
    private BigDecimal departValue = BigDecimal.ZERO;
    private BigDecimal settlementValue = BigDecimal.ZERO;
    private BigDecimal balanceUseOdValue = BigDecimal.ZERO;
    /**
     * This is the same value getBid returns; a deal line whose qtSummaryDetailId is 0 is left out
     * of mergeDebris2DeductInfo.
     */
    private long id;
    /**
     * orgId, attFileBoId and attFileVid are plain ids that stay 0 until set; toString shows
     * attFileBoId but neither of the other two.
     */
    private long orgId;
    private long attFileBoId;
    private long attFileVid;
    /**
     * Copied by mergeDebris2DeductInfo into its qtTypeId entry; a detail the runtime does not find
     * is reported there with 0 instead.
     */
    private long qtTypeId;
    /**
     * Its accessors are getpCycleId and setpCycleId with a lowercase p, so bean introspection sees
     * a property named pCycleId; renaming them changes that property name.
     */
    private long pCycleId;
    /**
     * Ids paired by name with the buckets above; departValue's pair is departValueItemId. Like
     * every long here, they default to 0.
     */
    private long genValueId;
    private long ownValueId;
    private long ownOdValueId;
    private long noUseGenValueId;
    private long pastValueId;
    private long balanceId;
    private long carryDownedValueId;
    private long usableValueId;
    private long freezeValueId;
    private long usedValueId;
    private long invalidValueId;
    private long canBeOdValueId;
    private long useOdValueId;
    private long departValueItemId;
    private long qtDetailAddId;
    private long creatorId;
    private long detailSourceId;
    private long settlementValueId;
    private long genItemBid;
    private long ownValueItemBid;
    private long usableValueAttItemVid;
    private long usablevalueItemBid;
    /**
     * Plain int, 0 until set.
     */
    private int periodNum;
    /**
     * All dates start null, and no setter compares a start with its end, so keeping them in order
     * is the caller's rule.
     */
    private Date genStartDate;
    private Date genEndDate;
    /**
     * mergeDebris2DeductInfo reports useStartDate and useEndDate as the use period, and reports
     * null for a detail the runtime does not find.
     */
    private Date useStartDate;
    private Date useEndDate;
    private Date modifyTime;
    private Date createTime;
    private Date orignUseStartDate;
    private Date orignEndStartDate;
    private Date crossStartdate;
    private Date crossEnddate;
    private Date carryDownedStart;
    private Date carryDownedend;
    /**
     * Any non-empty value makes isUsableDetailSource return true.
     */
    private String source;
    private String vestType;
    /**
     * busstatus and initstatus are matched as exact strings in isEffect, so a value such as "0 "
     * with a trailing space does not count.
     */
    private String busstatus;
    private String initstatus;
    private String genConditionStr;
    /**
     * Both flags default to false.
     */
    private boolean dpConvert;
    private boolean settlement;

    public BigDecimal getGenValue() {
        return genValue;
    }

    public void setGenValue(BigDecimal genValue) {
        this.genValue = genValue;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public BigDecimal getOwnOdValue() {
        return ownOdValue;
    }

    public void setOwnOdValue(BigDecimal ownOdValue) {
        this.ownOdValue = ownOdValue;
    }

    public BigDecimal getNoUseGenValue() {
        return noUseGenValue;
    }

    public void setNoUseGenValue(BigDecimal noUseGenValue) {
        this.noUseGenValue = noUseGenValue;
    }

    public BigDecimal getPastValue() {
        return pastValue;
    }

    public void setPastValue(BigDecimal pastValue) {
        this.pastValue = pastValue;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getCarryDownedValue() {
        return carryDownedValue;
    }

    public void setCarryDownedValue(BigDecimal carryDownedValue) {
        this.carryDownedValue = carryDownedValue;
    }

    public BigDecimal getCdCanBeOdValue() {
        return cdCanBeOdValue;
    }

    public void setCdCanBeOdValue(BigDecimal cdCanBeOdValue) {
        this.cdCanBeOdValue = cdCanBeOdValue;
    }

    public BigDecimal getUsableValue() {
        // Returns the stored BigDecimal; because BigDecimal is immutable, a caller cannot change
        // the bucket through it and must call setUsableValue.
        return usableValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
    }

    public BigDecimal getFreezeValue() {
        return freezeValue;
    }

    public void setFreezeValue(BigDecimal freezeValue) {
        // Replaces the bucket outright; to add, a caller reads it, adds, and sets the sum, for
        // example 2 frozen plus 1.5 gives setFreezeValue(3.5).
        this.freezeValue = freezeValue;
    }

    public BigDecimal getUsedValue() {
        return usedValue;
    }

    public void setUsedValue(BigDecimal usedValue) {
        this.usedValue = usedValue;
    }

    public BigDecimal getInvalidValue() {
        return invalidValue;
    }

    public void setInvalidValue(BigDecimal invalidValue) {
        this.invalidValue = invalidValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
    }

    public BigDecimal getFrozenOdValue() {
        return frozenOdValue;
    }

    public void setFrozenOdValue(BigDecimal frozenOdValue) {
        this.frozenOdValue = frozenOdValue;
    }

    public BigDecimal getUseOdValue() {
        return useOdValue;
    }

    public void setUseOdValue(BigDecimal useOdValue) {
        this.useOdValue = useOdValue;
    }

    public BigDecimal getInvalidOdValue() {
        return invalidOdValue;
    }

    public void setInvalidOdValue(BigDecimal invalidOdValue) {
        this.invalidOdValue = invalidOdValue;
    }

    public BigDecimal getDepartValue() {
        return departValue;
    }

    public void setDepartValue(BigDecimal departValue) {
        this.departValue = departValue;
    }

    public BigDecimal getSettlementValue() {
        return settlementValue;
    }

    public void setSettlementValue(BigDecimal settlementValue) {
        this.settlementValue = settlementValue;
    }

    public BigDecimal getBalanceUseOdValue() {
        return balanceUseOdValue;
    }

    public void setBalanceUseOdValue(BigDecimal balanceUseOdValue) {
        this.balanceUseOdValue = balanceUseOdValue;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        // getBid returns this value too, so a deal line's qtSummaryDetailId has to match the id
        // set here.
        this.id = id;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public long getpCycleId() {
        return pCycleId;
    }

    public void setpCycleId(long pCycleId) {
        this.pCycleId = pCycleId;
    }

    public long getGenValueId() {
        return genValueId;
    }

    public void setGenValueId(long genValueId) {
        this.genValueId = genValueId;
    }

    public long getOwnValueId() {
        return ownValueId;
    }

    public void setOwnValueId(long ownValueId) {
        this.ownValueId = ownValueId;
    }

    public long getOwnOdValueId() {
        return ownOdValueId;
    }

    public void setOwnOdValueId(long ownOdValueId) {
        this.ownOdValueId = ownOdValueId;
    }

    public long getNoUseGenValueId() {
        return noUseGenValueId;
    }

    public void setNoUseGenValueId(long noUseGenValueId) {
        this.noUseGenValueId = noUseGenValueId;
    }

    public long getPastValueId() {
        return pastValueId;
    }

    public void setPastValueId(long pastValueId) {
        this.pastValueId = pastValueId;
    }

    public long getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(long balanceId) {
        this.balanceId = balanceId;
    }

    public long getCarryDownedValueId() {
        return carryDownedValueId;
    }

    public void setCarryDownedValueId(long carryDownedValueId) {
        this.carryDownedValueId = carryDownedValueId;
    }

    public long getUsableValueId() {
        return usableValueId;
    }

    public void setUsableValueId(long usableValueId) {
        this.usableValueId = usableValueId;
    }

    public long getFreezeValueId() {
        return freezeValueId;
    }

    public void setFreezeValueId(long freezeValueId) {
        this.freezeValueId = freezeValueId;
    }

    public long getUsedValueId() {
        return usedValueId;
    }

    public void setUsedValueId(long usedValueId) {
        this.usedValueId = usedValueId;
    }

    public long getInvalidValueId() {
        return invalidValueId;
    }

    public void setInvalidValueId(long invalidValueId) {
        this.invalidValueId = invalidValueId;
    }

    public long getCanBeOdValueId() {
        return canBeOdValueId;
    }

    public void setCanBeOdValueId(long canBeOdValueId) {
        this.canBeOdValueId = canBeOdValueId;
    }

    public long getUseOdValueId() {
        return useOdValueId;
    }

    public void setUseOdValueId(long useOdValueId) {
        this.useOdValueId = useOdValueId;
    }

    public long getDepartValueItemId() {
        return departValueItemId;
    }

    public void setDepartValueItemId(long departValueItemId) {
        this.departValueItemId = departValueItemId;
    }

    public long getQtDetailAddId() {
        return qtDetailAddId;
    }

    public void setQtDetailAddId(long qtDetailAddId) {
        this.qtDetailAddId = qtDetailAddId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public long getDetailSourceId() {
        return detailSourceId;
    }

    public void setDetailSourceId(long detailSourceId) {
        this.detailSourceId = detailSourceId;
    }

    public long getSettlementValueId() {
        return settlementValueId;
    }

    public void setSettlementValueId(long settlementValueId) {
        this.settlementValueId = settlementValueId;
    }

    public void setGenItemBid(long genItemBid) {
        this.genItemBid = genItemBid;
    }

    public void setOwnValueItemBid(long ownValueItemBid) {
        this.ownValueItemBid = ownValueItemBid;
    }

    public void setUsableValueAttItemVid(long usableValueAttItemVid) {
        this.usableValueAttItemVid = usableValueAttItemVid;
    }

    public void setUsablevalueItemBid(long usablevalueItemBid) {
        this.usablevalueItemBid = usablevalueItemBid;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    /**
     * This also moves the moment getUseEndDateDayLast returns, since that is computed on each call
     * and not stored.
     */
    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setOrignUseStartDate(Date orignUseStartDate) {
        this.orignUseStartDate = orignUseStartDate;
    }

    public void setOrignEndStartDate(Date orignEndStartDate) {
        this.orignEndStartDate = orignEndStartDate;
    }

    public void setCrossStartdate(Date crossStartdate) {
        this.crossStartdate = crossStartdate;
    }

    public void setCrossEnddate(Date crossEnddate) {
        this.crossEnddate = crossEnddate;
    }

    public void setCarryDownedStart(Date carryDownedStart) {
        this.carryDownedStart = carryDownedStart;
    }

    public void setCarryDownedend(Date carryDownedend) {
        this.carryDownedend = carryDownedend;
    }

    public String getSource() {
        return source;
    }

    /**
     * Changing source changes isUsableDetailSource at once, since nothing caches its result.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setVestType(String vestType) {
        this.vestType = vestType;
    }

    public String getBusstatus() {
        return busstatus;
    }

    /**
     * isEffect reads this field on every call.
     */
    public void setBusstatus(String busstatus) {
        this.busstatus = busstatus;
    }

    public String getInitstatus() {
        return initstatus;
    }

    /**
     * isEffect reads this field on every call, together with busstatus.
     */
    public void setInitstatus(String initstatus) {
        this.initstatus = initstatus;
    }

    public String getGenConditionStr() {
        return genConditionStr;
    }

    /**
     * Stored as a plain string; nothing in this class parses it.
     */
    public void setGenConditionStr(String genConditionStr) {
        this.genConditionStr = genConditionStr;
    }

    public boolean isDpConvert() {
        return dpConvert;
    }

    public void setDpConvert(boolean dpConvert) {
        this.dpConvert = dpConvert;
    }

    public boolean isSettlement() {
        return settlement;
    }

    public void setSettlement(boolean settlement) {
        this.settlement = settlement;
    }

    /** The last moment of the use end day: the detail stays usable throughout that day. */
    public Date getUseEndDateDayLast() {
        // A null end date gives null here instead of reaching the date util.
        return useEndDate == null ? null : WTCDateUtils.getDayLastDate(useEndDate);
    }

    /** In effect: business status "0" and init status "2", as QTLineDetailDBService.newQueryEffectLineFilter selects. */
    public boolean isEffect() {
        // The literals come first, so a null status gives false instead of NullPointerException;
        // busstatus "0" with initstatus "1" gives false, and only the pair "0" and "2" gives true.
        return "0".equals(busstatus) && "2".equals(initstatus);
    }

    /**
     * Whether deductions may take from this detail. The code names no source that may not, so every
     * detail with a source code may ("DT-005", a detail taken over from another file, included).
     */
    public boolean isUsableDetailSource() {
        // No trimming is done: null and "" give false, but a blank "  " gives true.
        return source != null && !source.isEmpty();
    }

    /** The id the detail is stored under, which the deal lines' qtSummaryDetailId point at. */
    public long getBid() {
        // Returns id, not a separate field, so a detail with id 0 has bid 0.
        return id;
    }

    @Override
    public String toString() {
        // Prints eleven of the nineteen buckets, so log lines leave out the gen, noUseGen, past,
        // carryDowned, cdCanBeOd, depart, settlement and balanceUseOd values.
        return "QTLineDetail[id=" + id + ", attFileBoId=" + attFileBoId + ", qtTypeId=" + qtTypeId + ", use=" + useStartDate + ".." + useEndDate
                + ", own=" + ownValue + ", usable=" + usableValue + ", ownOd=" + ownOdValue + ", canBeOd=" + canBeOdValue
                + ", freeze=" + freezeValue + ", used=" + usedValue + ", invalid=" + invalidValue + ", balance=" + balance
                + ", frozenOd=" + frozenOdValue + ", useOd=" + useOdValue + ", invalidOd=" + invalidOdValue + "]";
    }
}
