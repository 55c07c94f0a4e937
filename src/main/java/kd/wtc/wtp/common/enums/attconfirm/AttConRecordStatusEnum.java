/*
 * Maps the five record status codes A to E, in order, to GEN, SEND, CONFIRM, NOT_CONFIRM and
 * REVOKE.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认记录状态
 */
public enum AttConRecordStatusEnum {
    GEN("A"),
    SEND("B"),
    CONFIRM("C"),
    NOT_CONFIRM("D"),
    REVOKE("E");

    private final String code;

    AttConRecordStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取枚举，编码为空或未知时返回 null
     */
    public static AttConRecordStatusEnum getEnumByCode(String code) {
        // For example, "D" gives NOT_CONFIRM; a code outside A to E gives null.
        for (AttConRecordStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
