/*
 * Tests how AttConfirmRuleHelper handles the person range of an attendance confirmation generation
 * rule. The tests cover showing the person filter page with the saved conditions, refusing a save
 * without conditions, and storing the conditions after a save. Each helper method is invoked by
 * name through Launcher.run with arguments read from an example file, and the returned argument
 * array is inspected.
 */
package kd.wtc.wtp.business.attconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import standin.Launcher;
import standin.Store;

class AttConfirmRuleHelperTest {

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attconfirm.json")));
    }

    @Test
    void showsThePersonFilterInItsContainerWithTheRulesSavedConditions() throws Exception {
        Object[] args = run("setPersonRange", "rule-person-range.json");

        IFormView view = (IFormView) args[0];
        // The helper records the shown page id in the page cache under personfilter_page, and the
        // test follows that id to the child view.
        String pageId = ((IPageCache) args[2]).get("personfilter_page");
        TargetCondition condition = view.getView(pageId).getControl("targetconditionap");
        assertEquals(Store.find("wtbd_perfilterconfig").get(0).getString("conditions"), condition.getValue());
    }

    @Test
    void refusesToSaveARuleWithoutPersonConditions() throws Exception {
        Object[] args = run("beforeDoOperation", "rule-before-save.json");

        assertTrue(((BeforeDoOperationEventArgs) args[0]).isCancel());
        // The stored messages must be exactly this one tip for the rule form, so any extra message
        // fails the test.
        assertEquals(List.of(Map.of("form", "wtp_attconfirmgenrule", "tip", "请按要求填写“人员范围”。")), Store.messages());
    }

    @Test
    void keepsTheConditionsOfASavedRuleForThePersonFilter() throws Exception {
        run("afterDoOperation", "rule-after-save.json");

        String conditions = Store.find("wtbd_perfilterconfig", new QFilter("basedataid", "=", 8002L)).get(0).getString("conditions");
        assertTrue(conditions.contains("200"), conditions);
    }

    private static Object[] run(String method, String args) throws Exception {
        // Joins the class and method into the Class#method form that Launcher.run takes, and reads
        // the arguments from the attconfirm examples folder.
        return (Object[]) Launcher.run(AttConfirmRuleHelper.class.getName() + "#" + method, Files.readString(Path.of("examples/attconfirm/" + args)));
    }
}
