/*
 * Checks OverworkRuleUtil against time-cut configurations and rule-engine policies loaded into a
 * reset Store. checkTimeCutIdFirstBsed compares a plan start date with a cut's date-type period
 * and cut-item effective dates, and returns null when the cut passes or a message when it does
 * not. isNewTimeCut reads an overtime-plan form model and decides by rule-set way: either from the
 * linked policy's scene or from the otscene field.
 */
package kd.wtc.wtp.business.overtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import standin.FormView;
import standin.Launcher;
import standin.Store;
import standin.Values;

class OverworkRuleUtilTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Cut 1 has both dates equal to the plan start used below. Cut 2 has an earlier date-type
        // period but a later cut item. Cut 3 has both dates later. Cut 4 has no date-type period
        // and a later cut item with iscutattitem false. Policy 81 has scene 31001 and policy 82
        // has scene 31010.
        Launcher.load("{\"wtp_timecut\":["
                + "{\"id\":1,\"timecutentry\":[{\"datetypetime\":{\"firstbsed\":\"2024-03-01\"},\"cutattitem\":{\"firstbsed\":\"2024-03-01\"},\"iscutattitem\":true}]},"
                + "{\"id\":2,\"timecutentry\":[{\"datetypetime\":{\"firstbsed\":\"2024-01-01\"},\"cutattitem\":{\"firstbsed\":\"2024-06-01\"},\"iscutattitem\":true}]},"
                + "{\"id\":3,\"timecutentry\":[{\"datetypetime\":{\"firstbsed\":\"2024-06-01\"},\"cutattitem\":{\"firstbsed\":\"2024-06-01\"},\"iscutattitem\":true}]},"
                + "{\"id\":4,\"timecutentry\":[{\"cutattitem\":{\"firstbsed\":\"2024-06-01\"},\"iscutattitem\":false}]}],"
                + "\"brm_policy_edit\":[{\"id\":81,\"scene\":{\"id\":31001}},{\"id\":82,\"scene\":{\"id\":31010}}]}");
    }

    @Test
    void checksTheTimeCutDatesAgainstThePlanStart() {
        // Equal dates pass, so the rule accepts a plan starting on the same day.
        assertNull(OverworkRuleUtil.checkTimeCutIdFirstBsed(1L, Values.toDate("2024-03-01")));
        assertEquals("加班方案生效日期应晚于或等于所选工时切分配置的“班次内时长”考勤项目的生效日期。",
                OverworkRuleUtil.checkTimeCutIdFirstBsed(2L, Values.toDate("2024-03-01")));
        // Cut 3 fails both dates, yet only the date-type message is returned, so that check is
        // reported ahead of the cut-item check.
        assertEquals("加班方案生效日期应晚于所选工时切分配置的“日期类型时段”生效日期。",
                OverworkRuleUtil.checkTimeCutIdFirstBsed(3L, Values.toDate("2024-03-01")));
        // Cut 4's later cut-item date is not reported, because the cut has iscutattitem false and
        // no date-type period.
        assertNull(OverworkRuleUtil.checkTimeCutIdFirstBsed(4L, Values.toDate("2024-03-01")));
    }

    @Test
    void tellsTimeCutPlansByTheirRuleEngineSceneOrTheirOvertimeScene() throws Exception {
        // With setruleway "2" the policy's scene decides: 81 (scene 31001) is new and 82 (scene
        // 31010) is not. With "1", otscene "1" gives false and a missing otscene gives true.
        assertTrue(OverworkRuleUtil.isNewTimeCut(view("{\"setruleway\":\"2\",\"policyid\":81}")));
        assertFalse(OverworkRuleUtil.isNewTimeCut(view("{\"setruleway\":\"2\",\"policyid\":82}")));
        assertFalse(OverworkRuleUtil.isNewTimeCut(view("{\"setruleway\":\"1\",\"otscene\":\"1\"}")));
        assertTrue(OverworkRuleUtil.isNewTimeCut(view("{\"setruleway\":\"1\"}")));
    }

    private static IFormView view(String model) throws Exception {
        return FormView.from(JSON.parseObject("{\"formId\":\"wtp_otplan\",\"model\":" + model + "}"), null);
    }
}
