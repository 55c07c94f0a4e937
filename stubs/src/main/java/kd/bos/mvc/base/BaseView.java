/* Stand-in for the ERP platform's base-data view: a bill view opened with a base-data show parameter. */
package kd.bos.mvc.base;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.bill.BillView;

public class BaseView extends BillView {
    public BaseView(BaseShowParameter showParameter, DynamicObject dataEntity, IFormView parent) {
        super(showParameter, dataEntity, parent);
    }

    @Override
    public BaseShowParameter getFormShowParameter() {
        return (BaseShowParameter) super.getFormShowParameter();
    }
}
