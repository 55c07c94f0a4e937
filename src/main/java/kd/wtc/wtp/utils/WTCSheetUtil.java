package kd.wtc.wtp.utils;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Builds the show parameters of the sub-pages and dialogs the forms open.
 */
public class WTCSheetUtil {
    private WTCSheetUtil() {
    }

    /**
     * @param containerKey the container a page shown InContainer goes into, null for a dialog
     */
    public static FormShowParameter showFormParameter(ShowType showType, String containerKey, String formId,
            CloseCallBack closeCallBack, Map<String, Object> customParams, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(containerKey);
        parameter.setCloseCallBack(closeCallBack);
        parameter.setCustomParams(customParams);
        parameter.setStatus(status);
        return parameter;
    }
}
