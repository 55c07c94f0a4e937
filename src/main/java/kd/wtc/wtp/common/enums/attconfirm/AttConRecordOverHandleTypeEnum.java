/*
 * Maps overdue-handling codes to constants: A for AUTO_CONFIRM, B for NOT_CONFIRM.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认记录逾期处理方式
 */
public enum AttConRecordOverHandleTypeEnum {
    AUTO_CONFIRM("A"),
    NOT_CONFIRM("B");

    private final String code;

    AttConRecordOverHandleTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取枚举，编码为空或未知时返回 null
     */
    public static AttConRecordOverHandleTypeEnum getEnumByCode(String code) {
        // For example, "A" gives AUTO_CONFIRM; any code other than A or B, null included, gives
        // null.
        for (AttConRecordOverHandleTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
