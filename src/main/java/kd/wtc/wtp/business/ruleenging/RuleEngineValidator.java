package kd.wtc.wtp.business.ruleenging;

import java.util.List;

import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.wtc.wtp.common.ruleengine.RuleEngineValidatorVo;

/**
 * @desc 方案规则引擎结果的自定义校验
 */
public interface RuleEngineValidator {

    /**
     * @return the message to show, or "" when the results pass
     */
    String validator(List<ResultInfo> results, RuleEngineValidatorVo vo);
}
