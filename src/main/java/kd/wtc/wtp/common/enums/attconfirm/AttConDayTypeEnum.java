/*
 * Maps the stored single-letter day-unit codes A, B and C to enum constants.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认的日期单位：工作日、自然日、天
 */
public enum AttConDayTypeEnum {
    WORK("A"),
    NORMAL("B"),
    DAY("C");

    private final String code;

    AttConDayTypeEnum(String code) {
        this.code = code;
    }

    /**
     * 按编码取枚举，编码为空或未知时返回 null
     */
    public static AttConDayTypeEnum getEnumByCode(String code) {
        // Scans in declaration order, e.g. "B" gives NORMAL; the match is case-sensitive, so "b"
        // gives null.
        for (AttConDayTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
