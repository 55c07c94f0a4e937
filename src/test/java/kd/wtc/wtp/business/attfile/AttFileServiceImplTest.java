/*
 * Runs the main attendance file service operations through AttFileJobs over the seed data and
 * checks the stored rows after each one. Add and update end in a licence refusal thrown as
 * KDBizException, yet the rows saved before the refusal stay in the store and are checked. Revise,
 * cut, adjust and rollback complete. Rows are read back with AttFileJobs.rows, sorted by a start
 * date field, and dates are compared as yyyy-MM-dd text through AttFileJobs.day.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileJobs.day;
import static kd.wtc.wtp.business.attfile.AttFileJobs.rows;
import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import standin.Launcher;
import standin.Store;

class AttFileServiceImplTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    void addSavesTheNewFileVersionsThenStopsAtTheLicence() {
        KDBizException refusal = assertThrows(KDBizException.class, () -> run("attfile.AttFileServiceImpl#addAttFile", "add"));

        assertTrue(refusal.getMessage().contains("licence refused"));
        // The new file F003 is saved as two versions, and sorting by bsed puts the one starting
        // 2024-08-01 first.
        List<DynamicObject> added = rows("wtp_attfilebase", "bsed", new QFilter("number", "=", "F003"));
        assertEquals(2, added.size());
        assertEquals("2024-08-01", day(added.get(0), "bsed"));
        // the trim of the earlier file and the schedules are inside the refused transaction step
        assertEquals("2999-12-31", day(rows("wtp_attfilebase", "bsed", new QFilter("id", "=", 1101L)).get(0), "enddate"));
    }

    @Test
    void updateStopsAttendanceFromTheNewVersionThenStopsAtTheLicence() {
        // an earlier stopped file of the person, and a discarded one
        Launcher.load("{\"wtp_attfilebase\":[{\"id\":1090,\"boid\":1090,\"iscurrentversion\":true,\"usablestatus\":\"0\","
                + "\"attperson\":{\"id\":501},\"startdate\":\"2023-01-01\",\"enddate\":\"2023-12-31\"},"
                + "{\"id\":1091,\"boid\":1091,\"iscurrentversion\":true,\"usablestatus\":\"-1\","
                + "\"attperson\":{\"id\":501},\"startdate\":\"2022-01-01\",\"enddate\":\"2022-12-31\"}]}");

        // The update throws, so only the effects saved before the refusal are checked below.
        assertThrows(KDBizException.class, () -> run("attfile.AttFileServiceImpl#updateAttFile", "update"));

        // These are the non-current versions of file 1001, sorted by bsed. The split at the new
        // version makes one end on 2024-08-31 and the next run to 2999-12-31.
        List<DynamicObject> versions = rows("wtp_attfilebase", "bsed", new QFilter("boid", "=", 1001L).and("iscurrentversion", "=", false));
        assertEquals(List.of("2024-08-31", "2999-12-31"), versions.stream().map(v -> day(v, "bsled")).collect(Collectors.toList()));
        // The later version has attend status 2 and a file end date of 2024-08-31, even though its
        // bsled stays open.
        assertEquals("2", versions.get(1).getString("atttag.attendstatus"));
        assertEquals("2024-08-31", day(versions.get(1), "enddate"));
        // Person 501's attendance span runs from the start of the stopped file 1090 to the new
        // end. The discarded file 1091, which starts in 2022, is not counted.
        DynamicObject person = Store.find("wtp_attendperson", new QFilter("id", "=", 501L)).get(0);
        assertEquals("2023-01-01", day(person, "earliestattenddate"));
        assertEquals("2024-08-31", day(person, "latestattenddate"));
    }

    @Test
    void reviseSavesTheVersionAndRefusesAnEndBeforeTheStart() throws Throwable {
        // A valid revise moves the bsled of version 1001 to 2024-12-31.
        run("attfile.AttFileServiceImpl#attFileRevise", "revise");
        assertEquals("2024-12-31", day(rows("wtp_attfilebase", "bsed", new QFilter("id", "=", 1001L)).get(0), "bsled"));

        // An end before the start is refused with a message naming bsled and bsed.
        KDBizException error = assertThrows(KDBizException.class, () -> run("attfile.AttFileServiceImpl#attFileRevise", "revise-bad"));
        assertTrue(error.getMessage().contains("bsled is before bsed"));

        // The schedule variant writes the new end to plan row 2401 instead.
        run("attfile.AttFileServiceImpl#attFileRevise", "revise-schedule");
        assertEquals("2024-12-31", day(Store.find("wtp_attfilevp", new QFilter("id", "=", 2401L)).get(0), "enddate"));
    }

    @Test
    void cutSplitsRuleSchedulesAtEveryVersionBorderAndRepointsTimeVersions() throws Throwable {
        run("attfile.AttFileServiceImpl#cutAllBaseAndRuleSchedule", "cut");

        // The current plan rows are split at each version border of the file:
        // 2024-06-30/2024-07-01 and 2024-09-30/2024-10-01.
        List<DynamicObject> plans = rows("wtp_attfilevp", "startdate", new QFilter("iscurrentversion", "=", true));
        assertEquals(List.of("2024-01-01..2024-06-30", "2024-07-01..2024-09-30", "2024-10-01..2999-12-31"),
                plans.stream().map(p -> day(p, "startdate") + ".." + day(p, "enddate")).collect(Collectors.toList()));
        // The middle piece now points at file version 1104.
        assertEquals(1104L, plans.get(1).getLong("attfilevid.id"));
        // The closed versions of shift schedule 2001 end on the same borders. The second one
        // points at 1104 and has attend status 2.
        List<DynamicObject> ws = rows("wtp_attfilews", "bsed", new QFilter("boid", "=", 2001L).and("iscurrentversion", "=", false));
        assertEquals(List.of("2024-06-30", "2024-09-30"), ws.stream().map(v -> day(v, "bsled")).collect(Collectors.toList()));
        assertEquals(1104L, ws.get(1).getLong("attfilevid.id"));
        assertEquals("2", ws.get(1).getString("attendstatus"));
    }

    @Test
    void adjustMovesTheVersionsAndSchedulesToTheNewOrg() throws Throwable {
        run("attfile.AttFileServiceImpl#adjust", "adjust");

        // Each of the four entities has at least one row under org 11 after the move.
        for (String entity : List.of("wtp_attfilebase", "wtp_attfilews", "wtp_attfilecard", "wtp_attfilevp")) {
            List<DynamicObject> moved = Store.find(entity, new QFilter("org", "=", 11L));
            assertTrue(!moved.isEmpty(), entity);
        }
        // File 1102 stays with org 10, while shift schedule 2001 moves to 11.
        assertEquals(10L, Store.find("wtp_attfilebase", new QFilter("id", "=", 1102L)).get(0).getLong("org.id"));
        assertEquals(11L, Store.find("wtp_attfilews", new QFilter("id", "=", 2001L)).get(0).getLong("org.id"));
    }

    @Test
    void rollbackRevertsTheStopEventOfTheFile() throws Throwable {
        Object result = run("attfile.AttFileServiceImpl#rollBackFileToNormalAtt", "rollback");

        // An empty map means no file was refused.
        assertEquals(Map.of(), result);
        List<DynamicObject> versions = rows("wtp_attfilebase", "bsed", new QFilter("boid", "=", 1002L));
        assertEquals(2, versions.size());
        // Both versions of file 1002 are back to attend status 1.
        assertTrue(versions.stream().allMatch(v -> "1".equals(v.getString("atttag.attendstatus"))));
    }
}
