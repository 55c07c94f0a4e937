/*
 * Calls QTLineDetailDBService on the quota seed to check how line details are saved, deleted with
 * a history copy, purged by file and loaded. Writes go through Launcher with argument files read
 * by QTBillOuterServiceTest.args, while the loading test calls the static methods directly. Each
 * test starts from a reset store reloaded from examples/quota.json.
 */
package kd.wtc.wtp.business.cumulate.trading;

import static kd.wtc.wtp.business.cumulate.trading.QTBillOuterServiceTest.args;
import static kd.wtc.wtp.business.cumulate.trading.QTBillOuterServiceTest.assertValue;
import static kd.wtc.wtp.business.cumulate.trading.QTBillOuterServiceTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import standin.Launcher;
import standin.Store;

class QTLineDetailDBServiceTest {
    private static final String DB = "kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService#";

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/quota.json")));
    }

    @Test
    void savesNewAndUnknownIdsAndUpdatesStoredDetails() throws Exception {
        Launcher.run(DB + "saveOrUpdateLineDetail(Collection)", args("lines-save.json"));

        assertValue("6", 9001, "ownvalue");
        assertValue("5", 9777, "usablevalue");
        assertEquals(7, Store.find("wtp_qtlinedetail").size());
        assertEquals(1, Store.find("wtp_qtlinedetail", new QFilter("qttype", "=", 13L).and("creator", "=", 1L)).size());
    }

    @Test
    void deletingByKeyKeepsACopyInTheHistory() throws Exception {
        Launcher.run(DB + "deleteByPK", args("lines-delete.json"));

        assertNull(row("wtp_qtlinedetail", "id", 9003));
        assertEquals(3, Store.find("wtp_qtlinedetailhis").size());
        assertEquals(1, Store.find("wtp_qtlinedetailhis", new QFilter("attfilebo", "=", 1002L)).size());
    }

    @Test
    void purgingAFileClearsTheSettlementMarkOnTheFileItCameFrom() throws Exception {
        Launcher.run(DB + "deleteAllDealByFileBoId", args("lines-purge.json"));

        assertFalse(row("wtp_qtlinedetail", "id", 9004).getBoolean("issettlement"));
        assertEquals(List.of(), Store.find("wtp_qtlinedetail", new QFilter("attfilebo", "=", 1003L)));
        assertEquals(List.of(), Store.find("wtp_qtlinedetailhis", new QFilter("attfilebo", "=", 1003L)));
    }

    @Test
    void loadsByLogicKeyAndByUseOrGenerationRange() {
        QTLineDetail key = QTLineDetailDBService.loadLineDetail(9002L);
        assertEquals(List.of(9002L), QTLineDetailDBService.loadDetailByLK(List.of(new DetailLogicKey(key))).stream().map(QTLineDetail::getId).toList());

        // A one-day range at 9002's use end date; with USE_RANGE_LIMIT file 1001 has 3 lines, and
        // limiting to types 11 and 12 with USE_AND_GEN_RANGE_LIMIT leaves 2.
        DateRange endOfMarch = new DateRange(key.getUseEndDate(), key.getUseEndDate());
        assertEquals(3, QTLineDetailDBService.loadLineDetailDyn(null, 1001L, null, endOfMarch, QTLineDetailDBService.USE_RANGE_LIMIT, null).size());
        assertEquals(2, QTLineDetailDBService.loadLineDetailDyn(null, 1001L, List.of(11L, 12L), endOfMarch, QTLineDetailDBService.USE_AND_GEN_RANGE_LIMIT, null).size());
    }
}
