package kd.wtc.wtp.enums.coordination;

/**
 * Card value the coordination rule returns for the attendance file's card.
 */
public enum AttCardTypeEnum {
    SAMEJOBNUMBER("samejobnumber");

    private final String code;

    AttCardTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
