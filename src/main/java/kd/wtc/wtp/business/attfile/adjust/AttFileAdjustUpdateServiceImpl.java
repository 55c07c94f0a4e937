/*
 * Finds which adjustment sub-events are enabled in configuration and hands the models, with those
 * events turned into enums, to AttFileAdjustUpdateService. Nothing runs when no event row is
 * enabled.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;
import kd.wtc.wtp.enums.attfile.AttFileAdjustEnum;

public class AttFileAdjustUpdateServiceImpl implements IAttFileAdjustUpdateService{

    public static AttFileAdjustUpdateServiceImpl getInstance(){
        return Instance.instance;
    }

    /**
     * Holder class, so the single instance is created on first call to getInstance.
     */
    private static class Instance{
        private static AttFileAdjustUpdateServiceImpl instance = new AttFileAdjustUpdateServiceImpl();
    }

    @Override
    public void refreshDownBusinessData(List<AttFileAdjustModel> attFileAdjustModels) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfileeventinfo");
        QFilter operateTypeQFilter = new QFilter("operatetype","=","adjust");
        QFilter enableQFilter = new QFilter("enable","=","1");
        // Only rows whose operation type is "adjust" and that are enabled count.
        DynamicObject [] attFileEventInfoDys = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{operateTypeQFilter,enableQFilter});
        if(attFileEventInfoDys != null && attFileEventInfoDys.length > 0){
            List<AttFileAdjustEnum> attFileAdjustEnums = Lists.newArrayListWithExpectedSize(attFileEventInfoDys.length);
            // One enum per row, in load order; two rows with the same code make that strategy run
            // twice per batch.
            for(DynamicObject infoDy : attFileEventInfoDys){
                AttFileAdjustEnum enumByCode = AttFileAdjustEnum.getEnumByCode(infoDy.getString("subeventtype"));
                attFileAdjustEnums.add(enumByCode);
            }
            AttFileAdjustUpdateService attFileAdjustUpdateService = new AttFileAdjustUpdateService();
            attFileAdjustUpdateService.refreshDownBusinessData(attFileAdjustModels,attFileAdjustEnums);
        }
    }
}
