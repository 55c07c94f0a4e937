/* Stand-in for the ERP platform's form view: a model, a page cache, controls and the pages it shows. */
package kd.bos.form;

import kd.bos.form.control.Control;
import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    <T> T getControl(String key);

    IFormView getParentView();

    IFormView getView(String pageId);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    String getPageId();

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    void updateView();

    void updateView(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    void close();

    void showErrorNotification(String message);

    void invokeOperation(String operationKey);

    void sendFormAction(IFormView view);

    String getEntityId();

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);
}
