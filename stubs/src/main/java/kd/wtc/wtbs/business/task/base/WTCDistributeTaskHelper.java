/* Stand-in for the platform's distributed task helper: runs the task in process (standin.Tasks). */
package kd.wtc.wtbs.business.task.base;

import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import standin.Tasks;

public final class WTCDistributeTaskHelper {
    private WTCDistributeTaskHelper() {
    }

    public static void runTaskBackground(String category, WTCTaskForm taskForm) {
        Tasks.run(category, taskForm);
    }
}
