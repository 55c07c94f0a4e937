/*
 * Runs the configured adjustment strategies over adjustment models in fixed-size batches, so each
 * strategy query is limited by the batch size.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.List;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;
import kd.wtc.wtp.enums.attfile.AttFileAdjustEnum;

public class AttFileAdjustUpdateService {

    /**
     * Batch size read from a project parameter, defaulting to 10 when it is not set.
     */
    private static final int ATTFILE_BATCH_NUM = WTCAppContextHelper.getProjectParams().
            getIntValue("kd.wtc.wtp.attfileUpdateBatchNum",10);

    public void refreshDownBusinessData(List<AttFileAdjustModel> attFileAdjustModels,List<AttFileAdjustEnum> adjustEnums){
        // Example: 25 models give batches of 10, 10 and 5, and each batch runs through every
        // strategy in list order before the next batch starts.
        List<List<AttFileAdjustModel>> partition = Lists.partition(attFileAdjustModels, ATTFILE_BATCH_NUM);
        for(List<AttFileAdjustModel> list : partition){
            dealByStrategy(list,adjustEnums);
        }
    }

    public void dealByStrategy(List<AttFileAdjustModel> attFileAdjustModels,List<AttFileAdjustEnum> adjustEnums){
        for(AttFileAdjustEnum adjustEnum : adjustEnums){
            AbstractAttFileAdjustUpdateStrategy strategy = getStrategyInstance(adjustEnum);
            if(strategy != null){
                strategy.adjustUpdate(attFileAdjustModels);
            }
        }
    }

    /**
     * Only three enum values map to a strategy; any other value, null included, yields null and
     * dealByStrategy skips it.
     */
    private AbstractAttFileAdjustUpdateStrategy getStrategyInstance(AttFileAdjustEnum adjustEnum){
        AbstractAttFileAdjustUpdateStrategy instance = null;
        if(adjustEnum == AttFileAdjustEnum.DAILYRECORD){
            instance = RecordDailyAdjustUpdateService.getInstance();
        }else if(adjustEnum == AttFileAdjustEnum.EXRECORD){
            instance = ExRecordAdjustUpdateService.getInstance();
        }else if(adjustEnum == AttFileAdjustEnum.SUMRECORD){
            instance = RecordPeriodAdjustUpdateService.getInstance();
        }
        return instance;
    }


}
