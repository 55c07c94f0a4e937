/*
 * Checks version edits of attendance files through AttFileJobs, with the messages per row index.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AttFileModifyCheckServiceTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aChangedVersionEndingBeforeItStartsOrAfterTheFileIsRefused() throws Throwable {
        Map<Integer, Set<String>> result = (Map<Integer, Set<String>>) run("attfile.AttFileModifyCheckService#checkModifyFile", "check-modify");

        // Row 0 is valid and gets an empty set. Row 1 both ends before it starts and starts after
        // the file end of 2024-06-30, and both messages are reported together.
        assertEquals(Set.of(), result.get(0));
        assertTrue(result.get(1).contains("失效日期不允许早于生效日期。"));
        assertTrue(result.get(1).contains("生效日期应早于或等于档案结束日期2024-06-30。"));
    }
}
