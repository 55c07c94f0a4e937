/*
 * Tests the lock operations and static helpers of AttPeriodService against
 * examples/attperiod.json, where period bill 5001 holds the entry rows whose quotestatus lock and
 * unlock change. The rows helper builds period entries from begin/end pairs so the date checks can
 * be fed directly. FormView models stand for the form in the period-days check.
 */
package kd.wtc.wtp.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import standin.FormView;
import standin.Launcher;
import standin.Store;
import standin.Values;

class AttPeriodServiceTest {
    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attperiod.json")));
    }

    /**
     * Reads quotestatus of one entry of period 5001; get() throws if no entry has that id.
     */
    private static String quoteStatus(long entryId) {
        DynamicObject period = Store.find("wtp_attperiod", new QFilter("id", "=", 5001L)).get(0);
        return period.getDynamicObjectCollection("attperiodentry").stream().filter(row -> row.getLong("id") == entryId)
                .findFirst().get().getString("quotestatus");
    }

    /**
     * Takes begin and end strings in pairs, and an odd count throws at beginEndPairs[i + 1]. Rows
     * are named P plus the pair's array index, so three pairs give P0, P2 and P4, the names the
     * conflict messages use.
     */
    private static DynamicObjectCollection rows(String... beginEndPairs) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int i = 0; i < beginEndPairs.length; i += 2) {
            DynamicObject row = rows.addNew();
            row.set("periodname", "P" + i);
            row.set("begindate", beginEndPairs[i]);
            row.set("enddate", beginEndPairs[i + 1]);
        }
        return rows;
    }

    @Test
    void lockTakesTheStoredLockDateAndWritesEntryHistoryOfTheChangedRowOnly() {
        Map<Long, Date> lockTo = new HashMap<>();
        // File 2000 gets a null lock date; the expected result relies on the lock date already
        // stored for it.
        lockTo.put(2000L, null);
        new AttPeriodService().lockAttPeriod(lockTo);

        // Only entry 5103 changes to quoted, and one entry history row plus one period history row
        // are written, so unchanged rows get no history.
        assertEquals("1", quoteStatus(5103));
        assertEquals("0", quoteStatus(5104));
        assertEquals(1, Store.written().get("wtp_attperiodentryhis").size());
        assertEquals(1, Store.written().get("wtp_attperiodhis").size());
    }

    @Test
    void unlockKeepsARowQuotedWhileAnotherFileIsLockedOverIt() {
        // After file 1000 is unlocked up to 2025-01-31, entries 5101 and 5102 must still be quoted
        // because another file stays locked over them.
        new AttPeriodService().unLockAttPeriod(new HashMap<>(Map.of(1000L, Values.toDate("2025-01-31"))));

        assertEquals("1", quoteStatus(5101));
        assertEquals("1", quoteStatus(5102));
    }

    @Test
    void ruleVersionIdsOfPeriodRowsBecomeTheRuleBoid() {
        DynamicObjectCollection rows = rows("2025-01-01", "2025-01-31");
        // mhsa holds a rule version with id 7001, and handleBoName replaces it with its business
        // object, 7000 in this fixture.
        rows.get(0).set("mhsa", Launcher.toObject(JSON.parseObject("{\"id\":7001}")));
        AttPeriodService.handleBoName(rows);

        assertEquals(7000L, rows.get(0).getLong("mhsa.id"));
    }

    @Test
    void overlappingOrGappedRowsAreReportedGapsBeforeOverlapsAndContinuousOnesAreNot() {
        // Rows run in descending order. P0 begins 2025-02-01 but P2 ends 2025-02-03, so they
        // overlap and both names appear in the message.
        assertEquals("P0与P2的日期存在重叠、不连续或未按期间降序方式填写。",
                AttPeriodService.calculateDateConflict(rows("2025-02-01", "2025-02-28", "2025-01-01", "2025-02-03")));
        // P0 and P2 overlap, P2 and P4 leave a gap: only the gap is reported.
        assertEquals("P2与P4的日期存在重叠、不连续或未按期间降序方式填写。",
                AttPeriodService.calculateDateConflict(rows("2025-03-01", "2025-03-31", "2025-02-01", "2025-03-03", "2025-01-01", "2025-01-20")));
        // 2025-01-31 is the day before 2025-02-01, so the rows are continuous and the result is
        // null.
        assertNull(AttPeriodService.calculateDateConflict(rows("2025-02-01", "2025-02-28", "2025-01-01", "2025-01-31")));
    }

    @Test
    void periodCodesNumberFromOneAndRefuseASerialBeyondItsDigits() {
        // The name lambda returns M for any input.
        IAttPeriodNameMain main = nameMain -> "M";
        // With prefix P-, 2 digits and serial 0 the code is P-M-01, so numbering uses serial plus
        // one, padded to the digit count.
        assertEquals("P-M-01", AttPeriodService.generatePeriodCode("P-", "A", "", 2, 0, main));
        // One digit fits serial 8 plus one, which is 9; serial 9 would need 10, two digits, so
        // that call throws.
        assertEquals("P-M-9", AttPeriodService.generatePeriodCode("P-", "A", "", 1, 8, main));
        assertThrows(KDBizException.class, () -> AttPeriodService.generatePeriodCode("P-", "A", "", 1, 9, main));
    }

    @Test
    void halfMonthAndMonthEndCyclesStepToTheNextBegin() {
        Calendar begin = Calendar.getInstance();
        begin.setTime(Values.toDate("2025-01-16"));
        // Half-month periods start on the 1st and the 16th, so a period beginning 2025-01-16 is
        // followed by one beginning 2025-02-01.
        Map<String, Object> data = Map.of("firstperioddate", "1", "secondperioddate", "16");
        AttPeriodService.cycleHalfMonth(data, begin);
        assertEquals(Values.toDate("2025-02-01"), begin.getTime());

        Calendar monthBegin = Calendar.getInstance();
        monthBegin.setTime(Values.toDate("2025-01-31"));
        Calendar monthEnd = Calendar.getInstance();
        // With the flag true, a begin of 2025-01-31 moves to 2025-02-28, February's last day, and
        // monthEnd becomes the day before it.
        AttPeriodService.cycleMonth(monthBegin, monthEnd, true);
        assertEquals(Values.toDate("2025-02-28"), monthBegin.getTime());
        assertEquals(Values.toDate("2025-02-27"), monthEnd.getTime());
    }

    @Test
    void aDayLoopWithoutADayCountCancelsTheSaveAndOtherLoopsGetOneDay() throws Exception {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        // Loop type C with zero period days must cancel the save.
        FormView days = FormView.from(JSON.parseObject("{\"model\":{\"looptype\":\"C\",\"perioddays\":0}}"), null);
        AttPeriodService.checkPeriodDays(args, "save", days);
        assertTrue(args.isCancel());

        BeforeDoOperationEventArgs monthArgs = new BeforeDoOperationEventArgs();
        FormView month = FormView.from(JSON.parseObject("{\"model\":{\"looptype\":\"A\",\"perioddays\":0}}"), null);
        // Loop type A is not cancelled; instead its zero period days are set to 1 on the model.
        AttPeriodService.checkPeriodDays(monthArgs, "save", month);
        assertEquals(false, monthArgs.isCancel());
        assertEquals(1L, month.getModel().getDataEntity().getLong("perioddays"));
    }
}
