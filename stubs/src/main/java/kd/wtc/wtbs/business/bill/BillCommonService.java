/* Stand-in for the platform's bill helper: the list parameter that shows a bill type's bills of the files. */
package kd.wtc.wtbs.business.bill;

import kd.bos.list.ListShowParameter;
import kd.wtc.wtbs.common.bill.OpenBillListParam;

public final class BillCommonService {
    private BillCommonService() {
    }

    public static ListShowParameter openBillList(OpenBillListParam param) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("bill_" + param.getBillType().name().toLowerCase());
        parameter.setAppId(param.getCheckRightAppId());
        parameter.setCustomParam("attFileBoIds", param.getAttFileBoIds());
        parameter.setCustomParam("applyType", param.getApplyType().getCode());
        parameter.setCustomParam("billNo", param.getInitBillNo());
        parameter.setCustomParam("startDate", param.getStartDate());
        parameter.setCustomParam("endDate", param.getEndDate());
        return parameter;
    }
}
