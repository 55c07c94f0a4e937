/*
 * Tests how time-cut condition JSON is validated and compared. Each condition is built from an
 * expression type and triples of field, operator and value. Validation failures are expected as
 * KDBizException, with the caller's label at the front of the message.
 */
package kd.wtc.wtp.business.timecut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

class TimeCutValidatorHelperTest {
    /**
     * Builds {"conditionExpressType":type,"conditionList":[...]} with one item per three
     * arguments, naming the items A, B, C in order. For example, six parts give items A and B. The
     * argument count must be a multiple of three, or parts[i + 1] runs past the array.
     */
    private static String condition(String type, String... parts) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < parts.length; i += 3) {
            list.append(i == 0 ? "" : ",").append("{\"name\":\"").append((char) ('A' + i / 3)).append("\",\"param\":\"").append(parts[i])
                    .append("\",\"operators\":\"").append(parts[i + 1]).append("\",\"value\":\"").append(parts[i + 2]).append("\"}");
        }
        return "{\"conditionExpressType\":\"" + type + "\",\"conditionList\":[" + list + "]}";
    }

    @Test
    void checksConditionsAndNamesTheIncompleteOne() {
        // The test expects true for an empty condition and false for a complete one.
        assertTrue(TimeCutValidatorHelper.checkCondition("工作日", ""));
        assertFalse(TimeCutValidatorHelper.checkCondition("工作日", condition("0", "shift.off", "==", "1")));
        // The second item has an empty value, so the error names condition B after the label that
        // was passed in.
        KDBizException error = assertThrows(KDBizException.class,
                () -> TimeCutValidatorHelper.checkCondition("休息日", condition("0", "shift.off", "==", "1", "attfile.group", "in", "")));
        assertEquals("休息日：条件B未设置完整，请设置字段和值。", error.getMessage());
        // The operator ~ with a complete field and value is also expected to raise KDBizException.
        assertThrows(KDBizException.class, () -> TimeCutValidatorHelper.checkCondition("休息日", condition("0", "shift.off", "~", "1")));
    }

    @Test
    void comparesConditionsAsMultisetsOfTheSameExpressionType() {
        // This condition holds a==1 twice and bin2 once. Reordering the items keeps it equal.
        // Holding bin2 twice instead makes it differ, so duplicate items count. Changing the
        // expression type to 1 makes it differ even when the items are identical.
        String one = condition("0", "a", "==", "1", "b", "in", "2", "a", "==", "1");
        assertFalse(TimeCutValidatorHelper.unSameCondition(one, condition("0", "b", "in", "2", "a", "==", "1", "a", "==", "1")));
        assertTrue(TimeCutValidatorHelper.unSameCondition(one, condition("0", "b", "in", "2", "b", "in", "2", "a", "==", "1")));
        assertTrue(TimeCutValidatorHelper.unSameCondition(one, condition("1", "a", "==", "1", "b", "in", "2", "a", "==", "1")));
        assertTrue(TimeCutValidatorHelper.isAllSame(one, "a==1", "b==2", "bin2"));
    }
}
