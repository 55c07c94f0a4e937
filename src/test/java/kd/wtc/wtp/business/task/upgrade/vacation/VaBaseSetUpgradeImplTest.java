/*
 * Tests the vacation upgrade that fills in missing time-calculation and half-day types on base
 * sets, and default quota and item columns on rule entries. Of the four seeded base-set entities,
 * 304 is a system preset; only 302 and 303 have table rows, and 302's type is blank. One rule has
 * three entries: two point at base set 303 (type A) and one at 305 (type B). Each case calls
 * execute with an empty map and reads the tables back through SQL.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import standin.Launcher;
import standin.Sql;
import standin.Store;

class VaBaseSetUpgradeImplTest {
    /**
     * Item id that entries without an item are expected to receive as either their shift item or
     * their day item. The test only compares it and does not interpret it.
     */
    private static final long SHIFT_ITEM_ID = 1743542207845043200L;

    @BeforeEach
    void seed() {
        Store.reset();
        Launcher.load("{\"wtp_vabaseset\":[{\"id\":301,\"issyspreset\":false},{\"id\":302,\"issyspreset\":false,\"timecalctype\":\" \"},"
                + "{\"id\":303,\"issyspreset\":false,\"timecalctype\":\"A\"},{\"id\":304,\"issyspreset\":true}],"
                + "\"t_wtp_vabaseset_a\":[{\"fid\":302},{\"fid\":303,\"ftimecalctype\":\"A\"}],"
                + "\"wtp_varule\":[{\"id\":401,\"issyspreset\":false,\"entryentity\":["
                + "{\"id\":4011,\"deductrule\":{\"id\":9},\"vabasesetid\":{\"id\":303,\"timecalctype\":\"A\"}},"
                + "{\"id\":4012,\"vabasesetid\":{\"id\":305,\"timecalctype\":\"B\"}},"
                + "{\"id\":4013,\"timebyshiftitem\":{\"id\":77},\"vabasesetid\":{\"id\":303,\"timecalctype\":\"A\"}}]}],"
                + "\"t_wtp_varuleentry\":[{\"fentryid\":4011},{\"fentryid\":4012},{\"fentryid\":4013,\"ftimebyshiftitemid\":77}]}");
    }

    @Test
    void fillsBaseSetTypesAndRuleEntryDefaults() {
        new VaBaseSetUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        // Three rows are expected, so the preset 304 gains none. Row 301 is newly created, 302's
        // blank type becomes A, and 303 keeps A. The value lists depend on the query's column
        // order: fid, time type, half-day type.
        List<Map<String, Object>> baseSets = Sql.query("select fid, ftimecalctype, fhalfdaytype from t_wtp_vabaseset_a order by fid", null);
        assertEquals(3, baseSets.size());
        assertEquals(List.of(301L, "A", "A"), List.copyOf(baseSets.get(0).values()));
        assertEquals(List.of(302L, "A", "A"), List.copyOf(baseSets.get(1).values()));
        // Entry 4011 has a deduct rule, so it should become a quota entry with the default shift
        // item. Entry 4012, whose base set has type B, should get the default as its day item
        // instead. Entry 4013 should keep its own shift item 77 with no day item.
        List<Map<String, Object>> entries = Sql.query("select fisquota, ftimebyshiftitemid, ftimebydayitemid from t_wtp_varuleentry order by fentryid", null);
        assertEquals(List.of("1", SHIFT_ITEM_ID, 0L), List.copyOf(entries.get(0).values()));
        assertEquals(List.of("0", 0L, SHIFT_ITEM_ID), List.copyOf(entries.get(1).values()));
        assertEquals(List.of("0", 77L, 0L), List.copyOf(entries.get(2).values()));
    }

    @Test
    void aFailingSecondStepRollsBackTheFirst() {
        // With the entry table gone, the second step fails. The assertions then expect the first
        // step's base-set changes to be undone: still only two rows, and 302's blank type
        // unchanged.
        Sql.execute("drop table t_wtp_varuleentry", null);

        assertThrows(KDBizException.class, () -> new VaBaseSetUpgradeImpl().execute(RequestContext.get(), new HashMap<>()));
        assertEquals(2, Sql.query("select fid from t_wtp_vabaseset_a", null).size());
        assertEquals(" ", Sql.query("select ftimecalctype from t_wtp_vabaseset_a where fid = 302", null).get(0).get("ftimecalctype"));
    }
}
