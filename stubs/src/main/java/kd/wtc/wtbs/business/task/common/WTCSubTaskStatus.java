/* Stand-in for the platform's sub-task status. */
package kd.wtc.wtbs.business.task.common;

public enum WTCSubTaskStatus {
    RUNNING,
    FINISHED,
    TERMINATED
}
