package kd.wtc.wtp.enums.coordination;

/**
 * Task creation status of a coordination log (wtis_coordinationlog.taskcreatestatus).
 */
public enum TaskCreateStatusEnum {
    SUCCESS("1"),
    FAIL("0"),
    TOBE_CREATE("2");

    private final String code;

    TaskCreateStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
