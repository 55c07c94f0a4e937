/*
 * Tests the upgrade that copies date-range conditions from wtbd_daterange records onto vacation
 * rule entries and base sets. Records are matched by basedataid: metanumber wtp_vacalculrule feeds
 * rule entries and wtp_vabaseset feeds base sets. The copied text is expected to have its wtbd
 * standard token renamed to the wtp form. upgrade takes no arguments and works on the store
 * directly, so the results are read back from the stored entities.
 */
package kd.wtc.wtp.business.task.upgrade.vacation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Launcher;
import standin.Store;

class VaDateRangeUpgradeServiceTest {
    @BeforeEach
    void seed() {
        Store.reset();
        Launcher.load("{\"wtp_varule\":[{\"id\":401,\"entryentity\":[{\"id\":4011,\"basedataid\":0},{\"id\":4012,\"basedataid\":501},"
                + "{\"id\":4013,\"basedataid\":502},{\"id\":4014,\"basedataid\":502,\"daterangecondition\":\"kept\"}]}],"
                + "\"wtp_vabaseset\":[{\"id\":301},{\"id\":302,\"daterangecondition\":\"kept\"},{\"id\":303}],"
                + "\"wtbd_daterange\":[{\"id\":601,\"metanumber\":\"wtp_vacalculrule\",\"basedataid\":502,\"conditions\":\"daterange.wtbd_daterangestd=1\"},"
                + "{\"id\":602,\"metanumber\":\"wtp_vabaseset\",\"basedataid\":301,\"conditions\":\"simpledaterange.wtbd_simpledaterangestd=2\"},"
                + "{\"id\":603,\"metanumber\":\"wtp_vabaseset\",\"basedataid\":302,\"conditions\":\"simpledaterange.wtbd_simpledaterangestd=3\"}]}");
    }

    @Test
    void fillsConditionsPastEntriesWithoutADateRangeAndKeepsExistingOnes() {
        new VaDateRangeUpgradeService().upgrade();

        // Entry 4012 points at base data 501, which has no date-range record, so it stays null.
        // Entry 4013, which comes after it, still takes record 601 with wtbd_daterangestd renamed
        // to wtp_vadaterangestd; this shows the upgrade goes on past an unmatched entry. Entry
        // 4014 already had a condition and keeps it.
        DynamicObjectCollection entries = Store.find("wtp_varule").get(0).getDynamicObjectCollection("entryentity");
        assertNull(entries.get(1).getString("daterangecondition"));
        assertEquals("daterange.wtp_vadaterangestd=1", entries.get(2).getString("daterangecondition"));
        assertEquals("kept", entries.get(3).getString("daterangecondition"));
        // Base set 301 takes record 602 with its simple date-range token renamed. Base set 302
        // keeps its own value even though record 603 matches it. Base set 303 has no record and
        // stays null.
        DynamicObject[] baseSets = Store.find("wtp_vabaseset").toArray(new DynamicObject[0]);
        assertEquals("simpledaterange.wtp_vasimpledaterange=2", baseSets[0].getString("daterangecondition"));
        assertEquals("kept", baseSets[1].getString("daterangecondition"));
        assertNull(baseSets[2].getString("daterangecondition"));
    }
}
