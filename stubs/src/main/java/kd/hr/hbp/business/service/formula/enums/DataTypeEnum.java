/* Stand-in for the HR platform's formula data types; a constant parameter's type code is the type's name. */
package kd.hr.hbp.business.service.formula.enums;

public enum DataTypeEnum {
    TEXT, NUM, DATE, ARRAY_OBJECT, OBJECT;

    /** The type of a code, in any letter case; null when no type has that name. */
    public static DataTypeEnum getDataType(String code) {
        for (DataTypeEnum type : values()) {
            if (type.name().equalsIgnoreCase(code)) {
                return type;
            }
        }
        return null;
    }
}
