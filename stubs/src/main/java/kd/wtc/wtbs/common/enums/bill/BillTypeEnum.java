/* Stand-in for the platform's bill types: the bill names the project shows. */
package kd.wtc.wtbs.common.enums.bill;

public enum BillTypeEnum {
    EVECTIONBILL("出差单"),
    OVERTIMEBILL("加班单"),
    VACATIONBILL("休假单"),
    VACATIONBILLBATCH("批量休假单"),
    SUPPLEMENTBILL("补签单"),
    ADJUSTMENTBILL("调班单");

    private final String billName;

    BillTypeEnum(String billName) {
        this.billName = billName;
    }

    public String getBillName() {
        return billName;
    }
}
