/* Stand-in for the platform's base-data edit helper: show parameters and the system fields of a new object. */
package kd.wtc.wtbs.business.web;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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

    /** Stamps the creator and modifier (the current user) and their times on a new object. */
    public static void setSysField(DynamicObject object, Date now) {
        long user = RequestContext.get().getCurrUserId();
        object.set("creator", user);
        object.set("createtime", now);
        object.set("modifier", user);
        object.set("modifytime", now);
    }
}
