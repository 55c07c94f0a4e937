package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.trading.comparator.DetailComparatorPackage;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * The unit of work of one deduction run on one attendance file: the deduction rules, the pool of quota
 * line details (by id) with the ones changed or to be deleted, the extra slots of a parent chain, and the
 * bill deals to store, delete or update. Nothing is written until flushDB; after discard nothing is.
 */
public class QTRuntime {
    private final long attFileBoId;
    private final String batchNum;
    private Date applyTime;
    private boolean discarded;
    private final Map<Long, QTDeductRule> deductRuleMap = new HashMap<>(16);
    private Map<Long, QTLineDetail> extraSlotMap = Collections.emptyMap();
    private boolean extraSlotEffective;
    private final Map<Long, QTLineDetail> pool = new LinkedHashMap<>(16);
    private final Map<Long, QTLineDetail> dirtyDetails = new LinkedHashMap<>(16);
    private final Set<Long> waitDelDetailIds = new LinkedHashSet<>(16);
    private final List<QTBillDeal> waitStoreBillDeals = new ArrayList<>(16);
    private final Set<Long> waitDelBillDealPks = new LinkedHashSet<>(16);
    private final List<QTBillDeal> waitUpdateBillDeals = new ArrayList<>(16);
    private final List<BillApply> dirtyBillApplyPackages = new ArrayList<>(16);

