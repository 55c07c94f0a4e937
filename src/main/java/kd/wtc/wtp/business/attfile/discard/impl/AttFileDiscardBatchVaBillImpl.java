/*
 * Discards the bills related to the given attendance files by calling discardBill of
 * IVaBillService in the wtabm app with the file ids, then returns results built from those ids.
 */
package kd.wtc.wtp.business.attfile.discard.impl;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtp.business.attfile.AttFileHelper;

public class AttFileDiscardBatchVaBillImpl implements IAttFileDiscardExpandService {

    // 弃用档案时调用 wtabm 的 discardBill 处理关联单据
    @Override
    public Map<String, Map<Long, String>> handleAttFileRelateData(List<Long> fileBoIds) {
       WTCServiceHelper.invokeBizService("wtc", "wtabm", "IVaBillService", "discardBill",
                new Object[]{fileBoIds});
        // The return value of the service call is not used.
        return AttFileHelper.processingDiscardReturnResults(fileBoIds);
    }
}
