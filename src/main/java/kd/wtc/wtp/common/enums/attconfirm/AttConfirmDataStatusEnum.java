/*
 * Maps the data status codes 1, 0 and 2 to EFFECT, INVALID and DISCARD.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 考勤确认记录数据状态；空格表示未升级的数据
 */
public enum AttConfirmDataStatusEnum {
    EFFECT("1"),
    INVALID("0"),
    DISCARD("2");

    private final String code;

    AttConfirmDataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取枚举，编码为空或未知时返回 null
     */
    public static AttConfirmDataStatusEnum getDataStatusEnumByCode(String code) {
        // A blank code matches no constant and yields null, and so does null itself, so callers
        // cannot tell those cases apart by the result.
        for (AttConfirmDataStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
