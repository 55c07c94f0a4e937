/*
 * Runs AttFileStartDateUpgradeImpl over three attendance files and checks that only a start date
 * with a time of day is rewritten, to midnight of the same day.
 */
package kd.wtc.wtp.business.task.upgrade.attfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Launcher;
import standin.Store;

class AttFileStartDateUpgradeImplTest {
    @Test
    void setsStartDatesWithATimeOfDayToMidnightAndLeavesTheRest() {
        Store.reset();
        // File 701 has a time of day, 702 is date-only and 703 has no start date.
        Launcher.load("{\"wtp_attfilebase\":[{\"id\":701,\"startdate\":\"2024-03-01 08:30:00\"},{\"id\":702,\"startdate\":\"2024-04-01\"},{\"id\":703}]}");

        new AttFileStartDateUpgradeImpl().execute(RequestContext.get(), new HashMap<>());

        // Only 701 is written, so the date-only row and the missing date are both skipped.
        List<Object> written = Store.written().get("wtp_attfilebase");
        assertEquals(1, written.size());
        assertEquals("2024-03-01", WTCDateUtils.date2Str(Store.find("wtp_attfilebase").get(0).getDate("startdate"), "yyyy-MM-dd"));
        assertEquals(0, WTCDateUtils.getSecondsOfDay(Store.find("wtp_attfilebase").get(0).getDate("startdate")));
    }
}
