/*
 * Checks two static TeamHomeHelper methods. One picks a team scheme id for a list of admin orgs
 * from schemes seeded into a reset Store. The other validates how many statistic, ranking or chart
 * rows are displayed on each terminal. The rows helper builds entry collections that have a given
 * count of displayed rows plus one hidden row.
 */
package kd.wtc.wtp.business.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Launcher;
import standin.Store;

class TeamHomeHelperTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Schemes 1 and 2 are enabled in workspace B and cover org 11, and scheme 2 is newer.
        // Scheme 3 is disabled. Scheme 4 is the newest of all but is in workspace A.
        Launcher.load("{\"wtp_mobilescheme\":["
                + "{\"id\":1,\"enable\":\"1\",\"workspace\":\"B\",\"modifytime\":\"2024-03-01\",\"adminorgentry\":[{\"adminorgname\":{\"id\":11}}]},"
                + "{\"id\":2,\"enable\":\"1\",\"workspace\":\"B\",\"modifytime\":\"2024-05-01\",\"adminorgentry\":[{\"adminorgname\":{\"id\":12}},{\"adminorgname\":{\"id\":11}}]},"
                + "{\"id\":3,\"enable\":\"0\",\"workspace\":\"B\",\"modifytime\":\"2024-06-01\",\"adminorgentry\":[{\"adminorgname\":{\"id\":11}}]},"
                + "{\"id\":4,\"enable\":\"1\",\"workspace\":\"A\",\"modifytime\":\"2024-07-01\",\"adminorgentry\":[{\"adminorgname\":{\"id\":11}}]}]}");
    }

    @Test
    void findsTheNewestEnabledTeamSchemeOfTheOrgs() {
        // For org 11, scheme 3 is excluded by its enable flag, scheme 4 by its workspace value
        // alone, and scheme 2 wins over scheme 1 by its later modifytime.
        assertEquals(2L, TeamHomeHelper.queryTeamSchemeIdByAdminOrgIdList(List.of(11L)));
        // Both an unmatched org and an empty list give 0, not null.
        assertEquals(0L, TeamHomeHelper.queryTeamSchemeIdByAdminOrgIdList(List.of(99L)));
        assertEquals(0L, TeamHomeHelper.queryTeamSchemeIdByAdminOrgIdList(List.of()));
    }

    @Test
    void countsDisplayedRowsPerTerminalAgainstEachLimit() {
        // The limits checked are 9 for terminal "2" and 12 for "0", with 13 rows failing and 12
        // passing. Ranking on "0" is limited to 6 and charts on "1" to 6. An empty string means
        // the rows pass.
        assertEquals("移动端考勤统计最多显示9个。", TeamHomeHelper.checkDisplay(rows("display", "terminal", 10, "2"), "entryentity"));
        assertEquals("网页端考勤统计最多显示12个。", TeamHomeHelper.checkDisplay(rows("display", "terminal", 13, "0"), "entryentity"));
        assertEquals("", TeamHomeHelper.checkDisplay(rows("display", "terminal", 12, "0"), "entryentity"));
        assertEquals("网页端排行榜最多显示6个。", TeamHomeHelper.checkDisplay(rows("rankdisplay", "rankterminal", 7, "0"), "rankentryentity"));
        assertEquals("移动端统计图表最多显示6个。", TeamHomeHelper.checkDisplay(rows("chartdisplay", "chartterminal", 7, "1"), "chartentryentity"));
    }

    /**
     * Builds count displayed rows plus one hidden row on the same terminal. The passing case with
     * 12 therefore holds 13 rows, which shows that the hidden row is not counted.
     */
    private static DynamicObjectCollection rows(String displayKey, String terminalKey, int count, String terminal) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (int i = 0; i < count; i++) {
            rows.addNew().set(displayKey, "true");
            rows.get(i).set(terminalKey, terminal);
        }
        // a row not displayed counts on no terminal
        rows.addNew().set(displayKey, "false");
        // addNew appended the hidden row after the count displayed rows, so it sits at index
        // count.
        rows.get(count).set(terminalKey, terminal);
        return rows;
    }
}
