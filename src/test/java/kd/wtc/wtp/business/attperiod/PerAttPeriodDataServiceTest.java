/*
 * Drives PerAttPeriodDataService against examples/attperiod.json. processPerAttPeriod builds
 * person attendance periods for a map from file business-object id to person id, and
 * saveJobDataForAttPeriodUpdate queues job rows after a period bill changes. newPeriods lists a
 * file's active periods as "version start~end" strings so whole lists can be compared.
 */
package kd.wtc.wtp.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Launcher;
import standin.Sql;
import standin.Store;

class PerAttPeriodDataServiceTest {
    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attperiod.json")));
    }

    /**
     * The strings are sorted as text, so version 1000 comes before 1001, and the MM-dd dates
     * within one version fall in calendar order.
     */
    private static List<String> newPeriods(long fileBoId) {
        return Store.find("wtp_perattperiod", new QFilter("attfileid", "=", fileBoId), new QFilter("busistatus", "=", "1")).stream()
                .map(p -> p.getLong("attfilevid") + " " + HRDateTimeUtils.format(p.getDate("startdate"), "MM-dd") + "~"
                        + HRDateTimeUtils.format(p.getDate("enddate"), "MM-dd"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    void generatesPeriodsCutAtTheVersionEndInvalidatesTheStaleOneAndSkipsALockedFile() {
        Map<Long, Long> files = new HashMap<>(Map.of(1000L, 9001L, 2000L, 9002L));
        PerAttPeriodDataService.getInstance().processPerAttPeriod(null, files);

        // The version boundary falls between 02-14 and 02-15, so February is cut into 02-01~02-14
        // for version 1001 and 02-15~02-28 for 1000. File 2000, which is locked, gets no new
        // periods.
        assertEquals(List.of("1000 02-15~02-28", "1000 03-01~03-31", "1000 04-01~04-30", "1001 01-01~01-31", "1001 02-01~02-14"), newPeriods(1000));
        assertEquals(List.of(), newPeriods(2000));
        // The stale period 3001 and record 3101 are set to "0", one message is sent, and one type
        // "5" job row is queued for file 1000.
        assertEquals("0", Store.find("wtp_perattperiod", new QFilter("id", "=", 3001L)).get(0).getString("busistatus"));
        assertEquals("0", Store.find("wtam_attconrecord", new QFilter("id", "=", 3101L)).get(0).getString("datastatus"));
        assertEquals(1, Store.messages().size());
        assertEquals(1, Store.find("wtp_perattperiodjobdata", new QFilter("type", "=", "5"), new QFilter("attfileid", "=", 1000L)).size());
    }

    @Test
    void withoutCuttingAPeriodBelongsToTheVersionAtItsEnd() {
        // This system parameter turns cutting off. February is then not split and goes whole to
        // version 1000, which holds its end date 02-28, and period 3001 stays active.
        Sql.execute("update t_wtp_sysparamrecord set fdata = ? where fid = 1", new Object[]{"{\"cult\":false,\"belongType\":\"1\"}"});
        PerAttPeriodDataService.getInstance().processPerAttPeriod(null, new HashMap<>(Map.of(1000L, 9001L)));

        assertEquals(List.of("1000 02-01~02-28", "1000 03-01~03-31", "1000 04-01~04-30", "1001 01-01~01-31"), newPeriods(1000));
        assertEquals("1", Store.find("wtp_perattperiod", new QFilter("id", "=", 3001L)).get(0).getString("busistatus"));
    }

    @Test
    void aPeriodBillChangeQueuesEachScheduledFileThatHasNoJobRowYet() {
        // A change to bill 5001 must queue exactly one type "1" job row, for file 2000.
        PerAttPeriodDataService.getInstance().saveJobDataForAttPeriodUpdate(List.of(5001L));

        List<DynamicObject> queued = Store.find("wtp_perattperiodjobdata", new QFilter("type", "=", "1"));
        assertEquals(1, queued.size());
        assertEquals(2000L, queued.get(0).getLong("attfileid"));
        assertTrue(Store.written().containsKey("wtp_perattperiodjobdata"));
    }
}
