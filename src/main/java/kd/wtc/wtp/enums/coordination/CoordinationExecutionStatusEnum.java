/*
 * Maps coordination task execution states to the stored codes "0" to "3". Stored values match
 * getCode, not the constant name.
 */
package kd.wtc.wtp.enums.coordination;

/**
 * Execution status of a coordination task (wtp_coordinationtask.executionstatus).
 */
public enum CoordinationExecutionStatusEnum {
    UNEXECUTED("0"),
    EXECUTING("1"),
    EXESUCCESS("2"),
    EXEFAILED("3");

    private final String code;

    CoordinationExecutionStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
