/*
 * Runs the attendance file check service methods through AttFileJobs.run, each with its own args
 * file under examples/attfile, over the data that AttFileJobs.seed loads before every test.
 * Results come back as plain objects and are cast to the map each method returns. New-file checks
 * give messages per row index, adjust checks give messages per file id, and the data lookups give
 * lists of referencing rows per kind.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

class AttFileCheckServiceTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    @SuppressWarnings("unchecked")
    void newFilesAreCheckedAgainstTheCurrentFileTheEmploymentAndTheOrgVersion() throws Throwable {
        // Keys are the row indexes of the new files. Row 0 is refused against the current file,
        // and row 1 is refused against the employment and the org's version start date.
        Map<Integer, Set<String>> result = (Map<Integer, Set<String>>) run("attfile.AttFileCheckService#checkAddAttFile", "check-add");

        assertTrue(result.get(0).contains("该考勤组织已存在此人员考勤档案。"));
        assertTrue(result.get(1).contains("该人员已存在档案，用工已终止，无法新增。"));
        assertTrue(result.get(1).contains("档案开始日期不能早于所在行政组织的任职开始日期2023-06-01。"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void eachFileOfAnOrgAdjustGetsItsOwnPlanConflict() throws Throwable {
        // Gives file 1002 a current plan row 2402 on plan 5001 from 2024-01-01, so that it has a
        // conflict of its own next to that of 1001.
        Launcher.load("{\"wtp_attfilevp\":[{\"id\":2402,\"boid\":2402,\"iscurrentversion\":true,\"datastatus\":\"1\",\"busistatus\":\"1\","
                + "\"attfileid\":{\"id\":1002},\"vp\":{\"id\":5001},\"startdate\":\"2024-01-01\",\"enddate\":\"2999-12-31\"}]}");

        Map<Long, List<String>> result = (Map<Long, List<String>>) run("attfile.AttFileCheckService#checkAdjust", "check-adjust");

        // One message for each file shows that each file is checked against its own plans rather
        // than another file's.
        assertEquals(1, result.get(1001L).size());
        assertEquals(1, result.get(1002L).size());
        assertTrue(result.get(1002L).get(0).contains("休假方案"));
    }

    @Test
    void anAdjustWithoutANewOrgIsRefusedBeforeAnyFileIsChecked() throws Throwable {
        // The refusal comes back alone under key 0, so no file id was checked.
        assertEquals(Map.of(0L, List.of("请选择新的考勤管理组织。")), run("attfile.AttFileCheckService#checkAdjust", "check-adjust-noorg"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void adjustShowNamesTheSettlementAndTheBillsOfTheFile() throws Throwable {
        Map<Long, List<String>> result = (Map<Long, List<String>>) run("attfile.AttFileCheckService#checkAdjustShow", "check-adjust-show");

        // File 1001 gets two messages, the second naming a bill. File 1002 has no entry at all
        // rather than an empty list.
        assertEquals(2, result.get(1001L).size());
        assertTrue(result.get(1001L).get(1).contains("出差单"));
        assertEquals(null, result.get(1002L));
    }

    @Test
    @SuppressWarnings("unchecked")
    void billsAndCardsReferencingTheFilesAreCollectedByKind() throws Throwable {
        Map<String, List<?>> result = (Map<String, List<?>>) run("attfile.AttFileCheckService#getCheckDataMap", "bills");

        // Only kinds that have data appear as keys, and tpBillData holds one row.
        assertEquals(Set.of("signCardData", "tpBillData"), result.keySet());
        assertEquals(1, result.get("tpBillData").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void stopAttendanceLooksOnlyAtDataFromItsDateOn() throws Throwable {
        Map<String, List<?>> result = (Map<String, List<?>>) run("attfile.AttFileCheckService#getStopAttCheckDataMap", "stop-bills");

        // From the stop date on, only sign card data remains, and the bill kind drops out.
        assertEquals(Set.of("signCardData"), result.keySet());
    }
}
