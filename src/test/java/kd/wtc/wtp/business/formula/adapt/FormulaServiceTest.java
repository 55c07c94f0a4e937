/*
 * Exercises FormulaService against formula and item rows that Launcher loads from
 * examples/formula.json into a freshly reset Store before each test. Each test builds a service
 * through serviceFor, which registers one retrieval dimension per day for attendance file 1001 and
 * then the formula ids. It then calls invokeFormula once per day and reads item values back
 * through value. The cases cover per-day results, a failure while the service is being set up, a
 * failure on an item the retrieval does not serve, and an item answered by a data provider the
 * caller supplies.
 */
package kd.wtc.wtp.business.formula.adapt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import standin.Launcher;
import standin.Store;

class FormulaServiceTest {
    /**
     * Map.of returns an immutable map, so it is copied into a HashMap. The provider key in the
     * third test, "1$constParam", begins with this same scene code.
     */
    private final Map<String, Object> context = new HashMap<>(Map.of("sceneCode", "1"));

    @BeforeEach
    void load() throws Exception {
        // The reset comes before the load so that a formula row edited by one test (6001 is
        // rewritten twice below) never carries into the next test.
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/formula.json")));
    }

    /**
     * Every dimension uses file id 1001, which value() also reads back. With no days the dimension
     * list is empty; the setup-failure case relies on this, because it fails before any day
     * matters.
     */
    private static FormulaService serviceFor(Set<Long> formulaIds, LocalDate... days) {
        FormulaService service = new FormulaService();
        List<RetrievalAttFileDateDimension> dims = new ArrayList<>();
        for (LocalDate day : days) {
            RetrievalAttFileDateDimension dim = new RetrievalAttFileDateDimension();
            dim.setAttFileBoId(1001L);
            dim.setOwnDate(WTCDateUtils.toDate(day));
            dims.add(dim);
        }
        service.addRetrievalDimension(dims);
        service.addFormulaIds(formulaIds);
        return service;
    }

    private static Object value(Map<String, WTCCalResultDetailVO> result, String code) {
        // Results are keyed by the file id as a string, and each sum map is keyed by the item's
        // full unique code. A missing key makes this throw NullPointerException instead of failing
        // an assertion.
        return result.get("1001").getSumResultMap().get(code).getValue();
    }

    @Test
    void formulasRunOnTheFilesItemValuesOfEachDay() throws Exception {
        LocalDate may6 = LocalDate.of(2024, 5, 6);
        LocalDate may7 = LocalDate.of(2024, 5, 7);
        // Both days are registered when the service is built, and each invocation below then
        // evaluates only one of them for the same file.
        FormulaService service = serviceFor(Set.of(6001L, 6002L), may6, may7);

        Map<String, WTCCalResultDetailVO> first = service.invokeFormula(List.of(6001L, 6002L), context, 1001L, may6);
        Map<String, WTCCalResultDetailVO> second = service.invokeFormula(List.of(6001L, 6002L), context, 1001L, may7);

        // assertEquals uses BigDecimal.equals, which compares scale too, so every result must
        // carry six decimal places; 1.5 would not match 1.500000.
        assertEquals(new BigDecimal("1.500000"), value(first, "FM$B$wtbd_attitem$2001"));
        assertEquals(new BigDecimal("1.357143"), value(first, "FM$B$wtbd_attitem$2002"));
        assertEquals(new BigDecimal("0.000000"), value(second, "FM$B$wtbd_attitem$2001"));
        assertEquals(new BigDecimal("1.142857"), value(second, "FM$B$wtbd_attitem$2002"));
    }

    @Test
    void aFormulaThatCannotBeSetUpOrReadsAnUnknownItemFails() {
        // Formula 6005 fails while its id is added inside serviceFor, before any invoke, and the
        // message lists the failing id in brackets.
        KDBizException init = assertThrows(KDBizException.class, () -> serviceFor(Set.of(6005L)));
        assertEquals("公式初始化异常：[6005]", init.getMessage());

        // Pointing 6001's dependent custom item at an id the retrieval does not provide lets
        // construction succeed, so the failure appears only when invokeFormula runs.
        Store.find("wtp_formulaset").stream().filter(f -> f.getLong("id") == 6001L).findFirst().ifPresent(f -> {
            f.set("dependentcustitem", "FM$B$wtbd_scenefieldcfg$3999");
            Store.save("wtp_formulaset", List.of(f));
        });
        FormulaService service = serviceFor(Set.of(6001L), LocalDate.of(2024, 5, 6));
        KDBizException unknown = assertThrows(KDBizException.class,
                () -> service.invokeFormula(List.of(6001L), context, 1001L, LocalDate.of(2024, 5, 6)));
        assertEquals("公式中所使用唯一标识“FM$B$wtbd_scenefieldcfg$3999”，取数项目中未找到。", unknown.getMessage());
    }

    @Test
    void itemsTheRetrievalDoesNotServeComeFromTheCallersProvider() throws Exception {
        DynamicObject formula = Store.find("wtp_formulaset").stream().filter(f -> f.getLong("id") == 6001L).findFirst().get();
        // With this expression the expected 2.250000 is the scene field value minus the provider's
        // 7.25, so scene field 3001 must read 9.5 for file 1001 on that day.
        formula.set("executeexp", "FM$B$wtbd_attitem$2001 = FM$B$wtbd_scenefieldcfg$3001 - FM$B$wtbd_constparam$4001;");
        formula.set("dependentcalitem", "FM$B$wtbd_scenefieldcfg$3001,FM$B$wtbd_constparam$4001");
        Store.save("wtp_formulaset", List.of(formula));
        FormulaService service = serviceFor(Set.of(6001L), LocalDate.of(2024, 5, 6));
        // The provider receives a params map whose "constParam" entry is compared with a Long. It
        // returns 7.25 only for 4001 and 0 for any other id, and an Integer 4001 would not be
        // equal to it.
        service.setDataProviderMap(Map.of("1$constParam", params -> new BigDecimal(params.get("constParam").equals(4001L) ? "7.25" : "0")));

        Map<String, WTCCalResultDetailVO> result = service.invokeFormula(List.of(6001L), context, 1001L, LocalDate.of(2024, 5, 6));

        assertEquals(new BigDecimal("2.250000"), value(result, "FM$B$wtbd_attitem$2001"));
    }
}
