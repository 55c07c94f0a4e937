/*
 * Tests CoordinationService against examples/coordination.json. getSceneInputParam lists the input
 * fields of each scene object, and getCoordinationMatchRes matches a policy's rules against the
 * given params and writes the result into a file object.
 */
package kd.wtc.wtp.business.coordination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Launcher;
import standin.Store;

class CoordinationServiceTest {
    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/coordination.json")));
    }

    @Test
    void sceneInputsAreTheFieldsOfEachInputObjectAndAPlainInputHasNone() {
        Map<String, Set<String>> inputs = CoordinationService.getInstance().getSceneInputParam();

        assertEquals(Set.of("adminorg", "position", "depemp"), inputs.get("hrpi_empposorgrel"));
        assertEquals(Set.of("empgroup"), inputs.get("hspm_ermanfile"));
        // A plain input such as laborrelstatus maps to an empty set rather than being absent.
        assertEquals(Set.of(), inputs.get("laborrelstatus"));
    }

    @Test
    void theMatchedRuleFillsTheFileAndAnUnmatchedPolicyGivesItsDefault() {
        Map<String, Object> params = new HashMap<>();
        DynamicObject rel = new DynamicObject();
        rel.set("adminorg", 200009L);
        params.put("hrpi_empposorgrel", rel);
        params.put("currentLogOrgId", 100001L);
        // An empty wtp_attfilebase object receives the match results, and the same object is
        // reused for the second match.
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").generateEmptyDynamicObject();

        // Admin org 200009 matches no rule of policy 300001, so ws gets the default 400002 and
        // atttag stays null.
        CoordinationService.getInstance().getCoordinationMatchRes(300001L, params, file);
        assertEquals(400002L, file.getLong("ws"));
        assertEquals(null, file.get("atttag"));

        // With org 200001 a rule matches, which sets ws to 400001 and atttag to 500001.
        rel.set("adminorg", 200001L);
        CoordinationService.getInstance().getCoordinationMatchRes(300001L, params, file);
        assertEquals(400001L, file.getLong("ws"));
        assertEquals(500001L, file.getLong("atttag"));

        // The unknown policy 399999 makes the call throw KDBizException.
        assertThrows(KDBizException.class, () -> CoordinationService.getInstance().getCoordinationMatchRes(399999L, params, file));
    }
}
