/*
 * Calls AttPersonCheckService.checkQTFirstEffectDate through AttFileJobs.run and checks its result
 * map keyed by row index, where a missing entry means that row passed.
 */
package kd.wtc.wtp.business.attperson;

import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtp.business.attfile.AttFileJobs;

class AttPersonCheckServiceTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    @SuppressWarnings("unchecked")
    void theQuotaDateMayNotPrecedeTheOnlyFilesStart() throws Throwable {
        Map<Integer, String> result = (Map<Integer, String>) run("attperson.AttPersonCheckService#checkQTFirstEffectDate", "qt-date");

        // Row 0 fails with the date message, and row 1 has no entry, so get returns null.
        assertEquals("系统最早定额生成日期应晚于档案开始日期。", result.get(0));
        assertEquals(null, result.get(1));
    }
}
