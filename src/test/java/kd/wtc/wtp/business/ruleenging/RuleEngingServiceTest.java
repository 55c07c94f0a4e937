/*
 * Checks RuleEngingService on overtime plans that use the rule engine, with two time cuts and two
 * policies seeded into a reset Store. Cases cover name numbering, how the embedded rule page is
 * shown for a plan, how a policy's rows are filled when old overtime scenes become time-cut
 * results, and validation of rules and time-cut start dates. The helpers plan and shown build a
 * plan view and return the child page that genShowRuleEngingPage opened.
 */
package kd.wtc.wtp.business.ruleenging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.controls.DefaultResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.portal.util.DateUtils;
import standin.FormView;
import standin.Launcher;
import standin.Store;
import standin.Values;

class RuleEngingServiceTest {
    /**
     * Formats one result entry as JSON with an index and an otscene value. Its quotes are already
     * escaped for nesting inside a JSON string that itself sits inside a Java string literal.
     */
    private static final String OT_SCENE = "{\\\"index\\\":%d,\\\"param\\\":\\\"otscene\\\",\\\"value\\\":\\\"%s\\\"}";

    @BeforeEach
    void seed() {
        Store.reset();
        // Cut 1010 starts early. Cut 1020 starts later and has a date-type period with the same
        // later date. Policy 81 (scene 31010) defaults otscene to "2" and has rule R1 with
        // condition T01 or T02, whose results set otscene "1,3" at index 0 and "1" at index 1.
        // Policy 82 has scene 31001.
        Launcher.load("{\"wtp_timecut\":[{\"id\":1010,\"name\":\"工作日切分\",\"firstbsed\":\"2024-01-01\"},"
                + "{\"id\":1020,\"name\":\"休息日切分\",\"firstbsed\":\"2024-06-01\",\"timecutentry\":[{\"datetypetime\":{\"firstbsed\":\"2024-06-01\"}}]}],"
                + "\"brm_policy_edit\":[{\"id\":81,\"name\":\"加班策略\",\"scene\":{\"id\":31010},\"retrundefault\":true,"
                + "\"results\":\"{\\\"resultList\\\":[" + String.format(OT_SCENE, 0, "2") + "]}\",\"entryrulelist\":["
                + "{\"rulenumber\":\"R1\",\"ruleorder\":100,\"filtercondition\":\"{\\\"conditionList\\\":[{\\\"name\\\":\\\"T01\\\",\\\"displayParam\\\":\\\"职级\\\","
                + "\\\"operators\\\":\\\"==\\\",\\\"displayValue\\\":\\\"P9\\\"},{\\\"name\\\":\\\"T02\\\",\\\"displayParam\\\":\\\"性别\\\",\\\"operators\\\":\\\"is_null\\\"}],"
                + "\\\"conditionExpressStr\\\":\\\"( T01 or T02 )\\\"}\",\"filterresult\":\"{\\\"resultList\\\":["
                + String.format(OT_SCENE, 0, "1,3") + "," + String.format(OT_SCENE, 1, "1") + "]}\"}]},"
                + "{\"id\":82,\"scene\":{\"id\":31001}}]}");
    }

    @Test
    void countsPolicyAndRuleNamesPerDay() {
        // The expected values show that policy names share one running number across prefixes (P
        // gets 0001, Q gets 0002). Rule names count separately from 0001, appended to today's date
        // with no separator.
        assertEquals("P_0001", RuleEngingService.getPolicyName("P"));
        assertEquals("Q_0002", RuleEngingService.getPolicyName("Q"));
        assertEquals("WTC_RULE_" + DateUtils.formatDate(new Date(), "yyyy-MM-dd") + "0001", RuleEngingService.getRuleName());
    }

    @Test
    void embedsTheRulePageOfAnOvertimePlanAsTheThirdVersionUnlessLocked() throws Exception {
        // Policy 81 (scene 31010) in EDIT status gets otp3 with removeOldOtScene true, while in
        // VIEW it gets otp. Policy 82 (scene 31001, the scene isNewTimeCut accepts) gets otp3 even
        // in VIEW, but without removing old scenes.
        FormShowParameter edit = shown(plan("EDIT", 81));
        assertEquals("otp3", edit.getCustomParam("planFlag"));
        assertEquals(true, edit.getCustomParam("removeOldOtScene"));
        assertEquals("otp", shown(plan("VIEW", 81)).getCustomParam("planFlag"));
        FormShowParameter view = shown(plan("VIEW", 82));
        assertEquals("otp3", view.getCustomParam("planFlag"));
        assertEquals(false, view.getCustomParam("removeOldOtScene"));
    }

