/*
 * Checks FormulaRuleService against examples/formula.json: the filters it builds for choosing
 * accounting steps, applied here through Store.find, and the map from formula config id to result
 * item. stepIds turns the filter list into an array and returns matched step ids in store order.
 */
package kd.wtc.wtp.business.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Launcher;
import standin.Store;

class FormulaRuleServiceTest {
    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/formula.json")));
    }

    private static List<Long> stepIds(List<QFilter> filters) {
        return Store.find("wtp_accountsteps", filters.toArray(new QFilter[0])).stream()
                .map(step -> step.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void stepF7ListsThePlansInUseStepsOfTheSceneAndNothingWithoutADate() {
        FormulaRuleService service = new FormulaRuleService();

        // With 1 May 2024 and 5001, steps 5101 and 5103 match, adding 2 narrows the match to 5103,
        // and a null date gives filters that match no step.
        assertEquals(List.of(5101L, 5103L), stepIds(service.getAccountStepF7Filter(WTCDateUtils.toDate(java.time.LocalDate.of(2024, 5, 1)), 5001L)));
        assertEquals(List.of(5103L), stepIds(service.getAccountStepF7Filter(WTCDateUtils.toDate(java.time.LocalDate.of(2024, 5, 1)), 5001L, "2")));
        assertEquals(List.of(), stepIds(service.getAccountStepF7Filter(null, 5001L)));
    }

    @Test
    void configResultItemMapLeavesOutConfigsWhoseItemIsMissing() {
        // Three config ids give two entries, because config 6003 is left out when its item is
        // missing.
        Map<Long, DynamicObject> map = new FormulaRuleService().getFormulaConfigResultItemMap(new Object[]{6001L, 6002L, 6003L});

        assertEquals(2, map.size());
        assertEquals("加班时长", map.get(6001L).getString("name"));
        assertEquals(2002L, map.get(6002L).getLong("id"));
    }
}
