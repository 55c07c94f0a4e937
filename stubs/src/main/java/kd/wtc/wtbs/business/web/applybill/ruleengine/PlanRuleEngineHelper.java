/* Stand-in for the platform's plan/rule-engine helper: the rule-engine associations (wtp_ruleassociation, keyed by plan id) of plans on the engine. */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class PlanRuleEngineHelper {
    private PlanRuleEngineHelper() {
    }

    public static List<DynamicObject> getPolicyByPlanIds(Set<Long> planIds) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_ruleassociation")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", planIds), new QFilter("ruleset", "=", "2")}));
    }
}
