package kd.wtc.wtp.enums.quota;

/** Conversion methods of a quota in-conversion (field convermethod): by month ("A") or by period ("B"). */
public enum ConverMethodEnum {
    CONVER_MONTH("A"),
    CONVER_PERIOD("B");

    private final String code;

    ConverMethodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
