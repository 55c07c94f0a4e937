/*
 * Checks file locks in a single call chain: two locks, an unlock, then a check that reports the
 * ids still held, each with its task.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AttFileSyncServiceTest {
    @Test
    @SuppressWarnings("unchecked")
    void lockedFilesAreReportedWithTheirTaskUntilReleased() throws Throwable {
        Map<Long, String> held = (Map<Long, String>) run("attfile.AttFileSyncService#lockFileBoIds+lockFileBoIds+unLockFileBoIds+checkFileBoIds", "sync-lock");

        // Two ids are still held under ATT_FILE_PERIOD, and any id released in the chain is
        // absent.
        assertEquals(Map.of(4000000000000001002L, "ATT_FILE_PERIOD", 4000000000000001003L, "ATT_FILE_PERIOD"), held);
    }
}
