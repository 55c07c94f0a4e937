/*
 * Maps record type codes to constants: A for one record per date, B for one record per attendance
 * period.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认记录类型：按日、按期间
 */
public enum AttConRecordTypeEnum {
    BY_DATE("A"),
    BY_PERIOD("B");

    private final String code;

    AttConRecordTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取枚举，编码为空或未知时返回 null
     */
    public static AttConRecordTypeEnum getEnumByCode(String code) {
        // For example, "A" gives BY_DATE; codes are case-sensitive, so "a" gives null.
        for (AttConRecordTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
