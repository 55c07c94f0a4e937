/* Stand-in for the platform's base-data form helper. */
package kd.wtc.wtbs.business.web;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class DataBaseEditService {
    private DataBaseEditService() {
    }

    public static FormShowParameter getFormShowParameter(String formId, ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }
}
