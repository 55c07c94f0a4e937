/* Stand-in for the platform's condition validation; hands on to the rule engine's validation. */
package kd.wtc.wtbs.business.rulecontrol;

import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleValidateInfo;

public final class ConditionValidateService {
    private ConditionValidateService() {
    }

    public static RuleValidateInfo validCondition(String conditionJson, boolean checkExpression) {
        RuleValidateInfo info = new RuleValidateInfo();
        info.getMsgList().addAll(RuleValidateUtil.validCondition(conditionJson, checkExpression).getMsgList());
        return info;
    }
}
