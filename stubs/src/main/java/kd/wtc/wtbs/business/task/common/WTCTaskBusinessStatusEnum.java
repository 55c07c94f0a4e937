/* Stand-in for the platform's business status of a task, shown on the business record that started it. */
package kd.wtc.wtbs.business.task.common;

public enum WTCTaskBusinessStatusEnum {
    RUNNING("0"),
    SUCCESS("1"),
    PART_SUCCESS("2"),
    FAIL("3"),
    TERMINATED("4");

    private final String sign;

    WTCTaskBusinessStatusEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    /** The business status of a task in the given status. */
    public static WTCTaskBusinessStatusEnum of(String taskStatus) {
        if (WTCTaskStatus.ALL_FINISHED.code.equals(taskStatus)) {
            return SUCCESS;
        }
        if (WTCTaskStatus.PARTIALLY_FINISHED.code.equals(taskStatus)) {
            return PART_SUCCESS;
        }
        if (WTCTaskStatus.ALL_ERROR.code.equals(taskStatus)) {
            return FAIL;
        }
        return WTCTaskStatus.TERMINATED.code.equals(taskStatus) ? TERMINATED : RUNNING;
    }
}
