/*
 * Maps confirmation-mode codes to constants: A for confirmation by the receiver, B for
 * confirmation by HR.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认方式
 */
public enum AttConRecordModeEnum {
    RECEIVER_CONFIRM("A"),
    HR_CONFIRM("B");

    private final String code;

    AttConRecordModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取枚举，编码为空或未知时返回 null
     */
    public static AttConRecordModeEnum getEnumByCode(String code) {
        // Case-sensitive scan, e.g. "B" gives HR_CONFIRM and "C" gives null.
        for (AttConRecordModeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