    public QTRuntime(long attFileBoId, Date applyTime, String batchNum) {
        this.attFileBoId = attFileBoId;
        this.applyTime = applyTime;
        this.batchNum = batchNum;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void updateApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    /** Nothing of this runtime will be written. */
    public void discard() {
        discarded = true;
    }

    public void logDeductRuntime(Log log) {
        log.info("QTRuntime[batchNum={}, attFileBoId={}, applyTime={}]: dirty details={}, wait store deals={}, wait delete deals={}",
                batchNum, attFileBoId, applyTime, dirtyDetails.values(), waitStoreBillDeals, waitDelBillDealPks);
    }

    public void setDeductRuleMap(Map<Long, QTDeductRule> deductRuleMap) {
        this.deductRuleMap.clear();
        this.deductRuleMap.putAll(deductRuleMap);
    }

    public void plusDeductRuleMap(Map<Long, QTDeductRule> deductRuleMap) {
        this.deductRuleMap.putAll(deductRuleMap);
    }

    public Map<Long, QTDeductRule> getDeductRuleMap() {
        return deductRuleMap;
    }

    public QTDeductRule getQTDeductRule(long vid) {
        return deductRuleMap.get(vid);
    }

    /** The extra slots (by detail id) that the next bill may take from, until clearExtraSlotMapEffective. */
    public void setExtraSlotMap(Map<Long, QTLineDetail> extraSlotMap) {
        this.extraSlotMap = extraSlotMap;
        this.extraSlotEffective = true;
    }

    public void clearExtraSlotMapEffective() {
        this.extraSlotEffective = false;
    }

    /** Adds details to the pool; a detail already there stays as it is. */
    public void plusPool(Collection<QTLineDetail> details) {
        for (QTLineDetail detail : details) {
            pool.putIfAbsent(detail.getId(), detail);
        }
    }

    /**
     * Loads the details of the ids that are not in the pool yet, and marks the details of the ids as
     * changed: the refunds that call this give their values back to them.
     */
    public void plusPoolByDetailID(Set<Long> detailIds) {
        Set<Long> missing = detailIds.stream().filter(id -> !pool.containsKey(id)).collect(Collectors.toSet());
        if (!missing.isEmpty()) {
            plusPool(QTLineDetailDBService.loadLineDetail(missing).values());
        }
        detailIds.stream().map(pool::get).filter(Objects::nonNull).forEach(this::markDirty);
    }

    /** Puts new details into the pool as changed; a detail without id gets one. */
    public void plusPoolAndMarkDirty(List<QTLineDetail> details) {
        for (QTLineDetail detail : details) {
            if (detail.getId() == 0L) {
                detail.setId(DB.genGlobalLongId());
            }
            pool.put(detail.getId(), detail);
            markDirty(detail);
        }
    }

    public QTLineDetail getDetail(long id) {
        return pool.get(id);
    }

    /** Drops the pool's details of the keys; flushDB deletes them (into the history table). */
    public void delLineDetailByLogicKey(Set<DetailLogicKey> keys) {
        List<QTLineDetail> deleted = pool.values().stream().filter(detail -> keys.contains(new DetailLogicKey(detail)))
                .collect(Collectors.toList());
        for (QTLineDetail detail : deleted) {
            pool.remove(detail.getId());
            dirtyDetails.remove(detail.getId());
            waitDelDetailIds.add(detail.getId());
        }
    }

    public void markDirty(QTLineDetail detail) {
        dirtyDetails.put(detail.getId(), detail);
    }

    public Collection<QTLineDetail> getAllDirtyDetail() {
        return new ArrayList<>(dirtyDetails.values());
    }

    public List<AffluentQTLineDetail> getMergedSortDetailList(List<Long> qtTypeIds, DetailComparatorPackage comparatorPackage) {
        List<AffluentQTLineDetail> list = getMergedUnSortDetailList(qtTypeIds);
        comparatorPackage.sort(list);
        return list;
    }

    /** The pool's details of the quota types, each with its extra slot while the slots are in effect. */
    public List<AffluentQTLineDetail> getMergedUnSortDetailList(List<Long> qtTypeIds) {
        return pool.values().stream().filter(detail -> qtTypeIds.contains(detail.getQtTypeId()))
                .map(detail -> new AffluentQTLineDetail(detail, extraSlotEffective ? extraSlotMap.get(detail.getId()) : null))
                .collect(Collectors.toList());
    }

    /** The bill's deal: one waiting to be stored in this run first, else the stored one. */
    public QTBillDeal loadBDByBillId(long billId, boolean withEntries) {
        QTBillDeal pending = getWaitStoreBillDealByBillId(billId);
        return pending != null ? pending : QTDealRecordDBService.loadBDByBillId(billId, withEntries);
    }

    public QTBillDeal loadBDByPK(long pk, boolean withEntries) {
        QTBillDeal pending = getWaitStoreBillDeal(pk);
        return pending != null ? pending : QTDealRecordDBService.loadBDByPK(pk, withEntries);
    }

    public List<QTBillDeal> getWaitStoreBillDeal() {
        return waitStoreBillDeals.stream().filter(deal -> !waitDelBillDealPks.contains(deal.getId())).collect(Collectors.toList());
    }

    public QTBillDeal getWaitStoreBillDeal(long pk) {
        return getWaitStoreBillDeal().stream().filter(deal -> deal.getId() == pk).findFirst().orElse(null);
    }

    public QTBillDeal getWaitStoreBillDealByBillId(long billId) {
        return getWaitStoreBillDeal().stream().filter(deal -> deal.getBillId() == billId).reduce((first, last) -> last).orElse(null);
    }

    public Map<Long, QTBillDeal> getWaitStoreBillDealByBillId(Collection<Long> billIds) {
        Map<Long, QTBillDeal> map = new HashMap<>(16);
        getWaitStoreBillDeal().stream().filter(deal -> billIds.contains(deal.getBillId())).forEach(deal -> map.put(deal.getBillId(), deal));
        return map;
    }

    /** Queues a deal to store; a deal queued before (a lock replaces its id in place) is queued once. */
    public void addWaitStoreBillDeal(QTBillDeal billDeal) {
        waitStoreBillDeals.removeIf(deal -> deal == billDeal);
        waitStoreBillDeals.add(billDeal);
    }

    public void addWaitDelBillDealPk(long pk) {
        waitDelBillDealPks.add(pk);
    }

    public boolean isWaitDelBillDeal(long pk) {
        return waitDelBillDealPks.contains(pk);
    }

    public Set<Long> getWaitDelBillDealPk() {
        return new HashSet<>(waitDelBillDealPks);
    }

    public void addWaitUpdateBillDeal(QTBillDeal billDeal) {
        if (waitUpdateBillDeals.stream().noneMatch(deal -> deal == billDeal)) {
            waitUpdateBillDeals.add(billDeal);
        }
    }

    /** Stores the packages of the used bills now (the caller runs this inside its transaction). */
    public void flushUsedPackage(List<BillApply> usedBills) {
        if (!discarded) {
            QTDealRecordDBService.saveBillApplyPackage(usedBills);
        }
    }

    /** Keeps the packages of the used bills for flushDB. */
    public void addDirtyBillApplyPackage(List<BillApply> usedBills) {
        dirtyBillApplyPackages.addAll(usedBills);
    }

    /**
     * Writes the run: deletes the details dropped by key (copies in the history table), then stores the
     * changed details, deletes the replaced deals, stores the new ones and updates the re-pointed ones,
     * and stores the kept bill packages. With clear the written work is then forgotten.
     */
    public void flushDB(boolean clear) {
        if (discarded) {
            return;
        }
        if (!waitDelDetailIds.isEmpty()) {
            QTLineDetailDBService.deleteByPK(new ArrayList<>(waitDelDetailIds));
        }
        if (!dirtyDetails.isEmpty()) {
            QTLineDetailDBService.saveOrUpdateLineDetail(new ArrayList<>(dirtyDetails.values()));
        }
        QTDealRecordDBService.deleteBD(waitDelBillDealPks);
        List<QTBillDeal> store = getWaitStoreBillDeal();
        waitUpdateBillDeals.stream().filter(deal -> !waitDelBillDealPks.contains(deal.getId()) && !store.contains(deal)).forEach(store::add);
        QTDealRecordDBService.saveBD(store);
        QTDealRecordDBService.saveBillApplyPackage(dirtyBillApplyPackages);
        if (clear) {
            waitDelDetailIds.clear();
            dirtyDetails.clear();
            waitStoreBillDeals.clear();
            waitDelBillDealPks.clear();
            waitUpdateBillDeals.clear();
            dirtyBillApplyPackages.clear();
        }
    }
}
