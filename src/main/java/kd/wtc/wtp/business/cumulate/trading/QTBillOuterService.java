/*
 * Exposes the quota (QT) deduction engine to outside callers through several paths: per-bill
 * freeze, unfreeze, use and refund; an all-or-nothing USE run for one attFileBo; a semi-atomic
 * replay that refunds existing deals and re-applies bills against rebuilt quota details; moving
 * deals onto new details; and usable-quota queries. The per-bill and all-or-nothing paths lock the
 * involved attFileBo ids through TaskConcurrencyCtrlHelper under a fresh global id, and their
 * finally blocks delete that id's lock rows. The semi-atomic and evacuation paths share state
 * through a QTRuntime, which holds line-detail pools, deduct rules, deals waiting to be stored,
 * updated or deleted, and a batch number. The semi-atomic and atomic paths deep-copy their bill
 * lists before changing them.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTApplyResult;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.deduction.QTBillApplyResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.comparator.DetailComparatorPackage;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DealOperate;
import kd.wtc.wtp.business.cumulate.trading.model.DealStatus;
import kd.wtc.wtp.business.cumulate.trading.model.DeductSource;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTSemiAtomApplyResponse;

public class QTBillOuterService {

    private static final Log log = LogFactory.getLog(QTBillOuterService.class);

    /**
     * Bill type value that handleApplyReqAtom treats as a source bill, passed straight to
     * deduction without comparing it against a stored package.
     */
    public static final int BILL_TYPE_SRC = 0;

    /**
     * Asks the code rule service for one number for the wtp_qtbilldeal entity, built from a fresh
     * empty object of that entity; handleApplyReqAtom uses it as the batch number of its single
     * deduction call.
     */
    private static String genBatchNum() {
        return CodeRuleServiceHelper.getNumber("wtp_qtbilldeal",
                BusinessDataServiceHelper.newDynamicObject("wtp_qtbilldeal"), null);
    }

    /**
     * Fetches count numbers in one service call; a count of zero or less returns an empty array
     * without calling the service, which is what happens for a request with no bills.
     */
    private static String[] genBatchNum(int count) {
        if (count <= 0) {
            return new String[0];
        }
        return CodeRuleServiceHelper.getBatchNumber("wtp_qtbilldeal",
                BusinessDataServiceHelper.newDynamicObject("wtp_qtbilldeal"), null, count);
    }

    /**
     * 主单依次分配
     *
     * @param req 参数
     * @return 结果
     */
    public static List<QTApplyResult> handleApplyReqForeach(QTApplyReq req) {
        // Each bill is handled on its own, in request order, and produces exactly one result, so
        // one locked or failing bill does not stop the others.
        String operateType = req.getOperateType();
        List<QTApplyResult> resList = new ArrayList<>(req.getBillApplyList().size());
        // One batch number is reserved per bill up front, but idx only advances for bills that
        // pass the lock check, so with k locked bills the last k numbers go unused; e.g. three
        // bills with the second locked use numbers at positions 0 and 1.
        String[] batchNumArr = genBatchNum(req.getBillApplyList().size());
        int idx = 0;
        // The ticket serves as both task id and owner id in the lock table, and it is what the
        // finally block deletes, releasing every lock this call took in one step.
        long ticket = DB.genGlobalLongId();
        try {
            // distinct() makes each attFileBo id appear once in the lock request even when several
            // bills share it.
            List<Long> wantHandleBoSet = req.getBillApplyList().stream().map(BillApply::getAttFileBoId)
                    .distinct().collect(Collectors.toList());
            // 获取待处理人事档案"锁"
            Set<Long> canNotHandleBo = WTCCollections.modifiableEmptySet();
            // TRYFROZEN takes no lock and, in the finally block, releases none; every other type
            // locks all involved ids in one call, and the returned set holds the ids already held
            // by another run.
            if (!"TRYFROZEN".equals(operateType)) {
                canNotHandleBo = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(),
                        wantHandleBoSet, ticket, ticket);
            }
            for (BillApply mainBill : req.getBillApplyList()) {
                if (canNotHandleBo.contains(mainBill.getAttFileBoId())) {
                    // 处理分配: 获取锁失败
                    resList.add(genLockedFailResult(mainBill));
                    continue;
                }
                String batchNum = batchNumArr[idx++];
                // 处理分配: 对单条主单进行分配
                MBApplyRes applyRes;
                // The operate type picks the deduction service call; TRYFROZEN reuses frozen with
                // a false flag. An unsupported type throws after the locks were taken, and the
                // finally block still releases them.
                if ("FROZEN".equals(operateType)) {
                    applyRes = QTDeductService.frozen(batchNum, mainBill);
                } else if ("UNFROZEN".equals(operateType)) {
                    applyRes = QTDeductService.unfrozen(batchNum, mainBill);
                } else if ("USE".equals(operateType)) {
                    applyRes = QTDeductService.deduct(batchNum, mainBill);
                } else if ("DISUSE".equals(operateType)) {
                    applyRes = QTDeductService.refund(batchNum, mainBill);
                } else if ("TRYFROZEN".equals(operateType)) {
                    applyRes = QTDeductService.frozen(batchNum, mainBill, false);
                } else {
                    throw new IllegalArgumentException("not support operateType:" + operateType);
                }
                // 纠正冻结结果
                applyRes.correctFrozenResult();
                // 转换为对外接口的结果
                resList.add(convert2QTApplyResult(applyRes));
            }
            return resList;
        } finally {
            // Mirrors the lock condition above so that only a call which actually locked deletes
            // its ticket.
            if(!"TRYFROZEN".equals(operateType)) {
                TaskConcurrencyCtrlHelper.getInstance()
                        .deleteByTaskIds(TaskCategoryEnum.QT_TIE.getCode(), Collections.singletonList(ticket));
            }
        }
    }

    /**
     * 修正交易流水。主要步骤如下：
     *
     * <li>1. 清理未落库及待删除的BillDeal</li>
     * <li>2. 按链聚合流水，并收集待保存流水涉及的明细额度</li>
     * <li>3. 收集同链上所有关联的BillDeal并去重</li>
     *
     * @param runtime 运行时
     * @param map     修正的交易流水
     */
    public static void amend(QTRuntime runtime, Map<DetailLogicKey, List<QTBillDeal>> map) {
        // 1. 清理未落库的数据
        Map<Long, QTBillDeal> dirtyMap = new HashMap<>(map.size());
        // Deals waiting in the runtime are the newer copies. Any deal in the map with the same
        // billId is dropped here, and the cached copy can come back through the chain clusters and
        // detail keys built in steps 2 and 3.
        List<QTBillDeal> waitStoreBillDeal = runtime.getWaitStoreBillDeal();
        for (QTBillDeal billDeal : waitStoreBillDeal) {
            dirtyMap.put(billDeal.getBillId(), billDeal);
        }
        for (Map.Entry<DetailLogicKey, List<QTBillDeal>> entry: map.entrySet()) {
            entry.getValue().removeIf(billDeal -> dirtyMap.containsKey(billDeal.getBillId()));
        }
        // Deals whose primary key is marked for deletion leave every list before clustering, so
        // they never join a chain cluster either.
        Set<Long> waitDelBillDealPk = runtime.getWaitDelBillDealPk();
        map.values().forEach(bdList -> bdList.removeIf(bd -> waitDelBillDealPk.contains(bd.getId())));

        // 2. 按链聚合流水，并收集待保存流水涉及的明细额度
        Map<Long, List<QTBillDeal>> qtBillCluster = new HashMap<>(16);
        // The cluster gathers every surviving deal from the map plus all waiting deals, grouped by
        // chain id; a deal listed under several keys lands in its cluster once per key, and step 3
        // drops such duplicates per key.
        map.values().stream().flatMap(Collection::stream)
                .forEach(ele -> qtBillCluster.computeIfAbsent(ele.getChainID(), key -> new ArrayList<>(16)).add(ele));
        waitStoreBillDeal.forEach(ele -> qtBillCluster.computeIfAbsent(ele.getChainID(), key -> new ArrayList<>(16)).add(ele));
        // Each waiting deal is also registered under the logic key of every line detail it draws
        // from the pool, creating the key's list when absent; a deal drawing on two details of one
        // key is added twice here and deduplicated later.
        for (QTBillDeal billDeal : waitStoreBillDeal) {
            for (QTBillEntryDeal bed : billDeal.getEntryDealList()) {
                for (QTBillEntryDealDetail bedd : bed.getDetailList()) {
                    // Only sources for which DeductSource.fromPool holds are registered; deal
                    // details with other sources add nothing to the map.
                    if (DeductSource.fromPool(bedd.getDeductSource())) {
                        long detailId = bedd.getQtSummaryDetailId();
                        QTLineDetail cacheDetail = runtime.getDetail(detailId);
                        DetailLogicKey logicKey = new DetailLogicKey(cacheDetail);
                        List<QTBillDeal> billInfoList = map.computeIfAbsent(logicKey, key -> new ArrayList<>(16));
                        billInfoList.add(billDeal);
                    }
                }
            }
        }
        // 3. 收集所有关联的BillDeal
        for (Map.Entry<DetailLogicKey, List<QTBillDeal>> entry: map.entrySet()) {
            // Each key's list is widened to every deal sharing a chain with a deal already on it.
            // Example: key K lists deal A on chain 7, and cluster 7 holds A and B, so B is
            // appended once while billIdSet keeps A from being appended a second time.
            List<QTBillDeal> value = entry.getValue();
            Set<Long> chainIdSet = new HashSet<>(16);
            Set<Long> billIdSet = new HashSet<>(16);
            // 先收集再追加，避免遍历时修改列表
            for (QTBillDeal billDeal : value) {
                chainIdSet.add(billDeal.getChainID());
                billIdSet.add(billDeal.getBillId());
            }
            chainIdSet.stream().flatMap(chainId -> qtBillCluster.getOrDefault(chainId, Collections.emptyList()).stream())
                    .forEach(billDeal -> {
                        if (billIdSet.add(billDeal.getBillId())) {
                            value.add(billDeal);
                        }
                    });
            // 去重
            billIdSet.clear();
            value.removeIf(billDeal -> !billIdSet.add(billDeal.getBillId()));
        }
    }

    /**
     * 处理半原子分配业务
     *
     * @param useBillList              使用的单据
     * @param frozenBillList           冻结的单据
     * @param needInsDetailList        需要插入的明细
     * @param needDelDetailLK          需要删除的明细
     * @param runtime                  运行时，用于流转数据
     * @return 处理结果
     */
    @Deprecated
    public static QTSemiAtomApplyResponse handleReqSemiAtom(List<BillApply> useBillList, List<BillApply> frozenBillList,
                                                            List<QTLineDetail> needInsDetailList,
                                                            Set<DetailLogicKey> needDelDetailLK, QTRuntime runtime) {
        // Delegates with an empty refund set, so only deals already belonging to the requested
        // bills are refunded before the replay.
        return handleReqSemiAtom(useBillList, frozenBillList, new HashSet<>(16), needInsDetailList, needDelDetailLK, runtime);
    }

    /**
     * Replays used and frozen bills one at a time, in an order that keeps parent-child chains
     * intact and otherwise follows application time. The first failing bill discards the runtime
     * and throws KDBizException; on success all used bills are recorded as a dirty package.
     */
    private static void playbackBill(List<BillApply> usedBillList, List<BillApply> frozenBillList,
                                     QTRuntime runtime) {
        // opMap records each bill's operation; frozen bills are put second, so a bill id present
        // in both lists ends up mapped to frozen in both maps.
        Map<Long, DealOperate> opMap = new HashMap<>(16);
        Map<Long, BillApply> allBillId2BillMap = new HashMap<>(16);
        for (BillApply billApply: usedBillList) {
            allBillId2BillMap.put(billApply.getId(), billApply);
            opMap.put(billApply.getId(), DealOperate.deduct);
        }
        for (BillApply frozenBill: frozenBillList) {
            allBillId2BillMap.put(frozenBill.getId(), frozenBill);
            opMap.put(frozenBill.getId(), DealOperate.frozen);
        }

        // A used bill may not have its parent among the arguments, because each used bill starts
        // its own chain; e.g. used bill 5 with parentId 3, where bill 3 is also passed, throws
        // before any bill is replayed.
        List<BillApply> useBillsParentBill = usedBillList.stream()
                .map(bill -> allBillId2BillMap.get(bill.getParentId())).filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(useBillsParentBill)) {
            Set<Long> parentBillId = useBillsParentBill.stream().map(BillApply::getId).collect(Collectors.toSet());
            List<Long> usedBillId = usedBillList.stream().filter(ele -> parentBillId.contains(ele.getParentId()))
                    .map(BillApply::getId).collect(Collectors.toList());
            log.warn("playbackBill before, detected bill arguments error. some usedBill's parent exist in argument. parentBillId:{}, usedBillId:{}", parentBillId, usedBillId);
            throw new IllegalArgumentException("playbackBill before, detected bill arguments error.");
        }

        // 1. 先合并链
        Map<Long, BillApply> needClusterBill = new HashMap<>(allBillId2BillMap);
        // chainMap is keyed by the id of each chain's current tail, not its head; appending a bill
        // re-keys the chain under the new tail so that bill's child can find it next.
        Map<Long, List<BillApply>> chainMap = new HashMap<>(16);
        // 使用单据的父单据不在参数中，各自作为链头
        for (BillApply useBill: usedBillList) {
            chainMap.put(useBill.getId(), QTOuterParamUtils.modifiableSingletonLinkedList(useBill));
            needClusterBill.remove(useBill.getId());
        }
        // 冻结单据的父单据若在参数中，则需拼接到父单据所在链上
        for (BillApply frozenBill: frozenBillList) {
            // A frozen bill whose parent is among the arguments waits in needClusterBill to be
            // appended; a parentId of 0 or a parent that was not passed makes it a chain head.
            if (frozenBill.getParentId() != 0 && allBillId2BillMap.containsKey(frozenBill.getParentId())) {
                continue;
            }
            chainMap.put(frozenBill.getId(), QTOuterParamUtils.modifiableSingletonLinkedList(frozenBill));
            needClusterBill.remove(frozenBill.getId());
        }

        // Each pass appends every waiting bill whose parent is currently a chain tail, and a pass
        // that appends nothing throws. Two children of one parent also end here: once the first is
        // appended the parent is no longer a tail key, so the second never attaches. With U1, F2
        // (parent U1) and F3 (parent F2), F3 attaches in the same pass as F2 or the next one,
        // giving U1→F2→F3.
        while (!needClusterBill.isEmpty()) {
            int beforeJointChain = needClusterBill.size();
            // 每次遍历，将能拼接到chain尾部的节点拼接到chain的尾部
            Set<Map.Entry<Long, BillApply>> needClusterBillEntry = needClusterBill.entrySet();
            // Iterates over a copy of the entries so bills can be removed from needClusterBill
            // inside the loop.
            for (Map.Entry<Long, BillApply> billIdEntry: new ArrayList<>(needClusterBillEntry)) {
                BillApply bill = billIdEntry.getValue();
                List<BillApply> chain = chainMap.get(bill.getParentId());
                if (chain == null) {
                    continue;
                }
                chain.add(bill);
                needClusterBill.remove(billIdEntry.getKey());
                chainMap.remove(bill.getParentId());
                chainMap.put(bill.getId(), chain);
            }

            if (beforeJointChain == needClusterBill.size()) {
                log.warn("playbackBill before, suspected bill chain emergence cycle. needClusterBill:{}, chainMap:{}", needClusterBill, chainMap);
                throw new IllegalArgumentException("playbackBill before, suspected bill chain emergence cycle.");
            }
        }

        // 2. 各条链内顺序优先，其次按单据申请时间
        // 从各条链分别取当前节点，比较出最小的，作为新的链
        List<BillApply> res = new ArrayList<>(allBillId2BillMap.size());
        // vernier holds, for each chain, the index of its next bill not yet emitted.
        List<List<BillApply>> allChain = new ArrayList<>(chainMap.values());
        int[] vernier = new int[allChain.size()];
        // Each round emits the earliest application time among the chain fronts. Frozen beats used
        // on a tie, and any other tie keeps the lower chain index, so order inside a chain never
        // changes. Example: chain A = [U1 at t10, F2 at t5] and chain B = [F3 at t8] emit F3, U1,
        // F2, because F2 cannot pass U1.
        while (notEnd(allChain, vernier)) {
            BillApply candidate = null;
            int candidateChainIdx = -1;
            for (int chainIdx = 0; chainIdx < vernier.length; chainIdx++) {
                int vernierAtChain = vernier[chainIdx];
                List<BillApply> chain = allChain.get(chainIdx);
                if (vernierAtChain < chain.size()) {
                    BillApply bill = chain.get(vernierAtChain);
                    if (candidate == null) {
                        candidateChainIdx = chainIdx;
                        candidate = bill;
                    } else {
                        long candidateApplyTime = candidate.getApplyTime().getTime();
                        long billApplyTime = bill.getApplyTime().getTime();
                        if (billApplyTime < candidateApplyTime) {
                            candidateChainIdx = chainIdx;
                            candidate = bill;
                        } else if (billApplyTime == candidateApplyTime) {
                            // 时间相同以冻结优先
                            DealOperate candidateOp = opMap.get(candidate.getId());
                            DealOperate billOp = opMap.get(bill.getId());
                            if (candidateOp == DealOperate.deduct && billOp == DealOperate.frozen) {
                                candidateChainIdx = chainIdx;
                                candidate = bill;
                            }
                        }
                    }
                }
            }
            // While notEnd is true at least one front exists, so every round emits one bill and
            // advances that chain's index.
            if (candidate != null) {
                res.add(candidate);
                vernier[candidateChainIdx] += 1;
            }
        }

        // 3. 按照最终链顺序执行分配
        for (BillApply bill: res) {
            DealOperate op = opMap.get(bill.getId());
            if (op == DealOperate.deduct) {
                QTAtomApplyResponse deductRes = QTDeductService.batchDeduct(Collections.singletonList(bill), runtime);
                if (!deductRes.isSuccess()) {
                    // The runtime is discarded before throwing; the KDBizException carries the
                    // bill_deduct_fail error code only when the failing bill's number is known,
                    // and otherwise only the message.
                    runtime.discard();
                    log.warn("handleReqSemiAtom deduct fail, cause={}", deductRes);
                    String billNumber = deductRes.getErrBill() != null ? deductRes.getErrBill().getBillNo() : null;
                    String errMsg = ResManager.loadKDString("存在已审批单据扣减失败，单据编码为%s，请检查单据是否存在相关类型的额度信息。", "QTBillOuterService_0", "wtc-wtp-business", billNumber);
                    if (billNumber != null) {
                        throw new KDBizException(new ErrorCode("bill_deduct_fail", errMsg));
                    } else {
                        throw new KDBizException(errMsg);
                    }
                }
            } else {
                // The freeze path handles failure the same way and differs only in its message
                // resource key.
                QTAtomApplyResponse frozenRes = QTDeductService.batchFrozen(Collections.singletonList(bill), runtime);
                if (!frozenRes.isSuccess()) {
                    runtime.discard();
                    log.warn("handleReqSemiAtom frozen fail, cause={}", frozenRes);
                    String billNumber = frozenRes.getErrBill() != null ? frozenRes.getErrBill().getBillNo() : null;
                    String errMsg = ResManager.loadKDString("存在已审批单据扣减失败，单据编码为%s，请检查单据是否存在相关类型的额度信息。", "QTBillOuterService_1", "wtc-wtp-business", billNumber);
                    if (billNumber != null) {
                        throw new KDBizException(new ErrorCode("bill_deduct_fail", errMsg));
                    } else {
                        throw new KDBizException(errMsg);
                    }
                }
            }
        }
        // 4. 记录单据变更信息
        runtime.addDirtyBillApplyPackage(usedBillList);
    }

    /**
     * Returns true while at least one chain still has bills past its index; with no chains it
     * returns false at once, so the merge loop does not run.
     */
    private static boolean notEnd(List<List<BillApply>> allChain, int[] vernier) {
        for (int chainIdx = 0; chainIdx < vernier.length; chainIdx++) {
            if (vernier[chainIdx] < allChain.get(chainIdx).size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将流水疏散到新的额度明细上
     *
     * @param evacuationBd              需要疏散的bd
     * @param needInsDetailList         需要插入的detail
     * @param curPeriodOldDBLineIdSet   涉及该逻辑主键的原始明细的主键
     * @param needDelDetailLK           所有需要删除的逻辑主键
     * @param runtime                   流转
     * @return                          处理结果
     */
    public static QTSemiAtomApplyResponse evacuation(List<QTBillDeal> evacuationBd,
                                                     List<QTLineDetail> needInsDetailList,
                                                     Set<Long> curPeriodOldDBLineIdSet,
                                                     Set<DetailLogicKey> needDelDetailLK,
                                                     QTRuntime runtime) {
        // The reload set is the union of the new details' logic keys and the keys to delete. Old
        // details under either key set are loaded, then removed from the runtime, and the new
        // details are added and marked dirty in their place.
        Set<DetailLogicKey> needInsDetailLKSet = needInsDetailList.stream().map(DetailLogicKey::new).collect(Collectors.toSet());
        needInsDetailLKSet.addAll(needDelDetailLK);
        runtime.plusPool(QTLineDetailDBService.loadDetailByLK(needInsDetailLKSet));
        runtime.delLineDetailByLogicKey(needInsDetailLKSet);
        runtime.plusPoolAndMarkDirty(needInsDetailList);
        // 疏散之前，先处理空额度明细的数据
        Map<Long, QTLineDetail> lineMap = new HashMap<>(needInsDetailList.size());
        // The new details are indexed by bid; each bid is also removed from the caller's
        // curPeriodOldDBLineIdSet, since deals pointing at it are counted in place and are not
        // moved.
        for (QTLineDetail line: needInsDetailList) {
            curPeriodOldDBLineIdSet.remove(line.getBid());
            lineMap.put(line.getBid(), line);
        }
        // Deals already pointing at a new detail are counted and every new detail rebalanced
        // before any deal is moved, so the search below starts from values that include them.
        doEvacuationForEmptyLine(evacuationBd, lineMap);
        // 开始筛排
        if (WTCCollections.isNotEmpty(curPeriodOldDBLineIdSet)) {
            // Only deal details whose summary detail id is still in the old-id set are moved; all
            // others are left as they are.
            for (QTBillDeal billDeal: evacuationBd) {
                if (billDeal.getEntryDealList() == null) {
                    continue;
                }
                // A frozen deal adds to the freeze value whichever pool source it used; a
                // non-frozen one adds to used for pool and to invalid for pool_ivd.
                boolean frozen = DealStatus.isFrozen(billDeal.getDealState());
                for (QTBillEntryDeal bed: billDeal.getEntryDealList()) {
                    if (bed.getDetailList() == null) {
                        continue;
                    }
                    for (QTBillEntryDealDetail bedDetail : bed.getDetailList()) {
                        if (curPeriodOldDBLineIdSet.contains(bedDetail.getQtSummaryDetailId())) {
                            BigDecimal applyValue = bedDetail.getApplyValue();
                            // The search uses the entry deal's date range and this deal detail's
                            // apply value; a null result leaves the deal detail on its old id and
                            // marks nothing for update.
                            QTLineDetail suitableLine = findSuitableLine(needInsDetailList, bed.getStartDate(),
                                    bed.getEndDate(), applyValue);
                            if (suitableLine != null) {
                                // 变更LineDetail
                                if (DeductSource.pool.name().equals(bedDetail.getDeductSource())) {
                                    if (frozen) {
                                        suitableLine.setFreezeValue(suitableLine.getFreezeValue().add(applyValue));
                                    } else {
                                        suitableLine.setUsedValue(suitableLine.getUsedValue().add(applyValue));
                                    }
                                // 其它扣减来源不考虑
                                } else if (DeductSource.pool_ivd.name().equals(bedDetail.getDeductSource())) {
                                    if (frozen) {
                                        suitableLine.setFreezeValue(suitableLine.getFreezeValue().add(applyValue));
                                    } else {
                                        suitableLine.setInvalidValue(suitableLine.getInvalidValue().add(applyValue));
                                    }
                                }
                                // Repointing, the batch number and the update registration happen
                                // for any source once a line is found, even when neither pool
                                // branch changed the line's values.
                                bedDetail.setQtSummaryDetailId(suitableLine.getBid());
                                billDeal.setBatchNum(runtime.getBatchNum());
                                runtime.addWaitUpdateBillDeal(billDeal);
                                // Rebalanced after each move rather than once at the end, so the
                                // next findSuitableLine call, which reads getUsableValue and
                                // getCanBeOdValue, sees this detail's latest state.
                                QTDeductService.reBalanceDetail(suitableLine);
                            }
                        }
                    }
                }
            }
        }
        return QTSemiAtomApplyResponse.newOne(runtime);
    }

    /**
     * Picks a target detail in six passes over the details sorted by ascending
     * getUseEndDateDayLast, so the earliest-ending match wins in each pass. Passes with date
     * overlap check usable ≥ value, then usable plus overdraft ≥ value, then positive usable, then
     * positive overdraft; the last two checks repeat without dates. Example: value 5 with
     * overlapping A (ends March, usable 2) and B (ends April, usable 10) returns B in pass one;
     * value 12 with B's overdraft 3 returns B in pass two.
     */
    private static QTLineDetail findSuitableLine(List<QTLineDetail> lineList, Date start, Date end, BigDecimal value) {
        // 1. 时间交集，额度够
        List<QTLineDetail> sortedLineList = new ArrayList<>(lineList);
        // Sorting a copy leaves the caller's list order intact; the last resort returns the first
        // detail of that unsorted list, and only an empty list yields null.
        sortedLineList.sort(Comparator.comparing(QTLineDetail::getUseEndDateDayLast));
        for (QTLineDetail line: sortedLineList) {
            if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast())
                    && CheckUtils.isLargeEqual(line.getUsableValue(), value)) {
                return line;
            }
        }

        // 2. 时间交集，额度够：OD
        for (QTLineDetail line: sortedLineList) {
            if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast())
                    && CheckUtils.isLargeEqual(line.getUsableValue().add(line.getCanBeOdValue()), value)) {
                return line;
            }
        }

        // 3. 时间交集，额度不够：用掉
        for (QTLineDetail line: sortedLineList) {
            if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast())
                    && CheckUtils.isPositive(line.getUsableValue())) {
                return line;
            }
        }

        // 4. 时间交集，额度不够：透支用掉
        for (QTLineDetail line: sortedLineList) {
            if (WTCDateUtils.hasIntersectionLCRC(start, end, line.getUseStartDate(), line.getUseEndDateDayLast())
                    && CheckUtils.isPositive(line.getCanBeOdValue())) {
                return line;
            }
        }

        // 5. 不限时间，有可用额度
        for (QTLineDetail line: sortedLineList) {
            if (CheckUtils.isPositive(line.getUsableValue())) {
                return line;
            }
        }

        // 6. 不限时间，有可透支额度
        for (QTLineDetail line: sortedLineList) {
            if (CheckUtils.isPositive(line.getCanBeOdValue())) {
                return line;
            }
        }

        // 7. 随便找一条
        return lineList.isEmpty() ? null : lineList.get(0);
    }

    /**
     * Adds each deal detail's apply value to the detail in lineMap that it already points at. A
     * frozen deal adds to freeze; otherwise pool adds to used and pool_ivd to invalid. Other
     * sources, unknown ids and null entry or detail lists are skipped. Every detail in lineMap is
     * then rebalanced, including ones no deal touched. Example: a used pool deal of 2 and a frozen
     * pool_ivd deal of 1 on detail 9 raise its used value by 2 and its freeze value by 1.
     */
    public static void doEvacuationForEmptyLine(List<QTBillDeal> evacuationBd,
                                                Map<Long, QTLineDetail> lineMap) {
        for (QTBillDeal billDeal: evacuationBd) {
            if (billDeal.getEntryDealList() == null) {
                continue;
            }
            boolean frozen = DealStatus.isFrozen(billDeal.getDealState());
            for (QTBillEntryDeal bed: billDeal.getEntryDealList()) {
                if (bed.getDetailList() == null) {
                    continue;
                }
                for (QTBillEntryDealDetail bedDetail: bed.getDetailList()) {
                    long lineDetailDBId = bedDetail.getQtSummaryDetailId();
                    BigDecimal applyValue = bedDetail.getApplyValue();
                    QTLineDetail line = lineMap.get(lineDetailDBId);
                    if (line != null) {
                        if (DeductSource.pool.name().equals(bedDetail.getDeductSource())) {
                            if (frozen) {
                                line.setFreezeValue(line.getFreezeValue().add(applyValue));
                            } else {
                                line.setUsedValue(line.getUsedValue().add(applyValue));
                            }
                            // 其它扣减来源忽略
                        } else if (DeductSource.pool_ivd.name().equals(bedDetail.getDeductSource())) {
                            if (frozen) {
                                line.setFreezeValue(line.getFreezeValue().add(applyValue));
                            } else {
                                line.setInvalidValue(line.getInvalidValue().add(applyValue));
                            }
                        }
                    }
                }
            }
        }
        for (QTLineDetail line: lineMap.values()) {
            QTDeductService.reBalanceDetail(line);
        }
    }

    /**
     * Rebuilds quota state for the runtime's attFileBo in four steps. It refunds the requested
     * bills' existing deals plus the extra deals in waitRefundBD, replaces the details under the
     * affected logic keys with needInsDetailList, and then replays the bills through playbackBill.
     * The order matters: the refund acts on the details loaded before replacement, and the replay
     * runs only after the old details under those keys have been removed from the runtime.
     */
    public static QTSemiAtomApplyResponse handleReqSemiAtom(List<BillApply> useBillList, List<BillApply> frozenBillList,
                                                            Set<QTBillDeal> waitRefundBD,
                                                            List<QTLineDetail> needInsDetailList,
                                                            Set<DetailLogicKey> needDelDetailLK, QTRuntime runtime) {
        // Zeroes the frozen overdraft value on every new detail before it enters the pool; these
        // are the caller's objects, not copies.
        needInsDetailList.forEach(ele -> ele.setFrozenOdValue(BigDecimal.ZERO));
        // 使用副本，避免修改入参
        List<BillApply> useMainBillList = deepCopy(useBillList);
        List<BillApply> frozenMainBillList = deepCopy(frozenBillList);
        // deepCopy returns null both for null input and for a serialization failure; either way
        // the list becomes empty and processing continues after a warning.
        if (useMainBillList == null) {
            log.warn("handleReqSemiAtom useMainBillList is null.");
            useMainBillList = new ArrayList<>(0);
        }
        if (frozenMainBillList == null) {
            log.warn("handleReqSemiAtom frozenMainBillList is null.");
            frozenMainBillList = new ArrayList<>(0);
        }
        // 过滤重复的单据
        Set<Long> billIdSet = new HashSet<>(useMainBillList.size());
        // Keeps the first bill per id within each list; the set is cleared between the lists, so a
        // bill present in both lists survives in both.
        useMainBillList.removeIf(bill -> !billIdSet.add(bill.getId()));
        billIdSet.clear();
        frozenMainBillList.removeIf(bill -> !billIdSet.add(bill.getId()));

        List<BillApply> allBill = new ArrayList<>(useMainBillList);
        allBill.addAll(frozenMainBillList);

        // 0. 初始化基本数据：扣减规则、额度明细需要刷入
        Map<Long, QTDeductRule> deductRuleMap = QTDeductService.initDeductRule(allBill);
        // Rules are added to the runtime first because initPool is handed
        // runtime.getDeductRuleMap, which must already contain them.
        runtime.plusDeductRuleMap(deductRuleMap);
        runtime.plusPool(QTDeductService.initPool(runtime.getAttFileBoId(), allBill, runtime.getDeductRuleMap()));

        // Same union of insert and delete keys as in evacuation, so details under either key set
        // are loaded here and removed in step 3.
        Set<DetailLogicKey> needInsDetailLKSet = needInsDetailList.stream().map(DetailLogicKey::new).collect(Collectors.toSet());
        needInsDetailLKSet.addAll(needDelDetailLK);

        // 1. 加载需要影响到的明细到全局资源池
        runtime.plusPool(QTLineDetailDBService.loadDetailByLK(needInsDetailLKSet));

        // 2. 取存量单据的流水，缓存中未保存的流水优先，其余从库中加载
        Set<Long> needQueryBillIdList = allBill.stream().map(BillApply::getId).collect(Collectors.toSet());
        // Deals still waiting in the runtime take precedence: their bill ids are left out of the
        // database query, and putAll then adds the cached deals.
        Map<Long, QTBillDeal> cacheBillDeal = runtime.getWaitStoreBillDealByBillId(needQueryBillIdList);
        needQueryBillIdList = needQueryBillIdList.stream().filter(ele -> !cacheBillDeal.containsKey(ele)).collect(Collectors.toSet());
        Map<Long, QTBillDeal> allBillDealMap = QTDealRecordDBService.loadBDByBillId(needQueryBillIdList, true);
        // 保持缓存优先使用原则
        allBillDealMap.putAll(cacheBillDeal);

        // 2.1 剔除掉待删除的BillDeal，其余与待回退的BillDeal一并回退
        Set<Long> delBillDealId = allBillDealMap.values().stream()
                .filter(ele -> runtime.isWaitDelBillDeal(ele.getId())).map(QTBillDeal::getBillId).collect(Collectors.toSet());
        // delBillDealId holds bill ids, the keys of allBillDealMap, of deals whose own id is
        // pending deletion; these deals are neither refunded nor passed to coverApplyDate.
        for (Long bdId: delBillDealId) {
            allBillDealMap.remove(bdId);
        }
        // A deal from waitRefundBD is skipped when a deal for the same bill id is already loaded,
        // so a bill is not refunded twice through both sources.
        List<QTBillDeal> needDelBD = waitRefundBD.stream().filter(bd -> !allBillDealMap.containsKey(bd.getBillId())).collect(Collectors.toList());
        needDelBD.addAll(allBillDealMap.values());
        // All refunds go through in one batch call before any detail is replaced.
        QTDeductService.batchRefundBillDeal(needDelBD, runtime);

        // 3. 删除本次涉及的明细，刷入缓存中，再把所有变更的明细标脏
        runtime.delLineDetailByLogicKey(needInsDetailLKSet);
        runtime.plusPoolAndMarkDirty(needInsDetailList);

        // 4. 覆盖单据的生效日期、失效日期
        QTDeductService.coverApplyDate(allBill, allBillDealMap);

        // The replay works on the deduplicated copies, never on the caller's lists.
        playbackBill(useMainBillList, frozenMainBillList, runtime);

        return QTSemiAtomApplyResponse.newOne(runtime);
    }

    /**
     * Deducts every used bill in the order from getSortedMainBillList, then freezes every frozen
     * bill the same way, discarding the runtime and throwing KDBizException on the first failed
     * batch and flushing the used bills as a package on success. Unlike playbackBill it applies
     * each operation's whole list at once instead of interleaving bills by chain and time.
     */
    private static void oldDeductLogic(QTRuntime runtime, List<BillApply> useMainBillList,
                                       List<BillApply> frozenMainBillList) {
        // 5. 扣减
        QTAtomApplyResponse deductRes0 = QTDeductService.batchDeduct(QTDeductService.getSortedMainBillList(useMainBillList), runtime);
        if (!deductRes0.isSuccess()) {
            runtime.discard();
            log.warn("handleReqSemiAtom deduct fail, cause={}", deductRes0);
            String billNumber = deductRes0.getErrBill() != null ? deductRes0.getErrBill().getBillNo() : null;
            String errMsg = ResManager.loadKDString("存在已审批单据扣减失败，单据编码为%s，请检查单据是否存在相关类型的额度信息。", "QTBillOuterService_0", "wtc-wtp-business", billNumber);
            if (billNumber != null) {
                throw new KDBizException(new ErrorCode("bill_deduct_fail", errMsg));
            } else {
                throw new KDBizException(errMsg);
            }
        }

        // 6. 冻结
        QTAtomApplyResponse frozenRes = QTDeductService.batchFrozen(QTDeductService.getSortedMainBillList(frozenMainBillList), runtime);
        if (!frozenRes.isSuccess()) {
            runtime.discard();
            log.warn("handleReqSemiAtom frozen fail, cause={}", frozenRes);
            String billNumber = frozenRes.getErrBill() != null ? frozenRes.getErrBill().getBillNo() : null;
            String errMsg = ResManager.loadKDString("存在已审批单据扣减失败，单据编码为%s，请检查单据是否存在相关类型的额度信息。", "QTBillOuterService_1", "wtc-wtp-business", billNumber);
            if (billNumber != null) {
                throw new KDBizException(new ErrorCode("bill_deduct_fail", errMsg));
            } else {
                throw new KDBizException(errMsg);
            }
        }
        // 7. 记录单据变更信息
        runtime.flushUsedPackage(useMainBillList);
    }

    public static QTAtomApplyResponse handleApplyReqAtom(QTApplyReq req) {
        // The copy is what gets changed and deducted; the request's own list is only read below to
        // collect attFileBo ids.
        List<BillApply> copyMainBillList = deepCopy(req.getBillApplyList());

        // An empty or uncopyable list returns success at once, before any lock is taken.
        if (copyMainBillList == null || copyMainBillList.isEmpty()) {
            return QTAtomApplyResponse.success();
        }
        String operateType = req.getOperateType();
        if (!operateType.equals("USE")) {
            return QTAtomApplyResponse.error("illegal state", "expect op: use, actual op: " + operateType, null);
        }
        // All bills must share one attFileBo because a single lock and a single batchDeductAtom
        // call cover them; bills for files 11 and 12 give a set of size 2 and an error response.
        Set<Long> collect = req.getBillApplyList().stream().map(BillApply::getAttFileBoId).collect(Collectors.toSet());
        if (collect.size() != 1) {
            return QTAtomApplyResponse.error("illegal billList", "expect all bill from same attFileBo", null);
        }
        long attFileBoId = collect.stream().findFirst().get();

        // Uses the same ticket scheme as handleApplyReqForeach; the finally block releases it
        // whether the lock failed, deduction returned or an exception escaped.
        long ticket = DB.genGlobalLongId();
        try {
            // 对人事档案加"锁"，保证同一档案的原子操作串行执行
            List<Long> wantHandleBoSet = Collections.singletonList(attFileBoId);
            Set<Long> canNotHandleBo = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(),
                    wantHandleBoSet, ticket, ticket);

            // A lock failure returns an error response instead of throwing, and the finally block
            // still deletes this ticket's rows.
            if (!canNotHandleBo.isEmpty()) {
                return QTAtomApplyResponse.error("try lock fail", "lock fail, try lock attFileBo: " + attFileBoId, null);
            }

            // 1. 查询已有单据，用于判重
            List<BillApply> usefulMainBillList = new ArrayList<>(copyMainBillList.size());
            List<Long> billIdList = copyMainBillList.stream().map(BillApply::getId).collect(Collectors.toList());
            // Fetches the stored packages of all bills in one query; bills never stored are
            // missing from the map.
            Map<Long, BillApply> longBillApplyMap = QTDealRecordDBService.queryBillApplyPackage(billIdList);
            // main 判重
            for (BillApply billApply : copyMainBillList) {
                // Source bills skip the comparison; for any other type, a bill with no stored
                // package is used as given.
                int billType = billApply.getBillType();
                // 源单据直接处理
                if (billType == BILL_TYPE_SRC) {
                    usefulMainBillList.add(billApply);
                } else {
                    // 新单据原样处理，旧单据合并变更后仅在有变更时处理
                    BillApply oldBillApply = longBillApplyMap.get(billApply.getId());
                    if (oldBillApply == null) {
                        usefulMainBillList.add(billApply);
                        continue;
                    }

                    log.info("before do amendOldBillApply, oldBillApply={}, billApply={}", oldBillApply, billApply);
                    boolean hasAmend = amendOldBillApply(billApply, oldBillApply);
                    if (hasAmend) {
                        // The merged stored package, not the incoming bill, is what gets deducted,
                        // so entries and date splits the incoming bill omits stay part of it.
                        usefulMainBillList.add(oldBillApply);
                    }
                }
            }
            log.info("after amendOldBillApply but before do batchDeductAtom, billList={}", usefulMainBillList);
            // One fresh batch number covers the whole run; if every stored bill was unchanged, an
            // empty list is still passed to batchDeductAtom.
            return QTDeductService.batchDeductAtom(genBatchNum(), attFileBoId, usefulMainBillList);
        } finally {
            TaskConcurrencyCtrlHelper.getInstance().deleteByTaskIds(TaskCategoryEnum.QT_TIE.getCode(),
                    Collections.singletonList(ticket));
        }
    }

    /**
     * Merges billApply into oldBillApply in place and reports whether anything differed. Entries
     * are matched by entryId; an unmatched new entry is appended whole. Old entries that the new
     * bill lacks are kept, and their totals are not recomputed.
     */
    public static boolean amendOldBillApply(BillApply billApply, BillApply oldBillApply) {
        boolean hasAmend = false;

        List<BillApplyEntry> oldEntryEntities = oldBillApply.getEntryEntities();
        Map<Long, BillApplyEntry> oldEntryMap = new HashMap<>(oldEntryEntities.size());
        for (BillApplyEntry entry: oldEntryEntities) {
            oldEntryMap.put(entry.getEntryId(), entry);
        }
        for (BillApplyEntry entry: billApply.getEntryEntities()) {
            BillApplyEntry oldEntry = oldEntryMap.remove(entry.getEntryId());
            // 原单如果没有该行,则保存一份到原始对象里面
            if (oldEntry == null) {
                oldEntryEntities.add(entry);
                oldEntry = entry;
                hasAmend = true;
            } else  {
                // The deduction rule id is taken over only when the incoming entry carries date
                // splits; with an empty split list the old rule id stays.
                if (!entry.getSplitList().isEmpty()) {
                    hasAmend = hasAmend || oldEntry.getDeductionRuleId() != entry.getDeductionRuleId();
                    oldEntry.setDeductionRuleId(entry.getDeductionRuleId());
                }
                // The `hasAmend || ...` form only skips the comparison once a change has been
                // found; the setter that follows always runs, so every field is copied regardless.
                hasAmend = hasAmend || oldEntry.getDisposable() != entry.getDisposable();
                oldEntry.setDisposable(entry.getDisposable());
                // 标识该单据体项目不走额度
                hasAmend = hasAmend || oldEntry.getNonQuota() != entry.getNonQuota();
                oldEntry.setNonQuota(entry.getNonQuota());

                hasAmend = hasAmend || !WTCStringUtils.equals(oldEntry.getEntryUnit(), entry.getEntryUnit());
                oldEntry.setEntryUnit(entry.getEntryUnit());
                // 单据的开始、结束时间
                hasAmend = hasAmend || !oldEntry.getStartDate().equals(entry.getStartDate());
                oldEntry.setStartDate(entry.getStartDate());
                hasAmend = hasAmend || !oldEntry.getEndDate().equals(entry.getEndDate());
                oldEntry.setEndDate(entry.getEndDate());

                // 单据的日期分录
                for (BillEntryDateSplit dateSplit: entry.getSplitList()) {
                    // Splits are matched by date. A new date is appended to the old entry, and a
                    // matching date has its day and hour values overwritten when they differ; old
                    // splits absent from the incoming entry remain.
                    BillEntryDateSplit oldDateSplit = oldEntry.getDateSplitByDate(dateSplit.getDate());
                    if (oldDateSplit == null) {
                        oldEntry.getSplitList().add(dateSplit);
                        hasAmend = true;
                        continue;
                    }
                    if (CheckUtils.isNotEqual(dateSplit.getVaTimeDay(), oldDateSplit.getVaTimeDay())) {
                        oldDateSplit.setVaTimeDay(dateSplit.getVaTimeDay());
                        hasAmend = true;
                    }
                    if (CheckUtils.isNotEqual(dateSplit.getVaTimeHour(), oldDateSplit.getVaTimeHour())) {
                        oldDateSplit.setVaTimeHour(dateSplit.getVaTimeHour());
                        hasAmend = true;
                    }
                }
            }
            // Totals are recomputed from the old entry's splits. Example: old splits of 1 and 0.5
            // days total 1.5; appending a 1-day split on a new date gives 2.5 and sets hasAmend.
            // For an appended entry this simply sets totals from its own splits.
            BigDecimal day = BigDecimal.ZERO;
            BigDecimal hour = BigDecimal.ZERO;
            for (BillEntryDateSplit oldDateSplit: oldEntry.getSplitList()) {
                day = day.add(oldDateSplit.getVaTimeDay());
                hour = hour.add(oldDateSplit.getVaTimeHour());
            }
            hasAmend = hasAmend || CheckUtils.isNotEqual(day, oldEntry.getVaTimeDay());
            oldEntry.setVaTimeDay(day);
            hasAmend = hasAmend || CheckUtils.isNotEqual(hour, oldEntry.getVaTimeHour());
            oldEntry.setVaTimeHour(hour);
        }
        return hasAmend;
    }

    /**
     * Copies through an in-memory Java serialization round trip, so the whole object graph must be
     * Serializable. An IOException, which includes NotSerializableException, or a
     * ClassNotFoundException makes it return null, the same as a null input. The cast is
     * unchecked; the result has the argument's runtime class.
     */
    public static <T> T deepCopy(T object) {
        if (object == null) {
            return null;
        }

        try {
            // 创建字节输出流
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // 创建对象输出流
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            // 将对象写入对象输出流
            oo.writeObject(object);

            // 创建字节输入流
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            // 创建对象输入流
            ObjectInputStream oi = new ObjectInputStream(bi);
            // 从对象输入流中读取并返回复制的对象
            return (T) oi.readObject();
        } catch (IOException | ClassNotFoundException exp) {
            return null;
        }
    }

    /**
     * Builds the failed result for a bill whose lock could not be taken: frozen result B,
     * CONCURRENT_FAIL as both error code and message, and one unsuccessful entry result per bill
     * entry carrying that entry's id.
     */
    private static QTApplyResult genLockedFailResult(BillApply bill) {
        QTApplyResult tmp = new QTApplyResult();
        tmp.setId(bill.getId());
        tmp.setFrozenResult("B");
        tmp.setErrCode("CONCURRENT_FAIL");
        tmp.setErrMsg("CONCURRENT_FAIL");
        List<QTBillApplyResult> entryRes = bill.getEntryEntities().stream().map(ele -> {
            QTBillApplyResult eRes = new QTBillApplyResult();
            eRes.setEntryId(ele.getEntryId());
            eRes.setResultMsg("CONCURRENT_FAIL");
            eRes.setSuccess(false);
            return eRes;
        }).collect(Collectors.toList());
        tmp.setQtBillApplyResList(entryRes);
        return tmp;
    }

    /**
     * The overall frozen result is A only when isAllSuccess holds, otherwise B.
     */
    private static QTApplyResult convert2QTApplyResult(MBApplyRes mbRefundRes) {
        mbRefundRes.correctFrozenResult();
        String frozenResult = "B";
        if (mbRefundRes.isAllSuccess()) {
            frozenResult = "A";
        }
        List<QTBillApplyResult> collect = new LinkedList<>();
        // Each sub-result becomes an entry result whose entryId is read from the sub-result's
        // getBillId; with no sub-results the list stays an empty LinkedList, never null.
        if (WTCCollections.isNotEmpty(mbRefundRes.getSbApplyResList())) {
            collect = mbRefundRes.getSbApplyResList().stream().map(sbRes -> {
                QTBillApplyResult entryRes = new QTBillApplyResult();
                entryRes.setEntryId(sbRes.getBillId());
                entryRes.setSuccess(sbRes.isSuccess());
                entryRes.setResultMsg(sbRes.getResultMsg());
                entryRes.setErrCode(sbRes.getErrCode());
                entryRes.setRetData(sbRes.getRetData());
                return entryRes;
            }).collect(Collectors.toList());
        }
        QTApplyResult res = new QTApplyResult();
        res.setId(mbRefundRes.getId());
        res.setErrCode(mbRefundRes.getErrCode());
        res.setErrMsg(mbRefundRes.getErrMsg());
        res.setCauseFrom(mbRefundRes.getCauseFrom());
        res.setFrozenResult(frozenResult);
        res.setQtBillApplyResList(collect);
        return res;
    }

    /**
     * Produces one response per request, in the same order, each computed independently of the
     * others.
     */
    public static List<UsableQuotaQueryResp> handleQueryReq(List<UsableQuotaQueryReq> reqList) {
        return reqList.stream().map(QTBillOuterService::handleQueryReq).collect(Collectors.toList());
    }

    /**
     * Comma-separated select list of line-detail columns covering type, value, overdraft, usage
     * dates, generation dates and creation time.
     */
    private static String countField = "id,qttype,qttype.id,ownvalue,canbeodvalue,usablevalue," +
            "freezevalue,usedvalue,invalidvalue,frozenodvalue,useodvalue,invalidodvalue," +
            "usestartdate,useenddate,genstartdate,genenddate,createtime";

    public static UsableQuotaQueryResp handleQueryReq(UsableQuotaQueryReq req) {
        // Rules are looked up by version id; a requested id with no entry in this map produces a
        // zero result in the loop below.
        Map<Long, QTDeductRule> deductRuleVIdMap = QTService.loadDeductRuleWithVId(req.getDeductionRuleIds());
        // 多个扣减规则可能引用相同的额度类型，为了避免重复查询，提取为额度类型集合
        Set<Long> qtTypeIdSet = deductRuleVIdMap.values().stream().flatMap(deductRule -> deductRule.getDeductOrder().stream())
                .map(QTType::getId).collect(Collectors.toSet());
        // 加载所有符合条件的详情额度信息
        Date startDate = req.getStartDate(), endDate = req.getEndDate();
        // Date defaulting: with both dates null, the current moment is used for both; with one
        // null, it copies the other, so a single point in time is queried.
        if (startDate == null && endDate == null) {
            startDate = endDate = new Date();
        } else if (startDate == null) {
            startDate = endDate;
        } else if (endDate == null) {
            endDate = startDate;
        }

        // Besides the attFileBo, quota types and date window given to queryLineDetail, only rows
        // with busstatus 0 and initstatus 2 are returned.
        QFilter qFilter = new QFilter("busstatus", "=", "0");
        qFilter.and(new QFilter("initstatus", "=", "2"));
        List<DynamicObject> detailList = QTLineDetailDBService.queryLineDetail(String.join(",", QTLineDetailDBService.SELECT),
                req.getAttFileBoId(), qtTypeIdSet, startDate, endDate, qFilter);

        // 将parentId所在链上的所有流水（已使用+冻结）拉到内存中来
        Map<Long, DealStatus> bdStateMap = new HashMap<>(16);
        Map<Long, List<DynamicObject>> bdId2BedMap = new HashMap<>(16);
        // A parentId of 0 means no chain. Otherwise the chain of the parent's deal is found by
        // bill id; if the parent has no deal, both maps stay empty and the srcBill values stay
        // zero.
        if (req.getParentId() != 0) {
            DynamicObject tmp = QTDealRecordDBService.queryBDByBillId("chainid", req.getParentId());
            if (tmp != null) {
                long chainId = tmp.getLong("chainid");
                List<DynamicObject> bdList = QTDealRecordDBService.queryBDByChainId("id,chainid,dealstate", chainId);
                List<Long> bdIdList = new ArrayList<>(bdList.size());
                for (DynamicObject bd: bdList) {
                    DealStatus dealStatus = DealStatus.get(bd.getString("dealstate"));
                    bdStateMap.put(bd.getLong("id"), dealStatus);
                    bdIdList.add(bd.getLong("id"));
                }
                String selectKey = "id,pid,entryentity,entryentity.qtsummarydetail,entryentity.dapplyvalue";
                bdId2BedMap = QTDealRecordDBService.queryBEDByBDID(selectKey, bdIdList);
            }
        }
        // Totals are built per requested rule id, in request order, from the raw rows loaded
        // above.
        List<UsableQuotaQueryResult> usableQTList = new ArrayList<>(req.getDeductionRuleIds().size());
        // 以deductionruleid为单位进行加和处理
        for (Long deductionRuleVId: req.getDeductionRuleIds()) {
            String unit = null;
            BigDecimal canBeOD = BigDecimal.ZERO;
            BigDecimal usable = BigDecimal.ZERO;
            BigDecimal frozen = BigDecimal.ZERO;
            BigDecimal used = BigDecimal.ZERO;
            BigDecimal srcBillFrozen = BigDecimal.ZERO;
            BigDecimal srcBillUsed = BigDecimal.ZERO;
            QTDeductRule deductRule = deductRuleVIdMap.get(deductionRuleVId);
            List<UsableQuotaInfo> usableQuotaInfoList = new ArrayList<>(16);
            // A rule that was not found still yields a result entry, with a null unit, all sums
            // zero and an empty info list.
            if (deductRule != null) {
                // 切分此扣减规则需要统计的详情额度
                unit = QTOuterParamUtils.convert2OuterBillUnit(deductRule.getUnit());
                Set<Long> needCountTypeIDSet = deductRule.getDeductOrder().stream().map(QTType::getId)
                        .collect(Collectors.toSet());
                // A detail whose type appears in several rules' deduct orders is counted in each
                // of those rules.
                List<DynamicObject> needCountDetailList = detailList.stream()
                        .filter(detail -> needCountTypeIDSet.contains(detail.getLong("qttype.id")))
                        .collect(Collectors.toList());

                // 转为领域模型用于排序，数值从原始数据中读取
                Map<Long, DynamicObject> detailDynMap = new HashMap<>(needCountDetailList.size());
                for (DynamicObject dyn : needCountDetailList) {
                    detailDynMap.put(dyn.getLong("id"), dyn);
                }
                List<AffluentQTLineDetail> lineDetailList = needCountDetailList.stream()
                        .map(QTLineDetailDBService::parseFromDyn)
                        .map(AffluentQTLineDetail::new)
                        .collect(Collectors.toList());

                // Sorting by the rule's comparator only orders the info list, since the sums do
                // not depend on order. Values are read from the raw rows through detailDynMap, not
                // from the parsed model.
                new DetailComparatorPackage(deductRule).sort(lineDetailList);
                for (AffluentQTLineDetail qld: lineDetailList) {
                    DynamicObject detail = detailDynMap.get(qld.getSrc().getId());
                    canBeOD = canBeOD.add(detail.getBigDecimal("canbeodvalue"));
                    usable = usable.add(detail.getBigDecimal("usablevalue"));
                    frozen = frozen.add(detail.getBigDecimal("freezevalue"));
                    used = used.add(detail.getBigDecimal("usedvalue"));
                    usableQuotaInfoList.add(QTOuterParamUtils.parse2UsableQuotaInfo(detail, deductRule.getUnit()));
                }

                // Example: the chain holds deal D1 in FROZEN with a row of 2 on detail 5 and D2 in
                // USED with a row of 3 on detail 5; if detail 5 belongs to this rule,
                // srcBillFrozen is 2 and srcBillUsed is 3.
                if (!bdStateMap.isEmpty()) {
                    // 统计链上流水对这些明细的冻结及使用值
                    Set<Long> detailIdSet = needCountDetailList.stream().map(ele -> ele.getLong("id")).collect(Collectors.toSet());
                    Tuple<BigDecimal, BigDecimal> appliedValue = collectAppliedValue(bdStateMap, bdId2BedMap, detailIdSet);
                    srcBillFrozen = appliedValue.getKey();
                    srcBillUsed = appliedValue.getValue();
                }
            }

            UsableQuotaQueryResult subRes = new UsableQuotaQueryResult();
            subRes.setDeductionRuleId(deductionRuleVId);
            subRes.setUnit(unit);
            subRes.setUsable(usable);
            subRes.setFrozen(frozen);
            subRes.setCanBeOverdraft(canBeOD);
            subRes.setUsed(used);
            subRes.setSrcBillFrozen(srcBillFrozen);
            subRes.setSrcBillUsed(srcBillUsed);
            subRes.setUseableQuotaInfos(usableQuotaInfoList);
            usableQTList.add(subRes);
        }
        UsableQuotaQueryResp res = new UsableQuotaQueryResp();
        res.setId(req.getId());
        res.setAttFileBoId(req.getAttFileBoId());
        res.setAttFileVId(req.getAttFileVId());
        res.setPersonId(req.getPersonId());
        res.setResult(usableQTList);
        return res;
    }

    /**
     * Sums dapplyvalue over rows that reference an id in detailIdSet, grouped by the owning deal's
     * state: FROZEN and FROZEN_LOCK go to the first tuple element, USED and USED_LOCK to the
     * second. Other states, and deals missing from bdStateMap, add nothing.
     */
    private static Tuple<BigDecimal, BigDecimal> collectAppliedValue(Map<Long, DealStatus> bdStateMap,
                                                                    Map<Long, List<DynamicObject>> bdId2BedMap,
                                                                    Set<Long> detailIdSet) {
        BigDecimal frozen = BigDecimal.ZERO;
        BigDecimal used = BigDecimal.ZERO;
        for (Map.Entry<Long, List<DynamicObject>> entry: bdId2BedMap.entrySet()) {
            Long bdId = entry.getKey();
            List<DynamicObject> bedList = entry.getValue();
            DealStatus dealStatus = bdStateMap.get(bdId);
            for (DynamicObject bed: bedList) {
                DynamicObjectCollection entries = bed.getDynamicObjectCollection("entryentity");
                for (DynamicObject row: entries) {
                    long detailId = row.getLong("qtsummarydetail.id");
                    if (detailIdSet.contains(detailId)) {
                        if (dealStatus == DealStatus.FROZEN_LOCK || dealStatus == DealStatus.FROZEN) {
                            frozen = frozen.add(row.getBigDecimal("dapplyvalue"));
                        } else if (dealStatus == DealStatus.USED_LOCK || dealStatus == DealStatus.USED) {
                            used = used.add(row.getBigDecimal("dapplyvalue"));
                        }
                    }
                }
            }
        }
        return new Tuple<>(frozen, used);
    }

}
