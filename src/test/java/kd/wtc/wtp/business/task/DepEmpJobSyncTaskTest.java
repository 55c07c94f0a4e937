/*
 * Runs DepEmpJobSyncTask against job-history rows and the person relation rows seeded into a reset
 * Store. Rows the person data no longer has are marked deleted, in batches set by the batchSize
 * parameter. An unparsable batch size fails before any write.
 */
package kd.wtc.wtp.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import standin.Launcher;
import standin.Store;

class DepEmpJobSyncTaskTest {
    @BeforeEach
    void seed() {
        Store.reset();
        // Rows 1101 and 1102 are active, 1103 has status "0" and 1104 is already "-1". Only 1101
        // exists in the person relations.
        Launcher.load("{\"wtp_depempjob\":[{\"id\":1101,\"datastatus\":\"1\"},{\"id\":1102,\"datastatus\":\"1\"},"
                + "{\"id\":1103,\"datastatus\":\"0\"},{\"id\":1104,\"datastatus\":\"-1\"}],"
                + "\"hrpi_empposorgrel\":[{\"id\":1101}]}");
    }

    @Test
    void marksJobHistoryRowsThatThePersonServiceNoLongerHasAsDeleted() {
        new DepEmpJobSyncTask().execute(RequestContext.get(), Map.of("batchSize", "2"));

        // 1102 and 1103 become "-1", plus the existing 1104, for 3. Only two rows are written, so
        // 1104 is not written again and 1101 is left untouched.
        assertEquals(3, Store.find("wtp_depempjob", new QFilter("datastatus", "=", "-1")).size());
        assertEquals("1", Store.find("wtp_depempjob", new QFilter("id", "=", 1101L)).get(0).getString("datastatus"));
        assertEquals(2, Store.written().get("wtp_depempjob").size());
    }

    @Test
    void aBadBatchSizeFailsWithoutUpdatingAnything() {
        // "ten" does not parse, so the task throws and Store records no write.
        assertThrows(KDBizException.class, () -> new DepEmpJobSyncTask().execute(RequestContext.get(), Map.of("batchSize", "ten")));
        assertEquals(Map.of(), Store.written());
    }
}
