/*
 * Exercises QTBillOuterService through Launcher on quota lines seeded from examples/quota.json,
 * covering freeze, try-freeze, use, unfreeze, disuse, atomic and semi-atomic application,
 * evacuation, amend and the usable-quota query. Tests switch the operation or bill ids by string
 * replacement on the argument files, so those replacements depend on the exact text and spacing of
 * the files. Quota amounts are compared with compareTo so that a difference in scale does not fail
 * a check. args, row and assertValue are package-visible statics that QTLineDetailDBServiceTest
 * also uses.
 */
package kd.wtc.wtp.business.cumulate.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.common.deduction.QTApplyResult;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTSemiAtomApplyResponse;
import standin.Launcher;
import standin.Store;

class QTBillOuterServiceTest {
    /**
     * Launcher target prefix; the method name follows the #, sometimes with a parameter type in
     * parentheses to pick one signature.
     */
    private static final String OUTER = "kd.wtc.wtp.business.cumulate.trading.QTBillOuterService#";

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/quota.json")));
    }

    static String args(String name) throws Exception {
        return Files.readString(Path.of("examples/quota/" + name));
    }

    static DynamicObject row(String entity, String field, long value) {
        List<DynamicObject> rows = Store.find(entity, new QFilter(field, "=", value));
        // Returns null when nothing matches, so tests can assert that a row is gone.
        return rows.isEmpty() ? null : rows.get(0);
    }

    static void assertValue(String expected, long lineId, String field) {
        // A compareTo result of 0 ignores scale, so 2 and 2.00 count as equal; the message names
        // the field and line. A missing line makes row return null, and the getBigDecimal call
        // then throws.
        assertEquals(0, new BigDecimal(expected).compareTo(row("wtp_qtlinedetail", "id", lineId).getBigDecimal(field)), field + " of " + lineId);
    }

    @SuppressWarnings("unchecked")
    private static List<QTApplyResult> foreach(String argsJson) throws Exception {
        // The launcher returns Object, hence the unchecked cast.
        return (List<QTApplyResult>) Launcher.run(OUTER + "handleApplyReqForeach", argsJson);
    }

    @Test
    void freezesFromTheFirstQuotaTypeAndRefusesABillAskingMoreThanIsLeft() throws Exception {
        List<QTApplyResult> results = foreach(args("frozen.json"));

        assertEquals("A", results.get(0).getFrozenResult());
        assertValue("3", 9001, "usablevalue");
        assertValue("2", 9001, "freezevalue");
        assertEquals("FROZEN", row("wtp_qtbilldeal", "billid", 7001).getString("dealstate"));
        assertEquals("B", results.get(1).getFrozenResult());
        assertEquals("INSUFFICIENT_QUOTA", results.get(1).getQtBillApplyResList().get(0).getErrCode());
        assertNull(row("wtp_qtbilldeal", "billid", 7002));
        assertValue("1", 9002, "usablevalue");
    }

    @Test
    void aTryFreezeWritesNothingAndADuplicateFreezeIsRefused() throws Exception {
        // Rewritten as TRYFROZEN the request still gets A, but nothing is written, so a try only
        // evaluates.
        assertEquals("A", foreach(args("frozen.json").replace("\"FROZEN\"", "\"TRYFROZEN\"")).get(0).getFrozenResult());
        assertTrue(Store.written().isEmpty());

        // Bill 7010 already has deal 8010 in the seed, so freezing it again is refused with
        // FROZEN_DUPLICATE.
        String again = args("unfrozen.json").replace("\"UNFROZEN\"", "\"FROZEN\"");
        assertEquals("FROZEN_DUPLICATE", foreach(again).get(0).getErrCode());
    }

    @Test
    void aFileHeldByAnotherTaskIsNotApplied() throws Exception {
        // Registers a running key for file 1001 under task 1 so the service finds the file held;
        // the finally removes the key even if an assertion fails, so later tests are not blocked
        // by it.
        TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList("QT_TIE", List.of(1001L), 1L, 1L);
        try {
            QTApplyResult result = foreach(args("frozen.json")).get(0);
            assertEquals("CONCURRENT_FAIL", result.getErrCode());
            assertTrue(Store.written().isEmpty());
        } finally {
            TaskConcurrencyCtrlHelper.getInstance().deleteByTaskIds("QT_TIE", List.of(1L));
        }
    }

    @Test
    void aChildBillFreezesWhatItsParentHoldsAndLocksIt() throws Exception {
        // Turns the unfreeze request into a freeze of child bill 7011 whose parent is 7010; the
        // replaced text must match the file exactly or the request is left unchanged.
        String child = args("unfrozen.json").replace("\"UNFROZEN\"", "\"FROZEN\"")
                .replace("\"id\": 7010, \"billNo\": \"LV-7010\"", "\"id\": 7011, \"parentId\": 7010, \"billNo\": \"LV-7011\"");
        assertEquals("A", foreach(child).get(0).getFrozenResult());

        DynamicObject locked = row("wtp_qtbilldeal", "billid", 7010);
        assertEquals("FROZEN_LOCK", locked.getString("dealstate"));
        assertEquals(8010L, locked.getLong("srcid"));
        assertEquals(locked.getLong("id"), row("wtp_qtbilldeal", "billid", 7011).getLong("srcpid"));
        assertValue("1", 9002, "freezevalue");
        long childDeal = row("wtp_qtbilldeal", "billid", 7011).getLong("id");
        assertEquals("parent", row("wtp_qtbillentrydeal", "pid", childDeal).getDynamicObjectCollection("entryentity").get(0).getString("deductsource"));

        // A second child, 7012, of the already locked parent gets LOCK_FAIL.
        String second = child.replace("\"id\": 7011", "\"id\": 7012").replace("LV-7011", "LV-7012");
        assertEquals("LOCK_FAIL", foreach(second).get(0).getErrCode());
    }

    @Test
    void usingAFrozenBillGivesTheFreezeBackAndDeductsDayByDay() throws Exception {
        List<QTApplyResult> results = foreach(args("use.json"));

        // Using the frozen bill returns its freeze of 1 to 9002, leaving usable 2 and freeze 0;
        // 9001 shows 1 used and 9003 4 usable, deal 8010 is gone, a USED deal for 7010 keeps srcid
        // 8010, and two apply packages are stored.
        assertTrue(results.stream().allMatch(result -> "A".equals(result.getFrozenResult())));
        assertValue("2", 9002, "usablevalue");
        assertValue("0", 9002, "freezevalue");
        assertValue("1", 9001, "usedvalue");
        assertValue("4", 9003, "usablevalue");
        assertNull(row("wtp_qtbilldeal", "id", 8010));
        DynamicObject used = row("wtp_qtbilldeal", "billid", 7010);
        assertEquals("USED", used.getString("dealstate"));
        assertEquals(8010L, used.getLong("srcid"));
        assertEquals(2, Store.find("wtp_qtbillapplypackage").size());
    }

    @Test
    void unfreezingAndUnusingGiveTheQuotaBack() throws Exception {
        // Sending DISUSE with the frozen bill gives UN_KNOW from cause C; the real unfreeze then
        // raises 9002 from 1 to 2 usable and removes the entry deals under 8010.
        QTApplyResult wrongState = foreach(args("unfrozen.json").replace("UNFROZEN", "DISUSE")).get(0);
        assertEquals("UN_KNOW", wrongState.getErrCode());
        assertEquals("C", wrongState.getCauseFrom());

        assertEquals("A", foreach(args("unfrozen.json")).get(0).getFrozenResult());
        assertValue("2", 9002, "usablevalue");
        assertNull(row("wtp_qtbillentrydeal", "pid", 8010));

        // Disusing bill 7020 gives its use back to 9003, leaving 16 usable and 0 used, and its
        // deal is removed.
        assertEquals("A", foreach(args("disuse.json")).get(0).getFrozenResult());
        assertValue("16", 9003, "usablevalue");
        assertValue("0", 9003, "usedvalue");
        assertNull(row("wtp_qtbilldeal", "billid", 7020));
    }

    @Test
    void anAtomicUseReappliesOnlyBillsThatChanged() throws Exception {
        // The first atomic call makes a deal for bill 7003 and leaves 9003 with 4 usable; the
        // identical second call keeps the same deal id and amount, so an unchanged bill is not
        // reapplied.
        assertTrue(((QTAtomApplyResponse) Launcher.run(OUTER + "handleApplyReqAtom", args("atom.json"))).isSuccess());
        long dealId = row("wtp_qtbilldeal", "billid", 7003).getLong("id");
        assertValue("4", 9003, "usablevalue");

        assertTrue(((QTAtomApplyResponse) Launcher.run(OUTER + "handleApplyReqAtom", args("atom.json"))).isSuccess());
        assertEquals(dealId, row("wtp_qtbilldeal", "billid", 7003).getLong("id"));
        assertValue("4", 9003, "usablevalue");

        // Raising one day from 4 to 6 hours changes the bill, so it is reapplied and 9003 drops by
        // 2, from 4 to 2.
        Launcher.run(OUTER + "handleApplyReqAtom", args("atom.json").replace("\"vaTimeHour\": 4}, {\"date\": \"2024-02-13\"", "\"vaTimeHour\": 6}, {\"date\": \"2024-02-13\""));
        assertValue("2", 9003, "usablevalue");

        QTAtomApplyResponse error = (QTAtomApplyResponse) Launcher.run(OUTER + "handleApplyReqAtom", args("atom-error.json"));
        // An invalid bill list comes back as a response carrying code illegal billList, not as an
        // exception.
        assertEquals("illegal billList", error.getCode());
    }

    @Test
    void aSemiAtomicReplayLeavesTheWritingToTheCaller() throws Exception {
        // Semi-atomic handling only fills a QTRuntime: nothing is written, deals 8010 and 8020
        // wait to be deleted, and bills 7020 then 7010 wait to be stored in that order.
        QTSemiAtomApplyResponse response = (QTSemiAtomApplyResponse) Launcher.run(OUTER + "handleReqSemiAtom", args("semi.json"));
        QTRuntime runtime = response.getRuntime();

        assertTrue(Store.written().isEmpty());
        assertEquals(Set.of(8010L, 8020L), runtime.getWaitDelBillDealPk());
        assertEquals(List.of(7020L, 7010L), runtime.getWaitStoreBillDeal().stream().map(QTBillDeal::getBillId).toList());

        runtime.flushDB(true);
        assertNull(row("wtp_qtlinedetail", "id", 9002));
        assertEquals(1, Store.find("wtp_qtlinedetailhis", new QFilter("qttype", "=", 12L)).size());
        assertEquals(1, Store.find("wtp_qtlinedetail", new QFilter("qttype", "=", 12L)).size());
        assertValue("12", 9003, "usablevalue");
    }

    @Test
    void aReplayThatCannotCoverABillNamesTheBill() {
        // Launcher wraps what the method throws in InvocationTargetException; its cause is a
        // KDBizException with code bill_deduct_fail whose message names bill LV-7010.
        InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                () -> Launcher.run(OUTER + "handleReqSemiAtom", args("semi-error.json")));
        KDBizException cause = (KDBizException) thrown.getCause();
        assertEquals("bill_deduct_fail", cause.getErrorCode().getCode());
        assertTrue(cause.getMessage().contains("LV-7010"), cause.getMessage());
    }

    @Test
    void evacuationMovesDealsOntoTheRegeneratedLines() throws Exception {
        QTRuntime runtime = ((QTSemiAtomApplyResponse) Launcher.run(OUTER + "evacuation", args("evacuation.json"))).getRuntime();

        Map<Long, BigDecimal[]> lines = new HashMap<>();
        // Each dirty line is stored by id as an array of freeze, used and usable.
        runtime.getAllDirtyDetail().forEach(line -> lines.put(line.getId(), new BigDecimal[]{line.getFreezeValue(), line.getUsedValue(), line.getUsableValue()}));
        assertEquals(0, BigDecimal.ONE.compareTo(lines.get(9002L)[0]));
        assertEquals(0, BigDecimal.ONE.compareTo(lines.get(9002L)[2]));
        long newLine = lines.keySet().stream().filter(id -> id != 9002L).findFirst().get();
        assertEquals(0, new BigDecimal(2).compareTo(lines.get(newLine)[1]));
    }

    @Test
    @SuppressWarnings("unchecked")
    void amendPullsInEveryDealOfTheChainsTouched() throws Exception {
        Object[] filled = (Object[]) Launcher.run(OUTER + "amend", args("amend.json"));
        // The second element of amend's result maps each key to the deals of one chain.
        Map<Object, List<QTBillDeal>> map = (Map<Object, List<QTBillDeal>>) filled[1];

        for (List<QTBillDeal> deals : map.values()) {
            List<Long> billIds = deals.stream().map(QTBillDeal::getBillId).sorted().toList();
            // Every chain must hold bills 7101 and 7102, with 7201 allowed as a third.
            assertTrue(billIds.equals(List.of(7101L, 7102L)) || billIds.equals(List.of(7101L, 7102L, 7201L)), billIds.toString());
        }
    }

    @Test
    void theUsableQuotaQuerySumsPerRuleAndWhatTheParentChainHolds() throws Exception {
        // The parenthesised type selects the handleQueryReq taking a UsableQuotaQueryReq.
        UsableQuotaQueryResp resp = (UsableQuotaQueryResp) Launcher.run(OUTER + "handleQueryReq(UsableQuotaQueryReq)", args("query.json"));
        UsableQuotaQueryResult days = resp.getResult().get(0);

        assertEquals(0, new BigDecimal(6).compareTo(days.getUsable()));
        assertEquals(0, BigDecimal.ONE.compareTo(days.getSrcBillFrozen()));
        assertEquals("day", days.getUnit());
        assertEquals(List.of(9001L, 9002L), days.getUseableQuotaInfos().stream().map(info -> info.getLineDetailId()).toList());
        assertEquals(0, new BigDecimal(4).compareTo(resp.getResult().get(1).getUsed()));
        assertNull(resp.getResult().get(2).getUnit());
        assertFalse(resp.getResult().get(2).getUseableQuotaInfos().iterator().hasNext());
    }
}
