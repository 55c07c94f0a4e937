/*
 * Tests the upgrade that copies rule-engine policies from the old overtime and travel scenes onto
 * their v2 scenes, rewrites their rule conditions, and points rule associations at the copies. The
 * seed has scenes 1 and 2 with v2 counterparts 11 and 12. It also has overtime policy 81 with one
 * rule, travel policy 82 without rules, policy 83 already on scene 12, and three associations.
 * startUpgradeTask runs with no arguments, and the results are read back from the store.
 */
package kd.wtc.wtp.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.ruleenging.RuleEngingService;
import standin.Launcher;
import standin.Store;

class RuleEngineUpgradeServiceTest {

    /** The code the rule-engine code rule gives third: the number the travel copy will ask for. */
    private String thirdCode;

    @BeforeEach
    void seed() {
        Store.reset();
        // The second reset restarts the store, so the upgrade's calls to the code rule are
        // expected to yield the same sequence. The overtime copy uses two codes, one for its
        // number and one for its rule's name, which leaves the third for the travel copy.
        RuleEngingService.getCodeRuleNumber();
        RuleEngingService.getCodeRuleNumber();
        thirdCode = RuleEngingService.getCodeRuleNumber();
        Store.reset();
        // The filter condition is a JSON string inside the seed JSON, hence the double escaping.
        // T01 filters by admin org on hrpi_depemp. T02 filters by folk on hrpi_pernontsprop and
        // carries display texts but no value.
        String condition = "\"{\\\"conditionList\\\":[{\\\"name\\\":\\\"T01\\\",\\\"param\\\":\\\"hrpi_depemp.hrpi_depemp.adminorg.id\\\",\\\"operators\\\":\\\"in\\\",\\\"value\\\":\\\"1\\\"},"
                + "{\\\"name\\\":\\\"T02\\\",\\\"param\\\":\\\"hrpi_pernontsprop.hrpi_pernontsprop.folk.id\\\",\\\"displayParam\\\":\\\"民族\\\",\\\"operators\\\":\\\"==\\\",\\\"displayValue\\\":\\\"汉族\\\"}],"
                + "\\\"conditionExpressStr\\\":\\\"T01 and T02\\\"}\"";
        // Policy 83 takes the number TP plus the third code on scene 12 in advance, so the travel
        // copy's number collides with it.
        Launcher.load("{\"brm_scene\":[{\"id\":1,\"number\":\"wtc_scene_otp\"},{\"id\":2,\"number\":\"wtc_scene_tp\"},"
                + "{\"id\":11,\"number\":\"wtc_scene_otp_v2\"},{\"id\":12,\"number\":\"wtc_scene_tp_v2\"}],"
                + "\"brm_policy_edit\":[{\"id\":81,\"name\":\"加班_1\",\"number\":\"OTP\",\"scene\":{\"id\":1},\"entryrulelist\":[{\"rulenumber\":\"R1\","
                + "\"rulename\":{\"zh_CN\":\"规则一\"},\"ruledescription\":{\"zh_CN\":\"说明\"},\"filtercondition\":" + condition + "}]},"
                + "{\"id\":82,\"name\":\"出差\",\"number\":\"TP\",\"scene\":{\"id\":2}},"
                + "{\"id\":83,\"name\":\"已有\",\"number\":\"TP" + thirdCode + "\",\"scene\":{\"id\":12}}],"
                + "\"wtp_ruleassociation\":[{\"id\":91,\"policyid\":81,\"ruleset\":\"2\"},{\"id\":92,\"policyid\":82,\"ruleset\":\"2\"},"
                + "{\"id\":93,\"policyid\":81,\"ruleset\":\"1\"}]}");
    }

    @Test
    void copiesPoliciesToTheV2ScenesAndRepointsTheirAssociations() {
        new RuleEngineUpgradeService().startUpgradeTask();

        // Exactly one policy is expected on scene 11. Its name keeps 加班, drops the _1 suffix and
        // appends the code taken from its number. For example, number OTP5 would give the name
        // 加班5.
        List<DynamicObject> copies = Store.find("brm_policy_edit", new QFilter("scene.id", "=", 11L));
        assertEquals(1, copies.size());
        DynamicObject copy = copies.get(0);
        String code = copy.getString("number").substring("OTP".length());
        assertEquals("加班" + code, copy.getString("name"));
        DynamicObject rule = copy.getDynamicObjectCollection("entryrulelist").get(0);
        // The rule name should start with 无效规则 but not with the policy's code. The description
        // should list only conditions that have display texts, here just T02, written as display
        // field, operator and display value.
        assertTrue(rule.getString("rulename").startsWith("无效规则"));
        assertNotEquals("无效规则" + code, rule.getString("rulename"));
        assertEquals("升级前的条件：民族 == 汉族；", rule.getString("ruledescription"));
        JSONObject condition = JSON.parseObject(rule.getString("filtercondition"));
        // The expression string is kept. T01's hrpi_depemp param is remapped to the same path on
        // wtp_attfilebase, while T02's folk param becomes wtp_attfilebase.number.
        assertEquals("T01 and T02", condition.getString("conditionExpressStr"));
        assertEquals("wtp_attfilebase.wtp_attfilebase.adminorg.id", condition.getJSONArray("conditionList").getJSONObject(0).getString("param"));
        assertEquals("wtp_attfilebase.wtp_attfilebase.number", condition.getJSONArray("conditionList").getJSONObject(1).getString("param"));

        assertEquals(copy.getLong("id"), Store.find("wtp_ruleassociation", new QFilter("id", "=", 91L)).get(0).getLong("policyid"));
        // the travel copy's number is taken: the rule app refuses it and the association keeps its policy
        assertEquals(82L, Store.find("wtp_ruleassociation", new QFilter("id", "=", 92L)).get(0).getLong("policyid"));
        // Association 93 points at the same policy as 91 but has ruleset 1, and it is expected to
        // stay on 81. So only the ruleset 2 association of that policy is repointed.
        assertEquals(81L, Store.find("wtp_ruleassociation", new QFilter("id", "=", 93L)).get(0).getLong("policyid"));
    }
}
