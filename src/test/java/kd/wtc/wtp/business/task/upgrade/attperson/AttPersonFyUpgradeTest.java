/*
 * Runs AttPersonFyUpgrade, which copies person fertility records into the attendance fertility
 * table for attendance persons, one record per batch. It updates a record already there, keeping
 * its own fields, and inserts the missing one.
 */
package kd.wtc.wtp.business.task.upgrade.attperson;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Launcher;
import standin.Store;

class AttPersonFyUpgradeTest {
    @Test
    void copiesFertilityRecordsInBatchesAndUpdatesThoseAlreadyThere() {
        Store.reset();
        // Source 901 belongs to person 801 and has no copy. Source 902 already has a copy with one
        // child and a note. Person 803 has no source record.
        Launcher.load("{\"wtp_attendperson\":[{\"id\":801},{\"id\":802},{\"id\":803}],"
                + "\"hrpi_fertilityinfo\":[{\"id\":901,\"person\":{\"id\":801},\"childrennumber\":1,\"procreatmode\":{\"id\":31}},"
                + "{\"id\":902,\"person\":{\"id\":802},\"childrennumber\":2,\"procreatmode\":{\"id\":32}}],"
                + "\"wtp_fertilityinfo\":[{\"id\":902,\"attperson\":{\"id\":802},\"childrennumber\":1,\"note\":\"kept\"}]}");

        // A batch size of 1 puts each record in its own batch, and the result must still cover
        // both.
        new AttPersonFyUpgrade().execute(RequestContext.get(), Map.of("batchSize", "1"));

        List<DynamicObject> records = Store.find("wtp_fertilityinfo");
        assertEquals(2, records.size());
        // The existing copy stays first: its child count is taken from the source while its note
        // is kept.
        DynamicObject updated = records.get(0);
        assertEquals(2L, updated.getLong("childrennumber"));
        assertEquals("kept", updated.getString("note"));
        DynamicObject inserted = records.get(1);
        // The new copy stores the source id in fyid and the person id as attperson.
        assertEquals(901L, inserted.getLong("fyid"));
        assertEquals(801L, inserted.getLong("attperson.id"));
        assertEquals(31L, inserted.getLong("procreatmode"));
    }
}
