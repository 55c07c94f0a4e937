/* Stand-in for the platform's task instance helper. */
package kd.wtc.wtbs.business.helper;

import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public final class WTCTaskInstanceHelper {
    private WTCTaskInstanceHelper() {
    }

    public static WTCCalTaskRepository getRepository(String category) {
        return new WTCCalTaskRepository(category);
    }
}
