/* Stand-in for the platform's history-version service: a page is locked while it is shown for viewing only. */
package kd.wtc.wtbs.business.history.service;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public final class WTCHisService {
    private WTCHisService() {
    }

    public static boolean isLock(IFormView view) {
        return view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
    }
}
