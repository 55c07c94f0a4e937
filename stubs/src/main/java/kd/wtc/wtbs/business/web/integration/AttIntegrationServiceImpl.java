/* Stand-in for the platform's payroll-integration page helper: shows the push task list. */
package kd.wtc.wtbs.business.web.integration;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class AttIntegrationServiceImpl {
    private static final AttIntegrationServiceImpl INSTANCE = new AttIntegrationServiceImpl();

    public static AttIntegrationServiceImpl getInstance() {
        return INSTANCE;
    }

    public void jumpPayAttPushTask(IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtis_payattpushtask");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
