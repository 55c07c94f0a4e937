/*
 * Names the downstream records to refresh after an attendance-file adjustment, keyed by sub-event
 * code.
 */
package kd.wtc.wtp.enums.attfile;

/**
 * 档案调整后需刷新的下游业务，编码为 wtp_attfileeventinfo 中 operatetype 为 adjust 的行的 subeventtype.
 */
public enum AttFileAdjustEnum {

    DAILYRECORD("dailyrecord"),
    EXRECORD("exrecord"),
    SUMRECORD("sumrecord");

    private final String code;

    AttFileAdjustEnum(String code) {
        this.code = code;
    }

    /**
     * Does a linear scan over the three values. A null or unknown code returns null, so callers
     * must check the result.
     */
    public static AttFileAdjustEnum getEnumByCode(String code) {
        for (AttFileAdjustEnum adjustEnum : values()) {
            if (adjustEnum.code.equals(code)) {
                return adjustEnum;
            }
        }
        return null;
    }
}
