/*
 * Builds the discard event models for files 1003 and 1004 from the event rows in
 * examples/attsub.json. It then calls the extension named by the vabill row and by the swsbill row
 * directly and checks what each left in its bill table. Store.reset runs before the load so no
 * rows from an earlier test remain.
 */
package kd.wtc.wtp.business.attfile.discard.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtp.business.attfile.event.AttFileEventServiceImpl;
import kd.wtc.wtp.common.model.file.event.AttFileEventInfoModel;
import standin.Launcher;
import standin.Store;

class AttFileDiscardBillImplTest {
    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attsub.json")));
    }

    @Test
    void theBuiltInExtensionsNamedByTheEventRowsDiscardTheFilesBillsInTheirApps() {
        // The model map is keyed by sub-event type, and get("vabill") and get("swsbill") need both
        // rows enabled in the fixture; otherwise getT would be called on null.
        Map<String, AttFileEventInfoModel<IAttFileDiscardExpandService>> events = AttFileEventServiceImpl.getInstance()
                .initEventMainModel(List.of(1003L, 1004L), "discard", IAttFileDiscardExpandService.class).getEventInfoModelMap();

        // Each extension reports every file it handled in its "success" map, here with an empty
        // string per id; a file left out of that map is marked failed, as
        // AttFileEventServiceImplTest shows.
        assertEquals(Map.of("success", Map.of(1003L, "", 1004L, "")), events.get("vabill").getT().handleAttFileRelateData(List.of(1003L, 1004L)));
        assertEquals(Map.of("success", Map.of(1003L, "", 1004L, "")), events.get("swsbill").getT().handleAttFileRelateData(List.of(1003L, 1004L)));
        // Two vabill rows must end up discarded for the two files, while the swsbill check looks
        // at row 8101 alone.
        assertEquals(2, Store.find("wtabm_vabill", new QFilter("discarded", "=", true)).size());
        assertTrue(Store.find("wts_swsbill", new QFilter("id", "=", 8101L)).get(0).getBoolean("discarded"));
    }
}
