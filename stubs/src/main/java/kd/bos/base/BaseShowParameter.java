/* Stand-in for the ERP platform's show parameter of a base-data page, with its bill status. */
package kd.bos.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private final BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }
}
