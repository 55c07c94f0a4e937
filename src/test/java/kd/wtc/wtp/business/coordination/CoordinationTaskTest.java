/*
 * Runs CoordinationTask entry points through Launcher against a store seeded from
 * examples/coordination.json, then checks the rows left behind. Each test begins with Store.reset
 * followed by Launcher.load, so rows written by one test never reach the next. The row helper
 * looks up a single row by id.
 */
package kd.wtc.wtp.business.coordination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import standin.Launcher;
import standin.Store;

class CoordinationTaskTest {
    @BeforeEach
    void seed() throws Exception {
        // Clearing before loading makes every test start from the same seeded rows, whatever
        // earlier tests wrote.
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/coordination.json")));
    }

    private static DynamicObject row(String entity, long id) {
        // get(0) throws IndexOutOfBoundsException when no row has the id, so a missing row fails
        // the test instead of yielding null.
        return Store.find(entity, new QFilter("id", "=", id)).get(0);
    }

    @Test
    void rerunningAWithdrawnResignationTaskReopensTheFile() throws Exception {
        Launcher.run("kd.wtc.wtp.business.coordination.CoordinationTask#execute", Files.readString(Path.of("examples/coordination/reopen.json")));

        assertEquals("2", row("wtp_coordinationtask", 950007L).getString("executionstatus"));
        // %tF formats the date as yyyy-MM-dd, so only the calendar day of enddate is compared, not
        // the time.
        assertEquals("2999-12-31", String.format("%tF", row("wtp_attfilebase", 810007L).getDate("enddate")));
    }

    @Test
    void discardedTasksSendTheirLogsBackToBeCreatedAndARerunReusesTheTask() throws Exception {
        Launcher.run("kd.wtc.wtp.business.coordination.CoordinationTask#discardTask", Files.readString(Path.of("examples/coordination/discard.json")));

        // Both discarded tasks, 950011 and 950012, are expected at taskstatus 0, and log 900012
        // loses its org and contextobject.
        assertEquals("0", row("wtp_coordinationtask", 950011L).getString("taskstatus"));
        assertEquals("0", row("wtp_coordinationtask", 950012L).getString("taskstatus"));
        DynamicObject log = row("wtis_coordinationlog", 900012L);
        assertEquals("2", log.getString("taskcreatestatus"));
        assertNull(log.get("org"));
        assertNull(log.get("contextobject"));
        // Task 950007 is read after the same discard call and is expected to keep taskstatus 1.
        assertEquals("1", row("wtp_coordinationtask", 950007L).getString("taskstatus"));

        // Rerunning log 900011 returns null, and the store still holds exactly one task for that
        // log, so the discarded task 950011 is reused and its status fields change instead of a
        // second task being created.
        assertNull(CoordinationHelper.getInstance().createExecute(row("wtis_coordinationlog", 900011L), true));
        assertEquals(1, Store.find("wtp_coordinationtask", new QFilter("coordinationlog", "=", 900011L)).size());
        assertEquals("1", row("wtp_coordinationtask", 950011L).getString("taskstatus"));
        assertEquals("3", row("wtp_coordinationtask", 950011L).getString("executionstatus"));
    }
}
