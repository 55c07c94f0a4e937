/*
 * Covers the period sync task flow. PeriodSyncFormService starts a background task over files,
 * PeriodTaskHandleService runs the details of one sub-task, and PeriodServiceHelper handles reruns
 * and sync results. Task, sub-task and per-file detail rows are linked by taskid and subtaskid,
 * and each test reads them back from Store after the call.
 */
package kd.wtc.wtp.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtp.business.attperiod.task.PeriodSyncTaskParamService;
import kd.wtc.wtp.business.attperiod.task.PeriodTaskHandleService;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;
import standin.FormView;
import standin.Launcher;
import standin.Store;

class PeriodSyncTaskTest {
    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attperiod.json")));
    }

    /**
     * Returns the first matching row, and get(0) throws when there is none.
     */
    private static DynamicObject row(String entity, String field, Object value) {
        return Store.find(entity, new QFilter(field, "=", value)).get(0);
    }

    @Test
    void theTaskRunsEachFileAndEndsPartlyFinishedWhenALockedFileFails() {
        // The description "sync" is what the task row is looked up by afterwards.
        PeriodSyncFormService.getInstance().runPeriodSynTaskBackground(Set.of(1000L, 2000L), "sync");

        DynamicObject task = row("wtp_periodtask", "description", "sync");
        // D is the status expected when one file succeeded and one failed.
        assertEquals("D", task.getString("taskstatus"));
        QFilter ofTask = new QFilter("taskid", "=", task.getLong("id"));
        assertEquals("SUCCESS", Store.find("wtp_periodtaskdetail", ofTask, new QFilter("attfileboid", "=", 1000L)).get(0).getString("taskdetailstate"));
        DynamicObject failed = Store.find("wtp_periodtaskdetail", ofTask, new QFilter("attfileboid", "=", 2000L)).get(0);
        assertEquals("FAIL", failed.getString("taskdetailstate"));
        // The failed detail keeps the lock message for period 2025-02, while file 1000 still ends
        // with five active periods.
        assertEquals("期间2025-02已锁定。", failed.getString("exinfo"));
        assertEquals(5, Store.find("wtp_perattperiod", new QFilter("attfileid", "=", 1000L), new QFilter("busistatus", "=", "1")).size());
        assertEquals(1, row("wtp_periodsubtask", "taskid", task.getLong("id")).getInt("failedattfile"));
    }

    @Test
    void aStoppedSubTaskSavesNoPeriodsAndMarksItsDetailsNotRun() {
        // Only the form's custom params are used, handed to the sub-task run below as its
        // parameter map.
        WTCTaskForm form = PeriodSyncTaskParamService.getInstance().genWTCTaskForm(Set.of(1000L), null, null, "stop", 100000L, null);
        // Task 7001, sub-task 7002 and detail 7003 are saved by hand so executePerPeriodTask can
        // find them; the task carries status F.
        Store.save("wtp_periodtask", List.of(Launcher.toObject(com.alibaba.fastjson.JSON.parseObject("{\"id\":7001,\"taskstatus\":\"F\"}"))));
        Store.save("wtp_periodsubtask", List.of(Launcher.toObject(com.alibaba.fastjson.JSON.parseObject("{\"id\":7002,\"taskid\":7001}"))));
        Store.save("wtp_periodtaskdetail", List.of(Launcher.toObject(com.alibaba.fastjson.JSON.parseObject("{\"id\":7003,\"subtaskid\":7002,\"attfileboid\":1000}"))));
        // The detail ties file 1000 and person 9001 to sub-task 7002, matching saved row 7003 by
        // sub-task and file.
        PeriodTaskDetail detail = new PeriodTaskDetail();
        detail.setSubTaskId(7002L);
        detail.setAttFileBoId(1000L);
        detail.setAttFileId(1000L);
        detail.setAttPersonId(9001L);

        PeriodTaskHandleService.getInstance().executePerPeriodTask(RequestContext.get(),
                new WTCTaskParam(7002L, 7001L, List.of(detail), new HashMap<>(form.getCustomParams())));

        // No period rows may be written at all, so the stop is honoured before any saving.
        assertEquals("NOT_ACCOUNT", row("wtp_periodtaskdetail", "id", 7003L).getString("taskdetailstate"));
        assertEquals("TERMINATED", row("wtp_periodsubtask", "id", 7002L).getString("subtaskstatus"));
        assertFalse(Store.written().containsKey("wtp_perattperiod"));
    }

    @Test
    void rerunIsRefusedForATaskSomeoneElseCreatedAndTheResultFormOpensOnceTheTaskEnded() throws Exception {
        FormView view = FormView.from(com.alibaba.fastjson.JSON.parseObject("{\"formId\":\"wtp_periodsynresult\"}"), null);
        // For status D the check passes only with the last flag true, while status C passes even
        // with it false.
        assertTrue(PeriodSyncFormService.getInstance().reRunAndStopValidate(4601L, view, List.of("D"), "tips", true));
        assertFalse(PeriodSyncFormService.getInstance().reRunAndStopValidate(4601L, view, List.of("D"), "tips", false));
        assertTrue(PeriodSyncFormService.getInstance().reRunAndStopValidate(4601L, view, List.of("C"), "tips", false));

        // periodTaskEndCloseBack reads the task id from the page cache, so it must be put there
        // before the call.
        view.getPageCache().put("taskId", "4501");
        PeriodSyncFormService.getInstance().periodTaskEndCloseBack(view.getPageCache(), view, null, false);
        // The first message carries the error for the result form, and the third must name
        // wtbs_taskresult.
        assertEquals(Map.of("form", "wtp_periodsynresult", "error", "只能操作本人创建的期间同步任务。"), Store.messages().get(0));
        assertTrue(Store.messages().get(2).toString().contains("wtbs_taskresult"));
    }

    @Test
    void aRerunTakesTheTaskFilesAndTheSyncResultTakesTheTaskStatus() {
        // A rerun of task 4501 covers file 2000 only.
        assertEquals(Set.of(2000L), PeriodServiceHelper.getInstance().getReRunFileVidByTaskId(4501L, null));

        // Sync result 4601 takes synstatus "2" from task 4501.
        PeriodServiceHelper.getInstance().updatePeriodSynStatus("wtp_period", 4501L);
        assertEquals("2", row("wtp_periodsynresult", "id", 4601L).getString("synstatus"));
    }
}
