/*
 * Checks that an org adjust repoints downstream business rows to the org versions valid on each
 * row's own date. Before each test the store gets three enabled adjust event types and the rows to
 * update. Those rows are daily records of files 100 and 200, an exception record of file 100, and
 * a total row of file 100.
 */
package kd.wtc.wtp.business.attfile.adjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.model.file.AttFileAdjustModel;
import standin.Launcher;
import standin.Store;

class AttFileAdjustUpdateServiceImplTest {
    @BeforeEach
    void seed() {
        Store.reset();
        Launcher.load("{\"wtp_attfileeventinfo\":[{\"id\":1,\"operatetype\":\"adjust\",\"subeventtype\":\"dailyrecord\",\"enable\":\"1\"},"
                + "{\"id\":2,\"operatetype\":\"adjust\",\"subeventtype\":\"exrecord\",\"enable\":\"1\"},"
                + "{\"id\":3,\"operatetype\":\"adjust\",\"subeventtype\":\"unknown\",\"enable\":\"1\"}],"
                + "\"wtdtd_attrecordbase\":[{\"id\":11,\"attfileid\":{\"id\":100},\"attfilevid\":{\"id\":101},\"owndate\":\"2024-03-10\",\"companyvid\":{\"id\":1},\"jobvid\":{\"id\":1}},"
                + "{\"id\":12,\"attfileid\":{\"id\":100},\"attfilevid\":{\"id\":101},\"owndate\":\"2024-07-10\",\"companyvid\":{\"id\":1}},"
                + "{\"id\":13,\"attfileid\":{\"id\":200},\"attfilevid\":{\"id\":201},\"owndate\":\"2024-07-10\",\"companyvid\":{\"id\":1}}],"
                + "\"wtte_exrecord\":[{\"id\":21,\"attfileid\":{\"id\":100},\"attfilevid\":{\"id\":101},\"shiftdate\":\"2024-08-01\",\"adminorgvid\":{\"id\":1}}],"
                + "\"wtctd_atttotalbase\":[{\"id\":31,\"attfileid\":{\"id\":100},\"attfilevid\":{\"id\":101},\"perperiodenddate\":\"2024-06-30\"}]}");
    }

    @Test
    void repointsEachRowToTheVersionValidOnItsOwnDateForTheEnabledRecordTypesOnly() {
        // One model for version 101 of file 100, carrying three versions. Company version 11 runs
        // until 2024-06-30, company version 12 from 2024-07-01, and admin org version 21 from
        // 2024-05-01.
        List<AttFileAdjustModel> models = JSON.parseArray("[{\"versionId\":101,\"boId\":100,"
                + "\"companyModel\":{\"versions\":[{\"id\":11,\"startDate\":\"2024-01-01\",\"endDate\":\"2024-06-30\"},{\"id\":12,\"startDate\":\"2024-07-01\"}]},"
                + "\"adminOrgModel\":{\"versions\":[{\"id\":21,\"startDate\":\"2024-05-01\"}]}}]", AttFileAdjustModel.class);

        AttFileAdjustUpdateServiceImpl.getInstance().refreshDownBusinessData(models);

        // The March row takes company version 11. Its department and job versions are cleared
        // because the model gives none, even though jobvid held 1 before.
        DynamicObject march = row("wtdtd_attrecordbase", 11L);
        assertEquals(11L, march.getLong("companyvid.id"));
        assertNull(march.get("departmentvid"));
        assertNull(march.get("jobvid"));
        // The July row of the same file takes 12. Row 13 of file 200 keeps 1 because no model
        // covers that file.
        assertEquals(12L, row("wtdtd_attrecordbase", 12L).getLong("companyvid.id"));
        assertEquals(1L, row("wtdtd_attrecordbase", 13L).getLong("companyvid.id"));
        // The exception record dated 2024-08-01 takes admin org version 21.
        assertEquals(21L, row("wtte_exrecord", 21L).getLong("adminorgvid.id"));
        // Only the two entities that changed are written, in this order. The total row 31 is not
        // written.
        assertEquals(List.of("wtdtd_attrecordbase", "wtte_exrecord"), List.copyOf(Store.written().keySet()));
    }

    private static DynamicObject row(String entity, long id) {
        return Store.find(entity, new QFilter("id", "=", id)).get(0);
    }
}
