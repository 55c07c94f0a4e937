/*
 * Scans rule-engine results whose parameter contains "wtp_timecut", checks each comma-separated id
 * in the value against vo.getBsed(), and returns the first non-null message at once; if no check
 * returns a message, "" signals a pass.
 */
package kd.wtc.wtp.business.ruleenging;

import java.util.List;

import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.wtc.wtp.business.overtime.OverworkRuleUtil;
import kd.wtc.wtp.common.ruleengine.RuleEngineValidatorVo;

/**
 * @desc 加班方案规则结果校验：所选工时切分配置的生效日期不晚于方案的生效日期
 */
public class OtRuleEngineValidator implements RuleEngineValidator {

    @Override
    public String validator(List<ResultInfo> results, RuleEngineValidatorVo vo) {
        for (ResultInfo result : results) {
            if (result.getParam() != null && result.getParam().contains("wtp_timecut")) {
                // For example, the value "12,34" checks 12 and then 34; a blank or non-numeric
                // piece makes Long.valueOf throw NumberFormatException.
                for (String id : result.getValue().split(",")) {
                    String msg = OverworkRuleUtil.checkTimeCutIdFirstBsed(Long.valueOf(id), vo.getBsed());
                    if (msg != null) {
                        return msg;
                    }
                }
            }
        }
        return "";
    }
}
