/*
 * Maps the result keys of the file business-data checks to enum constants, one per kind of linked
 * bill or record.
 */
package kd.wtc.wtp.common.enums;

/**
 * 档案关联的业务数据类型，code 与校验结果的键相同
 */
public enum FileCheckBusDataEnum {

    OT("otBillData"),
    VA("vaBillData"),
    BUS("tpBillData"),
    SUP("supBillData"),
    SIGN_CARD("signCardData"),
    SWS("swsBillData"),
    ATT_PUSH("attPushData"),
    BATCH_VA("batchVaBillData");

    private final String code;

    FileCheckBusDataEnum(String code) {
        this.code = code;
    }

    /**
     * Scans all eight constants in order, e.g. "otBillData" gives OT; a null or unknown code
     * matches none and yields null.
     */
    public static FileCheckBusDataEnum getEnumByCode(String code) {
        for (FileCheckBusDataEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
