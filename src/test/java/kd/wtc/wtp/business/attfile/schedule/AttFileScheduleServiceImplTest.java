/*
 * Checks the schedule save and delete of AttFileScheduleServiceImpl, called through
 * AttFileJobs.run with a case key. Save is judged by the rows in four tab tables and by the roster
 * rows handed over for sync, and delete by what is left in the plan tab.
 */
package kd.wtc.wtp.business.attfile.schedule;

import static kd.wtc.wtp.business.attfile.AttFileJobs.day;
import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.attfile.AttFileJobs;
import standin.Store;

class AttFileScheduleServiceImplTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSavedFileVersionGetsOneRowPerTabAndItsRosterSync() throws Throwable {
        // The call yields an Object array whose third element holds the roster rows, one map of
        // strings per row.
        Object[] args = (Object[]) run("attfile.schedule.AttFileScheduleServiceImpl#saveAttFileSchedule", "schedule-save");

        // Each tab needs at least one row for business object 1005, and the first of them must
        // point at version 1105.
        for (String tab : List.of("wtp_attfilews", "wtp_attfilecard", "wtp_periodschedule", "wtp_attfilevp")) {
            List<DynamicObject> rows = Store.find(tab, new QFilter("attfileid", "=", 1005L));
            assertTrue(!rows.isEmpty(), tab);
            assertEquals(1105L, rows.get(0).getLong("attfilevid"), tab);
        }
        DynamicObject plan = Store.find("wtp_attfilevp", new QFilter("attfileid", "=", 1005L)).get(0);
        assertEquals("2024-03-01", day(plan, "startdate"));
        assertEquals("1", plan.getString("busistatus"));
        List<Map<String, String>> roster = (List<Map<String, String>>) args[2];
        // All roster values are strings, ids included, so business object 1005 appears as "1005"
        // and work schedule 3001 as "3001".
        assertEquals(Map.of("attFileBoId", "1005", "orgId", "10", "startDate", "2024-03-01", "endDate", "2999-12-31", "workSchId", "3001"), roster.get(0));
    }

    @Test
    void deletingARowDeletesItsWholeBusinessObject() throws Throwable {
        // The row given is the history version 2402 of business object 2401.
        run("attfile.schedule.AttFileScheduleServiceImpl#deleteOp", "schedule-delete");

        // The query goes by boid, so any version of 2401 still present would fail the test.
        assertEquals(List.of(), Store.find("wtp_attfilevp", new QFilter("boid", "=", 2401L)));
    }
}
