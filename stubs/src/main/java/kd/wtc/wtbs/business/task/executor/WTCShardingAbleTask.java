/* Stand-in for the platform's sharding task: a sub-task asks whether its task was asked to stop. */
package kd.wtc.wtbs.business.task.executor;

import standin.Tasks;

public abstract class WTCShardingAbleTask {

    public static class WTCShardingTaskHelper {
        private WTCShardingTaskHelper() {
        }

        /** Whether the task of the sub-task was asked to stop (its status is terminating). */
        public static boolean isStop(Long subTaskId) {
            return Tasks.isStopping(subTaskId);
        }
    }
}
