/* Stand-in for the platform's constant-parameter types; the code is the formula data type's name. */
package kd.wtc.wtbs.wtbd.common.enums.constparam;

public enum ConstParamTypeEnum {
    STRING("TEXT"), NUMBER("NUM"), DATE("DATE"), BOOLEAN("BOOLEAN");

    private final String code;

    ConstParamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
