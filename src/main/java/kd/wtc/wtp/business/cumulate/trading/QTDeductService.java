/*
 * Moves a person's quota balances, held on quota line details, between states as leave bills are
 * frozen, deducted, refunded, locked and unlocked. Each public entry point builds or receives a
 * QTRuntime that holds the loaded deduct rules, the pool of line details, the dirty details and
 * the bill deal records waiting to be stored or deleted. The freeze and deduct helpers change
 * details only in memory and record each slice they take in a QTDRDebrisAccumulator. Nothing
 * reaches the database until flushDB runs inside TX.required, which is marked for rollback on
 * error. Before a bill is applied again, its earlier deal record is refunded (used) or released
 * (frozen), together with any locked chain of parent records. checkDetailImbalance and
 * reBalanceDetail guard the balance equations before and after each change.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTApplyInventory;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.deduction.QTWarnEvent;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;
import kd.wtc.wtbs.common.util.MapBuilder;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.model.result.SBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.anchor.QTDeductAnchor;
import kd.wtc.wtp.business.cumulate.trading.comparator.DetailComparatorPackage;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DealOperate;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DeductSource;
import kd.wtc.wtp.business.cumulate.trading.model.QTApplyInventoryHolder;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTDRDebrisAccumulator;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTDeductService {

    private static final Log log = LogFactory.getLog(QTDeductService.class);

    /**
     * Keys under which sumPositiveRemainValue stores the summed positive extra, usable and
     * can-be-overdrawn values. Callers rename them with replaceKeyIfExist, for example to
     * remainUsableValue or extraFreezeUsableValue, before they go into result data.
     */
    private static final String ExtraValue = "ExtraValue";
    private static final String UsableValue = "UsableValue";
    private static final String CanBeOdValue = "CanBeOdValue";

    /**
     * Key for extra plus usable plus can-be-overdrawn. sumPositiveRemainValue sets it only when
     * that total is nonzero, so its absence means nothing positive remains.
     */
    private static final String TotalValue = "TotalValue";

    private static final String emptyStr = "";

    /**
     * 按单据处理状态批量退还：已使用走使用退还，已冻结走冻结退还
     */
    public static void batchRefundBillDeal(Collection<QTBillDeal> billDealList, QTRuntime runtime) {
        // Each refund only changes details and queues the record for deletion on the runtime. The
        // caller has to flush the runtime for anything to be persisted.
        for (QTBillDeal billDeal : billDealList) {
            DealStatus dealStatus = DealStatus.get(billDeal.getDealState());
            // USED and USED_LOCK take the used-refund path, and FROZEN and FROZEN_LOCK take the
            // frozen-refund path. A record in any other state matches neither branch and is left
            // untouched, without an error.
            if (dealStatus == DealStatus.USED || dealStatus == DealStatus.USED_LOCK) {
                refundVariousUsed(billDeal, runtime);
            } else if (dealStatus == DealStatus.FROZEN || dealStatus == DealStatus.FROZEN_LOCK) {
                refundVariousFrozen(billDeal, runtime);
            }
        }
    }

    /**
     * Freezes the bills in the order given, all on one shared runtime. The caller must already
     * have loaded rules and the pool into that runtime. Nothing is flushed here. The loop returns
     * on the first failing bill, so bills frozen before it stay queued in the runtime, and whether
     * they are stored is up to the caller.
     */
    public static QTAtomApplyResponse batchFrozen(List<BillApply> sortedMainBillList, QTRuntime runtime) {
        //冻结
        for (BillApply mainBill : sortedMainBillList) {
            runtime.updateApplyTime(mainBill.getApplyTime());

            long srcPID = 0;
            long chainID = 0;
            // A bill with a parent first locks the parent's deal record. Weak verification is used
            // here, so a parent that is already locked is locked again instead of raising
            // LOCK_FAIL. The new lock record's id becomes this bill's srcPID, and the parent's
            // chain id is inherited.
            if (mainBill.getParentId() != 0) {
                QTBillDeal locked = lock(mainBill.getParentId(), runtime, false);
                if (locked != null) {
                    srcPID = locked.getId();
                    chainID = locked.getChainID();
                }
            }
            // The extra slots are built from the pool slices of the locked parent chain only when
            // a lock record was produced. Otherwise an empty map is used, so no extra quota can be
            // frozen for this bill.
            Map<Long, QTLineDetail> extraSlotMap = srcPID == 0 ? Collections.emptyMap() : genExtraSlotMap(srcPID, runtime);
            runtime.setExtraSlotMap(extraSlotMap);
            MBApplyRes applyRes = newFrozen(srcPID, chainID, mainBill, runtime);
            // The slot map belongs to the current bill's parent. It is reset right after this bill
            // is frozen and before the next bill sets its own map.
            runtime.clearExtraSlotMapEffective();
            if (!applyRes.isAllSuccess()) {
                return QTAtomApplyResponse.error(applyRes.getErrCode(), applyRes.getErrMsg(), mainBill);
            }
        }

        return QTAtomApplyResponse.success();
    }

    /**
     * Deducts each bill as a new deduction with no earlier record (srcID 0), in the order given
     * and on the caller's runtime, without flushing. The first bill whose result is not
     * all-success stops the loop and is returned as the error bill.
     */
    public static QTAtomApplyResponse batchDeduct(List<BillApply> sortedMainBillList, QTRuntime runtime) {
        for (BillApply mainBill : sortedMainBillList) {
            runtime.updateApplyTime(mainBill.getApplyTime());
            // If the bill still has a live deal record in the runtime, newDeduct returns
            // USE_DUPLICATE instead of deducting. This method never refunds first.
            MBApplyRes applyRes = newDeduct(0, runtime, DealOperate.deduct, mainBill.getApplyTime(), mainBill);
            if (!applyRes.isAllSuccess()) {
                return QTAtomApplyResponse.error(applyRes.getErrCode(), applyRes.getErrMsg(), mainBill);
            }
        }
        return QTAtomApplyResponse.success();
    }

    /**
     * Self-contained batch deduction. It builds its own runtime and loads rules and one pool for
     * all bills. It then runs two passes: undo any earlier frozen or used state per bill, then
     * deduct all bills in apply-time order. Finally it checks every dirty detail and flushes in
     * one transaction. Any exception becomes an UN_KNOW error with a null bill.
     */
    public static QTAtomApplyResponse batchDeductAtom(String batchNum, long attFileBoId, List<BillApply> mainBillList) {
        QTRuntime runtime = new QTRuntime(attFileBoId, new Date(), batchNum);
        runtime.setDeductRuleMap(initDeductRule(mainBillList));
        runtime.setExtraSlotMap(Collections.emptyMap());
        // initPool takes the union of quota types over all bills' rules and the widest date range
        // over all entries. Every bill in the batch therefore draws from the same in-memory
        // details.
        runtime.plusPool(initPool(attFileBoId, mainBillList, runtime.getDeductRuleMap()));

        QTDeductAnchor.beforeDoBatchDeductAtom(runtime);
        try {
            List<Long> billIdList = mainBillList.stream().map(BillApply::getId).collect(Collectors.toList());
            // Earlier deal records are keyed by bill id. A bill with no entry in this map is
            // treated as never applied.
            Map<Long, QTBillDeal> srcBillDealMap = QTDealRecordDBService.loadBDByBillId(billIdList, true);
            Map<Long, OPInfo> srcBillDealInfoMap = new HashMap<>(srcBillDealMap.size());

            for (BillApply mainBill : mainBillList) {
                QTBillDeal srcBillDeal = srcBillDealMap.get(mainBill.getId());
                if (srcBillDeal != null) {
                    DealStatus srcDealStatus = DealStatus.get(srcBillDeal.getDealState());

                    // A used bill is refunded and later re-deducted as an amend that points at the
                    // old record id. A frozen bill has its frozen quota and locked parent chain
                    // released, and is later deducted with the old frozen record id as source.
                    if (srcDealStatus == DealStatus.USED) {
                        runtime.updateApplyTime(mainBill.getApplyTime());
                        long srcBillDealId = refundBeforeAmend(mainBill, srcBillDeal, runtime);
                        srcBillDealInfoMap.put(mainBill.getId(), new OPInfo(srcBillDealId, DealOperate.amend));
                    } else if (srcDealStatus == DealStatus.FROZEN) {
                        runtime.updateApplyTime(mainBill.getApplyTime());
                        long srcBillDealId = releaseBeforeFrozen2Used(srcBillDeal, runtime);
                        srcBillDealInfoMap.put(mainBill.getId(), new OPInfo(srcBillDealId, DealOperate.deduct));
                    } else {
                        // Any other state, such as a locked one, ends the batch here with an
                        // error. Refunds already done in memory for earlier bills are not flushed,
                        // because this return skips the flush below.
                        return QTAtomApplyResponse.error("illegal bill state",
                                "can't deduct illegal status bill[id=" + mainBill.getId() + "], " +
                                        "expect state: frozen/used, actual state:" + srcDealStatus.name(), mainBill);
                    }
                    // The bill takes the apply time of its earlier record. In the sort below it
                    // then keeps its original position instead of the time of the current request.
                    mainBill.setApplyTime(srcBillDeal.getApplyTime());
                } else {
                    // With no earlier record the bill is a plain deduction. If it has a parent,
                    // the parent's frozen or used quota is refunded and its lock chain released
                    // first, so that quota is back in the pool before deducting.
                    srcBillDealInfoMap.put(mainBill.getId(), new OPInfo(0, DealOperate.deduct));
                    if (mainBill.getParentId() != 0L) {
                        releaseBeforeApplyUsed(mainBill, runtime);
                    }
                }
            }

            //覆盖应用时间
            coverApplyDate(mainBillList, srcBillDealMap);
            // Sorted by apply time ascending, so earlier bills consume quota first. For example,
            // bills applied at 09:00 and 10:00 are deducted in that order whatever their order in
            // mainBillList.
            List<BillApply> sortedMainBillList = getSortedMainBillList(mainBillList);
            for (BillApply mainBill : sortedMainBillList) {
                // Every bill has an entry here, because the first loop either put one or returned.
                OPInfo opInfo = srcBillDealInfoMap.get(mainBill.getId());
                runtime.updateApplyTime(mainBill.getApplyTime());
                MBApplyRes applyRes = newDeduct(opInfo.srcBDId, runtime, opInfo.expectOp, mainBill.getApplyTime(), mainBill);
                if (!applyRes.isAllSuccess()) {
                    return QTAtomApplyResponse.error(applyRes.getErrCode(), applyRes.getErrMsg(), mainBill);
                }
            }

            //check and flush
            for (QTLineDetail qtLineDetail : runtime.getAllDirtyDetail()) {
                //balance check
                if (checkDetailImbalance(qtLineDetail)) {
                    log.info("frozen fail[batchNum={}]: QTDetail imbalance. detail={}", batchNum, qtLineDetail);
                    // Unlike frozen, no reBalanceDetail attempt is made here. Any imbalanced dirty
                    // detail throws, the outer catch turns it into an UN_KNOW error, and the
                    // transaction below is never opened.
                    throw new IllegalStateException("QTDetail imbalance.");
                }
            }
            // The used package and the runtime changes are written in one required transaction. On
            // failure it is marked for rollback and the exception is rethrown to the outer catch.
            try (TXHandle txHandle = TX.required()) {
                try {
                    runtime.flushUsedPackage(mainBillList);
                    runtime.flushDB(true);
                } catch (Exception exp) {
                    txHandle.markRollback();
                    throw exp;
                }
            }
        } catch (Exception exp) {
            // Every exception from the work above, including imbalance and flush failures, ends
            // here. It is reported as UN_KNOW with the exception message.
            log.warn("batchNum={} batchDeduct error: ", batchNum, exp);
            log.warn("batchNum={} batchDeduct bill fail. expect batchDeduct mainBillList={}", batchNum, mainBillList);
            return QTAtomApplyResponse.error("UN_KNOW", "batchDeduct bill fail, batchNum=" + batchNum + ". cause:" + exp.getMessage(), null);
        }
        return QTAtomApplyResponse.success();
    }

    public static MBApplyRes frozen(String batchNum, BillApply mainBill) {
        // Defaults to flushing the frozen result to the database.
        return frozen(batchNum, mainBill, true);
    }

    /**
     * Freezes one bill in its own runtime and returns per-entry results. When flushDB is false,
     * the runtime is discarded and the balance check and flush below are skipped. Any exception is
     * turned into an error result instead of propagating.
     */
    public static MBApplyRes frozen(String batchNum, BillApply mainBill, boolean flushDB) {
        try {
            // Any deal record already stored for this bill id blocks the freeze with
            // FROZEN_DUPLICATE. This check runs before a runtime is built.
            if (QTDealRecordDBService.existSameBillIdBD(mainBill.getId())) {
                log.info("frozen fail[batchNum={}]: can't duplicate apply frozen bill. detamainBillil={}", batchNum, mainBill);
                return genErrorMBApplyResFromBill(mainBill, "FROZEN_DUPLICATE", "");
            }

            QTRuntime runtime = new QTRuntime(mainBill.getAttFileBoId(), mainBill.getApplyTime(), batchNum);
            if (!flushDB) {
                runtime.discard();
            }
            long srcPID = 0;
            long chainID = 0;
            // Strong verification is used here. A parent whose record is already locked makes lock
            // throw a KDBizException with code LOCK_FAIL, and the catch below returns that code.
            if (mainBill.getParentId() != 0L) {
                QTBillDeal locked = lock(mainBill.getParentId(), runtime, true);
                if (locked != null) {
                    srcPID = locked.getId();
                    chainID = locked.getChainID();
                }
            }
            // Extra slots come from the pool slices of the new parent lock record's chain, so the
            // child can freeze amounts its parents hold. They are empty when no parent was locked.
            Map<Long, QTLineDetail> extraSlotMap = srcPID == 0 ? Collections.emptyMap() : genExtraSlotMap(srcPID, runtime);
            runtime.setExtraSlotMap(extraSlotMap);
            runtime.setDeductRuleMap(initDeductRule(mainBill));
            // The pool is loaded after the rule map, because initPool reads the rules' deduct
            // orders to choose the quota types to load.
            runtime.plusPool(initPool(mainBill, runtime.getDeductRuleMap()));
            MBApplyRes mbApplyRes = newFrozen(srcPID, chainID, mainBill, runtime);

            // Only a fully successful freeze with flushDB set is checked and stored. A failed
            // freeze returns its result without touching the database.
            if (mbApplyRes.isAllSuccess() && flushDB) {
                for (QTLineDetail qtLineDetail : runtime.getAllDirtyDetail()) {
                    //balance check
                    if (checkDetailImbalance(qtLineDetail)) {
                        log.info("frozen warning[batchNum={}]: QTDetail imbalance. detail={}, billdeal={}", runtime.getBatchNum(), qtLineDetail);
                        log.info("frozen warning[batchNum={}]: QTDetail imbalance. billdeal={}", runtime.getBatchNum(), runtime.getWaitStoreBillDeal());
                        //重新平衡
                        if (reBalanceDetail(qtLineDetail)) {
                            // A detail that fails the balance check gets one reBalanceDetail
                            // attempt. Only a detail still imbalanced after rebalancing aborts the
                            // freeze.
                            log.info("frozen fail[batchNum={}]: QTDetail imbalance. detail={}", runtime.getBatchNum(), qtLineDetail, runtime.getWaitStoreBillDeal());
                            throw new IllegalStateException("QTDetail imbalance.");
                        }
                    }
                }

                // Lock, freeze and deal records are written in one transaction and rolled back
                // together if flushDB throws.
                try (TXHandle txHandle = TX.required()) {
                    try {
                        runtime.flushDB(true);
                    } catch (Exception exp) {
                        txHandle.markRollback();
                        throw exp;
                    }
                }
            }
            return mbApplyRes;
        } catch (Exception exp) {
            log.warn("batchNum={} frozen error: ", batchNum, exp);
            log.warn("batchNum={} frozen bill fail. expect frozen mainBill={}", batchNum, mainBill);
            // A KDBizException that carries a nonempty error code, such as LOCK_FAIL from lock,
            // passes that code to the result. Every other failure is reported as UN_KNOW.
            String code = "UN_KNOW";
            if (exp instanceof KDBizException) {
                KDBizException kdExp = (KDBizException) exp;
                ErrorCode errorCode = kdExp.getErrorCode();
                if (errorCode != null && WTCStringUtils.isNotEmpty(errorCode.getCode())) {
                    code = errorCode.getCode();
                }
            }
            return genErrorMBApplyResFromUnKnow(mainBill, code, "");
        }
    }

    /**
     * Releases a frozen bill. A bill with no record is treated as already released and reported as
     * success. Only the exact FROZEN state is accepted. The frozen quota goes back to the pool,
     * the parent lock record is unlocked, and everything is flushed in one transaction.
     */
    public static MBApplyRes unfrozen(String batchNum, BillApply mainBill) {
        try {
            QTBillDeal billDeal = QTDealRecordDBService.loadBDByBillId(mainBill.getId(), true);
            if (billDeal == null) {
                return genSuccessMbApplyRes(mainBill);
            }
            // The state code is compared with FROZEN only, so a FROZEN_LOCK record, one that is
            // itself locked by a child, is rejected.
            if (!billDeal.getDealState().equals(DealStatus.FROZEN.code)) {
                throw new KDBizException("can't refund illegal status bill[id=" + billDeal.getBillId() + "], " +
                        "expect state: frozen, actual state: " + billDeal.getDealState());
            }

            QTRuntime runtime = new QTRuntime(mainBill.getAttFileBoId(), mainBill.getApplyTime(), batchNum);
            // Hook that runs on the fresh runtime before any refund.
            QTDeductAnchor.beforeUnFrozen(runtime);
            refundVariousFrozen(billDeal, runtime);
            // A nonzero srcPID is the id of the parent's lock record created when this bill was
            // frozen. Unlocking it lets the parent be locked by another bill again.
            if (billDeal.getSrcPID() != 0L) {
                unlock(billDeal.getSrcPID(), runtime);
            }

            try (TXHandle txHandle = TX.required()) {
                try {
                    runtime.flushDB(true);
                } catch (Exception exp) {
                    txHandle.markRollback();
                    throw exp;
                }
            }
            return genSuccessMbApplyRes(mainBill);
        } catch (Exception exp) {
            log.warn("batchNum={} unfrozen error: ", batchNum, exp);
            log.warn("batchNum={} unfrozen bill fail. expect unfrozen mainBill={}", batchNum, mainBill);
            return genErrorMBApplyResFromUnKnow(mainBill, "UN_KNOW", "");
        }
    }

    public static MBApplyRes deduct(String batchNum, BillApply mainBill) {
        try {
            //生成计算需要的结构
            QTRuntime runtime = new QTRuntime(mainBill.getAttFileBoId(), mainBill.getApplyTime(), batchNum);
            // Rules are loaded before the pool, because initPool reads each rule's deduct order to
            // decide which quota types to load.
            runtime.setDeductRuleMap(initDeductRule(mainBill));
            // A plain deduction never draws on a parent's extra slots, so the slot map is empty.
            runtime.setExtraSlotMap(Collections.emptyMap());
            runtime.plusPool(initPool(mainBill, runtime.getDeductRuleMap()));

            //处理单据
            MBApplyRes mbApplyRes = deductWithQTRuntime(mainBill, runtime);

            //处理计算结果
            if (mbApplyRes.isAllSuccess()) {
                // The used package and the runtime changes are stored only when every entry
                // succeeded. A failed deduction returns its result and leaves the database
                // untouched.
                try (TXHandle txHandle = TX.required()) {
                    try {
                        runtime.flushUsedPackage(Collections.singletonList(mainBill));
                        runtime.flushDB(true);
                    } catch (Exception exp) {
                        txHandle.markRollback();
                        throw exp;
                    }
                }
            }
            return mbApplyRes;
        } catch (Exception exp) {
            log.warn("batchNum={} deduct error:", batchNum, exp);
            log.warn("batchNum={} deduct bill fail. expect deduct mainBill={}", batchNum, mainBill);
            return genErrorMBApplyResFromUnKnow(mainBill, "UN_KNOW", "");
        }
    }

    /**
     * Refunds and re-deducts a list of bills on the caller's runtime without flushing. The first
     * pass undoes each bill's earlier state. The second deducts each bill in list order using the
     * saved clue. It returns the first result that is not all-success, or null when every bill was
     * deducted.
     */
    public static MBApplyRes batchRefundAndDeductWithQTRuntime(QTRuntime runtime, List<BillApply> useBillList) {
        Map<Integer, OPInfo> clueMap = WTCCollections.modifiableEmptyMap();
        // The undo pass walks the list from last to first, so later bills' records are refunded or
        // released before earlier ones.
        for (int i = useBillList.size() - 1; i >= 0; i--) {
            BillApply mainBill = useBillList.get(i);
            QTBillDeal srcBillDeal = runtime.loadBDByBillId(mainBill.getId(), true);
            if (srcBillDeal == null) {
                //no deal record for this bill yet: release the parent bill's quota first
                if (mainBill.getParentId() != 0L) {
                    releaseBeforeApplyUsed(mainBill, runtime);
                }
                // The clue map is keyed by list index, not bill id, so the second loop must walk
                // the same list in the same order.
                clueMap.put(i, new OPInfo(0, DealOperate.deduct));
                continue;
            }

            DealStatus srcDealStatus = DealStatus.get(srcBillDeal.getDealState());

            if (srcDealStatus == DealStatus.USED) {
                // The old used record is refunded and its id kept, so the new record can be stored
                // as an amend of it.
                long srcId = refundBeforeAmend(mainBill, srcBillDeal, runtime);
                clueMap.put(i, new OPInfo(srcId, DealOperate.amend));
            } else if (srcDealStatus == DealStatus.FROZEN) {
                // The frozen quota and any locked parent chain are released. The frozen record's
                // id becomes the source of the new used record.
                long srcID = releaseBeforeFrozen2Used(srcBillDeal, runtime);
                clueMap.put(i, new OPInfo(srcID, DealOperate.deduct));
            } else {
                throw new KDBizException("can't deduct illegal status bill[id=" + mainBill.getId() + "], " +
                        "expect state: frozen/used, actual state:" + srcDealStatus.name());
            }
        }
        for (int i = 0; i < useBillList.size(); i++) {
            BillApply billApply = useBillList.get(i);
            OPInfo opInfo = clueMap.get(i);
            // Each bill's own apply time is passed, not the apply time of its earlier record.
            MBApplyRes mbApplyRes = newDeduct(opInfo.srcBDId, runtime, opInfo.expectOp, billApply.getApplyTime(), billApply);
            if (!mbApplyRes.isAllSuccess()) {
                return mbApplyRes;
            }
        }
        // null is the success signal. Callers must treat a non-null result as the failure of the
        // bill it names.
        return null;
    }

    private static MBApplyRes deductWithQTRuntime(BillApply mainBill, QTRuntime runtime) {
        // The record is looked up through the runtime, so records already changed in this runtime
        // are taken into account.
        QTBillDeal srcBillDeal = runtime.loadBDByBillId(mainBill.getId(), true);
        MBApplyRes mbApplyRes;
        if (srcBillDeal == null) {
            //no deal record for this bill yet: release the parent bill's quota first
            if (mainBill.getParentId() != 0) {
                releaseBeforeApplyUsed(mainBill, runtime);
            }

            // A bill never applied before is deducted fresh with its own apply time. A parent's
            // quota was released just before, so the child can use it.
            mbApplyRes = newDeduct(0, runtime, DealOperate.deduct, mainBill.getApplyTime(), mainBill);
        } else {
            DealStatus srcDealStatus = DealStatus.get(srcBillDeal.getDealState());

            if (srcDealStatus == DealStatus.USED) {
                long srcId = refundBeforeAmend(mainBill, srcBillDeal, runtime);
                // An amend keeps the apply time of the original used record, so the deal record
                // does not move in time.
                mbApplyRes = newDeduct(srcId, runtime, DealOperate.amend, srcBillDeal.getApplyTime(), mainBill);
            } else if (srcDealStatus == DealStatus.FROZEN) {
                long srcID = releaseBeforeFrozen2Used(srcBillDeal, runtime);
                // Converting a freeze into use also keeps the frozen record's apply time.
                mbApplyRes = newDeduct(srcID, runtime, DealOperate.deduct, srcBillDeal.getApplyTime(), mainBill);
            } else {
                throw new KDBizException("can't deduct illegal status bill[id=" + mainBill.getId() + "], " +
                        "expect state: frozen/used, actual state:" + srcDealStatus.name());
            }
        }
        return mbApplyRes;
    }


    /**
     * 1.未使用过的，当返回成功
     * 2.已使用的，退还后返回成功
     *
     * @param batchNum
     * @param mainBill
     * @return
     */
    public static MBApplyRes refund(String batchNum, BillApply mainBill) {
        // A bill with no record is reported as success. Only the exact USED state is accepted, so
        // USED_LOCK or frozen records raise an exception that becomes an UN_KNOW result.
        try {
            QTBillDeal billDeal = QTDealRecordDBService.loadBDByBillId(mainBill.getId(), true);
            if (billDeal == null) {
                return genSuccessMbApplyRes(mainBill);
            }
            if (!billDeal.getDealState().equals(DealStatus.USED.code)) {
                throw new KDBizException("can't refund illegal status bill[id=" + mainBill.getId() + "], " +
                        "expect state: used, actual state: " + billDeal.getDealState());
            }

            QTRuntime runtime = new QTRuntime(mainBill.getAttFileBoId(), mainBill.getApplyTime(), batchNum);
            // Returns every pool slice of the record to its details and queues the record for
            // deletion. The flush below stores both.
            refundVariousUsed(billDeal, runtime);
            try (TXHandle txHandle = TX.required()) {
                try {
                    // The bill's used package is written together with the detail changes, in the
                    // same transaction.
                    runtime.flushUsedPackage(WTCCollections.modifiableList(mainBill));
                    runtime.flushDB(true);
                } catch (Exception exp) {
                    txHandle.markRollback();
                    throw exp;
                }
            }
            return genSuccessMbApplyRes(mainBill);
        } catch (Exception exp) {
            log.warn("batchNum={} refund error:", batchNum, exp);
            log.warn("batchNum={} refund bill fail. expect refund mainBill={}", batchNum, mainBill);
            return genErrorMBApplyResFromUnKnow(mainBill, "UN_KNOW", "");
        }
    }

    /**
     * Replaces a locked deal record with an unlocked copy. The copy gets a new id and points back
     * at the old row through srcID. A zero key or a missing record is a no-op. A record that is
     * not locked raises a KDBizException.
     */
    private static void unlock(long billDealPK, QTRuntime runtime) {
        if (billDealPK != 0) {
            QTBillDeal billDeal = QTDealRecordDBService.loadBDByPK(billDealPK, true);
            if (billDeal != null) {
                if (!DealStatus.isLock(billDeal.getDealState())) {
                    throw new KDBizException("can't unlock the unlocked bill, billDealPK=" + billDealPK);
                }

                long oldBillDealID = billDeal.getId();
                long newBillDealID = DB.genGlobalLongId();
                billDeal.setId(newBillDealID);
                billDeal.setSrcID(oldBillDealID);
                billDeal.setBatchNum(runtime.getBatchNum());
                billDeal.setDealOperate(DealOperate.unlock.name());
                // DealStatus.unLock gives the matching unlocked state for the current lock state.
                // The operation is recorded as unlock.
                billDeal.setDealState(DealStatus.get(billDeal.getDealState()).unLock().code);

                //子实体为新增
                List<QTBillEntryDeal> bedList = billDeal.getEntryDealList();
                // Child rows are reset so they are stored as new rows under the new record id. The
                // old rows go away with the deleted parent record.
                for (QTBillEntryDeal bed : bedList) {
                    bed.setId(0L);
                    bed.setPid(newBillDealID);
                    for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                        bedDetail.setPk(0);
                    }
                }

                //must lock record del success, when batch save
                runtime.addWaitDelBillDealPk(oldBillDealID);
                runtime.addWaitStoreBillDeal(billDeal);
            }
        }
    }

    /**
     * 增加锁
     *
     * @param billId
     * @param runtime
     * @param strongVerify
     * @return 加锁后的单据处理记录
     */
    private static QTBillDeal lock(long billId, QTRuntime runtime, boolean strongVerify) {
        // Locks the deal record of billId and returns the new lock record, or null when billId is
        // 0 or no record exists. A record already waiting to be stored in this runtime is
        // preferred over the database copy, so a second child in the same batch sees the first
        // child's lock.
        if (billId != 0L) {
            QTBillDeal cacheBillDeal = runtime.getWaitStoreBillDealByBillId(billId);
            QTBillDeal billDeal = cacheBillDeal != null ? cacheBillDeal : runtime.loadBDByBillId(billId, true);
            if (billDeal != null) {
                if (strongVerify && DealStatus.isLock(billDeal.getDealState())) {
                    // The holder is found as the record whose srcpid is the current locked
                    // record's id. Its bill number goes into the LOCK_FAIL message.
                    DynamicObject holdLockBillDeal = QTDealRecordDBService.bdDao.queryOne("srcpid,billnumber",
                            new QFilter("srcpid", "=", billDeal.getId()).toArray());
                    String errMsg = String.format("can't lock the locked bill[billId=%s], target bill's lock owned by bill[billNo=%s]",
                            billId, holdLockBillDeal.getString("billnumber"));
                    throw new KDBizException(new ErrorCode("LOCK_FAIL", errMsg));
                }

                // The lock is stored as a new record with a new global id and srcID pointing at
                // the previous row. The previous row is queued for deletion, so the chain always
                // has one live record per bill.
                long oldBillDealID = billDeal.getId();
                long newBillDealID = DB.genGlobalLongId();
                billDeal.setId(newBillDealID);
                billDeal.setSrcID(oldBillDealID);
                billDeal.setBatchNum(runtime.getBatchNum());
                billDeal.setDealOperate(DealOperate.lock.name());
                // DealStatus.toLock gives the locked counterpart of the current state.
                billDeal.setDealState(DealStatus.get(billDeal.getDealState()).toLock().code);

                //子实体为新增
                List<QTBillEntryDeal> bedList = billDeal.getEntryDealList();
                // Child rows get id 0, the new parent id and pk 0, so they are inserted under the
                // new record instead of updating the old rows.
                for (QTBillEntryDeal bed : bedList) {
                    bed.setId(0L);
                    bed.setPid(newBillDealID);
                    for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                        bedDetail.setPk(0);
                    }
                }

                //must lock record del success, when batch save
                runtime.addWaitDelBillDealPk(oldBillDealID);
                runtime.addWaitStoreBillDeal(billDeal);
                return billDeal;
            }
        }
        return null;
    }

    /**
     * 退还父单据的冻结/使用，并释放其锁链
     *
     * @param mainBill
     * @param runtime
     */
    private static void releaseBeforeApplyUsed(BillApply mainBill, QTRuntime runtime) {
        // Only a parent in exact FROZEN or USED state can be refunded. A locked or other state
        // raises a KDBizException. A missing parent record is skipped without error.
        if (mainBill.getParentId() != 0L) {
            QTBillDeal parentBillDeal = runtime.loadBDByBillId(mainBill.getParentId(), true);
            if (parentBillDeal != null) {
                // The parent's own srcPID and parent bill id are read before the refund. They are
                // the starting point for walking up the lock chain after the parent is released.
                long srcPID = parentBillDeal.getSrcPID();
                long parentBillId = parentBillDeal.getParentBillId();

                DealStatus parentDealStatus = DealStatus.get(parentBillDeal.getDealState());
                if (parentDealStatus == DealStatus.FROZEN) {
                    refundVariousFrozen(parentBillDeal, runtime);
                } else if (parentDealStatus == DealStatus.USED) {
                    refundVariousUsed(parentBillDeal, runtime);
                } else {
                    throw new KDBizException("can't refund illegal status bill[id=" + parentBillDeal.getBillId() + "], " +
                            "expect state: frozen/used, actual state: " + parentDealStatus.name());
                }

                // A nonzero srcPID means the parent itself locked an ancestor. That ancestor chain
                // is refunded too.
                if (srcPID != 0L) {
                    releaseLockedChain(srcPID, parentBillId, runtime);
                }
            }
        }
    }

    /**
     * Returns the frozen record's id after refunding its frozen quota and every locked ancestor.
     * Callers store it as the srcID of the new used record.
     */
    private static long releaseBeforeFrozen2Used(QTBillDeal srcBillDeal, QTRuntime runtime) {
        long srcID = srcBillDeal.getId();
        long srcPID = srcBillDeal.getSrcPID();
        long parentBillId = srcBillDeal.getParentBillId();

        refundVariousFrozen(srcBillDeal, runtime);
        if (srcPID != 0L) {
            releaseLockedChain(srcPID, parentBillId, runtime);
        }
        return srcID;
    }

    /**
     * Walks up the lock chain and refunds each ancestor. Each record is found by primary key, or
     * failing that by bill id, and the walk moves to that record's own srcPID and parent bill id.
     * It stops when both are 0 or no record is found. For example, with C locking B and B locking
     * A, B is refunded, then A; A has srcPID 0 and no parent, so the loop ends.
     */
    private static void releaseLockedChain(long srcPID, long parentBillId, QTRuntime runtime) {
        while (srcPID != 0L || parentBillId != 0L) {
            //先按主键查，查不到再按父单据ID查
            QTBillDeal parentBillDeal = runtime.loadBDByPK(srcPID, true);
            if (parentBillDeal == null) {
                parentBillDeal = runtime.loadBDByBillId(parentBillId, true);
                if (parentBillDeal == null) {
                    return;
                }
            }

            srcPID = parentBillDeal.getSrcPID();
            parentBillId = parentBillDeal.getParentBillId();
            DealStatus parentDealStatus = DealStatus.get(parentBillDeal.getDealState());
            // Locked and unlocked frozen or used states are all accepted here, because ancestors
            // in a chain are normally locked.
            if (parentDealStatus == DealStatus.FROZEN_LOCK || parentDealStatus == DealStatus.FROZEN) {
                refundVariousFrozen(parentBillDeal, runtime);
            } else if (parentDealStatus == DealStatus.USED_LOCK || parentDealStatus == DealStatus.USED) {
                refundVariousUsed(parentBillDeal, runtime);
            } else {
                throw new KDBizException("can't release illegal status BillDealRecord[id=" + parentBillDeal.getId() + "], " +
                        "expect state: locked, actual state: " + parentDealStatus.name());
            }
        }
    }

    /**
     * @param mainBill billId, parentBillId
     * @param billDeal billId, parentBillId
     * @param runtime
     * @return 原单据处理记录ID
     */
    private static long refundBeforeAmend(BillApply mainBill, QTBillDeal billDeal, QTRuntime runtime) {
        // Checks that the record belongs to this bill, has the same parent bill, and is exactly
        // USED. It then refunds the record and returns its id, read before the refund. The refund
        // only queues changes, so the caller still has to deduct and flush.
        if (billDeal.getBillId() != mainBill.getId()) {
            throw new KDBizException("can't amend: illegal bill relation. " +
                    "expect amend bill[id=" + mainBill.getId() + "], " +
                    "actual in parameter billDeal[billId=" + billDeal.getBillId() + "]");
        }
        if (billDeal.getParentBillId() != mainBill.getParentId()) {
            throw new KDBizException("can't amend: illegal bill parentId. " +
                    "expect amend bill[id=" + mainBill.getId() + ",parentId=" + mainBill.getParentId() + "], " +
                    "actual in parameter billDeal[billId=" + billDeal.getBillId() + ",parentBillId=" + billDeal.getParentBillId() + "]");
        }
        if (!billDeal.getDealState().equals(DealStatus.USED.code)) {
            throw new KDBizException("can't amend: illegal status bill[id=" + billDeal.getBillId() + "]. " +
                    "expect state: used, actual state: " + billDeal.getDealState());
        }

        long srcId = billDeal.getId();
        refundVariousUsed(billDeal, runtime);
        return srcId;
    }

    /**
     * @param billDeal billId
     * @param runtime
     */
    public static void refundVariousFrozen(QTBillDeal billDeal, QTRuntime runtime) {
        // Accepts FROZEN and FROZEN_LOCK. A record with no entries is only queued for deletion.
        // Otherwise every detail it refers to is loaded into the pool, each pool slice is returned
        // to its detail, and the record is queued for deletion after all slices.
        DealStatus dealStatus = DealStatus.get(billDeal.getDealState());
        if (dealStatus != DealStatus.FROZEN && dealStatus != DealStatus.FROZEN_LOCK) {
            throw new KDBizException("can't refund illegal status bill[id=" + billDeal.getBillId() + "], " +
                    "expect state: frozen/frozen_lock, actual state: " + billDeal.getDealState());
        }

        if (billDeal.getEntryDealList().isEmpty()) {
            runtime.addWaitDelBillDealPk(billDeal.getId());
            return;
        }
        //初始化池
        Set<Long> detailIdSet = billDeal.getEntryDealList().stream()
                .flatMap(bed -> bed.getDetailList().stream())
                .map(QTBillEntryDealDetail::getQtSummaryDetailId)
                .collect(Collectors.toSet());
        // Details touched by the record may lie outside the pool loaded for the current bills, so
        // they are added by id before being looked up.
        runtime.plusPoolByDetailID(detailIdSet);

        for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
            for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                // Zero slices and slices not taken from the pool, such as those from a parent's
                // extra slots, never changed a detail's freeze. They are skipped.
                if (CheckUtils.isZero(bedDetail.getApplyValue()) || !DeductSource.fromPool(bedDetail.getDeductSource())) {
                    continue;
                }
                QTLineDetail qtDetail = runtime.getDetail(bedDetail.getQtSummaryDetailId());
                // A slice whose detail cannot be found is skipped after a warning. Its amount is
                // not returned anywhere, yet the record is still deleted at the end.
                if (qtDetail == null) {//取不到定额明细，跳过
                    log.warn("refundVariousFrozen fail[batchNum={}]: can't find Quota-Summary-Detail by detailId={}, billEntryDeal={}",
                            runtime.getBatchNum(), bedDetail.getQtSummaryDetailId(), bed);
                    continue;
                }

                // Returning more than the detail still holds frozen would drive freezeValue
                // negative, so it raises a KDBizException instead.
                if (CheckUtils.isLarge(bedDetail.getApplyValue(), qtDetail.getFreezeValue())) {
                    String errMsg = ResManager.loadKDString("定额明细[ID={0}]无足够冻结时长；退还时长{1}，明细剩余冻结时长{2}。",
                            "QTDeductService_01", "wtc-wtp-business",
                            new Object[]{bedDetail.getQtSummaryDetailId(), bedDetail.getApplyValue(), qtDetail.getFreezeValue()});
                    throw new KDBizException(errMsg);
                }
                // The detail is repaired first. If it still fails the check and reBalanceDetail
                // cannot balance it, the refund aborts with an IllegalStateException.
                detectCarryDownedDetailAndRecoverIt(qtDetail);
                if (checkDetailImbalance(qtDetail) && reBalanceDetail(qtDetail)) {
                    log.warn("refundVariousFrozen fail[batchNum={}]: before doRefund detected QTDetail imbalance. detail={}, billDeal={}",
                            runtime.getBatchNum(), qtDetail, billDeal);
                    throw new IllegalStateException("QTDetail imbalance.");
                }

                BigDecimal expectBackValue = bedDetail.getApplyValue();
                //1 先补偿给usable
                if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isNegative(qtDetail.getUsableValue())) {
                    // A negative usable is filled first. Example: usable -2, freeze 5, frozenOd 3,
                    // used 4, useOd 1, refund 5: usable becomes 0 and freeze 3. Then 2 of frozenOd
                    // moves into useOd (room used-useOd is 3), leaving frozenOd 1, useOd 3 and 3
                    // still to return.
                    BigDecimal needFillValue = BigDecimal.ZERO.subtract(qtDetail.getUsableValue());
                    BigDecimal actualBackValue = min(needFillValue, expectBackValue);
                    qtDetail.setUsableValue(qtDetail.getUsableValue().add(actualBackValue));
                    qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(actualBackValue));

                    //1.调减frozenOdValue
                    BigDecimal frozenOdAdjustValue = min(actualBackValue, qtDetail.getFrozenOdValue());
                    qtDetail.setFrozenOdValue(qtDetail.getFrozenOdValue().subtract(frozenOdAdjustValue));

                    // The frozen overdraft taken off above must land in useOd, up to used minus
                    // useOd, then in invalidOd, up to invalid minus invalidOd. Anything that fits
                    // in neither raises an IllegalStateException.
                    BigDecimal remainFrozenOdAdjustValue = frozenOdAdjustValue;
                    //2.转入useOdValue
                    BigDecimal useOdMaxAdjustValue = qtDetail.getUsedValue().subtract(qtDetail.getUseOdValue());
                    BigDecimal useOdAdjustValue = min(useOdMaxAdjustValue, remainFrozenOdAdjustValue);
                    qtDetail.setUseOdValue(qtDetail.getUseOdValue().add(useOdAdjustValue));
                    remainFrozenOdAdjustValue = remainFrozenOdAdjustValue.subtract(useOdAdjustValue);

                    //3.转入invalidOdValue
                    BigDecimal invalidOdMaxAdjustValue = qtDetail.getInvalidValue().subtract(qtDetail.getInvalidOdValue());
                    BigDecimal invalidOdAdjustValue = min(invalidOdMaxAdjustValue, remainFrozenOdAdjustValue);
                    qtDetail.setInvalidOdValue(qtDetail.getInvalidOdValue().add(invalidOdAdjustValue));
                    remainFrozenOdAdjustValue = remainFrozenOdAdjustValue.subtract(invalidOdAdjustValue);
                    if (CheckUtils.isNonZero(remainFrozenOdAdjustValue)) {
                        log.warn("refundVariousFrozen fail[batchNum={}]: algorithmic error. " +
                                        "needFillValue={}, frozenOdAdjustValue={}, useOdMaxAdjustValue={}, invalidOdMaxAdjustValue={}, remainFrozenOdAdjustValue={}",
                                runtime.getBatchNum(), needFillValue, frozenOdAdjustValue, useOdMaxAdjustValue, invalidOdMaxAdjustValue, remainFrozenOdAdjustValue);
                        log.warn("refundVariousFrozen fail[batchNum={}]: qtDetail={}, billDeal={}", runtime.getBatchNum(), qtDetail, billDeal);
                        throw new IllegalStateException("refundVariousFrozen fail[batchNum=" + runtime.getBatchNum() + "]: algorithmic error.");
                    }

                    expectBackValue = expectBackValue.subtract(actualBackValue);
                }

                //2 补偿给可加班抵扣
                if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getFrozenOdValue())) {
                    // Continuing the example with 3 left: frozenOd 1 goes back to canBeOd and 2
                    // more come from useOd. That gives canBeOd +3 and freeze 0 with nothing left.
                    // Each step lowers freeze by what it returns.
                    BigDecimal actualBackValue = min(qtDetail.getFrozenOdValue(), expectBackValue);
                    qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
                    qtDetail.setFrozenOdValue(qtDetail.getFrozenOdValue().subtract(actualBackValue));
                    qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(actualBackValue));

                    expectBackValue = expectBackValue.subtract(actualBackValue);
                }
                if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getUseOdValue())) {
                    BigDecimal actualBackValue = min(qtDetail.getUseOdValue(), expectBackValue);
                    qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
                    qtDetail.setUseOdValue(qtDetail.getUseOdValue().subtract(actualBackValue));
                    qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(actualBackValue));

                    expectBackValue = expectBackValue.subtract(actualBackValue);
                }
                if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getInvalidOdValue())) {
                    BigDecimal actualBackValue = min(qtDetail.getInvalidOdValue(), expectBackValue);
                    qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
                    qtDetail.setInvalidOdValue(qtDetail.getInvalidOdValue().subtract(actualBackValue));
                    qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(actualBackValue));

                    expectBackValue = expectBackValue.subtract(actualBackValue);
                }

                //3 补偿给应用可用
                if (CheckUtils.isNonZero(expectBackValue)) {
                    // Whatever is left after refilling usable and the three overdraft buckets goes
                    // back to usable.
                    qtDetail.setUsableValue(qtDetail.getUsableValue().add(expectBackValue));
                    qtDetail.setFreezeValue(qtDetail.getFreezeValue().subtract(expectBackValue));
                }

                //balance check
                if (checkDetailImbalance(qtDetail) && reBalanceDetail(qtDetail)) {
                    log.warn("refundVariousFrozen fail[batchNum={}]: QTDetail imbalance. detail={}, billDeal={}",
                            runtime.getBatchNum(), qtDetail, billDeal);
                    throw new IllegalStateException("QTDetail imbalance.");
                }
            }
        }
        // Deleting the record is only queued here. It takes effect when the runtime is flushed.
        runtime.addWaitDelBillDealPk(billDeal.getId());
    }

    /**
     * 退还已使用（或已失效）的定额
     *
     * @param billDeal
     * @param runtime
     */
    public static void refundVariousUsed(QTBillDeal billDeal, QTRuntime runtime) {
        // Accepts USED and USED_LOCK, and loads every referenced detail into the pool. Each pool
        // slice is returned to its detail, either out of invalidValue or out of usedValue
        // according to its source. The record is then queued for deletion. now is taken once and
        // used for every carry-down test.
        Date now = new Date();

        DealStatus dealStatus = DealStatus.get(billDeal.getDealState());
        if (dealStatus != DealStatus.USED && dealStatus != DealStatus.USED_LOCK) {
            throw new KDBizException("can't refund illegal status bill[id=" + billDeal.getBillId() + "], " +
                    "expect state: used/used_lock, actual state: " + billDeal.getDealState());
        }

        if (billDeal.getEntryDealList().isEmpty()) {
            runtime.addWaitDelBillDealPk(billDeal.getId());
            return;
        }
        //初始化池
        Set<Long> detailIdSet = billDeal.getEntryDealList().stream()
                .flatMap(bed -> bed.getDetailList().stream())
                .map(QTBillEntryDealDetail::getQtSummaryDetailId)
                .collect(Collectors.toSet());
        runtime.plusPoolByDetailID(detailIdSet);

        for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
            for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                String deductSource = bedDetail.getDeductSource();
                if (CheckUtils.isZero(bedDetail.getApplyValue()) || !DeductSource.fromPool(bedDetail.getDeductSource())) {
                    continue;
                }
                QTLineDetail qtDetail = runtime.getDetail(bedDetail.getQtSummaryDetailId());
                if (qtDetail == null) {
                    //取不到定额明细，跳过
                    log.warn("refundVariousUsed fail[batchNum={}]: can't find Quota-Summary-Detail by detailId={}, billEntryDeal={}",
                            runtime.getBatchNum(), bedDetail.getQtSummaryDetailId(), bed);
                    continue;
                }

                // Slices with source pool_ivd are returned out of invalidValue and all others out
                // of usedValue. The capacity check below compares the slice against that same
                // field.
                boolean refundFromInvalidValue = deductSource.equals(DeductSource.pool_ivd.name());

                BigDecimal compareVal = refundFromInvalidValue ? qtDetail.getInvalidValue() : qtDetail.getUsedValue();
                // Returning more than the detail currently holds in that field raises a
                // KDBizException. For example, a 4-hour slice against usedValue 3 is rejected.
                if (CheckUtils.isLarge(bedDetail.getApplyValue(), compareVal)) {
                    String errMsg = ResManager.loadKDString("定额明细[ID={0}]无足够扣减时长。欲退还时长{1}，明细剩余已用/已失效时长{2}。是否从已失效退还:{3}。",
                            "QTDeductService_02", "wtc-wtp-business",
                            new Object[]{bedDetail.getQtSummaryDetailId(), bedDetail.getApplyValue(), compareVal, refundFromInvalidValue});
                    throw new KDBizException(errMsg);
                }
                detectCarryDownedDetailAndRecoverIt(qtDetail);
                if (checkDetailImbalance(qtDetail) && reBalanceDetail(qtDetail)) {
                    log.warn("refundVariousUsed fail[batchNum={}]: before doRefund detected QTDetail imbalance. detail={}, billDeal={}",
                            runtime.getBatchNum(), qtDetail, billDeal);
                    throw new IllegalStateException("QTDetail imbalance.");
                }

                // A detail whose use period ended before now gets the anchor hook before its
                // amount is returned.
                if (shouldBeCarryDowned(qtDetail, now)) {
                    QTDeductAnchor.beforeRefundCarryDownedQTLine(runtime, qtDetail);
                }

                BigDecimal expectBackValue = bedDetail.getApplyValue();
                //有两种来源补偿
                if (refundFromInvalidValue) {
                    //从已失效退还
                    doRefundFromInvalid(qtDetail, expectBackValue);
                } else {
                    //从已使用退还
                    doRefundFromUsed(qtDetail, expectBackValue);
                }

                //check
                if (checkDetailImbalance(qtDetail) && reBalanceDetail(qtDetail)) {
                    // Fails only if the detail is still imbalanced after one reBalanceDetail
                    // attempt.
                    log.warn("refundVariousUsed fail[batchNum={}]: QTDetail imbalance. bedDetailSeq={}, detail={}, billDeal={}",
                            runtime.getBatchNum(), bedDetail.getSeq(), qtDetail, billDeal);
                    throw new IllegalStateException("QTDetail imbalance.");
                }
            }
        }
        runtime.addWaitDelBillDealPk(billDeal.getId());
    }

    /**
     * Returns true when a detail breaks any balance rule. The rules: usable ≤ own; canBeOd between
     * 0 and ownOd; freeze+used+balance+invalid equals (own-usable)+(ownOd-canBeOd); the three od
     * parts sum to ownOd-canBeOd, each within its base value; negative usable only with zero
     * canBeOd; consumed overdraft only with non-positive usable. Example: own 10, usable 0, ownOd
     * 4, canBeOd 1 needs total cost 13 and od cost 3.
     */
    private static boolean checkDetailImbalance(QTLineDetail qtDetail) {
        BigDecimal freezeValue = qtDetail.getFreezeValue();
        BigDecimal usedValue = qtDetail.getUsedValue();
        BigDecimal balance = qtDetail.getBalance();//结算
        BigDecimal invalidValue = qtDetail.getInvalidValue();
        BigDecimal totalCost = freezeValue.add(usedValue).add(balance).add(invalidValue);

        BigDecimal frozenOdValue = qtDetail.getFrozenOdValue();
        BigDecimal useOdValue = qtDetail.getUseOdValue();
        BigDecimal invalidOdValue = qtDetail.getInvalidOdValue();
        BigDecimal odCost = useOdValue.add(frozenOdValue).add(invalidOdValue);

        BigDecimal ownValue = qtDetail.getOwnValue();
        BigDecimal usableValue = qtDetail.getUsableValue();
        BigDecimal fromUsable = ownValue.subtract(usableValue);

        BigDecimal ownOdValue = qtDetail.getOwnOdValue();
        BigDecimal canBeOdValue = qtDetail.getCanBeOdValue();
        BigDecimal fromOd = ownOdValue.subtract(canBeOdValue);

        if (CheckUtils.isLarge(usableValue, ownValue)) {
            log.warn("checkDetailBalance fail: usableValue={} large than ownValue={}", usableValue, ownValue);
            return true;
        }

        if (CheckUtils.isLarge(canBeOdValue, ownOdValue)) {
            log.warn("checkDetailBalance fail: canBeOdValue={} large than ownOdValue={}", canBeOdValue, ownOdValue);
            return true;
        }

        if (CheckUtils.isNegative(canBeOdValue)) {
            log.warn("checkDetailBalance fail: canBeOdValue={} is negative", canBeOdValue);
            return true;
        }

        // The total spent across freeze, used, balance and invalid must equal what has left usable
        // plus what has left the overdraft allowance.
        if (CheckUtils.isNotEqual(totalCost, fromUsable.add(fromOd))) {
            log.warn("checkDetailBalance fail: totalCost={} not equals totalApply[fromUsable={}, fromOd={}]",
                    totalCost, fromUsable, fromOd);
            return true;
        }

        if (CheckUtils.isNotEqual(odCost, fromOd)) {
            log.warn("checkDetailBalance fail: odCost={} not equals fromOd={}",
                    odCost, fromOd);
            return true;
        }

        if (CheckUtils.isLarge(frozenOdValue, freezeValue) || CheckUtils.isLarge(useOdValue, usedValue) || CheckUtils.isLarge(invalidOdValue, invalidValue)) {
            log.warn("checkDetailBalance fail: frozenOdValue={}, fromOd={}, useOdValue={}, usedValue={}, invalidOdValue={}, invalidValue={}",
                    frozenOdValue,
                    fromOd,
                    useOdValue,
                    usedValue,
                    invalidOdValue,
                    invalidValue
            );
            return true;
        }

        // Overdraft may be spent only after usable is exhausted. A negative usable with canBeOd
        // left, or a positive usable with overdraft consumed, is therefore an imbalance.
        if (CheckUtils.isNegative(qtDetail.getUsableValue()) && CheckUtils.isNonZero(qtDetail.getCanBeOdValue())) {
            log.warn("checkDetailBalance fail: usableValue={} is negative, but occur canBeOdValue={}.",
                    qtDetail.getUsableValue(), qtDetail.getCanBeOdValue());
            return true;
        }
        if (CheckUtils.isPositive(fromOd) && CheckUtils.isPositive(qtDetail.getUsableValue())) {
            log.warn("checkDetailBalance fail: fromOd={} is positive, but usableValue={} is positive.",
                    fromOd, qtDetail.getUsableValue());
            return true;
        }
        return false;
    }

    /**
     * Returns an amount out of invalidValue in this order: fill a negative usable, then give back
     * invalidOd, useOd and frozenOd to canBeOd, then put the rest on usable. Example: usable -1,
     * invalid 6, invalidOd 2, refund 4 gives usable 0, invalidOd 0, canBeOd +2 and usable 1, with
     * invalid ending at 2.
     */
    private static void doRefundFromInvalid(QTLineDetail qtDetail, BigDecimal expectBackValue) {
        if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isNegative(qtDetail.getUsableValue())) {
            BigDecimal needFillValue = BigDecimal.ZERO.subtract(qtDetail.getUsableValue());
            BigDecimal actualBackValue = min(needFillValue, expectBackValue);
            qtDetail.setUsableValue(qtDetail.getUsableValue().add(actualBackValue));
            qtDetail.setInvalidValue(qtDetail.getInvalidValue().subtract(actualBackValue));
            expectBackValue = expectBackValue.subtract(actualBackValue);
        }

        if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getInvalidOdValue())) {
            BigDecimal actualBackValue = min(qtDetail.getInvalidOdValue(), expectBackValue);
            qtDetail.setInvalidOdValue(qtDetail.getInvalidOdValue().subtract(actualBackValue));
            qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
            qtDetail.setInvalidValue(qtDetail.getInvalidValue().subtract(actualBackValue));
            expectBackValue = expectBackValue.subtract(actualBackValue);
        }
        if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getUseOdValue())) {
            BigDecimal actualBackValue = min(qtDetail.getUseOdValue(), expectBackValue);
            qtDetail.setUseOdValue(qtDetail.getUseOdValue().subtract(actualBackValue));
            qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
            qtDetail.setInvalidValue(qtDetail.getInvalidValue().subtract(actualBackValue));
            expectBackValue = expectBackValue.subtract(actualBackValue);
        }
        if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getFrozenOdValue())) {
            BigDecimal actualBackValue = min(qtDetail.getFrozenOdValue(), expectBackValue);
            qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
            qtDetail.setFrozenOdValue(qtDetail.getFrozenOdValue().subtract(actualBackValue));
            qtDetail.setInvalidValue(qtDetail.getInvalidValue().subtract(actualBackValue));
            expectBackValue = expectBackValue.subtract(actualBackValue);
        }
        if (CheckUtils.isNonZero(expectBackValue)) {
            qtDetail.setUsableValue(qtDetail.getUsableValue().add(expectBackValue));
            qtDetail.setInvalidValue(qtDetail.getInvalidValue().subtract(expectBackValue));
        }
    }

    /**
     * Returns an amount out of usedValue. It fills a negative usable first, then gives back useOd,
     * frozenOd and invalidOd to canBeOd, then puts the rest on usable. Example: usable 0, used 5,
     * useOd 3, refund 4 gives useOd 0, canBeOd +3, usable 1, used 1.
     */
    private static void doRefundFromUsed(QTLineDetail qtDetail, BigDecimal expectBackValue) {
        if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isNegative(qtDetail.getUsableValue())) {
            BigDecimal needFillValue = BigDecimal.ZERO.subtract(qtDetail.getUsableValue());
            BigDecimal actualBackValue = min(needFillValue, expectBackValue);
            qtDetail.setUsableValue(qtDetail.getUsableValue().add(actualBackValue));
            qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(actualBackValue));
            expectBackValue = expectBackValue.subtract(actualBackValue);
        }

        if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getUseOdValue())) {
            BigDecimal actualBackValue = min(qtDetail.getUseOdValue(), expectBackValue);
            qtDetail.setUseOdValue(qtDetail.getUseOdValue().subtract(actualBackValue));
            qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
            qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(actualBackValue));
            expectBackValue = expectBackValue.subtract(actualBackValue);
        }
        if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getFrozenOdValue())) {
            BigDecimal actualBackValue = min(qtDetail.getFrozenOdValue(), expectBackValue);
            qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
            qtDetail.setFrozenOdValue(qtDetail.getFrozenOdValue().subtract(actualBackValue));
            qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(actualBackValue));
            expectBackValue = expectBackValue.subtract(actualBackValue);
        }
        if (CheckUtils.isNonZero(expectBackValue) && CheckUtils.isPositive(qtDetail.getInvalidOdValue())) {
            BigDecimal actualBackValue = min(qtDetail.getInvalidOdValue(), expectBackValue);
            qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(actualBackValue));
            qtDetail.setInvalidOdValue(qtDetail.getInvalidOdValue().subtract(actualBackValue));
            qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(actualBackValue));
            expectBackValue = expectBackValue.subtract(actualBackValue);
        }
        if (CheckUtils.isNonZero(expectBackValue)) {
            qtDetail.setUsableValue(qtDetail.getUsableValue().add(expectBackValue));
            qtDetail.setUsedValue(qtDetail.getUsedValue().subtract(expectBackValue));
        }
    }

    private static boolean shouldBeCarryDowned(QTLineDetail qtDetail, Date baseTime) {
        // True only when the last moment of the use end day is strictly before baseTime.
        return qtDetail.getUseEndDateDayLast().before(baseTime);
    }

    /**
     * Rebuilds usable, canBeOd and the three od parts from total cost. It zeroes past, carry-down
     * and settlement values, then returns true if the detail still fails checkDetailImbalance.
     * With own 10 and ownOd 4: a cost of 8 gives usable 2 and canBeOd 4; a cost of 12 gives usable
     * 0, canBeOd 2 and 2 od; a cost of 16 gives usable -2, canBeOd 0 and 4 od.
     */
    public static boolean reBalanceDetail(QTLineDetail detail) {
        BigDecimal freezeValue = detail.getFreezeValue();
        BigDecimal usedValue = detail.getUsedValue();
        BigDecimal balance = detail.getBalance();//结算
        BigDecimal invalidValue = detail.getInvalidValue();
        BigDecimal totalCost = freezeValue.add(usedValue).add(balance).add(invalidValue);

        // Each od part can be at most its base value and at most ownOd. Refilling fills frozenOd
        // first, then useOd, then invalidOd.
        BigDecimal maxFrozenOdValue = min(freezeValue, detail.getOwnOdValue());
        BigDecimal maxUseOdValue = min(usedValue, detail.getOwnOdValue());
        BigDecimal maxInvalidOdValue = min(invalidValue, detail.getOwnOdValue());

        detail.setPastValue(BigDecimal.ZERO);
        detail.setCarryDownedValue(BigDecimal.ZERO);
        detail.setSettlementValue(BigDecimal.ZERO);

        if (CheckUtils.isLessEqual(totalCost, detail.getOwnValue())) {
            detail.setUsableValue(detail.getOwnValue().subtract(totalCost));
            detail.setCanBeOdValue(detail.getOwnOdValue());
            detail.setFrozenOdValue(BigDecimal.ZERO);
            detail.setUseOdValue(BigDecimal.ZERO);
            detail.setInvalidOdValue(BigDecimal.ZERO);
        } else if (CheckUtils.isLarge(totalCost, detail.getOwnValue())
                && CheckUtils.isLessEqual(totalCost, detail.getOwnValue().add(detail.getOwnOdValue()))) {

            detail.setUsableValue(BigDecimal.ZERO);
            detail.setCanBeOdValue(detail.getOwnOdValue().subtract(totalCost).add(detail.getOwnValue()));

            // In the middle case the overdraft to place is total cost minus own. For example, a
            // cost of 12 against own 10 places 2, taken first from frozenOd up to min(freeze,
            // ownOd).
            BigDecimal needFillOdValue = totalCost.subtract(detail.getOwnValue());
            BigDecimal resetFrozenOdValue = min(maxFrozenOdValue, needFillOdValue);
            detail.setFrozenOdValue(resetFrozenOdValue);
            needFillOdValue = needFillOdValue.subtract(resetFrozenOdValue);

            BigDecimal resetUseOdValue = min(maxUseOdValue, needFillOdValue);
            detail.setUseOdValue(resetUseOdValue);
            needFillOdValue = needFillOdValue.subtract(resetUseOdValue);

            BigDecimal resetInvalidOdValue = min(maxInvalidOdValue, needFillOdValue);
            detail.setInvalidOdValue(resetInvalidOdValue);
            needFillOdValue = needFillOdValue.subtract(resetInvalidOdValue);

            if (CheckUtils.isNonZero(needFillOdValue)) {
                log.warn("reBalanceDetail fail, detail={}" + detail);
                throw new IllegalStateException("reBalanceDetail fail");
            }

        } else if (CheckUtils.isLarge(totalCost, detail.getOwnValue().add(detail.getOwnOdValue()))) {
            // When cost exceeds own plus ownOd, the whole overdraft is consumed and usable goes
            // negative by the excess.
            detail.setUsableValue(detail.getOwnValue().add(detail.getOwnOdValue()).subtract(totalCost));
            detail.setCanBeOdValue(BigDecimal.ZERO);

            BigDecimal needFillOdValue = detail.getOwnOdValue();
            BigDecimal resetFrozenOdValue = min(maxFrozenOdValue, needFillOdValue);
            detail.setFrozenOdValue(resetFrozenOdValue);
            needFillOdValue = needFillOdValue.subtract(resetFrozenOdValue);

            BigDecimal resetUseOdValue = min(maxUseOdValue, needFillOdValue);
            detail.setUseOdValue(resetUseOdValue);
            needFillOdValue = needFillOdValue.subtract(resetUseOdValue);

            BigDecimal resetInvalidOdValue = min(maxInvalidOdValue, needFillOdValue);
            detail.setInvalidOdValue(resetInvalidOdValue);
            needFillOdValue = needFillOdValue.subtract(resetInvalidOdValue);

            if (CheckUtils.isNonZero(needFillOdValue)) {
                log.warn("reBalanceDetail fail, detail={}" + detail);
                throw new IllegalStateException("reBalanceDetail fail");
            }
        }

        //重平衡完成后，再次进行check
        return checkDetailImbalance(detail);
    }

    //修正可加班抵扣与应用可用的差额，并清零过期/结转/结算值
    private static void detectCarryDownedDetailAndRecoverIt(QTLineDetail qtDetail) {
        // Repairs a detail before a refund. canBeOd is first adjusted so the consumed overdraft
        // equals the sum of the od parts. Any gap between what left usable and overdraft and the
        // total cost is then added to usable. Example: own 10, usable 3, no overdraft, total cost
        // 5 gives a surplus of 2, so usable becomes 5.
        BigDecimal freezeValue = qtDetail.getFreezeValue();
        BigDecimal usedValue = qtDetail.getUsedValue();
        BigDecimal balance = qtDetail.getBalance();//结算
        BigDecimal invalidValue = qtDetail.getInvalidValue();
        BigDecimal totalCost = freezeValue.add(usedValue).add(balance).add(invalidValue);

        BigDecimal frozenOdValue = qtDetail.getFrozenOdValue();
        BigDecimal useOdValue = qtDetail.getUseOdValue();
        BigDecimal invalidOdValue = qtDetail.getInvalidOdValue();
        BigDecimal odCost = useOdValue.add(frozenOdValue).add(invalidOdValue);

        BigDecimal ownValue = qtDetail.getOwnValue();
        BigDecimal usableValue = qtDetail.getUsableValue();
        BigDecimal fromUsable = ownValue.subtract(usableValue);

        BigDecimal ownOdValue = qtDetail.getOwnOdValue();
        BigDecimal canBeOdValue = qtDetail.getCanBeOdValue();
        BigDecimal fromOd = ownOdValue.subtract(canBeOdValue);

        boolean isUnBalanceOd = CheckUtils.isNotEqual(fromOd, odCost);
        if (isUnBalanceOd) {
            log.info("detectCarryDownedDetailAndRecoverIt isUnBalanceOd: fromOd={}, odCost={}, line={}", fromOd, odCost, qtDetail);
            // The adjustment adds fromOd minus odCost to canBeOd, which makes ownOd-canBeOd equal
            // odCost.
            qtDetail.setCanBeOdValue(qtDetail.getCanBeOdValue().add(fromOd.subtract(odCost)));

            canBeOdValue = qtDetail.getCanBeOdValue();
            fromOd = ownOdValue.subtract(canBeOdValue);
        }
        BigDecimal srcSurplus = fromUsable.add(fromOd).subtract(totalCost);
        if (CheckUtils.isNonZero(srcSurplus)) {
            qtDetail.setUsableValue(qtDetail.getUsableValue().add(srcSurplus));
        }

        // Past, carry-down and settlement values are cleared after the repair, as reBalanceDetail
        // also does.
        qtDetail.setPastValue(BigDecimal.ZERO);
        qtDetail.setCarryDownedValue(BigDecimal.ZERO);
        qtDetail.setSettlementValue(BigDecimal.ZERO);
    }

    /**
     * Builds a FROZEN deal record for one bill and freezes each entry in order. On the first
     * failing entry it returns that entry's error and marks every later entry as caused by it.
     * Details changed for earlier entries stay changed in the runtime. On success the record is
     * queued for storing and remaining quota info is attached.
     */
    private static MBApplyRes newFrozen(long srcPID, long chainID, BillApply mainBill, QTRuntime runtime) {
        try {
            QTBillDeal srcBillDeal = runtime.loadBDByBillId(mainBill.getId(), false);
            // A record already queued for deletion in this runtime, for example just refunded,
            // does not count as a duplicate.
            if (srcBillDeal != null && !runtime.isWaitDelBillDeal(srcBillDeal.getId())) {
                return genErrorMBApplyResFromBill(mainBill, "FROZEN_DUPLICATE", "can't duplicate apply bill.");
            }

            QTBillDeal billDeal = genBD(0L, srcPID, runtime.getBatchNum(), mainBill, DealOperate.frozen, null, DealStatus.FROZEN);
            long billDealId = DB.genGlobalLongId();
            billDeal.setId(billDealId);
            // The chain id is the parent lock record's chain id, or the new record's own id when
            // the bill has no locked parent.
            billDeal.setChainID(chainID == 0 ? billDealId : chainID);//如果父不存在，则取自身ID

            List<SBApplyRes> sbResList = new ArrayList<>(mainBill.getEntryEntities().size());
            for (BillApplyEntry billEntry : mainBill.getEntryEntities()) {
                SBApplyRes sbApplyRes = frozenBillEntry(billDealId, billEntry, runtime);
                if (!sbApplyRes.isSuccess()) {
                    log.info("newFrozen fail[batchNum={}]: billEntry apply result:{}. Currently trying to apply billEntry={}",
                            runtime.getBatchNum(), sbApplyRes, billEntry);
                    log.info("newFrozen fail[batchNum={}]: current completed billDealRecord={}", runtime.getBatchNum(), billDeal);
                    runtime.logDeductRuntime(log);
                    //fail
                    return genErrorMBApplyResFromEntry(mainBill, sbResList, sbApplyRes, runtime);
                } else {
                    sbResList.add(sbApplyRes);
                    if (sbApplyRes.getBillEntryDeal() != null) {
                        billDeal.getEntryDealList().add(sbApplyRes.getBillEntryDeal());
                    }
                }
            }
            //保留已处理记录:缓存，batch saves
            runtime.addWaitStoreBillDeal(billDeal);

            beforeNewFrozenSuccessRet(mainBill, runtime, sbResList);
            //success
            return MBApplyRes.success(mainBill.getId(), sbResList);
        } catch (Exception exp) {
            log.warn("newFrozen error[batchNum={}]:", runtime.getBatchNum(), exp);
            log.warn("newFrozen error[batchNum={}]: expect newFrozen mainBill={}", runtime.getBatchNum(), mainBill);
            return genErrorMBApplyResFromUnKnow(mainBill, "UN_KNOW", "newFrozen bill fail, batchNum=" + runtime.getBatchNum() + ". cause:" + exp.getMessage());
        }
    }

    /**
     * Adds remaining quota info to each entry's result after the whole bill succeeded, so the info
     * reflects every entry's freeze. On success there is exactly one result per entry, in entry
     * order, so index i pairs each entry with its result.
     */
    private static void beforeNewFrozenSuccessRet(BillApply mainBill, QTRuntime runtime, List<SBApplyRes> sbResList) {
        for (int i = 0; i < mainBill.getEntryEntities().size(); i++) {
            BillApplyEntry billApplyEntry = mainBill.getEntryEntities().get(i);
            SBApplyRes sbApplyRes = sbResList.get(i);
            fetchUsableQTLineDetailInfo(billApplyEntry, sbApplyRes, runtime);
        }
    }

    /**
     * Same shape as newFrozen, but builds a USED record with srcID pointing at the record being
     * replaced. It uses dbApplyTime when given, has no parent lock, and its chain id is always its
     * own new id.
     */
    private static MBApplyRes newDeduct(long srcID, QTRuntime runtime, DealOperate dop, Date dbApplyTime, BillApply mainBill) {
        try {
            QTBillDeal srcBillDeal = runtime.loadBDByBillId(mainBill.getId(), false);
            if (srcBillDeal != null && !runtime.isWaitDelBillDeal(srcBillDeal.getId())) {
                return genErrorMBApplyResFromBill(mainBill, "USE_DUPLICATE", "can't duplicate apply bill.");
            }

            QTBillDeal billDeal = genBD(srcID, 0L, runtime.getBatchNum(), mainBill, dop, dbApplyTime, DealStatus.USED);
            long billDealId = DB.genGlobalLongId();
            billDeal.setId(billDealId);
            billDeal.setChainID(billDealId);

            List<SBApplyRes> sbResList = new ArrayList<>(mainBill.getEntryEntities().size());
            for (BillApplyEntry billEntry : mainBill.getEntryEntities()) {
                SBApplyRes sbApplyRes = deductBillEntry(billDealId, billEntry, runtime);
                if (!sbApplyRes.isSuccess()) {
                    log.info("newDeduct fail[batchNum={}], billEntry apply result:{}. Currently trying to apply billEntry={}",
                            runtime.getBatchNum(), sbApplyRes, billEntry);
                    log.info("newDeduct fail[batchNum={}]. current completed billDealRecord={}",
                            runtime.getBatchNum(), billDeal);
                    runtime.logDeductRuntime(log);
                    return genErrorMBApplyResFromEntry(mainBill, sbResList, sbApplyRes, runtime);
                } else {
                    sbResList.add(sbApplyRes);
                    if (sbApplyRes.getBillEntryDeal() != null) {
                        billDeal.getEntryDealList().add(sbApplyRes.getBillEntryDeal());
                    }
                }
            }
            //保留已处理记录:缓存，batch saves
            runtime.addWaitStoreBillDeal(billDeal);
            //success
            return MBApplyRes.success(mainBill.getId(), sbResList);
        } catch (Exception exp) {
            log.warn("newDeduct error[batchNum={}]:", runtime.getBatchNum(), exp);
            log.warn("newDeduct error[batchNum={}]: expect newDeduct mainBill={}", runtime.getBatchNum(), mainBill);
            return genErrorMBApplyResFromUnKnow(mainBill, "UN_KNOW", "newDeduct bill fail, batchNum=" + runtime.getBatchNum() + ". cause:" + exp.getMessage());
        }
    }

    /**
     * Freezes one bill entry. No rule, a zero amount or nonQuota succeed without a slice. An
     * unknown rule, a negative amount or an uncovered day fail. Otherwise it freezes from extra,
     * then usable, then overdraft, and finishes with an early return, a drain, or a gradient
     * check.
     */
    private static SBApplyRes frozenBillEntry(long billDealId, BillApplyEntry billEntry, QTRuntime runtime) {
        if (billEntry.getDeductionRuleId() == 0L) {//不存在规则,当成功
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }

        QTDeductRule deductRule = runtime.getQTDeductRule(billEntry.getDeductionRuleId());
        if (deductRule == null) {
            log.info("frozenBillEntry fail[batchNum={}]: can't find deductRule[vid={}] to deduct for billEntry={}.",
                    runtime.getBatchNum(), billEntry.getDeductionRuleId(), billEntry);
            String errMsg = String.format("batchNum=%s. can't find deductRule[vid=%s] to frozen for billEntry[id=%s].",
                    runtime.getBatchNum(), billEntry.getDeductionRuleId(), billEntry.getEntryId());
            return SBApplyRes.fail(billEntry.getEntryId(), "NONEXISTENT_DEDUCT_RULE", errMsg, MapBuilder.toSingleMap("deductionRuleId", billEntry.getDeductionRuleId()));
        }

        // A rule unit of "D" takes the entry's day value, and any other unit takes its hour value.
        // The same choice is made wherever the entry amount is read.
        BigDecimal expectApplyTotalValue = "D".equals(deductRule.getUnit()) ? billEntry.getVaTimeDay() : billEntry.getVaTimeHour();
        if (CheckUtils.isNegative(expectApplyTotalValue)) {
            log.info("frozenBillEntry fail[batchNum={}]: can't deduct negative value[{}]. billEntry={}",
                    runtime.getBatchNum(), expectApplyTotalValue, billEntry);
            String errMsg = String.format("batchNum=%s. can't apply negative value[%s].",
                    runtime.getBatchNum(), expectApplyTotalValue.toString());
            return SBApplyRes.fail(billEntry.getEntryId(), "ENTRY_APPLY_NEGATIVE", errMsg, MapBuilder.toSingleMap("expectApplyTotalValue", expectApplyTotalValue));
        }
        if (CheckUtils.isZero(expectApplyTotalValue)) {//申请值为0,当成功
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }

        if (billEntry.getNonQuota()) {//不消耗定额,当成功
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }

        QTBillEntryDeal billEntryDeal = genBED(billDealId, billEntry, deductRule);

        //cover check
        List<Long> qtTypeIdList = deductRule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toList());
        // Every day of the entry must fall inside at least one usable detail of the rule's quota
        // types. The first uncovered day is returned in the UN_COVER result data.
        Date unCoverDate = checkCoverBeforeFrozen(billEntry, runtime, qtTypeIdList);
        if (unCoverDate != null) {
            log.info("frozenBillEntry fail[batchNum={}]: uncover. billEntry={}", runtime.getBatchNum(), billEntry);
            return SBApplyRes.fail(billEntry.getEntryId(), "UN_COVER", "batchNum=" + runtime.getBatchNum() + ", can't cover apply time range.", MapBuilder.toSingleMap("unCoverDate", unCoverDate));
        }

        BigDecimal expectApplyValue = "D".equals(deductRule.getUnit()) ? billEntry.getVaTimeDay() : billEntry.getVaTimeHour();
        QTDRDebrisAccumulator debrisAccumulator = new QTDRDebrisAccumulator();
        List<AffluentQTLineDetail> mergedSortDetailList = runtime
                .getMergedSortDetailList(qtTypeIdList, new DetailComparatorPackage(deductRule));

        QTApplyInventoryHolder applyInventoryHolder = new QTApplyInventoryHolder();
        //QTAtom流程定额库存采集
        beforeFrozenEntry(applyInventoryHolder, billEntry, runtime, deductRule, mergedSortDetailList);

        boolean drain = billEntry.getDisposable();
        boolean notNeedCheckRemainValue = CheckUtils.isNFrom(expectApplyValue, deductRule.getLowerLimit(), true);
        //依次从额外定额、应用可用、可加班抵扣中冻结
        expectApplyValue = tryFrozenFromExtra(billEntry, runtime, mergedSortDetailList, expectApplyValue, debrisAccumulator);
        expectApplyValue = tryFrozenFromUsable(billEntry, runtime, mergedSortDetailList, expectApplyValue, debrisAccumulator);
        expectApplyValue = tryFrozenFromOverdrawn(billEntry, runtime, mergedSortDetailList, expectApplyValue, debrisAccumulator);
        //非一次性抵扣，且无需检查明细剩余，提早返回
        boolean returnNow = !drain && notNeedCheckRemainValue;
        if (returnNow) {
            if (CheckUtils.isZero(expectApplyValue)) {
                billEntryDeal.setDetailList(debrisAccumulator.mergeDebris());
                return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal
                        , buildQTApplyInventoryRetMap4Frozen(debrisAccumulator, applyInventoryHolder, runtime));
            } else {
                log.info("frozenBillEntry fail[batchNum={}]: insufficient_quota. billEntry={}", runtime.getBatchNum(), billEntry);
                return SBApplyRes.fail(billEntry.getEntryId(), "INSUFFICIENT_QUOTA", "insufficient quota");
            }
        }

        if (drain) {
            return doDrain(billEntry, runtime, billEntryDeal, expectApplyValue, debrisAccumulator, mergedSortDetailList, applyInventoryHolder);
        } else {
            return doGradientLimit(billEntry, runtime, deductRule, billEntryDeal, expectApplyValue, debrisAccumulator, mergedSortDetailList, applyInventoryHolder);
        }
    }

    /**
     * 申请已满足但仍有剩余可用时,做“梯度限制”拦截.
     */
    private static SBApplyRes doGradientLimit(BillApplyEntry billEntry, QTRuntime runtime, QTDeductRule deductRule,
                                              QTBillEntryDeal billEntryDeal, BigDecimal expectApplyValue,
                                              QTDRDebrisAccumulator debrisAccumulator,
                                              List<AffluentQTLineDetail> mergedSortDetailList,
                                              QTApplyInventoryHolder applyInventoryCollector) {
        // With the amount fully frozen, the entry fails with GRADIENT_LIMIT if any extra or usable
        // value remains positive in intersecting details. Remaining overdraft alone does not block
        // it. Example: apply 3, all 3 frozen, another detail still holds usable 2, so it fails
        // with remainUsableValue 2 and gradientValue equal to the lower limit. The frozen amounts
        // stay on the in-memory details.
        if (CheckUtils.isZero(expectApplyValue)) {
            MapBuilder remainValueMap = sumPositiveRemainValue(billEntry, runtime, mergedSortDetailList, true)
                    .replaceKeyIfExist(ExtraValue, "remainExtraValue")
                    .replaceKeyIfExist(UsableValue, "remainUsableValue")
                    .replaceKeyIfExist(CanBeOdValue, "remainCanBeOdValue")
                    .replaceKeyIfExist(TotalValue, "remainTotalValue");
            // sumPositiveRemainValue sets keys only for nonzero sums, so a missing key means
            // nothing of that kind remains.
            if (!remainValueMap.containsKey("remainUsableValue") && !remainValueMap.containsKey("remainExtraValue")) {
                billEntryDeal.setDetailList(debrisAccumulator.mergeDebris());
                return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal
                        , buildQTApplyInventoryRetMap4Frozen(debrisAccumulator, applyInventoryCollector, runtime));
            } else {
                log.info("frozenBillEntry fail[batchNum={}]: GRADIENT_LIMIT. remainValueMap={}, billEntry={}",
                        runtime.getBatchNum(), remainValueMap, billEntry);
                remainValueMap.setAttribute("gradientValue", deductRule.getLowerLimit())
                        .setAttribute("gradientUnit", deductRule.getUnit())
                        .setAttribute("vacationType", billEntry.getVacationType());
                return SBApplyRes.fail(billEntry.getEntryId(), "GRADIENT_LIMIT", "gradient limit", remainValueMap.toMap());
            }
        } else {
            log.info("frozenBillEntry fail[batchNum={}]: insufficient_quota. billEntry={}", runtime.getBatchNum(), billEntry);
            return SBApplyRes.fail(billEntry.getEntryId(), "INSUFFICIENT_QUOTA", "insufficient quota");
        }
    }

    /**
     * 在用尽所有定额之后,冻结该条假勤类型下的剩余定额-“一次性抵扣”
     */
    private static SBApplyRes doDrain(BillApplyEntry billEntry, QTRuntime runtime, QTBillEntryDeal billEntryDeal,
                                      BigDecimal expectApplyValue, QTDRDebrisAccumulator debrisAccumulator,
                                      List<AffluentQTLineDetail> mergedSortDetailList,
                                      QTApplyInventoryHolder applyInventoryCollector) {
        // A disposable entry: once the amount is fully frozen, every remaining positive usable and
        // overdraft value on intersecting details is frozen too. The second count leaves out extra
        // value and must find no usable or overdraft left. The result data lists what was drained
        // under the extraFreeze keys together with the disposableExtraFreeze warning. ExtraValue
        // keeps its own key name.
        if (CheckUtils.isZero(expectApplyValue)) {
            MapBuilder needFrozenRemainValueMap = sumPositiveRemainValue(billEntry, runtime, mergedSortDetailList, true);
            if (!needFrozenRemainValueMap.isEmpty()) {
                //when remain
                frozenAllRemainValue(billEntry, runtime, mergedSortDetailList, debrisAccumulator);

                MapBuilder remainValueMap = sumPositiveRemainValue(billEntry, runtime, mergedSortDetailList, false)
                        .replaceKeyIfExist(UsableValue, "remainUsableValue")
                        .replaceKeyIfExist(CanBeOdValue, "remainCanBeOdValue")
                        .replaceKeyIfExist(TotalValue, "remainTotalValue");
                //when fronzen success
                if (!remainValueMap.containsKey("remainUsableValue") && !remainValueMap.containsKey("remainCanBeOdValue")) {
                    billEntryDeal.setDetailList(debrisAccumulator.mergeDebris());
                    Map<String, Object> retData = needFrozenRemainValueMap
                            .replaceKeyIfExist(UsableValue, "extraFreezeUsableValue")
                            .replaceKeyIfExist(CanBeOdValue, "extraFreezeCanBeOdValue")
                            .replaceKeyIfExist(TotalValue, "extraFreezeTotalValue")
                            .setAttribute("QTWarnEvent", QTOuterParamUtils.modifiableSingletonList(QTWarnEvent.disposableExtraFreeze))
                            .setAll(buildQTApplyInventoryRetMap4Frozen(debrisAccumulator, applyInventoryCollector, runtime))
                            .toMap();
                    return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal, retData);
                } else {//un touch code
                    log.info("frozenBillEntry fail[batchNum={}]: ILLEGAL_DISPOSABLE. un touch code branch, needFrozenRemainValueMap={}, remainValueMap={}, billEntry={}",
                            runtime.getBatchNum(), needFrozenRemainValueMap, remainValueMap, billEntry);
                    log.info("frozenBillEntry fail[batchNum={}]: ILLEGAL_DISPOSABLE. un touch code branch, mergedSortDetailList={}",
                            runtime.getBatchNum(), mergedSortDetailList);
                    return SBApplyRes.fail(billEntry.getEntryId(), "ILLEGAL_DISPOSABLE", "ILLEGAL_DISPOSABLE: remainValueMap=" + remainValueMap, remainValueMap.toMap());
                }
            }
            //when none remain
            else {
                // Nothing remained to drain, so the entry succeeds with only the slices taken for
                // the requested amount.
                billEntryDeal.setDetailList(debrisAccumulator.mergeDebris());
                return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal
                        , buildQTApplyInventoryRetMap4Frozen(debrisAccumulator, applyInventoryCollector, runtime));
            }

        } else {
            log.info("frozenBillEntry fail[batchNum={}]: insufficient_quota. billEntry={}", runtime.getBatchNum(), billEntry);
            return SBApplyRes.fail(billEntry.getEntryId(), "INSUFFICIENT_QUOTA", "insufficient quota");
        }
    }

    /**
     * Collects, in rule unit, every detail that intersects the entry's days, is of a usable type,
     * and has a positive extra, usable or overdraft value. The result goes into the inventory
     * holder for the result data.
     */
    private static void beforeFrozenEntry(QTApplyInventoryHolder applyInventoryCollector, BillApplyEntry billEntry,
                                          QTRuntime runtime, QTDeductRule deductRule,
                                          List<AffluentQTLineDetail> mergedSortDetailList) {
        //1. 过滤掉不生效/使用开始时间/使用结束时间没交集/非使用可用/应用可用为负
        //2. ExtraVal / UsableVal / CanBeOdVal 中，只要有一个为正数，就使用
        List<AffluentUsableQuotaInfo> beforeFrozenQTInfo = mergedSortDetailList.stream()
                .filter(detailWrapper -> {
                    QTLineDetail detail = detailWrapper.getSrc();
                    boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()),
                            WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                            detail.getUseStartDate(), detail.getUseEndDateDayLast());
                    return intersect && !isUnUsableDetailType(detail, runtime);
                })
                .filter(detailWrapper -> {
                    QTLineDetail detail = detailWrapper.getSrc();
                    return CheckUtils.isPositive(detailWrapper.getActualCanBeUseExtraValue())
                            || CheckUtils.isPositive(detail.getUsableValue())
                            || CheckUtils.isPositive(detail.getCanBeOdValue());
                })
                .map(detailWrapper -> {
                    return QTOuterParamUtils.parse2AffluentUsableQuotaInfo(detailWrapper, deductRule.getUnit());
                })
                .collect(Collectors.toList());
        applyInventoryCollector.setBeforeFrozenEntryQTInfo(beforeFrozenQTInfo);
    }

    /**
     * Result data for a frozen entry: the QTApplyInventory list names the two entries that follow,
     * the merged per-detail deduct info and the pre-freeze snapshot.
     */
    private static Map<String, Object> buildQTApplyInventoryRetMap4Frozen(QTDRDebrisAccumulator debrisAccumulator, QTApplyInventoryHolder applyInventoryCollector, QTRuntime runtime) {
        List<QTApplyInventory> objects = new LinkedList<>();
        objects.add(QTApplyInventory.involved_line_detail_deduct_info);
        objects.add(QTApplyInventory.before_frozen_entry_quota_info);
        return MapBuilder.newInstance()
                .setAttribute("QTApplyInventory", objects)
                .setAttribute(QTApplyInventory.involved_line_detail_deduct_info.name(), debrisAccumulator.mergeDebris2DeductInfo(runtime))
                .setAttribute(QTApplyInventory.before_frozen_entry_quota_info.name(), applyInventoryCollector.getBeforeFrozenEntryQTInfo())
                .toMap();
    }

    /**
     * Result data for a deducted entry lists only the merged per-detail deduct info, with no
     * pre-freeze snapshot.
     */
    private static Map<String, Object> buildQTApplyInventoryRetMap4Deduct(QTDRDebrisAccumulator debrisAccumulator, QTRuntime runtime) {
        return MapBuilder.newInstance()
                .setAttribute("QTApplyInventory", QTOuterParamUtils.modifiableSingletonLinkedList(QTApplyInventory.involved_line_detail_deduct_info))
                .setAttribute(QTApplyInventory.involved_line_detail_deduct_info.name(), debrisAccumulator.mergeDebris2DeductInfo(runtime)).toMap();
    }

    /**
     * For every intersecting usable detail, it moves all positive usable into freeze and all
     * positive overdraft into freeze and frozenOd. The amount taken from each detail is recorded
     * as one pool-invalid slice. Example: usable 2, canBeOd 1 gives freeze +3, frozenOd +1 and a
     * slice of 3.
     */
    private static void frozenAllRemainValue(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList, QTDRDebrisAccumulator debrisAccumulator) {
        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()),
                    WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            // Balance is checked before any amount moves, so a detail that cannot be balanced
            // stops the drain.
            if (checkDetailImbalance(detail) && reBalanceDetail(detail)) {
                log.warn("frozenBillEntry fail[batchNum={}]: QTDetail imbalance on frozenAllRemainValue. detail={}",
                        runtime.getBatchNum(), detailWrapper.getSrc());
                throw new IllegalStateException("QTDetail imbalance.");
            }

            //1.usableValue -> frozen
            BigDecimal actualApplyValue = BigDecimal.ZERO;
            if (CheckUtils.isPositive(detail.getUsableValue())) {
                runtime.markDirty(detail);

                BigDecimal drainUsableValue = detail.getUsableValue();
                detail.setUsableValue(detail.getUsableValue().subtract(drainUsableValue));
                detail.setFreezeValue(detail.getFreezeValue().add(drainUsableValue));
                //累计
                actualApplyValue = actualApplyValue.add(drainUsableValue);
            }
            //2.canBeOdValue -> FrozenOdValue
            if (CheckUtils.isPositive(detail.getCanBeOdValue())) {
                runtime.markDirty(detail);

                BigDecimal drainCanBeOdValue = detail.getCanBeOdValue();
                detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(drainCanBeOdValue));
                detail.setFreezeValue(detail.getFreezeValue().add(drainCanBeOdValue));
                detail.setFrozenOdValue(detail.getFrozenOdValue().add(drainCanBeOdValue));
                //累计
                actualApplyValue = actualApplyValue.add(drainCanBeOdValue);
            }
            if (CheckUtils.isPositive(actualApplyValue)) {
                debrisAccumulator.addPoolInvalidDebris(billEntry.getEntryId(), detail.getId(), null, actualApplyValue);
            }
        }
    }

    /**
     * 检查该假勤类型下的时间是否覆盖应用时间
     */
    private static Date checkCoverBeforeFrozen(BillApplyEntry billEntry, QTRuntime runtime, List<Long> qtTypeIdList) {
        // Walks the entry day by day, from the start day at midnight to the end of the end day.
        // For each day it looks for an intersecting detail of a usable type, whatever its balance.
        // Returns the first uncovered day, or null. Example: an entry from the 1st to the 3rd with
        // details covering the 1st to the 2nd returns the 3rd.
        Date curDate = WTCDateUtils.getZeroDate(billEntry.getStartDate());
        Date lastDate = WTCDateUtils.getDayLastDate(billEntry.getEndDate());
        List<AffluentQTLineDetail> mergedUnSortDetailList = runtime.getMergedUnSortDetailList(qtTypeIdList);
        while (curDate.before(lastDate)) {
            boolean find = false;

            for (AffluentQTLineDetail detailWrapper : mergedUnSortDetailList) {
                QTLineDetail detail = detailWrapper.getSrc();
                if (isUnUsableDetailType(detail, runtime)) {
                    continue;
                }
                boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(curDate),
                        WTCDateUtils.getDayLastDate(curDate), detail.getUseStartDate(), detail.getUseEndDateDayLast());
                if (intersect) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                log.info("batchNum={} apply fail: can't cover apply time range. uncover date={}, billEntry={}",
                        runtime.getBatchNum(), WTCDateUtils.date2Str(curDate, "yyyy-MM-dd"), billEntry);
                //cover fail
                return curDate;
            }
            curDate = WTCDateUtils.getNextDate(curDate);
        }
        //pass
        return null;
    }

    /**
     * Takes from the extra slot value of the wrappers, in sorted order, and not from the detail's
     * usable. Each detail gives at most its actually usable extra value. The wrapper's extraValue
     * is lowered and the slice is recorded as a parent slice. freezeValue is not changed by this
     * step.
     */
    private static BigDecimal tryFrozenFromExtra(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList,
                                                 BigDecimal expectApplyValue, QTDRDebrisAccumulator debrisAccumulator) {
        if (CheckUtils.isZero(expectApplyValue)) {
            return expectApplyValue;
        }

        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()),
                    WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            //定额为负，跳过
            if (CheckUtils.isNegative(detail.getUsableValue())
                    && CheckUtils.isNegative(detailWrapper.getActualCanBeUseExtraValue())) {
                log.warn("frozenBillEntry warn[batchNum={}]: detected a QTDetail[id={}, usableValue={}, extraValue={}] occur negative value, billEntry={}",
                        runtime.getBatchNum(), detail.getId(), detail.getUsableValue(), detailWrapper.getExtraValue(), billEntry);
                continue;
            }

            //按优先级顺序从额外定额中冻结
            if (CheckUtils.isNonZero(expectApplyValue)
                    && CheckUtils.isPositive(detailWrapper.getActualCanBeUseExtraValue())
                    && CheckUtils.isPositive(detailWrapper.getExtraValue())) {
                runtime.markDirty(detail);

                // Example: usable extra 2 and 5 still needed takes 2, leaving 3 for the usable and
                // overdraft steps.
                BigDecimal actualApplyValue = min(detailWrapper.getActualCanBeUseExtraValue(), expectApplyValue);
                detailWrapper.setExtraValue(detailWrapper.getExtraValue().subtract(actualApplyValue));
                expectApplyValue = expectApplyValue.subtract(actualApplyValue);

                debrisAccumulator.addParentDebris(billEntry.getEntryId(), detail.getId(), null, actualApplyValue);
            }

            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
        }
        return expectApplyValue;
    }


    /**
     * 从明细对象中减少应用可用值,增加冻结值
     * 同时yield(累积)定额抵扣详情"involved_line_detail_deduct_info"(cp)
     *
     * @param billEntry
     * @param runtime
     * @param mergedSortDetailList
     * @param expectApplyValue
     */
    private static BigDecimal tryFrozenFromUsable(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList,
                                                  BigDecimal expectApplyValue, QTDRDebrisAccumulator debrisAccumulator) {
        // Moves usable into freeze in rule order until the amount is met or the details run out,
        // and returns what is still missing. Example: 5 needed against usable 3 and 4 takes 3,
        // then 2, leaving the second detail with 2.
        if (CheckUtils.isZero(expectApplyValue)) {
            return expectApplyValue;
        }

        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()),
                    WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            if (CheckUtils.isNonZero(expectApplyValue) && CheckUtils.isPositive(detail.getUsableValue())) {
                // Only details that are about to change are checked. A detail that stays
                // imbalanced after reBalanceDetail stops the freeze with an exception.
                if (checkDetailImbalance(detail) && reBalanceDetail(detail)) {
                    log.warn("frozenBillEntry fail[batchNum={}]: QTDetail imbalance on tryFrozenFromUsable. detail={}",
                            runtime.getBatchNum(), detailWrapper.getSrc());
                    throw new IllegalStateException("QTDetail imbalance.");
                }

                // Marking the detail dirty puts it among the details the balance check visits and
                // flushDB stores.
                runtime.markDirty(detail);

                BigDecimal actualApplyValue = min(detail.getUsableValue(), expectApplyValue);

                detail.setUsableValue(detail.getUsableValue().subtract(actualApplyValue));
                detail.setFreezeValue(detail.getFreezeValue().add(actualApplyValue));

                expectApplyValue = expectApplyValue.subtract(actualApplyValue);
                debrisAccumulator.addPoolDebris(billEntry.getEntryId(), detail.getId(), null, actualApplyValue);
            }

            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
        }
        return expectApplyValue;
    }

    /**
     * 从明细对象中减少可加班抵扣值,增加冻结加班值和冻结值
     */
    private static BigDecimal tryFrozenFromOverdrawn(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList,
                                                     BigDecimal expectApplyValue, QTDRDebrisAccumulator debrisAccumulator) {
        // Moves can-be-overdrawn value into both frozenOd and freeze, so the overdraft part of the
        // frozen amount can be told apart on refund. It returns what is still missing after all
        // intersecting details.
        if (CheckUtils.isZero(expectApplyValue)) {
            return expectApplyValue;
        }

        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()),
                    WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            if (CheckUtils.isNonZero(expectApplyValue) && CheckUtils.isPositive(detail.getCanBeOdValue())) {
                if (checkDetailImbalance(detail) && reBalanceDetail(detail)) {
                    log.warn("frozenBillEntry fail[batchNum={}]: QTDetail imbalance on tryFrozenFromOverdrawn. detail={}",
                            runtime.getBatchNum(), detailWrapper.getSrc());
                    throw new IllegalStateException("QTDetail imbalance.");
                }

                runtime.markDirty(detail);

                BigDecimal actualApplyValue = min(detail.getCanBeOdValue(), expectApplyValue);
                detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(actualApplyValue));
                detail.setFrozenOdValue(detail.getFrozenOdValue().add(actualApplyValue));
                detail.setFreezeValue(detail.getFreezeValue().add(actualApplyValue));

                expectApplyValue = expectApplyValue.subtract(actualApplyValue);
                debrisAccumulator.addPoolDebris(billEntry.getEntryId(), detail.getId(), null, actualApplyValue);
            }

            if (CheckUtils.isZero(expectApplyValue)) {
                break;
            }
        }
        return expectApplyValue;
    }

    /**
     * 获取与单据分录时间有交集的剩余可用额度,填充到返回数据中
     */
    private static void fetchUsableQTLineDetailInfo(BillApplyEntry billEntry, SBApplyRes sbApplyRes, QTRuntime runtime) {
        // Adds a remain_quota_info list to the entry's result data, listing intersecting usable
        // details that still hold a positive extra, usable or overdraft value. The inventory list
        // is extended without duplicates. Entries with no rule or an unknown rule, and entries
        // with nothing remaining, are left unchanged.
        if (billEntry.getDeductionRuleId() == 0L) {
            return;
        }

        QTDeductRule deductRule = runtime.getQTDeductRule(billEntry.getDeductionRuleId());
        if (deductRule == null) {
            return;
        }

        List<Long> qtTypeIdList = deductRule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toList());
        List<AffluentQTLineDetail> usableDetailList = runtime
                .getMergedSortDetailList(qtTypeIdList, new DetailComparatorPackage(deductRule)).stream()
                .filter(detailWrapper1 -> {
                    QTLineDetail detail1 = detailWrapper1.getSrc();
                    boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()),
                            WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                            detail1.getUseStartDate(), detail1.getUseEndDateDayLast());
                    return intersect && !isUnUsableDetailType(detail1, runtime);
                })
                .collect(Collectors.toList());

        List<AffluentUsableQuotaInfo> remainValueQTLineDetailList = new ArrayList<>(16);
        for (AffluentQTLineDetail detailWrapper : usableDetailList) {
            QTLineDetail detail = detailWrapper.getSrc();
            if (!CheckUtils.isPositive(detailWrapper.getActualCanBeUseExtraValue())
                    && !CheckUtils.isPositive(detail.getUsableValue())
                    && !CheckUtils.isPositive(detail.getCanBeOdValue())) {
                continue;
            }
            AffluentUsableQuotaInfo affluentUsableQuotaInfo = QTOuterParamUtils.parse2AffluentUsableQuotaInfo(detailWrapper, deductRule.getUnit());
            remainValueQTLineDetailList.add(affluentUsableQuotaInfo);
        }
        //when remainValueQTLineDetailList is not empty
        if (!remainValueQTLineDetailList.isEmpty()) {
            List<QTApplyInventory> applyInventoryList = QTApplyInventory.parseQTApplyInventory(sbApplyRes.getRetData());
            if (!applyInventoryList.contains(QTApplyInventory.remain_quota_info)) {
                applyInventoryList.add(QTApplyInventory.remain_quota_info);
            }
            Map<String, Object> retData = MapBuilder.newInstance(sbApplyRes.getRetData())
                    .setAttribute("QTApplyInventory", applyInventoryList)
                    .setAttribute(QTApplyInventory.remain_quota_info.name(), remainValueQTLineDetailList)
                    .toMap();
            sbApplyRes.setRetData(retData);
        }
    }

    /**
     * Sums only the positive values of details that intersect the entry and are of a usable type.
     * Extra values count only when countExtraValue is set. Example: usable 2 and -1 with canBeOd 1
     * gives UsableValue 2, CanBeOdValue 1 and TotalValue 3.
     */
    private static MapBuilder sumPositiveRemainValue(BillApplyEntry billEntry, QTRuntime runtime,
                                                     List<AffluentQTLineDetail> mergedSortDetailList, boolean countExtraValue) {
        BigDecimal extraValue = BigDecimal.ZERO;
        BigDecimal usableValue = BigDecimal.ZERO;
        BigDecimal canBeOdValue = BigDecimal.ZERO;
        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(billEntry.getStartDate()),
                    WTCDateUtils.getDayLastDate(billEntry.getEndDate()),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }
            if (countExtraValue && CheckUtils.isPositive(detailWrapper.getActualCanBeUseExtraValue())) {
                extraValue = extraValue.add(detailWrapper.getActualCanBeUseExtraValue());
            }
            if (CheckUtils.isPositive(detail.getUsableValue())) {
                usableValue = usableValue.add(detail.getUsableValue());
            }
            if (CheckUtils.isPositive(detail.getCanBeOdValue())) {
                canBeOdValue = canBeOdValue.add(detail.getCanBeOdValue());
            }
        }

        MapBuilder mapBuilder = MapBuilder.newInstance();
        if (CheckUtils.isNonZero(extraValue)) {
            mapBuilder.setAttribute(ExtraValue, extraValue);
        }
        if (CheckUtils.isNonZero(usableValue)) {
            mapBuilder.setAttribute(UsableValue, usableValue);
        }
        if (CheckUtils.isNonZero(canBeOdValue)) {
            mapBuilder.setAttribute(CanBeOdValue, canBeOdValue);
        }
        BigDecimal totalSum = usableValue.add(canBeOdValue).add(extraValue);
        if (CheckUtils.isNonZero(totalSum)) {
            mapBuilder.setAttribute(TotalValue, totalSum);
        }
        return mapBuilder;
    }

    /**
     * Deducts one bill entry day by day. The checks run in this order: rule, nonQuota, negative
     * total, day split, zero total, day coverage. Each split day then takes from usable, then
     * overdraft, then over-usable. A disposable entry finally drains the rest into invalid. The
     * result carries the merged slices and their deduct info.
     */
    private static SBApplyRes deductBillEntry(long billDealId, BillApplyEntry billEntry, QTRuntime runtime) {
        if (billEntry.getDeductionRuleId() == 0L) {//不存在规则,当成功
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }

        //check rule
        QTDeductRule deductRule = runtime.getQTDeductRule(billEntry.getDeductionRuleId());
        if (deductRule == null) {
            log.warn("deductBillEntry fail[batchNum={}]: can't find deductRule[vid={}] to deduct for billEntry={}.",
                    runtime.getBatchNum(), billEntry.getDeductionRuleId(), billEntry);
            String errMsg = String.format("batchNum=%s. can't find deductRule[vid=%s] to deduct for billEntry[id=%s].",
                    runtime.getBatchNum(), billEntry.getDeductionRuleId(), billEntry.getEntryId());
            return SBApplyRes.fail(billEntry.getEntryId(), "NONEXISTENT_DEDUCT_RULE", errMsg, MapBuilder.toSingleMap("deductionRuleId", billEntry.getDeductionRuleId()));
        }
        if (billEntry.getNonQuota()) {//不扣减定额,当成功
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }

        //check entryTotalValue
        BigDecimal expectApplyTotalValue = "D".equals(deductRule.getUnit()) ? billEntry.getVaTimeDay() : billEntry.getVaTimeHour();
        if (CheckUtils.isNegative(expectApplyTotalValue)) {
            log.warn("deductBillEntry fail[batchNum={}]: can't deduct negative value[{}]. billEntry={}",
                    runtime.getBatchNum(), expectApplyTotalValue, billEntry);
            String errMsg = String.format("batchNum=%s. can't deduct negative value[%s].",
                    runtime.getBatchNum(), expectApplyTotalValue.toString());
            return SBApplyRes.fail(billEntry.getEntryId(), "ENTRY_APPLY_NEGATIVE", errMsg, MapBuilder.toSingleMap("expectApplyTotalValue", expectApplyTotalValue));
        }
        // The day split must have no negative day and must sum to the entry total. This runs
        // before the zero check, so a zero total with nonzero days fails here.
        SBApplyRes errRes = checkEntryDateSplitValue(billEntry, runtime);
        if (errRes != null) {
            return errRes;
        }
        if (CheckUtils.isZero(expectApplyTotalValue)) {//申请值为0,当成功
            return SBApplyRes.success(billEntry.getEntryId(), null, null);
        }

        QTBillEntryDeal billEntryDeal = genBED(billDealId, billEntry, deductRule);
        List<Long> qtTypeIdList = deductRule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toList());
        List<AffluentQTLineDetail> mergedSortDetailList = runtime
                .getMergedSortDetailList(qtTypeIdList, new DetailComparatorPackage(deductRule));

        //cover check
        Date unCoverDate = checkCoverBeforeUsed(billEntry, runtime, deductRule, mergedSortDetailList);
        if (unCoverDate != null) {
            log.info("deductBillEntry fail[batchNum={}]: uncover. billEntry={}", runtime.getBatchNum(), billEntry);
            return SBApplyRes.fail(billEntry.getEntryId(), "UN_COVER", "batchNum=" + runtime.getBatchNum() + ", can't cover apply time range.", MapBuilder.toSingleMap("unCoverDate", unCoverDate));
        }

        boolean drain = billEntry.getDisposable();
        QTDRDebrisAccumulator debrisAccumulator = new QTDRDebrisAccumulator();
        //按日依次从应用可用、可加班抵扣、超额使用中扣减
        for (BillEntryDateSplit beds : billEntry.getSplitList()) {
            BigDecimal dateExpectApplyValue = "D".equals(deductRule.getUnit()) ? beds.getVaTimeDay() : beds.getVaTimeHour();
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                // A zero-valued day is recorded as an empty slice with detail id 0 and the day's
                // date instead of being dropped.
                debrisAccumulator.addEmptyDebris(billEntry.getEntryId(), 0, beds.getDate(), dateExpectApplyValue);
                continue;
            }

            dateExpectApplyValue = tryDeductFromUsable(billEntry, runtime, mergedSortDetailList, debrisAccumulator, beds, dateExpectApplyValue);
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                continue;
            }

            dateExpectApplyValue = tryDeductFromOverdraw(billEntry, runtime, mergedSortDetailList, debrisAccumulator, beds, dateExpectApplyValue);
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                continue;
            }

            // The last step lets a detail go negative, so the day's rest lands on the first
            // intersecting usable detail.
            dateExpectApplyValue = tryDeductFromOverUsable(billEntry, runtime, mergedSortDetailList, debrisAccumulator, beds, dateExpectApplyValue);
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                continue;
            } else {
                log.info("deductBillEntry fail[batchNum={}]: insufficient_quota[{}]. BillEntryDateSplit={}, billEntry={}",
                        runtime.getBatchNum(), dateExpectApplyValue, beds, billEntry);
                log.info("deductBillEntry fail[batchNum={}]: insufficient_quota[{}]. debrisAccumulator={}",
                        runtime.getBatchNum(), dateExpectApplyValue, debrisAccumulator);
                return SBApplyRes.fail(billEntry.getEntryId(), "INSUFFICIENT_QUOTA", "insufficient quota");
            }
        }

        //一次性抵扣(处理剩余部分)
        if (drain) {
            // Draining runs only after every day was fully deducted. It turns what is left on all
            // intersecting details into invalid value.
            drainRemainValue(billEntry, runtime, mergedSortDetailList, debrisAccumulator);
        }

        //累计抵扣记录
        billEntryDeal.setDetailList(debrisAccumulator.mergeDebris());
        return SBApplyRes.success(billEntry.getEntryId(), null, billEntryDeal, buildQTApplyInventoryRetMap4Deduct(debrisAccumulator, runtime));
    }

    /**
     * 检查该假勤类型下的时间是否覆盖应用时间
     */
    private static Date checkCoverBeforeUsed(BillApplyEntry billEntry, QTRuntime runtime, QTDeductRule deductRule,
                                             List<AffluentQTLineDetail> mergedSortDetailList) {
        // For each split day with a nonzero value, at least one detail of a usable type in the
        // sorted list must intersect that day. Zero days need no cover. Returns the first
        // uncovered day, or null.
        for (BillEntryDateSplit beds : billEntry.getSplitList()) {
            BigDecimal dateExpectApplyValue = "D".equals(deductRule.getUnit()) ? beds.getVaTimeDay() : beds.getVaTimeHour();
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                continue;
            }

            boolean hit = false;
            for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
                QTLineDetail detail = detailWrapper.getSrc();
                boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(beds.getDate()),
                        WTCDateUtils.getDayLastDate(beds.getDate()), detail.getUseStartDate(), detail.getUseEndDateDayLast());
                if (!intersect || isUnUsableDetailType(detail, runtime)) {
                    continue;
                }
                hit = true;
                break;
            }

            if (!hit) {
                log.info("batchNum={} apply fail: can't cover apply time range. uncover date={}, billEntry={}",
                        runtime.getBatchNum(), WTCDateUtils.date2Str(beds.getDate(), "yyyy-MM-dd"), billEntry);
                //cover fail
                return beds.getDate();
            }
        }
        //pass
        return null;
    }

    /**
     * Fails with ENTRY_SPLIT_DATE_APPLY_NEGATIVE for any negative day, or with
     * ENTRY_SPLIT_DATE_SUM_ILLEGAL when the day values, in rule unit, do not add up to the entry
     * total. Example: a total of 8 hours split as 4 and 3 sums to 7 and fails. deductBillEntry has
     * already made sure the rule exists.
     */
    private static SBApplyRes checkEntryDateSplitValue(BillApplyEntry billEntry, QTRuntime runtime) {
        QTDeductRule deductRule = runtime.getQTDeductRule(billEntry.getDeductionRuleId());
        BigDecimal expectApplyTotalValue = "D".equals(deductRule.getUnit()) ? billEntry.getVaTimeDay() : billEntry.getVaTimeHour();

        BigDecimal tmp = BigDecimal.ZERO;
        for (BillEntryDateSplit dateSplit : billEntry.getSplitList()) {
            BigDecimal dateExpectApplyValue = "D".equals(deductRule.getUnit()) ? dateSplit.getVaTimeDay() : dateSplit.getVaTimeHour();
            if (CheckUtils.isNegative(dateExpectApplyValue)) {
                log.warn("deductBillEntry fail[batchNum={}]: can't deduct negative value[{}] for splitDate[{}] billEntry={}",
                        runtime.getBatchNum(), dateExpectApplyValue, dateSplit.getDate(), billEntry);
                String errMsg = "date " + WTCDateUtils.date2Str(dateSplit.getDate(), "yyyy-MM-dd") + " split value occur negative value:" + dateExpectApplyValue + " for billEntry:" + billEntry;
                Map<String, Object> retData = MapBuilder.newInstance()
                        .setAttribute("entryApplyUnit", deductRule.getUnit())
                        .setAttribute("splitDate", dateSplit.getDate())
                        .setAttribute("splitDateValue", dateExpectApplyValue)
                        .toMap();
                return SBApplyRes.fail(billEntry.getEntryId(), "ENTRY_SPLIT_DATE_APPLY_NEGATIVE", errMsg, retData);
            }
            tmp = tmp.add(dateExpectApplyValue);
        }

        if (!CheckUtils.isEqual(expectApplyTotalValue, tmp)) {
            log.warn("deductBillEntry fail[batchNum={}]: billEntry apply value must equal to date split value sum. billEntry={}",
                    runtime.getBatchNum(), billEntry);
            String errMsg = "billEntry apply value must equal to date split value sum. billEntry apply value:" + expectApplyTotalValue
                    + ", date split value sum:" + tmp + ". billEntry:" + billEntry;
            Map<String, Object> retData = MapBuilder.newInstance()
                    .setAttribute("entryApplyUnit", deductRule.getUnit())
                    .setAttribute("entryApplyValue", expectApplyTotalValue)
                    .setAttribute("splitDateSumValue", tmp)
                    .toMap();
            return SBApplyRes.fail(billEntry.getEntryId(), "ENTRY_SPLIT_DATE_SUM_ILLEGAL", errMsg, retData);
        }
        return null;
    }

    /**
     * 从明细对象中减少应用可用值,增加已用值
     * 同时yield(累积)定额抵扣详情"involved_line_detail_deduct_info"(u)
     *
     * @param billEntry
     * @param runtime
     * @param debrisAccumulator
     * @param beds
     * @param dateExpectApplyValue
     */
    private static BigDecimal tryDeductFromUsable(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList,
                                                  QTDRDebrisAccumulator debrisAccumulator, BillEntryDateSplit beds, BigDecimal dateExpectApplyValue) {
        // For one split day, it moves usable into used on details intersecting that day, in rule
        // order, and returns what is still missing. Each slice carries the day's date.
        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }

            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(beds.getDate()),
                    WTCDateUtils.getDayLastDate(beds.getDate()),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            if (CheckUtils.isNonZero(dateExpectApplyValue) && CheckUtils.isPositive(detail.getUsableValue())) {
                if (checkDetailImbalance(detail) && reBalanceDetail(detail)) {
                    log.warn("deductBillEntry fail[batchNum={}]: QTDetail imbalance on tryDeductFromUsable. detail={}",
                            runtime.getBatchNum(), detailWrapper.getSrc());
                    throw new IllegalStateException("QTDetail imbalance.");
                }

                runtime.markDirty(detail);

                BigDecimal actualApplyValue = min(detail.getUsableValue(), dateExpectApplyValue);
                detail.setUsableValue(detail.getUsableValue().subtract(actualApplyValue));
                detail.setUsedValue(detail.getUsedValue().add(actualApplyValue));

                dateExpectApplyValue = dateExpectApplyValue.subtract(actualApplyValue);
                debrisAccumulator.addPoolDebris(billEntry.getEntryId(), detail.getId(), beds.getDate(), actualApplyValue);
            }

            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }
        }
        return dateExpectApplyValue;
    }

    /**
     * 从明细对象中减少可加班抵扣值,增加已用加班值和已用值.
     * 同时yield(累积)定额抵扣详情"involved_line_detail_deduct_info"(u)
     *
     * @param billEntry
     * @param runtime
     * @param mergedSortDetailList
     * @param debrisAccumulator
     * @param beds
     * @param dateExpectApplyValue
     */
    private static BigDecimal tryDeductFromOverdraw(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList,
                                                    QTDRDebrisAccumulator debrisAccumulator, BillEntryDateSplit beds, BigDecimal dateExpectApplyValue) {
        // For one split day, it moves can-be-overdrawn value into both useOd and used, so a later
        // refund can give it back to the overdraft allowance. It returns what is still missing.
        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }

            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(beds.getDate()),
                    WTCDateUtils.getDayLastDate(beds.getDate()),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            if (CheckUtils.isNonZero(dateExpectApplyValue) && CheckUtils.isPositive(detail.getCanBeOdValue())) {
                if (checkDetailImbalance(detail) && reBalanceDetail(detail)) {
                    log.warn("deductBillEntry fail[batchNum={}]: QTDetail imbalance on tryDeductFromOverdraw. detail={}",
                            runtime.getBatchNum(), detailWrapper.getSrc());
                    throw new IllegalStateException("QTDetail imbalance.");
                }

                runtime.markDirty(detail);

                BigDecimal actualApplyValue = min(detail.getCanBeOdValue(), dateExpectApplyValue);
                //use od
                detail.setUseOdValue(detail.getUseOdValue().add(actualApplyValue));
                detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(actualApplyValue));
                //use
                detail.setUsedValue(detail.getUsedValue().add(actualApplyValue));

                dateExpectApplyValue = dateExpectApplyValue.subtract(actualApplyValue);
                debrisAccumulator.addPoolDebris(billEntry.getEntryId(), detail.getId(), beds.getDate(), actualApplyValue);
            }

            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }
        }
        return dateExpectApplyValue;
    }

    /**
     * 超额扣减：剩余时长全部计入首个可用明细,应用可用可为负
     *
     * @param billEntry
     * @param runtime
     * @param mergedSortDetailList
     * @param debrisAccumulator
     * @param beds
     * @param dateExpectApplyValue
     */
    private static BigDecimal tryDeductFromOverUsable(BillApplyEntry billEntry, QTRuntime runtime, List<AffluentQTLineDetail> mergedSortDetailList,
                                                      QTDRDebrisAccumulator debrisAccumulator, BillEntryDateSplit beds, BigDecimal dateExpectApplyValue) {
        // Puts the day's whole remainder on the first intersecting detail of a usable type,
        // lowering its usable below zero. Example: usable 0 and 2 still needed gives usable -2 and
        // used +2. Later refunds fill that negative usable first.
        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }

            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(beds.getDate()),
                    WTCDateUtils.getDayLastDate(beds.getDate()),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            if (CheckUtils.isNonZero(dateExpectApplyValue)) {
                if (checkDetailImbalance(detail) && reBalanceDetail(detail)) {
                    log.warn("deductBillEntry fail[batchNum={}]: QTDetail imbalance on tryDeductFromOverUsable. detail={}",
                            runtime.getBatchNum(), detailWrapper.getSrc());
                    throw new IllegalStateException("QTDetail imbalance.");
                }

                runtime.markDirty(detail);

                // The full remainder is taken without a cap, so after this step the loop stops.
                BigDecimal actualApplyValue = dateExpectApplyValue;
                detail.setUsableValue(detail.getUsableValue().subtract(actualApplyValue));
                detail.setUsedValue(detail.getUsedValue().add(actualApplyValue));

                dateExpectApplyValue = dateExpectApplyValue.subtract(actualApplyValue);
                debrisAccumulator.addPoolDebris(billEntry.getEntryId(), detail.getId(), beds.getDate(), actualApplyValue);
            }

            if (CheckUtils.isZero(dateExpectApplyValue)) {
                break;
            }
        }
        return dateExpectApplyValue;
    }

    /**
     * 一次性抵扣：将剩余应用可用和可加班抵扣时长转为已失效
     *
     * @param billEntry
     * @param runtime
     * @param mergedSortDetailList
     * @param debrisAccumulator
     */
    private static void drainRemainValue(BillApplyEntry billEntry, QTRuntime runtime,
                                         List<AffluentQTLineDetail> mergedSortDetailList, QTDRDebrisAccumulator debrisAccumulator) {
        // Moves every positive usable into invalid, and every positive overdraft into invalid and
        // invalidOd, on details intersecting the entry period. The amount taken per detail is
        // recorded as one pool-invalid slice, which a refund later returns out of invalidValue.
        Date start = billEntry.getStartDate();
        Date endDate = billEntry.getEndDate();

        for (AffluentQTLineDetail detailWrapper : mergedSortDetailList) {
            QTLineDetail detail = detailWrapper.getSrc();
            boolean intersect = WTCDateUtils.hasIntersectionLCRC(WTCDateUtils.getZeroDate(start),
                    WTCDateUtils.getDayLastDate(endDate),
                    detail.getUseStartDate(), detail.getUseEndDateDayLast());
            if (!intersect || isUnUsableDetailType(detail, runtime)) {
                continue;
            }

            BigDecimal actualApplyValue = BigDecimal.ZERO;
            //1.usableValue -> InvalidValue
            if (CheckUtils.isPositive(detail.getUsableValue())) {
                runtime.markDirty(detail);

                BigDecimal drainUsableValue = detail.getUsableValue();
                detail.setUsableValue(detail.getUsableValue().subtract(drainUsableValue));
                detail.setInvalidValue(detail.getInvalidValue().add(drainUsableValue));
                //累计
                actualApplyValue = actualApplyValue.add(drainUsableValue);
            }
            //2.canBeOdValue -> InvalidOdValue
            if (CheckUtils.isPositive(detail.getCanBeOdValue())) {
                runtime.markDirty(detail);

                BigDecimal drainCanBeOdValue = detail.getCanBeOdValue();
                detail.setCanBeOdValue(detail.getCanBeOdValue().subtract(drainCanBeOdValue));
                detail.setInvalidValue(detail.getInvalidValue().add(drainCanBeOdValue));
                detail.setInvalidOdValue(detail.getInvalidOdValue().add(drainCanBeOdValue));
                //累计
                actualApplyValue = actualApplyValue.add(drainCanBeOdValue);
            }
            if (CheckUtils.isPositive(actualApplyValue)) {
                debrisAccumulator.addPoolInvalidDebris(billEntry.getEntryId(), detail.getId(), null, actualApplyValue);
            }
        }
    }

    /**
     * A detail is excluded from every freeze, deduct, coverage and summing step if it is not a
     * usable detail source, has a negative own value, or is not in effect.
     */
    private static boolean isUnUsableDetailType(QTLineDetail detail, QTRuntime runtime) {
        //not UsableDetailSource
        //ownValue is negative
        //not effect
        return !detail.isUsableDetailSource() || CheckUtils.isNegative(detail.getOwnValue()) || !detail.isEffect();
    }

    private static Map<Long, QTDeductRule> initDeductRule(BillApply mainBill) {
        return initDeductRule(Collections.singletonList(mainBill));
    }


    /**
     * Loads rules by the version ids that the bills' entries name. Raises a KDBizException listing
     * the entries whose nonzero rule id was not loaded. The returned map is keyed by the entry's
     * deductionRuleId.
     */
    public static Map<Long, QTDeductRule> initDeductRule(List<BillApply> mainBillList) {
        List<Long> deductRuleVidList = mainBillList.stream()
                .map(BillApply::getNonZeroDeductRuleVidList)
                .flatMap(Collection::stream).collect(Collectors.toList());
        Map<Long, QTDeductRule> deductRuleMap = QTService.loadDeductRuleWithVId(deductRuleVidList);
        List<BillApplyEntry> lackDeductRuleEntry = mainBillList.stream()
                .flatMap(ele -> ele.getEntryEntities().stream())
                .filter(billEntry -> billEntry.getDeductionRuleId() != 0L)
                .filter(billEntry -> !deductRuleMap.containsKey(billEntry.getDeductionRuleId()))
                .collect(Collectors.toList());
        if (!lackDeductRuleEntry.isEmpty()) {
            throw new KDBizException("detect some billEntry can't find it deduct rule. billEntryList="
                    + lackDeductRuleEntry);
        }
        return deductRuleMap;
    }

    private static List<QTLineDetail> initPool(BillApply mainBill, Map<Long, QTDeductRule> deductRuleMap) {
        return initPool(mainBill.getAttFileBoId(), Collections.singletonList(mainBill), deductRuleMap);
    }

    /**
     * Loads the line details of every quota type in the rules' deduct orders, over one date range
     * from the earliest entry start to the latest entry end. The date bounds are kept in an array
     * so the stream lambda can update them. Entries whose rule is not found still widen the range,
     * because the range is set before the null filter.
     */
    public static List<QTLineDetail> initPool(long attFileBoId, List<BillApply> mainBillList, Map<Long, QTDeductRule> deductRuleMap) {
        Date[] dateRange = new Date[]{null, null};
        Set<Long> qtTypeIdSet = mainBillList.stream()
                .flatMap(mainBill -> mainBill.getEntryEntities().stream())
                .map(billEntry -> {
                    dateRange[0] = CheckUtils.getMinDate(dateRange[0], billEntry.getStartDate());
                    dateRange[1] = CheckUtils.getMaxDate(dateRange[1], billEntry.getEndDate());
                    return deductRuleMap.get(billEntry.getDeductionRuleId());
                })
                .filter(Objects::nonNull)
                .flatMap(deductRule -> deductRule.getDeductOrder().stream().map(QTType::getId))
                .collect(Collectors.toSet());

        return QTLineDetailDBService.loadLineDetail(attFileBoId, qtTypeIdSet, dateRange[0], dateRange[1]);
    }


    /**
     * Walks the lock chain from the root down and, per detail id, adds up the pool slices each
     * ancestor record holds. The sums are kept on synthetic details that carry only an id and a
     * usable value. Example: a grandparent froze 2 and the parent 3 from detail 7, giving a slot
     * for detail 7 with usable 5. A zero key or a missing record ends the recursion with an empty
     * mutable map.
     */
    public static Map<Long, QTLineDetail> genExtraSlotMap(long billDealPK, QTRuntime runtime) {
        if (billDealPK == 0) {
            return new HashMap<>(16);
        }

        // A record waiting to be stored in this runtime, such as a lock record created in this
        // batch, is used before the database copy.
        QTBillDeal billDeal = runtime.getWaitStoreBillDeal(billDealPK);
        billDeal = billDeal != null ? billDeal : QTDealRecordDBService.loadBDByPK(billDealPK, true);
        if (billDeal == null) {
            return new HashMap<>(16);
        }

        Map<Long, QTLineDetail> extraSlotMap = genExtraSlotMap(billDeal.getSrcPID(), runtime);
        for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
            for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                if (DeductSource.fromPool(bedDetail.getDeductSource())) {
                    long detailId = bedDetail.getQtSummaryDetailId();
                    BigDecimal applyValue = bedDetail.getApplyValue();
                    QTLineDetail ext = extraSlotMap.computeIfAbsent(detailId, key -> {
                        QTLineDetail tmp = new QTLineDetail();
                        tmp.setId(key);
                        return tmp;
                    });
                    BigDecimal usableValue = ext.getUsableValue();
                    // The first slice for a detail starts from its own apply value, because a new
                    // detail's usable value is null until set.
                    ext.setUsableValue(usableValue == null ? applyValue : usableValue.add(applyValue));
                }
            }
        }
        return extraSlotMap;
    }

    /**
     * Builds a success result with one success per entry and no slices or data. It is used when
     * nothing needed refunding or after a refund.
     */
    private static MBApplyRes genSuccessMbApplyRes(BillApply mainBill) {
        List<SBApplyRes> tmp = new ArrayList<>(mainBill.getEntryEntities().size());
        for (BillApplyEntry subBill : mainBill.getEntryEntities()) {
            tmp.add(SBApplyRes.success(subBill.getEntryId(), null));
        }
        return MBApplyRes.success(mainBill.getId(), tmp);
    }

    private static MBApplyRes genErrorMBApplyResFromBill(BillApply mainBill, String errCode, String msg) {
        // Bill-level error with no entry results, tagged "A". It is used for duplicate records
        // found before any entry is processed.
        return MBApplyRes.error(mainBill.getId(), errCode, msg, "A", null);
    }

    /**
     * Result list: the successes gathered so far, then the failing entry with its code, message
     * and result data, then every later entry as CAUSE_BY_PREVIOUS_ENTRY. Example: entries e1, e2,
     * e3 with e2 failing give success, fail, cause-by. The bill error is tagged "B".
     */
    private static MBApplyRes genErrorMBApplyResFromEntry(BillApply mainBill, List<SBApplyRes> sbResList, SBApplyRes sbApplyRes, QTRuntime runtime) {
        List<SBApplyRes> tmp = new ArrayList<>(sbResList);
        String errCode = sbApplyRes.getErrCode();
        String errMsg = "batchNum=" + runtime.getBatchNum() + ", " + sbApplyRes.getResultMsg();
        boolean beginFail = false;
        String otherErrMsg = "cause by previous entry[id=" + sbApplyRes.getBillId() + "]";
        for (BillApplyEntry subBill : mainBill.getEntryEntities()) {
            if (!beginFail && subBill.getEntryId() == sbApplyRes.getBillId()) {
                tmp.add(SBApplyRes.fail(subBill.getEntryId(), errCode, errMsg, sbApplyRes.getRetData()));
                beginFail = true;
                continue;
            }
            if (beginFail) {
                tmp.add(SBApplyRes.fail(subBill.getEntryId(), "CAUSE_BY_PREVIOUS_ENTRY", otherErrMsg, null));
            }
        }
        return MBApplyRes.error(mainBill.getId(), errCode, errMsg, "B", tmp);
    }

    private static MBApplyRes genErrorMBApplyResFromUnKnow(BillApply mainBill, String errCode, String msg) {
        // Bill-level error tagged "C" with no entry results. It is used when an exception ended
        // the work.
        return MBApplyRes.error(mainBill.getId(), errCode, msg, "C", null);
    }

    private static BigDecimal min(BigDecimal num1, BigDecimal num2) {
        // On a tie num2 is returned. compareTo ignores scale, so min(2.0, 2.00) returns 2.00.
        return num1.compareTo(num2) < 0 ? num1 : num2;
    }

    /**
     * The entry deal stores the entry amount in the rule's unit, along with the entry period. Its
     * detail list is filled later from the merged slices.
     */
    private static QTBillEntryDeal genBED(long billDealId, BillApplyEntry entry, QTDeductRule deductRule) {
        BigDecimal applyValue = "D".equals(deductRule.getUnit()) ? entry.getVaTimeDay() : entry.getVaTimeHour();
        QTBillEntryDeal billEntryDeal = new QTBillEntryDeal();
        billEntryDeal.setPid(billDealId);
        billEntryDeal.setBillEntryId(entry.getEntryId());
        billEntryDeal.setDeductRuleId(entry.getDeductionRuleId());
        billEntryDeal.setApplyValue(applyValue);
        billEntryDeal.setApplyUnit(deductRule.getUnit());
        billEntryDeal.setStartDate(entry.getStartDate());
        billEntryDeal.setEndDate(entry.getEndDate());
        billEntryDeal.setDetailList(new ArrayList<>(16));
        return billEntryDeal;
    }

    /**
     * Builds a deal record header with no id and no chain id. Callers assign both right after.
     * dbApplyTime, when given, replaces the bill's apply time, so amends keep the original
     * record's time.
     */
    private static QTBillDeal genBD(long srcID, long srcPID, String batchNum, BillApply mainBill,
                                    DealOperate dop, Date dbApplyTime, DealStatus dealStatus) {
        QTBillDeal mdr = new QTBillDeal();
        mdr.setSrcID(srcID);
        mdr.setSrcPID(srcPID);
        mdr.setBatchNum(batchNum);
        mdr.setAttFileBoId(mainBill.getAttFileBoId());

        mdr.setParentBillId(mainBill.getParentId());
        mdr.setBillId(mainBill.getId());
        mdr.setBillNumber(mainBill.getBillNo());

        mdr.setDealOperate(dop.name());
        mdr.setDealState(dealStatus.code);

        if (dbApplyTime != null) {
            mdr.setApplyTime(dbApplyTime);
        } else {
            mdr.setApplyTime(mainBill.getApplyTime());
        }

        mdr.setEntryDealList(new ArrayList<>(16));
        return mdr;
    }

    /**
     * Overwrites, in place, the apply time of each bill that has an earlier record with that
     * record's time. Bills without a record keep theirs.
     */
    public static void coverApplyDate(List<BillApply> mainBillList, Map<Long, QTBillDeal> srcBillDealMap) {
        for (BillApply mainBill : mainBillList) {
            QTBillDeal srcBillDeal = srcBillDealMap.get(mainBill.getId());
            if (srcBillDeal != null) {
                mainBill.setApplyTime(srcBillDeal.getApplyTime());
            }
        }
    }

    /**
     * Returns a sorted copy and leaves the input list unchanged. List.sort is stable, so bills
     * with equal apply times keep their input order.
     */
    public static List<BillApply> getSortedMainBillList(List<BillApply> mainBillList) {
        List<BillApply> soredMainBillList = new ArrayList<>(mainBillList);
        soredMainBillList.sort((o1, o2) -> {
            long time1 = o1.getApplyTime().getTime();
            long time2 = o2.getApplyTime().getTime();
            return Long.compare(time1, time2);
        });
        return soredMainBillList;
    }

    /**
     * Links a bill from the undo pass to the deduct pass. srcBDId is the replaced record's id, or
     * 0 for a fresh bill. expectOp is amend for a previously used bill, and deduct for a frozen or
     * new one.
     */
    public static class OPInfo {
        long srcBDId;
        DealOperate expectOp;

        public OPInfo(long srcBDId, DealOperate expectOp) {
            this.srcBDId = srcBDId;
            this.expectOp = expectOp;
        }
    }
}
