package kd.wtc.wtp.enums.coordination;

/**
 * Message-subscription numbers of the HR events that coordination handles (log msgsubno, file sourcetype).
 */
public enum SubscribeEnum {
    RESIGN("resign"),
    PERSON_ATTACHE_INFO_MDF("personattacheinfomdf"),
    BECOME_FORMAL("becomeformal"),
    CONFIRM_ENTRY("confirmentry"),
    INNER_SHIFT("innershift"),
    OUTER_SHIFT("outershift"),
    EMPENTREL_REVISE("empentrelrevise"),
    TRIALPERIOD_REVISE("trialperiodrevise"),
    EMPPOSORGREL_REVISE("empposorgrelrevise");

    private final String code;

    SubscribeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
