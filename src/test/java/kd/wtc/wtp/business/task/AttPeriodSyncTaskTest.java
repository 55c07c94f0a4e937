/*
 * Runs AttPeriodSyncTask over job data, files and tasks loaded from examples/attperiod.json into a
 * reset Store. One case checks that pending type-6 job rows are consumed, a discarded file is
 * dropped, and a new period task is created with its detail rows. The other checks that no task is
 * written when nothing is pending.
 */
package kd.wtc.wtp.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Launcher;
import standin.Store;

class AttPeriodSyncTaskTest {
    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attperiod.json")));
    }

    @Test
    void takesTheHeldFilesRowsDropsTheDiscardedFileAndSyncsTheRest() {
        new AttPeriodSyncTask().execute(RequestContext.get(), new HashMap<>());

        // All pending type-6 rows are gone after the run.
        assertEquals(List.of(), Store.find("wtp_perattperiodjobdata", new QFilter("type", "=", "6")));
        // Task 4501 is excluded so that only the task this run creates is inspected. It has a
        // single detail, for file 1000.
        List<DynamicObject> details = Store.find("wtp_periodtaskdetail", new QFilter("taskid", "!=", 4501L));
        assertEquals(1, details.size());
        assertEquals(1000L, details.get(0).getLong("attfileboid"));
        assertEquals("C", Store.find("wtp_periodtask", new QFilter("category", "=", "wtp_period"), new QFilter("id", "!=", 4501L)).get(0).getString("taskstatus"));
    }

    @Test
    void withNothingPendingNoTaskStarts() {
        // Removing every pending row leaves the task nothing to sync, so it writes no period task
        // at all.
        Store.delete("wtp_perattperiodjobdata", new QFilter("type", "=", "6"));
        new AttPeriodSyncTask().execute(RequestContext.get(), new HashMap<>());

        assertFalse(Store.written().containsKey("wtp_periodtask"));
    }
}
