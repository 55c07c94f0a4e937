/* Stand-in for the platform's task concurrency control: in-process keys held by tasks, per category. */
package kd.wtc.wtbs.business.task.concurrencyctrl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TaskConcurrencyCtrlHelper {
    private static final TaskConcurrencyCtrlHelper INSTANCE = new TaskConcurrencyCtrlHelper();
    private final Map<String, Map<Long, Long>> held = new HashMap<>();

    private TaskConcurrencyCtrlHelper() {
    }

    public static TaskConcurrencyCtrlHelper getInstance() {
        return INSTANCE;
    }

    /** Takes the free keys for the task and returns the keys that other tasks hold. */
    public synchronized Set<Long> getRunningKeyList(String category, List<Long> keys, long taskId, long ticket) {
        Map<Long, Long> holders = held.computeIfAbsent(category, k -> new HashMap<>());
        Set<Long> running = new HashSet<>();
        for (Long key : keys) {
            Long holder = holders.putIfAbsent(key, taskId);
            if (holder != null && holder != taskId) {
                running.add(key);
            }
        }
        return running;
    }

    public synchronized void deleteByTaskIds(String category, List<Long> taskIds) {
        held.getOrDefault(category, new HashMap<>()).values().removeIf(taskIds::contains);
    }
}
