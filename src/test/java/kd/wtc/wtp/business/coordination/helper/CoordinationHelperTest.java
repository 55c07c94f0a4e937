/*
 * Drives CoordinationHelper.createExecute with log files from examples/coordination, then checks
 * the coordination log, the task made for it and the attendance-file rows. In these tests a null
 * return goes with a task row that carries the outcome, and a returned string goes with no task
 * written. Many scenarios end at the licence check, whose refusal is read back as the last entry
 * of Store.messages and compared with the task's run message. The one helper fails unless a query
 * matches exactly one row, so lookups also check uniqueness.
 */
package kd.wtc.wtp.business.coordination.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Launcher;
import standin.Store;

class CoordinationHelperTest {
    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/coordination.json")));
    }

    private static Object createExecute(String log) throws Exception {
        // Each call reads its argument file by name, so one test can run several logs in turn.
        return Launcher.run("kd.wtc.wtp.business.coordination.helper.CoordinationHelper#createExecute",
                Files.readString(Path.of("examples/coordination/" + log + ".json")));
    }

    private static DynamicObject one(String entity, QFilter... filters) {
        List<DynamicObject> rows = Store.find(entity, filters);
        // Checking the count first makes a duplicate or missing row fail with a count mismatch
        // rather than quietly taking the first.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static DynamicObject task(long logId) {
        // Finds the task through its coordination log, so this also checks that the log produced
        // exactly one task.
        return one("wtp_coordinationtask", new QFilter("coordinationlog", "=", logId));
    }

    /** The task failed with the refusal the licence server gave (the last message of the run). */
    private static void refusedByTheLicence(long logId) {
        // The last element is taken as the refusal; an empty message list makes get throw and
        // fails the test.
        List<Object> messages = Store.messages();
        assertEquals("3", task(logId).getString("executionstatus"));
        assertEquals(messages.get(messages.size() - 1), task(logId).getString("taskrunmsg"));
    }

    @Test
    void anEntryHandsTheNewFileToTheFileServiceWhoseLicenceCheckFailsTheTask() throws Exception {
        assertNull(createExecute("entry"));

        DynamicObject log = one("wtis_coordinationlog", new QFilter("id", "=", 900001L));
        assertEquals("1", log.getString("taskcreatestatus"));
        assertEquals(100001L, log.getLong("org"));
        DynamicObject task = task(900001L);
        // A nonzero id and a non-empty number show the task was saved with generated identifiers.
        assertNotEquals(0L, task.getLong("id"));
        assertTrue(task.getString("number").length() > 0);
        refusedByTheLicence(900001L);
        // No attendance file exists for employee 710001 and nothing was written to wtbs_hisevent,
        // so the refusal came before any file was created.
        assertTrue(Store.find("wtp_attfilebase", new QFilter("employee", "=", 710001L)).isEmpty());
        assertNull(Store.written().get("wtbs_hisevent"));
    }

    @Test
    void aShiftOrATransferIsRefusedByTheLicenceAndLeavesTheFilesAsTheyWere() throws Exception {
        assertNull(createExecute("shift"));
        refusedByTheLicence(900002L);
        // After the refusal, file 810002 keeps bsled 2999-12-31 and boid 800002 still has two
        // versions.
        assertEquals("2999-12-31", String.format("%tF", one("wtp_attfilebase", new QFilter("id", "=", 810002L)).getDate("bsled")));
        assertEquals(2, Store.find("wtp_attfilebase", new QFilter("boid", "=", 800002L)).size());

        assertNull(createExecute("transfer"));
        refusedByTheLicence(900003L);
        // The transfer log is refused too, and no attendance file exists for org 100002.
        assertTrue(Store.find("wtp_attfilebase", new QFilter("org", "=", 100002L)).isEmpty());
    }

    @Test
    void aResignationIsRefusedByTheLicenceRelease() throws Exception {
        assertNull(createExecute("resign"));

        refusedByTheLicence(900004L);
        // atttag.id is read through the reference path; file 800004 still points at tag 500001
        // after the refusal.
        assertEquals(500001L, one("wtp_attfilebase", new QFilter("id", "=", 800004L)).getLong("atttag.id"));
    }

    @Test
    void aPersonalInfoChangeSyncsTheNameAndTheAttendancePersonData() throws Exception {
        assertNull(createExecute("name"));

        // The new name reaches both the file row and attendance person 700005, the file still has
        // two versions, and the fertility and manage-scope rows point at person 700005.
        assertEquals("Zhao Wu", one("wtp_attfilebase", new QFilter("id", "=", 800005L)).getString("name"));
        assertEquals(2, Store.find("wtp_attfilebase", new QFilter("boid", "=", 800005L)).size());
        assertEquals(700005L, one("wtp_fertilityinfo").getLong("attperson"));
        assertEquals(700005L, one("wtp_managescope").getLong("attperson"));
        assertEquals("Zhao Wu", one("wtp_attendperson", new QFilter("id", "=", 700005L)).getString("name"));
    }

    @Test
    void aWithdrawnEntryDiscardsTheFilesWithTheirBillsAndRecordsUnlessItWasThePersonsLastFile() throws Exception {
        // First run on the full seed: the task is not refused, every version under boid 800006
        // gets usablestatus -1, and the bill, the attendance record and the event log are changed.
        assertNull(createExecute("entry-withdrawn"));
        assertEquals("2", task(900006L).getString("executionstatus"));
        assertTrue(Store.find("wtp_attfilebase", new QFilter("boid", "=", 800006L)).stream()
                .allMatch(file -> "-1".equals(file.getString("usablestatus"))));
        assertEquals(Boolean.TRUE, one("wtabm_vabill").get("discarded"));
        assertEquals("2", one("wtam_attconrecord").getString("datastatus"));
        assertEquals("1", one("wtp_attfileeventlog").getString("status"));

        // Second run resets, reseeds and deletes the files under boid 800016, so the files under
        // 800006 become the person's last ones; the same log is then refused, the files stay at
        // usablestatus 1 and nothing is discarded.
        Store.reset();
        seedAgain();
        Store.delete("wtp_attfilebase", new QFilter("boid", "=", 800016L));
        assertNull(createExecute("entry-withdrawn"));
        refusedByTheLicence(900006L);
        assertTrue(Store.find("wtp_attfilebase", new QFilter("boid", "=", 800006L)).stream()
                .allMatch(file -> "1".equals(file.getString("usablestatus"))));
        assertNull(one("wtabm_vabill").get("discarded"));
        // Store.written is read as a map keyed by entity name; a null entry means no row was
        // written to that entity.
        assertNull(Store.written().get("wtp_attfileeventlog"));
    }

    @Test
    void aWithdrawnResignationIsRefusedByTheLicenceBeforeATaskIsMade() throws Exception {
        // Here the refusal is returned instead of stored on a task, and it is the first message
        // recorded; the log keeps taskcreatestatus 0 and no task is written.
        String refusal = (String) createExecute("resign-withdrawn");
        assertEquals(Store.messages().get(0), refusal);
        assertEquals("0", one("wtis_coordinationlog", new QFilter("id", "=", 900007L)).getString("taskcreatestatus"));
        assertEquals(null, Store.written().get("wtp_coordinationtask"));
    }

    @Test
    void checkedMistakesEndTheLogOrTheTaskWithTheirMessage() throws Exception {
        // Each of these four logs stops before a task exists and returns its message; the check
        // that follows confirms none of them wrote a task.
        assertEquals("核心人力的事务变动ID为空或者为0，无法执行事务。", createExecute("no-change"));
        assertEquals("员工没有考勤档案。", createExecute("resign-no-file"));
        assertEquals("核心人力的事务变动对应人员信息为空，日志编码LOG-013。", createExecute("name-no-person"));
        assertEquals("人员最晚的考勤档案未停止考勤，无需执行。", createExecute("resign-withdrawn-not-stopped"));
        assertEquals(null, Store.written().get("wtp_coordinationtask"));

        // These two logs do get a task, and the failure text is stored in its taskrunmsg instead
        // of being returned.
        assertNull(createExecute("formal-no-policy"));
        assertEquals("调用规则引擎失败。", task(900009L).getString("taskrunmsg"));
        assertEquals("3", task(900009L).getString("executionstatus"));
        assertNull(createExecute("entry-withdrawn-no-person"));
        assertEquals("数据异常，无法查询对应考勤人数据。", task(900010L).getString("taskrunmsg"));
    }

    @Test
    void aSubscribedEventTakesOneEnabledConfigurationPerOrg() {
        // A configuration for org 100001 and subscriber 310001 is answered with the duplicate
        // message against the seed; after its org is moved to 100002 the same validation returns
        // null.
        DynamicObject conf = Launcher.toObject(com.alibaba.fastjson.JSON.parseObject(
                "{\"id\": 300009, \"org\": {\"id\": 100001}, \"msgsubscriber\": {\"id\": 310001}}"));
        assertEquals("不可创建重复的已订阅业务事件。", CoordinationHelper.getInstance().orgAndMsgSubscriberUniqueValidate(conf));
        conf.set("org", Launcher.toObject(com.alibaba.fastjson.JSON.parseObject("{\"id\": 100002}")));
        assertNull(CoordinationHelper.getInstance().orgAndMsgSubscriberUniqueValidate(conf));
    }

    /**
     * Loads the seed without resetting, so the caller must reset first.
     */
    private static void seedAgain() throws Exception {
        Launcher.load(Files.readString(Path.of("examples/coordination.json")));
    }
}
