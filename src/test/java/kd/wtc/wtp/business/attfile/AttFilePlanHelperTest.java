/*
 * Checks the plan helper in two ways. The first is the plan lookup followed by validation per
 * file. The second is the cut of the current plan list when an imported plan falls inside it.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileJobs.day;
import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class AttFilePlanHelperTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    @SuppressWarnings("unchecked")
    void plansMustExistAndBeCompiledBeforeTheFileStarts() throws Throwable {
        Map<Long, List<String>> result = (Map<Long, List<String>>) run("attfile.AttFilePlanHelper#genRulePlanMap+validatePlan", "plan");

        // File 1101 has a plan but no version covering 2022-06-01 to 2022-12-31. File 1102 has no
        // valid plan at all.
        assertEquals(List.of("标准休假方案在 2022-06-01 至 2022-12-31 期间无有效版本。"), result.get(1101L));
        assertEquals(List.of("未找到休假方案的有效数据。"), result.get(1102L));
    }

    @Test
    @SuppressWarnings("unchecked")
    void anImportedPlanCutsTheCurrentPlanIntoHeadAndTail() throws Throwable {
        Map<String, List<DynamicObject>> result = (Map<String, List<DynamicObject>>) run("attfile.AttFilePlanHelper#cutSchedulePlanList", "plan-cut");

        // The piece from 2024-03-01 to 2024-05-31 splits the plan into a head ending 2024-02-29
        // and a tail from 2024-06-01 to 2999-12-31, all listed in date order.
        List<String> ranges = result.get("newList").stream().map(row -> day(row, "startdate") + ".." + day(row, "enddate")).collect(Collectors.toList());
        assertEquals(List.of("2024-01-01..2024-02-29", "2024-03-01..2024-05-31", "2024-06-01..2999-12-31"), ranges);
    }
}
