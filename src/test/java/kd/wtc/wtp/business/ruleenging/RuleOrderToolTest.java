/*
 * Checks RuleOrderTool, which keeps rule order numbers and the gap to the next row in the page
 * cache it is given. init seeds three rules at 100, 200 and 300, and every later call passes the
 * same cache, so each step builds on the state left by the one before. Both cases read that state
 * through rows(), which lists each row as number:order:gap, with max for the last row.
 */
package kd.wtc.wtp.business.ruleenging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IPageCache;
import standin.FormView;
import standin.Store;

class RuleOrderToolTest {
    private final RuleOrderTool tool = new RuleOrderTool();
    /**
     * Assigned in init and shared by the tool's calls; a different cache would hold no rows.
     */
    private IPageCache cache;

    @BeforeEach
    void init() throws Exception {
        Store.reset();
        cache = FormView.from(new JSONObject(), null).getPageCache();
        DynamicObjectCollection rules = new DynamicObjectCollection();
        for (int i = 1; i <= 3; i++) {
            DynamicObject rule = rules.addNew();
            rule.set("ruleorder", i * 100);
            rule.set("rulenumber", "R" + i);
        }
        tool.init(rules, cache);
    }

    @Test
    void insertMoveAndDeleteKeepOrdersAndGaps() {
        // Appending adds 100 to the last order (300 becomes 400).
        assertEquals(400, tool.addNewRuleOrder(rule("R4"), cache));
        // Inserting at index 1 takes the midpoint of its neighbours (100 and 200 give 150). At
        // index 0 it halves the first order (100 gives 50).
        assertEquals(150, tool.insertNewRuleOrder(1, rule("R5"), cache));
        assertEquals(50, tool.insertNewRuleOrder(0, rule("R6"), cache));
        assertEquals("R6:50:50 R1:100:50 R5:150:50 R2:200:100 R3:300:100 R4:400:max", rows());
        // Index 3 is R2 at 200. Moved above R5, it takes the midpoint of 100 and 150, 125, while
        // R5 keeps 150.
        tool.moveUpRuleOrder(3, cache);
        assertEquals("R6:50:50 R1:100:25 R2:125:25 R5:150:150 R3:300:100 R4:400:max", rows());
        // Index 4 is R3 at 300. Moved below the last row R4, it gets 400+100=500, and R4 keeps
        // 400.
        tool.moveDownRuleOrder(4, cache);
        assertEquals("R6:50:50 R1:100:25 R2:125:25 R5:150:250 R4:400:100 R3:500:max", rows());
        // Indices refer to positions before deletion (R6, R5, R3). The remaining rows keep their
        // orders and only their gaps are recomputed, so R2 now has 400-125=275.
        tool.deleteRuleOrder(new int[] {0, 3, 5}, cache);
        assertEquals("R1:100:25 R2:125:275 R4:400:max", rows());
        assertTrue(tool.checkAllRowOrder(cache));
    }

    @Test
    void gapsBelowThreeFailTheCheckUntilOrdersAreReset() {
        // Each insert at index 1 halves the gap above 100 with integer division: 150, 125, 112,
        // 106, 103.
        tool.insertNewRuleOrder(1, rule("R4"), cache);
        tool.insertNewRuleOrder(1, rule("R5"), cache);
        tool.insertNewRuleOrder(1, rule("R6"), cache);
        tool.insertNewRuleOrder(1, rule("R7"), cache);
        tool.insertNewRuleOrder(1, rule("R8"), cache);
        assertEquals("R1:100:3 R8:103:3 R7:106:6 R6:112:13 R5:125:25 R4:150:50 R2:200:100 R3:300:max", rows());
        // The same halving puts R9 at 101, leaving gaps below three, which the check rejects.
        tool.insertNewRuleOrder(1, rule("R9"), cache);
        assertFalse(tool.checkAllRowOrder(cache));
        // Reset renumbers every row in its current order in steps of 100.
        tool.resetAllRowOrder(cache);
        assertEquals("R1:100:100 R9:200:100 R8:300:100 R7:400:100 R6:500:100 R5:600:100 R4:700:100 R2:800:100 R3:900:max", rows());
        assertTrue(tool.checkAllRowOrder(cache));
    }

    /**
     * Only the number is set, because the tool assigns the order.
     */
    private static DynamicObject rule(String number) {
        DynamicObject rule = new DynamicObject();
        rule.set("rulenumber", number);
        return rule;
    }

    private String rows() {
        List<RuleOrder> rows = tool.getEntryRowList(cache);
        return rows.stream().map(row -> row.getRuleNumber() + ":" + row.getOrder() + ":"
                + (row.getBackwardSpace() == Integer.MAX_VALUE ? "max" : row.getBackwardSpace())).collect(Collectors.joining(" "));
    }
}
