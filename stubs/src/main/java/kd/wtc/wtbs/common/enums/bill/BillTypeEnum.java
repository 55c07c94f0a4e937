/* Stand-in for the platform's bill types: the bill names the project shows. */
package kd.wtc.wtbs.common.enums.bill;

public enum BillTypeEnum {
    EVECTIONBILL("出差单");

    private final String billName;

    BillTypeEnum(String billName) {
        this.billName = billName;
    }

    public String getBillName() {
        return billName;
    }
}
