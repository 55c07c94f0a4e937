/*
 * Checks RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue, which reads one named field
 * from one element of an array whose elements are maps or JSON object texts. The first case runs
 * through Launcher with an argument file; the others call the method directly.
 */
package kd.wtc.wtp.business.cumulate.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import standin.Launcher;

class RetrievalItemArrUtilsTest {
    @Test
    void readsOneFieldOfOneRowOfMapsOrJsonTexts() throws Exception {
        assertEquals("N", Launcher.run("kd.wtc.wtp.business.cumulate.formula.RetrievalItemArrUtils#getRetrievalItemArrLineDetailValue",
                Files.readString(Path.of("examples/quota/retrieval.json"))));

        Map<String, Object> row = new LinkedHashMap<>(Map.of("minutes", 12));
        // A map row returns its value as stored, here the integer 12 for minutes.
        assertEquals(12, RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(new Object[]{row}, 0, "minutes"));
        // Index 1 selects the second text, so field a reads 3.
        assertEquals(3, RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(new Object[]{"{\"a\":1}", "{\"a\":3}"}, 1, "a"));
    }

    @Test
    void aRowOutsideTheArrayOrAMissingFieldIsRefused() {
        KDBizException outside = assertThrows(KDBizException.class,
                () -> RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(new Object[]{"{\"a\":1}"}, 1, "a"));
        // Index 1 is outside a one-element array, and the message carries both the index and the
        // array length, 1 and 1.
        assertEquals("所读取的行数（1）超出可读取的数据范围（1）。", outside.getMessage());
        // A field missing from an existing row is refused as well.
        assertThrows(KDBizException.class, () -> RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(new Object[]{"{\"a\":1}"}, 0, "b"));
        // An element that is neither a map nor a JSON text, here the integer 7, is also refused.
        assertThrows(KDBizException.class, () -> RetrievalItemArrUtils.getRetrievalItemArrLineDetailValue(new Object[]{7}, 0, "a"));
    }
}
