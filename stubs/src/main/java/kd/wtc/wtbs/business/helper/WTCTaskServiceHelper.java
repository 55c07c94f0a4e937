/* Stand-in for the platform's task service: counts, detail and sub-task updates, business status. */
package kd.wtc.wtbs.business.helper;

import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import standin.Store;
import standin.Tasks;

public final class WTCTaskServiceHelper {
    private WTCTaskServiceHelper() {
    }

    /** Distinct persons and files of the details: total, run (succeeded or failed), succeeded, failed, not run. */
    public static void sumAttPersonCalSubTask(List<? extends WTCCalTaskDetailEntity> details, WTCCalSubTaskEntity subTask) {
        subTask.setTotalAttPerson(count(details, WTCCalTaskDetailEntity::getAttPersonId, d -> true));
        subTask.setSucceedAttPerson(count(details, WTCCalTaskDetailEntity::getAttPersonId, d -> d.getTaskDetailState() == WTCTaskDetailStatus.SUCCESS));
        subTask.setFailedAttPerson(count(details, WTCCalTaskDetailEntity::getAttPersonId, d -> d.getTaskDetailState() == WTCTaskDetailStatus.FAIL));
        subTask.setRunAttPerson(subTask.getSucceedAttPerson() + subTask.getFailedAttPerson());
        subTask.setNotRunAttPerson(subTask.getTotalAttPerson() - subTask.getRunAttPerson());
        subTask.setTotalAttFile(count(details, WTCCalTaskDetailEntity::getAttFileBoId, d -> true));
        subTask.setSucceedAttFile(count(details, WTCCalTaskDetailEntity::getAttFileBoId, d -> d.getTaskDetailState() == WTCTaskDetailStatus.SUCCESS));
        subTask.setFailedAttFile(count(details, WTCCalTaskDetailEntity::getAttFileBoId, d -> d.getTaskDetailState() == WTCTaskDetailStatus.FAIL));
        subTask.setRunAttFile(subTask.getSucceedAttFile() + subTask.getFailedAttFile());
        subTask.setNotRunAttFile(subTask.getTotalAttFile() - subTask.getRunAttFile());
    }

    private static int count(List<? extends WTCCalTaskDetailEntity> details, Function<WTCCalTaskDetailEntity, Long> key,
            Predicate<WTCCalTaskDetailEntity> filter) {
        Set<Long> keys = details.stream().filter(filter).map(key).collect(Collectors.toSet());
        return keys.size();
    }

    /** Writes each detail into the stored detail row of its sub-task and file. */
    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(List<WTCCalTaskDetailEntity> details, String category) {
        String entity = Tasks.setting(category, "detail");
        for (WTCCalTaskDetailEntity detail : details) {
            for (DynamicObject row : Store.find(entity, new QFilter("subtaskid", "=", detail.getSubTaskId()),
                    new QFilter("attfileboid", "=", detail.getAttFileBoId()))) {
                detail.setId(row.getLong("id"));
                Tasks.save(entity, detail);
            }
        }
    }

    public static void updateTaskSub(String category, WTCCalSubTaskEntity subTask) {
        Tasks.save(Tasks.setting(category, "subtask"), subTask);
    }

    public static WTCTaskBusinessStatusEnum getWTCTaskBusinessStatusEnumByTaskId(String category, Long taskId) {
        WTCCalTaskEntity task = WTCTaskInstanceHelper.getRepository(category).loadTaskByTaskId(taskId, null);
        return WTCTaskBusinessStatusEnum.of(task == null ? null : task.getTaskStatus());
    }
}
