package kd.wtc.wtp.common.constants;

/**
 * Constants of the rule-engine pages of the plans.
 */
public interface RuleEngingConstants {

    /**
     * The plans whose rules the rule engine holds: the plan's form and the flag the rule-engine page gets.
     */
    enum Plan {
        // 加班方案
        otp("wtp_otplan", "otp"),
        // 加班方案（加班规则3，由加班方案转换而来，无单独页面）
        otp3(null, "otp3");

        private final String formId;
        private final String planFlag;

        Plan(String formId, String planFlag) {
            this.formId = formId;
            this.planFlag = planFlag;
        }

        public String getPlanFlag() {
            return planFlag;
        }

        /**
         * The flag of the plan shown in the given form, or null when the form is no plan's.
         */
        public static String getPlanFlagByFormId(String formId) {
            for (Plan plan : values()) {
                if (plan.formId != null && plan.formId.equals(formId)) {
                    return plan.planFlag;
                }
            }
            return null;
        }
    }
}
