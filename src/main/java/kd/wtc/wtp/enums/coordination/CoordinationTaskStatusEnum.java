package kd.wtc.wtp.enums.coordination;

/**
 * Status of a coordination task row (wtp_coordinationtask.taskstatus).
 */
public enum CoordinationTaskStatusEnum {
    AVAILABLE("1"),
    DISCARD("0");

    private final String code;

    CoordinationTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
