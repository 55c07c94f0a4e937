/* Stand-in for the platform's bill apply types. */
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {
    SELF("1"), OTHER("0"), BATCH("2");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
