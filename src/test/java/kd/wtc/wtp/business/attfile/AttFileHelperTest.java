/*
 * Checks the file helper and the schedule check helper: card number checks keyed by row index,
 * data rights on file versions per file id, and the discard confirmation page. The page is read as
 * the last entry in the store's message list.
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

import kd.wtc.wtbs.business.web.DataBaseValidatorService;
import standin.Store;

class AttFileHelperTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    @SuppressWarnings("unchecked")
    void cardsMustBeWellFormedAndNotHeldByAnotherPerson() throws Throwable {
        Map<String, String> result = (Map<String, String>) run("attfile.schedule.AttFileScheduleCheckHelper#checkCard", "check-card");

        // Both rows fail. Row 0 duplicates another person's card, and row 1 gets whatever
        // DataBaseValidatorService.checkCard returns for C-01, so the check follows that validator
        // instead of fixing its text.
        assertEquals(Set.of("0", "1"), result.keySet());
        assertEquals("请核对您填写的考勤卡号，与其他考勤人员的数据存在重复。", result.get("0"));
        assertEquals(DataBaseValidatorService.checkCard("C-01", null), result.get("1"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aVersionOutsideTheVisibleVersionsOfItsFileIsRefused() throws Throwable {
        Map<Long, String> result = (Map<Long, String>) run("attfile.AttFileHelper#checkAttFileVersionAuth", "version-auth");

        // Only file 1001 has a version outside what it may see, and the message names that
        // version's range, 2023-07-01 to 2999-12-31.
        assertEquals(Map.of(1001L, "无 2023-07-01 至 2999-12-31 期间档案版本的数据权限。"), result);
    }

    @Test
    @SuppressWarnings("unchecked")
    void discardShowsTheDetailPageWithTheCountsOfReferencingData() throws Throwable {
        run("attfile.AttFileHelper#genShowDiscardConfirmPageByBusinessData", "discard-page");

        List<Object> messages = Store.messages();
        // The page request is the last message: a map whose showForm text starts with the form
        // name and carries the data passed to it.
        String shown = String.valueOf(((Map<String, Object>) messages.get(messages.size() - 1)).get("showForm"));
        assertTrue(shown.startsWith("wtp_discardconfirmm"));
        // The page receives counts rather than rows: one sign card and one bill.
        assertTrue(shown.contains("\"checkDataMap\":{\"signCardData\":1,\"tpBillData\":1}"));
    }
}
