/*
 * Opens the list page of wtpd_signcard from the given view. The caller's map becomes the list's
 * custom parameters, and the caller's show type becomes its open style.
 */
package kd.wtc.wtp.business.utils;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * 页面跳转工具
 */
public final class ViewUtils {

    /**
     * Private so the class is used only through its static method.
     */
    private ViewUtils() {
    }

    /**
     * 打开原始卡记录列表
     *
     * @param param 页面参数：attFileBoIdList，可选 startdate、enddate
     */
    public static void jumpSignCardListView(Map<String, Object> param, IFormView view, ShowType showType) {
        // A new parameter object is built on each call, so settings from one jump never carry into
        // the next.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtpd_signcard");
        parameter.setCustomParams(param);
        parameter.getOpenStyle().setShowType(showType);
        view.showForm(parameter);
    }
}
