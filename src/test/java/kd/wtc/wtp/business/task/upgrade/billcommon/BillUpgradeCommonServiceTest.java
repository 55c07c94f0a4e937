/*
 * Checks the shared helpers of BillUpgradeCommonService on overtime plans and rules seeded into a
 * reset Store. queryNeedUpdatePlan finds plans still needing a rule, getCurrentRuleByIds maps
 * business ids to their current rule versions, and genRuleCommonInfo builds an unsaved rule object
 * from a plan.
 */
package kd.wtc.wtp.business.task.upgrade.billcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Launcher;
import standin.Store;

class BillUpgradeCommonServiceTest {
    private final BillUpgradeCommonService service = new BillUpgradeCommonService();

    @BeforeEach
    void seed() {
        Store.reset();
        // Plan 1001 is plain. 1002 appears in a rule association with rule set 2, 1003 already has
        // a rule and 1004 is system preset. Rule 1200 has a current and an older version.
        Launcher.load("{\"wtp_otplan\":[{\"id\":1001,\"issyspreset\":false,\"createtime\":\"2024-01-01\"},"
                + "{\"id\":1002,\"issyspreset\":false,\"createtime\":\"2024-01-01\"},"
                + "{\"id\":1003,\"issyspreset\":false,\"createtime\":\"2024-01-01\",\"otrule\":{\"id\":1201}},"
                + "{\"id\":1004,\"issyspreset\":true,\"createtime\":\"2024-01-01\"}],"
                + "\"wtp_ruleassociation\":[{\"id\":1002,\"ruleset\":\"2\"}],"
                + "\"wtp_otrule\":[{\"id\":1201,\"boid\":1200,\"iscurrentversion\":true},{\"id\":1202,\"boid\":1200,\"iscurrentversion\":false}]}");
    }

    @Test
    void findsPlansNeitherOnTheEngineNorWithARuleAndTheirCurrentRules() {
        List<DynamicObject> plans = service.queryNeedUpdatePlan("wtp_otplan", "otrule");

        // Only 1001 remains: the engine-linked, ruled and preset plans are all excluded.
        assertEquals(1, plans.size());
        assertEquals(1001L, plans.get(0).getLong("id"));
        // The map is keyed by the current version's id, so the older 1202 is left out.
        assertEquals(Set.of(1201L), service.getCurrentRuleByIds(Set.of(1200L), "wtp_otrule").keySet());
    }

    @Test
    void buildsAnUnsavedRuleVersionFromAPlan() {
        DynamicObject plan = Launcher.toObject(JSON.parseObject("{\"number\":\"P01\",\"name\":\"Plan\",\"hisversion\":\"3\","
                + "\"bsed\":\"2024-01-01\",\"bsled\":\"2999-12-31\",\"createorg\":{\"id\":100},\"useorg\":{\"id\":101},\"ctrlstrategy\":\"5\"}"));

        DynamicObject rule = service.genRuleCommonInfo("wtp_otrule", plan, 77L);

        // Number and name both follow value_bsed_hisversion, here P01 and Plan with version 3.
        assertEquals("P01_2024-01-01_3", rule.getString("number"));
        assertEquals("Plan_2024-01-01_3", rule.getLocaleString("name").getLocaleValue_zh_CN());
        assertEquals(100L, rule.getLong("createorg"));
        assertEquals(101L, rule.getLong("useorg"));
        // The id passed in becomes the rule's id, and the empty written map shows that nothing was
        // saved.
        assertEquals(77L, rule.getLong("id"));
        assertEquals(Map.of(), Store.written());
    }
}
