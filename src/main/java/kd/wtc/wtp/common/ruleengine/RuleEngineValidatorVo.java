package kd.wtc.wtp.common.ruleengine;

import java.util.Date;

/**
 * What a plan's custom rule-engine validator gets beside the results: the plan's effective date.
 */
public class RuleEngineValidatorVo {

    private Date bsed;

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }
}
