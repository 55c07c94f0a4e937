/*
 * Discard extension that calls discardBill on the wts service ISwsBillService for the given file
 * boids, then builds its return value with AttFileHelper.processingDiscardReturnResults for the
 * same boids.
 */
package kd.wtc.wtp.business.attfile.discard.impl;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtp.business.attfile.AttFileHelper;

public class AttFileDiscardSwsBillImpl implements IAttFileDiscardExpandService {


    @Override
    public Map<String, Map<Long, String>> handleAttFileRelateData(List<Long> fileBoIds) {
        HRMServiceHelper.invokeBizService("wtc", "wts", "ISwsBillService", "discardBill",
                new Object[]{fileBoIds});
        return AttFileHelper.processingDiscardReturnResults(fileBoIds);
    }

}
