/* Stand-in for the ERP platform's bill view: a form view whose status is the one it was opened in. */
package kd.bos.mvc.bill;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import standin.FormView;

public class BillView extends FormView {
    public BillView(FormShowParameter showParameter, DynamicObject dataEntity, IFormView parent) {
        super(showParameter, dataEntity, parent);
    }

    public OperationStatus getStatus() {
        return getFormShowParameter().getStatus();
    }
}
