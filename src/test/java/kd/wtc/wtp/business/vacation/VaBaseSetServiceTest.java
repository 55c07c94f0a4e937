/*
 * Tests that parseVaSceneRule turns the dynamic properties of the seeded scene rule config into
 * captions keyed by input number and property name. The person input lists gender and birthday
 * over hrpi_person, while the vacation input has an empty dynprop and no input object.
 */
package kd.wtc.wtp.business.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Store;

class VaBaseSetServiceTest {
    @BeforeEach
    void seed() {
        Store.reset();
        Launcher.load("{\"wtbd_scenerulecfg\":[{\"id\":1807898543386553344,\"entryentity\":["
                + "{\"inputnumber\":\"person\",\"inputname\":\"人员\",\"inputobject\":{\"number\":\"hrpi_person\"},"
                + "\"dynprop\":\"[{\\\"Name\\\":\\\"gender\\\"},{\\\"Name\\\":\\\"birthday\\\",\\\"fDName\\\":\\\"生日\\\"}]\"},"
                + "{\"inputnumber\":\"va\",\"inputname\":\"假期\",\"dynprop\":\"\"}]}]}");
    }

    @Test
    void captionsEachSceneFieldByItsGivenOrMetadataName() {
        Map<String, String> captions = new TreeMap<>();
        // The locale values are copied into a TreeMap, so the comparison ignores the type and
        // order of the returned map.
        new VaBaseSetService().parseVaSceneRule().forEach((key, caption) -> captions.put(key, caption.getLocaleValue()));

        // Birthday uses its given fDName. Gender has none and is expected to get 性别 from
        // hrpi_person's metadata. The vacation input adds no key.
        assertEquals(Map.of("person.gender", "人员.性别", "person.birthday", "人员.生日"), captions);
    }
}