    @Test
    void fillsTheRuleRowsWithOldOvertimeScenesTurnedIntoTimeCuts() throws Exception {
        // These custom params select rule set 2, policy 81 and removal of old overtime scenes,
        // which drives the conversion checked below.
        IFormView view = FormView.from(JSON.parseObject("{\"formId\":\"wtp_ruleenging\",\"customParams\":"
                + "{\"ruleset\":\"2\",\"policy\":81,\"removeOldOtScene\":true}}"), null);
        DefaultResult defaultResult = new DefaultResult();

        RuleEngingService.initViewAndEidtData(view, defaultResult);

        // The policy field holds the policy's name, not its id.
        assertEquals("加班策略", view.getModel().getValue("policy"));
        // The default otscene "2" becomes cut id 1020. The rule's two otscene entries collapse
        // into a single time-cut result at index 0 whose preview names cut 1010.
        assertTrue(defaultResult.getValue().contains("\"value\":\"1020\""));
        List<DynamicObject> rows = view.getModel().getEntryEntity("entryrulelist");
        assertEquals(1, rows.size());
        // The preview substitutes each condition's display name and an operator caption into the
        // expression, keeping its parentheses and order.
        assertEquals("( 职级 等于 P9 or 性别 为空 )", rows.get(0).getString("filterconditionpreview"));
        assertEquals("工时切分配置：工作日切分", rows.get(0).getString("filterresultpreview"));
        assertEquals(0, JSON.parseObject(rows.get(0).getString("filterresult")).getJSONArray("resultList").getJSONObject(0).getIntValue("index"));
    }

    @Test
    void refusesIncompleteRulesAndTimeCutsStartingAfterThePlan() throws Exception {
        IFormView view = FormView.from(JSON.parseObject("{\"formId\":\"wtp_ruleenging\"}"), null);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();
        // A time-cut result with no value fails and also cancels the operation through args.
        assertFalse(RuleEngingService.validRuleResult(view, args, "{\"resultList\":[{\"param\":\"timecut.wtp_timecut.id\"}]}"));
        assertTrue(args.isCancel());
        // Null args is accepted here because the condition passes and nothing has to be cancelled.
        assertTrue(RuleEngingService.validCondition(view, null, "{\"conditionList\":[{\"name\":\"T01\",\"param\":\"a\",\"operators\":\"==\"}],\"conditionExpressStr\":\"T01\"}"));

        String results = "{\"resultList\":[{\"param\":\"timecut.wtp_timecut.id\",\"value\":\"1010,1020\"}]}";
        // Cut 1020 starts after the plan, so the message names it, while 1010 passes. A plan
        // starting the same day as 1020 gives an empty string.
        assertEquals("工时切分配置“休息日切分”的最早生效日期晚于当前加班方案的生效日期。",
                RuleEngingService.compareBsedWithPlanFirstBsed(results, Values.toDate("2024-03-01"), "wtp_timecut", "加班方案", "工时切分配置"));
        assertEquals("", RuleEngingService.compareBsedWithPlanFirstBsed(results, Values.toDate("2024-06-01"), "wtp_timecut", "加班方案", "工时切分配置"));
        // Only plan flag otp3 applies the date-type period check, which 1020's later period fails.
        // Under otp the same input passes.
        assertEquals("加班方案生效日期应晚于所选工时切分配置的“日期类型时段”生效日期。",
                RuleEngingService.getInstance().customValidator(results, "otp3", Values.toDate("2024-03-01")));
        assertEquals("", RuleEngingService.getInstance().customValidator(results, "otp", Values.toDate("2024-03-01")));
    }

    private static IFormView plan(String status, long policyId) throws Exception {
        return FormView.from(JSON.parseObject("{\"formId\":\"wtp_otplan\",\"status\":\"" + status + "\",\"model\":{\"policyid\":"
                + policyId + ",\"setruleway\":\"2\",\"status\":\"A\"}}"), null);
    }

    /**
     * The child page id is read from the page cache key "childpageid", and the assertion pins the
     * panel the page opens into.
     */
    private static FormShowParameter shown(IFormView view) {
        RuleEngingService.genShowRuleEngingPage(view);
        FormShowParameter shown = view.getView(view.getPageCache().get("childpageid")).getFormShowParameter();
        assertEquals("flexpanelap1", shown.getOpenStyle().getTargetKey());
        return shown;
    }
}
