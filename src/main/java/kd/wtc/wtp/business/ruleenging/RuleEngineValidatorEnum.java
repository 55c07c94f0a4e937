/*
 * Maps a plan type string to the fully qualified class name of its validator; getEnumByPlanType
 * returns null when no constant matches.
 */
package kd.wtc.wtp.business.ruleenging;

/**
 * @desc 方案类型与其规则引擎自定义校验类
 */
public enum RuleEngineValidatorEnum {

    // 加班方案（加班规则3）：工时切分配置的生效日期
    OTP3("otp3", "kd.wtc.wtp.business.ruleenging.OtRuleEngineValidator");

    private final String planType;
    private final String className;

    RuleEngineValidatorEnum(String planType, String className) {
        this.planType = planType;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public static RuleEngineValidatorEnum getEnumByPlanType(String planType) {
        for (RuleEngineValidatorEnum value : values()) {
            // The match is exact and case-sensitive; because equals is called on the stored value,
            // a null planType matches nothing rather than throwing.
            if (value.planType.equals(planType)) {
                return value;
            }
        }
        return null;
    }
}
