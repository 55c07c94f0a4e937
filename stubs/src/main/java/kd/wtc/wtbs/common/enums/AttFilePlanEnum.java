/* Stand-in for the platform's public rules (plans) of a file: sign (the field on files and schedules), plan entity, name. */
package kd.wtc.wtbs.common.enums;

public enum AttFilePlanEnum {
    VP("vp", "wtp_vacationplan", "休假方案"),
    QT("qt", "wtp_qtscheme", "定额方案"),
    TP("tp", "wtp_taplan", "出差方案"),
    OTP("otp", "wtp_otplan", "加班方案"),
    EXS("ex", "wtp_exscheme", "异常方案"),
    AD("ad", "wtp_suppleplan", "补签方案"),
    IDP("idp", "wtp_incdecplan", "增减方案"),
    ATT("att", "wtp_attendplan", "考勤方案"),
    FM("fm", "wtp_formulaplan", "公式方案"),
    SWSHIFT("swshift", "wtp_swshiftplan", "调班方案");

    private final String sign;
    private final String entityNumber;
    private final String pageName;

    AttFilePlanEnum(String sign, String entityNumber, String pageName) {
        this.sign = sign;
        this.entityNumber = entityNumber;
        this.pageName = pageName;
    }

    public String getSign() {
        return sign;
    }

    /** The field holding the plan on a schedule row. */
    public String getEntityId() {
        return sign;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getPageName() {
        return pageName;
    }

    public static AttFilePlanEnum getBySign(String sign) {
        for (AttFilePlanEnum value : values()) {
            if (value.sign.equals(sign)) {
                return value;
            }
        }
        return null;
    }
}
