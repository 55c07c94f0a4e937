/*
 * Checks the increase/decrease rule services on form views built from JSON, with Store reset
 * before each case so its message list starts empty. ruleForm builds a rule form whose page cache
 * maps regulartimeactionid keys to time sub-pages, and checkAndSave turns those pages into entry
 * rows. Other cases join result pages into a caption string with IncDecConfCondService, and open
 * and bind time sub-pages for existing rows. Messages the services emit, errors and showForm
 * requests, are read back through Store.messages().
 */
package kd.wtc.wtp.business.incrdecrrules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import standin.FormView;
import standin.Store;

class IncDecConfServiceTest {
    @BeforeEach
    void reset() {
        Store.reset();
    }

    /** A rule form with one time sub-page per rel value, cached under regulartimeactionid0..n-1. */
    private static FormView ruleForm(String... rels) throws Exception {
        // Page i gets regulartime 3600*(i+1) seconds, so each saved row can be traced to its page
        // by that value. Every page shares item 5 with unit time and takes its relation from
        // rels[i].
        StringBuilder cache = new StringBuilder();
        StringBuilder views = new StringBuilder();
        for (int i = 0; i < rels.length; i++) {
            cache.append(i == 0 ? "" : ",").append("\"regulartimeactionid").append(i).append("\":\"p").append(i).append('"');
            views.append(i == 0 ? "" : ",").append("\"p").append(i).append("\":{\"model\":{\"regulartime\":").append(3600 * (i + 1))
                    .append(",\"indecrrel\":\"").append(rels[i]).append("\",\"indecrvalue\":1,")
                    .append("\"curattitem\":{\"id\":5,\"name\":\"餐补\",\"unit\":\"time\",\"firstbsed\":\"2024-01-01\"}}}");
        }
        // The entry list starts empty, so any row present after the call was written by
        // checkAndSave.
        return FormView.from(JSON.parseObject("{\"formId\":\"wtp_incdecconf\",\"model\":{\"bsed\":\"2024-03-01\",\"entryentity\":[]},"
                + "\"pageCache\":{\"regulartimecache\":{" + cache + "}},\"views\":{" + views + "}}"), null);
    }

    @Test
    void savesTheTimePagesAsEntryRowsInScreenOrder() throws Exception {
        // The relations are deliberately out of order (A, A, B, C, A, B), to show that rows are
        // not grouped by relation.
        FormView view = ruleForm("A", "A", "B", "C", "A", "B");

        assertTrue(IncDecConfService.getInstance().checkAndSave(view, "regulartimecache", true));

        List<DynamicObject> rows = view.getModel().getEntryEntity("entryentity");
        // Rows come back in page order, from 1 hour to 6 hours, rather than sorted or grouped.
        assertEquals(List.of(3600, 7200, 10800, 14400, 18000, 21600), rows.stream().map(r -> r.getInt("regulartime")).collect(Collectors.toList()));
        // Row 2 comes from page p2: 10800 seconds renders as 03:00:00, and relation B yields the
        // same decrease caption that resultShow produces below.
        assertEquals("当天打卡时段包含 03:00:00", rows.get(2).getString("conditionstr"));
        assertEquals("餐补 减少 1 次", rows.get(2).getString("resultstr"));
    }

    @Test
    void refusesAPageWithoutARelationAndKeepsTheRows() throws Exception {
        // Page p2 has an empty relation, so validation must stop the save.
        FormView view = ruleForm("A", "A", "", "A", "A");

        // The check fails before any row is written, so the entry stays empty and exactly one
        // error is recorded against the form.
        assertFalse(IncDecConfService.getInstance().checkAndSave(view, "regulartimecache", true));

        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        assertEquals(List.of(Map.of("form", "wtp_incdecconf", "error", "“关系”不能为空。")), Store.messages());
    }

    @Test
    void joinsTheResultPagesInScreenOrderWithComboCaptions() throws Exception {
        StringBuilder views = new StringBuilder();
        // Four result pages r0..r3 with relations A, B, C, A, value i, item name 项i and unit day.
        for (int i = 0; i < 4; i++) {
            views.append(i == 0 ? "" : ",").append("\"r").append(i).append("\":{\"model\":{\"resultrel\":\"").append("ABCA".charAt(i))
                    .append("\",\"resultvalue\":").append(i).append(",\"resultitem\":{\"name\":\"项").append(i).append("\",\"unit\":\"day\"}}}");
        }
        FormView view = FormView.from(JSON.parseObject("{\"formId\":\"wtp_incdeccond\",\"pageCache\":{\"resultcache\":"
                + "{\"resultactionid0\":\"r0\",\"resultactionid1\":\"r1\",\"resultactionid2\":\"r2\",\"resultactionid3\":\"r3\"}},\"views\":{" + views + "}}"), null);

        // Segments are joined with a full-width semicolon in cache-key order. Relation A gives 增加,
        // B gives 减少 and C gives 重置为, and unit day is shown as 天.
        assertEquals("项0 增加 0 天；项1 减少 1 天；项2 重置为 2 天；项3 增加 3 天", IncDecConfCondService.getInstance().resultShow(view));
    }

    @Test
    void opensOneTimePagePerRowIntoThePanelOnceAndBindsItsRow() throws Exception {
        // There are two rows: the first is complete with item 5, the second has only a time. The
        // header carries createorg 100, and the model declares the container the sub-pages open
        // into.
        FormView view = FormView.from(JSON.parseObject("{\"formId\":\"wtp_incdecconf\",\"model\":{\"createorg\":{\"id\":100},\"entryentity\":["
                + "{\"regulartime\":28800,\"indecrrel\":\"A\",\"indecrvalue\":1,\"curattitem\":{\"id\":5}},{\"regulartime\":64800}]},"
                + "\"controls\":{\"regulartimeaddflex\":\"kd.bos.form.container.Container\"}}"), null);
        IncDecConfService service = IncDecConfService.getInstance();

        // Calling loadTimeSub twice and then adding one page yields three showForm requests: one
        // per row plus the new page. The second load therefore opens nothing more.
        service.loadTimeSub(null, view);
        service.loadTimeSub(null, view);
        service.openRegularTimePage(view, false);

        assertEquals(3, Store.messages().stream().filter(message -> ((Map<?, ?>) message).containsKey("showForm")).count());
        List<String> pages = IncDecConfCommonService.getInstance().getCacheList(view, "regulartimecache");
        assertEquals(List.of("regulartimeactionid0", "regulartimeactionid1", "regulartimeactionid2"),
                pages.stream().map(page -> view.getView(page).getFormShowParameter().getCustomParam("actionid")).collect(Collectors.toList()));
        IFormView first = view.getView(pages.get(0));
        // Binding with the load action fills the first sub-page from entry row 0 (time 28800 and
        // item 5) and takes createorg 100 from the parent header.
        IncDecConfCommonService.getInstance().beforeBindData(first, first.getModel(), "load_time_sub_view", true);
        assertEquals(28800, first.getModel().getDataEntity().getInt("regulartime"));
        assertEquals(5L, first.getModel().getDataEntity().getLong("curattitem"));
        assertEquals(100L, first.getModel().getDataEntity().getLong("createorg"));
    }
}
