/* Stand-in for the platform's retrieval data types. */
package kd.wtc.wtbd.common.constants.retrieval;

import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

public enum WTCDataTypeEnum {
    NUM, TEXT, BOOLEAN, DATE;

    /** The type of a scene field's item type ("number", "boolean", "date"; any other is text). */
    public static WTCDataTypeEnum ofItemType(String itemType) {
        if ("number".equals(itemType)) {
            return NUM;
        }
        if ("boolean".equals(itemType)) {
            return BOOLEAN;
        }
        return "date".equals(itemType) ? DATE : TEXT;
    }

    /** The type of a formula data type; one with no own type here (or none) is text. */
    public static WTCDataTypeEnum of(DataTypeEnum type) {
        if (type == DataTypeEnum.NUM) {
            return NUM;
        }
        return type == DataTypeEnum.DATE ? DATE : TEXT;
    }

    /** The type's name, as the formula engine takes it. */
    public String getType() {
        return name();
    }
}
