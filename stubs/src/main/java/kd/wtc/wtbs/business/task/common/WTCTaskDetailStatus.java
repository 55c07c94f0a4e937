/* Stand-in for the platform's task detail status: how one file of a task ended. */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskDetailStatus {
    SUCCESS,
    FAIL,
    NOT_ACCOUNT
}
