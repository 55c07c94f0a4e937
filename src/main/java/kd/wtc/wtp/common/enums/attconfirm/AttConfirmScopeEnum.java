/*
 * Month choices for the generation range: code A for the previous month, B for the current one.
 */
package kd.wtc.wtp.common.enums.attconfirm;

/**
 * 生成范围的月份：上月、本月
 */
public enum AttConfirmScopeEnum {
    LAST_MOUTH("A"),
    CURRENT_MOUTH("B");

    private final String code;

    AttConfirmScopeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
