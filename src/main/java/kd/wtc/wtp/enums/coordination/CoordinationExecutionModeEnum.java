package kd.wtc.wtp.enums.coordination;

/**
 * How a coordination task was started (wtp_coordinationtask.executionmode).
 */
public enum CoordinationExecutionModeEnum {
    MANUAL("0"),
    AUTOMATIC("1");

    private final String code;

    CoordinationExecutionModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
