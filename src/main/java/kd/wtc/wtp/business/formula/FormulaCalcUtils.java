/*
 * Reads formula operand unique codes, whose last "$"-separated segment is a numeric id, and tells
 * attendance-item codes from constant-parameter codes by checking for the entity number as a
 * substring.
 */
package kd.wtc.wtp.business.formula;

public class FormulaCalcUtils {

    /**
     * 从uniqueCode中获取考勤项目的boid, 非考勤项目返回-1.
     */
    public static Long getAttItemBoIdByCode(String uniqueCode) {
        if (isAttItemCode(uniqueCode)) {
            // The "$" is escaped because split takes a regex. For "a$wtbd_attitem$123" the last
            // segment "123" is parsed to 123; a non-numeric tail throws NumberFormatException.
            String[] strings = uniqueCode.split("\\$");
            String boId = strings[strings.length - 1];
            return Long.parseLong(boId);
        } else {
            return -1L;
        }
    }

    /**
     * 从uniqueCode中获取常量参数的id
     */
    public static Long getConstParamBoIdByCode(String uniqueCode) {
        // No type check here: a null code throws NullPointerException, and a non-numeric last
        // segment throws NumberFormatException.
        String[] strings = uniqueCode.split("\\$");
        String boId = strings[strings.length - 1];
        return Long.parseLong(boId);
    }

    public static boolean isAttItemCode(String uniqueCode) {
        if (uniqueCode != null) {
            // Plain substring test, so the entity number may appear anywhere in the code.
            return uniqueCode.contains("wtbd_attitem");
        } else {
            return false;
        }
    }

    public static boolean isConstParamCode(String uniqueCode) {
        if (uniqueCode != null) {
            return uniqueCode.contains("wtbd_constparam");
        } else {
            return false;
        }
    }

}
