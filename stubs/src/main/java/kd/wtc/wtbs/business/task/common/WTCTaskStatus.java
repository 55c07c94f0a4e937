/* Stand-in for the platform's task status. */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskStatus {
    NEW("A"),
    RUNNING("B"),
    ALL_FINISHED("C"),
    PARTIALLY_FINISHED("D"),
    ALL_ERROR("E"),
    TERMINATING("F"),
    TERMINATED("G");

    public final String code;

    WTCTaskStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
