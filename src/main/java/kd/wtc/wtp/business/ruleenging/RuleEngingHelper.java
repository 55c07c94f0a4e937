package kd.wtc.wtp.business.ruleenging;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 规则引擎数据查询
 */
public class RuleEngingHelper {

    private RuleEngingHelper() {
    }

    /**
     * The rule-engine policy of the given policy id, or null when there is none.
     */
    public static DynamicObject queryRuleEngingByPlanId(Object policyId) {
        return new HRBaseServiceHelper("brm_policy_edit").loadSingle(policyId);
    }

    /**
     * The rule association of a plan (keyed by the plan id), with its rule-set mode, or null.
     */
    public static DynamicObject queryPolicyDataByPlanId(long planId) {
        return new HRBaseServiceHelper("wtp_ruleassociation").loadSingle(planId);
    }
}
