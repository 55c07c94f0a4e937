/* Stand-in for the platform's sub-task parameters: the sub-task, its task, its details and the task's parameters. */
package kd.wtc.wtbs.business.task.executor;

import java.util.List;
import java.util.Map;

public class WTCTaskParam {
    private final long taskId;
    private final Long mainTaskId;
    private final List<Object> taskShardingDetails;
    private final Map<String, Object> params;

    public WTCTaskParam(long taskId, Long mainTaskId, List<Object> taskShardingDetails, Map<String, Object> params) {
        this.taskId = taskId;
        this.mainTaskId = mainTaskId;
        this.taskShardingDetails = taskShardingDetails;
        this.params = params;
    }

    public long getTaskId() {
        return taskId;
    }

    public Long getMainTaskId() {
        return mainTaskId;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
