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
        return Launcher.run("kd.wtc.wtp.business.coordination.helper.CoordinationHelper#createExecute",
                Files.readString(Path.of("examples/coordination/" + log + ".json")));
    }

    private static DynamicObject one(String entity, QFilter... filters) {
        List<DynamicObject> rows = Store.find(entity, filters);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static DynamicObject task(long logId) {
        return one("wtp_coordinationtask", new QFilter("coordinationlog", "=", logId));
    }

    @Test
    void anEntryCreatesAndRunsItsTaskAndANewFileFromTheMatchedRules() throws Exception {
        assertNull(createExecute("entry"));

        DynamicObject log = one("wtis_coordinationlog", new QFilter("id", "=", 900001L));
        assertEquals("1", log.getString("taskcreatestatus"));
        assertEquals(100001L, log.getLong("org"));
        DynamicObject task = task(900001L);
        assertEquals(900001L, task.getLong("coordinationlog"));
        assertNotEquals(0L, task.getLong("id"));
        assertTrue(task.getString("number").length() > 0);
        assertEquals("2", task.getString("executionstatus"));
        DynamicObject file = one("wtp_attfilebase", new QFilter("employee", "=", 710001L), new QFilter("iscurrentversion", "=", true));
        assertEquals(100001L, file.getLong("org.id"));
        assertEquals(400001L, file.getLong("ws"));
        assertEquals(500001L, file.getLong("atttag.id"));
        assertEquals("confirmentry", file.getString("sourcetype"));
    }

    @Test
    void aShiftInTheOrgMakesANewVersionAndATransferANewFileInTheOtherOrg() throws Exception {
        assertNull(createExecute("shift"));
        DynamicObject current = one("wtp_attfilebase", new QFilter("id", "=", 800002L));
        assertEquals(230002L, current.getLong("position.id"));
        assertEquals(400001L, current.getLong("ws"));
        assertEquals("2026-02-28", String.format("%tF", one("wtp_attfilebase", new QFilter("id", "=", 810002L)).getDate("bsled")));

        assertNull(createExecute("transfer"));
        DynamicObject moved = one("wtp_attfilebase", new QFilter("employee", "=", 710003L), new QFilter("org", "=", 100002L),
                new QFilter("iscurrentversion", "=", true));
        assertNotEquals(800003L, moved.getLong("boid"));
        assertNotEquals("F003", moved.getString("number"));
        assertEquals(400002L, moved.getLong("ws"));
    }

    @Test
    void aResignationStopsAttendanceFromItsDate() throws Exception {
        assertNull(createExecute("resign"));

        assertEquals(1020L, one("wtp_attfilebase", new QFilter("id", "=", 800004L)).getLong("atttag.id"));
        assertEquals("停止考勤成功。", task(900004L).getString("taskrunmsg"));
    }

    @Test
    void aPersonalInfoChangeSyncsTheNameAndTheAttendancePersonData() throws Exception {
        assertNull(createExecute("name"));

        assertEquals("Zhao Wu", one("wtp_attfilebase", new QFilter("id", "=", 800005L)).getString("name"));
        assertEquals(2, Store.find("wtp_attfilebase", new QFilter("boid", "=", 800005L)).size());
        assertEquals(700005L, one("wtp_fertilityinfo").getLong("attperson"));
        assertEquals(700005L, one("wtp_managescope").getLong("attperson"));
        assertEquals("Zhao Wu", one("wtp_attendperson", new QFilter("id", "=", 700005L)).getString("name"));
    }

    @Test
    void aWithdrawnEntryDiscardsTheFilesAndAWithdrawnResignationIsRefusedByTheLicence() throws Exception {
        assertNull(createExecute("entry-withdrawn"));
        assertTrue(Store.find("wtp_attfilebase", new QFilter("boid", "=", 800006L)).stream()
                .allMatch(file -> "-1".equals(file.getString("usablestatus"))));

        Store.reset();
        seedAgain();
        String refusal = (String) createExecute("resign-withdrawn");
        assertTrue(refusal.startsWith("licence refused"));
        assertEquals("0", one("wtis_coordinationlog", new QFilter("id", "=", 900007L)).getString("taskcreatestatus"));
        assertEquals(null, Store.written().get("wtp_coordinationtask"));
    }

    @Test
    void checkedMistakesEndTheLogOrTheTaskWithTheirMessage() throws Exception {
        assertEquals("核心人力的事务变动ID为空或者为0，无法执行事务。", createExecute("no-change"));
        assertEquals("员工没有考勤档案。", createExecute("resign-no-file"));
        assertEquals("核心人力的事务变动对应人员信息为空，日志编码LOG-013。", createExecute("name-no-person"));
        assertEquals("人员最晚的考勤档案未停止考勤，无需执行。", createExecute("resign-withdrawn-not-stopped"));
        assertEquals(null, Store.written().get("wtp_coordinationtask"));

        assertNull(createExecute("formal-no-policy"));
        assertEquals("调用规则引擎失败。", task(900009L).getString("taskrunmsg"));
        assertEquals("3", task(900009L).getString("executionstatus"));
        assertNull(createExecute("entry-withdrawn-no-person"));
        assertEquals("数据异常，无法查询对应考勤人数据。", task(900010L).getString("taskrunmsg"));
    }

    @Test
    void aSubscribedEventTakesOneEnabledConfigurationPerOrg() {
        DynamicObject conf = Launcher.toObject(com.alibaba.fastjson.JSON.parseObject(
                "{\"id\": 300009, \"org\": {\"id\": 100001}, \"msgsubscriber\": {\"id\": 310001}}"));
        assertEquals("不可创建重复的已订阅业务事件。", CoordinationHelper.getInstance().orgAndMsgSubscriberUniqueValidate(conf));
        conf.set("org", Launcher.toObject(com.alibaba.fastjson.JSON.parseObject("{\"id\": 100002}")));
        assertNull(CoordinationHelper.getInstance().orgAndMsgSubscriberUniqueValidate(conf));
    }

    private static void seedAgain() throws Exception {
        Launcher.load(Files.readString(Path.of("examples/coordination.json")));
    }
}
