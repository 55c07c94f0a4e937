/*
 * Checks how ExConditionFilterService renders and validates condition JSON, and how
 * ExRefConfigHelper finds the preset items of an exception attribute. CONDITIONS is a template
 * whose %s takes the condition expression; condition A is on attfile.org and B on attfile.enddate.
 * Only two wtbd_attitem rows are seeded, so the lookups resolve to these rows or to null.
 */
package kd.wtc.wtp.business.ex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.wtc.wtp.business.ex.helper.ExRefConfigHelper;
import standin.FormView;
import standin.Launcher;
import standin.Store;

class ExConditionFilterServiceTest {
    private static final String CONDITIONS = "{\"conditionList\":[{\"name\":\"A\",\"param\":\"attfile.org\",\"displayParam\":\"组织\","
            + "\"operators\":\"in\",\"value\":\"100\",\"displayValue\":\"华南\"},{\"name\":\"B\",\"param\":\"attfile.enddate\","
            + "\"displayParam\":\"失效日期\",\"operators\":\"is_null\"}],\"conditionExpressStr\":\"%s\"}";

    @BeforeEach
    void seed() {
        Store.reset();
        Launcher.load("{\"wtbd_attitem\":[{\"id\":91010,\"name\":\"迟到次数\"},{\"id\":91070,\"name\":\"迟到原始\"}]}");
    }

    @Test
    void showsConditionsAndRefusesAnExpressionNamingAMissingCondition() throws Exception {
        // Each condition is shown with its display parameter, operator text and display value,
        // joined by the rendered or; an empty JSON string renders as a fixed text.
        assertEquals("【组织】包含 \"华南\" 或者 【失效日期】为空",
                ExConditionFilterService.getStrOfSettingCondition(String.format(CONDITIONS, "A or B")));
        assertEquals("不限", ExConditionFilterService.getStrOfSettingCondition(""));

        FormView view = FormView.from(JSON.parseObject("{\"formId\":\"wtp_exconfig\"}"), null);
        // An expression naming only A and B passes; naming C, which is not in the list, fails and
        // posts one tip to the form, built from the given prefix and the name C.
        assertTrue(ExConditionFilterService.checkConditionJson(String.format(CONDITIONS, "A and B"), view, "错误：", "类型错误"));
        assertFalse(ExConditionFilterService.checkConditionJson(String.format(CONDITIONS, "A and C"), view, "错误：", "类型错误"));
        assertEquals(List.of(Map.of("form", "wtp_exconfig", "tip", "错误：条件表达式错误：C")), Store.messages());
    }

    @Test
    void findsThePresetItemsOfAnExceptionAttribute() {
        // Attribute 81010 resolves to the two seeded items, and an unknown id gives null.
        assertEquals("迟到次数", ExRefConfigHelper.getResultItem(81010L).getString("name"));
        assertEquals("迟到原始", ExRefConfigHelper.getOriItemId(81010L).getString("name"));
        assertNull(ExRefConfigHelper.getResultItem(1L));
    }
}
