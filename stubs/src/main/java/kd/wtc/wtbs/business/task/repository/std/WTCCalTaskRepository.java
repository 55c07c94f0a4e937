/* Stand-in for the platform's task repository: the tasks of one category in its task entity. */
package kd.wtc.wtbs.business.task.repository.std;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import standin.Tasks;

public class WTCCalTaskRepository {
    private final String category;

    public WTCCalTaskRepository(String category) {
        this.category = category;
    }

    public WTCCalTaskEntity loadTaskByTaskId(Long taskId, String selectFields) {
        return Tasks.load(Tasks.setting(category, "task"), taskId, WTCCalTaskEntity.class);
    }

    public void updateTask(WTCCalTaskEntity task) {
        Tasks.save(Tasks.setting(category, "task"), task);
    }
}
