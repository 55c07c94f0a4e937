/*
 * Checks FormulaSetService's item tree and result items against examples/formula.json.
 * getCalItemList takes a scene and a bill whose createorg sets the org; the tree comes back as a
 * flat list of TreeNodeItem linked by parent ids, which the test indexes by id.
 * getSlResultItemList returns an Optional per scene, empty for scene 3.
 */
package kd.wtc.wtp.business.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.formula.entity.item.ResultItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import standin.Launcher;
import standin.Store;

class FormulaSetServiceTest {
    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/formula.json")));
    }

    @Test
    void attendanceTreeHoldsConfiguredItemsAndTheOrgsCurrentAttendanceItemsAndConstants() {
        DynamicObject bill = new DynamicObject();
        bill.set("createorg", 100L);
        // get throws NoSuchElementException if the Optional is empty, failing the test.
        List<TreeNodeItem> tree = FormulaSetService.getInstance().getCalItemList("1", bill).get();
        // toMap throws on a repeated id, so this also checks that ids are unique.
        Map<String, TreeNodeItem> byId = tree.stream().collect(Collectors.toMap(TreeNodeItem::getId, Function.identity()));

        // Node 3000 comes first; items 2001, 2002 and 2004 sit under 1030, 1040 and 1020, 2003's
        // name carries a suffix, and 2005, 2006 and 4003 are absent.
        assertEquals("3000", tree.get(0).getId());
        assertEquals("AE", byId.get("1010").getItemCategory());
        assertEquals("实际出勤工时", byId.get("3001").getName());
        assertEquals("AF", byId.get("3001").getItemCategory());
        assertEquals("1030", byId.get("2001").getParentId());
        assertEquals("1040", byId.get("2002").getParentId());
        assertEquals("1020", byId.get("2004").getParentId());
        assertEquals("平均段工时_AVG_02", byId.get("2003").getName());
        assertFalse(byId.containsKey("2005") || byId.containsKey("2006") || byId.containsKey("4003"));
        assertEquals("日标准工时_数值", byId.get("4001").getName());
        // Constant 4002's unique code joins a prefix, the entity wtbd_constparam and the id.
        assertEquals("FM$B$wtbd_constparam$4002", byId.get("4002").getUniqueCode());
    }

    @Test
    void resultItemsDependOnTheScene() {
        List<ResultItem> attendance = FormulaSetService.getInstance().getSlResultItemList("1").get();
        List<ResultItem> quota = FormulaSetService.getInstance().getSlResultItemList("2").get();

        // Scene 1 gives six items starting with attendance item 2001, scene 2 gives one item 3101,
        // and scene 3 gives an empty Optional.
        assertEquals(6, attendance.size());
        assertEquals("FM$B$wtbd_attitem$2001", attendance.get(0).getUniqueCode());
        assertEquals(1, quota.size());
        assertEquals("3101", quota.get(0).getId());
        assertEquals("年假额度", quota.get(0).getName());
        assertFalse(FormulaSetService.getInstance().getSlResultItemList("3").isPresent());
    }
}
