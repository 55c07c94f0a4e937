/*
 * Carries one bill deal's fields and its entry deals between the deduction runtime and the deal
 * store. Apart from its accessors, the only logic is a toString that prints every field.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A bill deal: what one bill froze or used of the quota, stored in wtp_qtbilldeal with its entry deals.
 * Deals of a bill and of the bills derived from it form a chain (chainID); srcPID points at the locked deal
 * of the parent bill, srcID at the deal this one replaced.
 */
public class QTBillDeal {
    /**
     * The deal's own key. QTRuntime finds a queued deal by it, and flushDB leaves out of what it
     * stores any deal whose key is queued for deletion.
     */
    private long id;
    private long billId;
    /**
     * When several deals of one bill are queued, QTRuntime.getWaitStoreBillDealByBillId returns
     * the last one queued.
     */
    private long parentBillId;
    private long chainID;
    private long srcPID;
    private long srcID;
    /**
     * Holds a DealStatus code, which is the constant's name. DealStatus.get returns null for any
     * other string, and isFrozen is true for FROZEN and FROZEN_LOCK.
     */
    private String dealState;
    /**
     * Holds the name of a DealOperate constant.
     */
    private String dealOperate;
    private String batchNum;
    private long attFileBoId;
    private String billNumber;
    private Date applyTime;
    /**
     * Starts as an empty list the caller can add to, so a new deal never returns null here unless
     * the setter is given null.
     */
    private List<QTBillEntryDeal> entryDealList = new ArrayList<>(16);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getChainID() {
        return chainID;
    }

    public void setChainID(long chainID) {
        this.chainID = chainID;
    }

    public long getSrcPID() {
        return srcPID;
    }

    public void setSrcPID(long srcPID) {
        this.srcPID = srcPID;
    }

    public long getSrcID() {
        return srcID;
    }

    public void setSrcID(long srcID) {
        this.srcID = srcID;
    }

    public String getDealState() {
        return dealState;
    }

    public void setDealState(String dealState) {
        this.dealState = dealState;
    }

    public String getDealOperate() {
        return dealOperate;
    }

    public void setDealOperate(String dealOperate) {
        this.dealOperate = dealOperate;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    /**
     * Returns the live list, so adding to it changes this deal's entries.
     */
    public List<QTBillEntryDeal> getEntryDealList() {
        return entryDealList;
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller's later changes to that list
     * show up in this deal.
     */
    public void setEntryDealList(List<QTBillEntryDeal> entryDealList) {
        this.entryDealList = entryDealList;
    }

    /**
     * QTRuntime.logDeductRuntime logs the queued deals, so this full text appears in the log,
     * including each entry deal's own toString.
     */
    @Override
    public String toString() {
        return "QTBillDeal[" + "id=" + id + ", " + "billId=" + billId + ", " + "parentBillId=" + parentBillId + ", " + "chainID=" + chainID + ", " + "srcPID=" + srcPID + ", " + "srcID=" + srcID + ", " + "dealState=" + dealState + ", " + "dealOperate=" + dealOperate + ", " + "batchNum=" + batchNum + ", " + "attFileBoId=" + attFileBoId + ", " + "billNumber=" + billNumber + ", " + "applyTime=" + applyTime + ", " + "entryDealList=" + entryDealList + "]";
    }
}
