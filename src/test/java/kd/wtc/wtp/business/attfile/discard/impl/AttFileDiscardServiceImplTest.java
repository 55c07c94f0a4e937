/*
 * Runs AttFileDiscardServiceImpl.discardAttFileHandler end to end against examples/attsub.json and
 * inspects the rows it leaves behind. The handler takes an AttFileDiscardCheckModel of file
 * business-object ids and a fromCoordination flag, and it returns the ids it kept. The three cases
 * cover a full discard that brings the person's earlier file back, a refused licence release for a
 * last file, and a bill app that refuses so the file stays.
 */
package kd.wtc.wtp.business.attfile.discard.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;
import standin.Launcher;
import standin.Store;

class AttFileDiscardServiceImplTest {
    private final AttFileDiscardServiceImpl service = AttFileDiscardServiceImpl.getInstance();

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attsub.json")));
    }

    @Test
    void discardsTheFileAfterItsBillsAndRestoresThePersonsEarlierFile() {
        // 1003 is passed twice, and an empty result means no id came back as kept.
        assertEquals(List.of(), service.discardAttFileHandler(model(true, 1003L, 1003L)));

        // Both stored versions of business object 1003 must carry usablestatus "-1", not only the
        // current one.
        assertEquals(2, Store.find("wtp_attfilebase", new QFilter("boid", "=", 1003L), new QFilter("usablestatus", "=", "-1")).size());
        // File 1002 is the earlier file: it must be attending ("1") again, its end date must be
        // extended to 2999-12-31, and person 502's latest attend date must follow it.
        DynamicObject restored = one("wtp_attfilebase", 1002L);
        assertEquals("1", restored.getString("atttag.attendstatus"));
        assertEquals("2999-12-31", date(restored, "enddate"));
        assertEquals("2999-12-31", date(one("wtp_attendperson", 502L), "latestattenddate"));
        assertEquals(3, Store.find("wtp_perattperiod", new QFilter("attfileid", "=", 1002L)).size());
        assertFalse(one("wtp_attstateinfo", 4001L).getBoolean("isinfoexc"));
        assertEquals("2", one("wtam_attconrecord", 3101L).getString("datastatus"));
        assertEquals("1", one("wtam_attconrecord", 3102L).getString("datastatus"));
        assertTrue(one("wts_swsbill", 8101L).getBoolean("discarded"));
        // Only one SUCCESS main event log is expected, although 1003 appeared twice in the input.
        assertEquals(1, Store.find("wtp_attfileeventlog", new QFilter("status", "=", EventStatusEnum.SUCCESS.getCode())).size());
    }

    @Test
    void aPersonsLastFileIsDiscardedThenTheLicenceReleaseIsRefused() {
        // With fromCoordination false, discarding 1004 throws. The message only has to contain the
        // VALIDATORANDRELEASE key, so nothing else in its text is pinned.
        KDBizException refused = assertThrows(KDBizException.class, () -> service.discardAttFileHandler(model(false, 1004L)));

        assertTrue(refused.getMessage().contains("VALIDATORANDRELEASE"));
        // These checks record the state left behind once the exception has propagated: version
        // 1104 at "-1", no earliest attend date for person 503, and record 3102 at "2".
        assertEquals("-1", one("wtp_attfilebase", 1104L).getString("usablestatus"));
        assertNull(one("wtp_attendperson", 503L).get("earliestattenddate"));
        assertEquals("2", one("wtam_attconrecord", 3102L).getString("datastatus"));
    }

    @Test
    void aBillAppThatRefusesKeepsTheFileAndReturnsIt() {
        // A refusing bill app does not throw. Instead 1005 comes back in the result, version 1105
        // keeps usablestatus "1", and swsbill row 8102 stays not discarded.
        assertEquals(List.of(1005L), service.discardAttFileHandler(model(false, 1005L)));

        assertEquals("1", one("wtp_attfilebase", 1105L).getString("usablestatus"));
        // The main log stays TOBE_EXECUTED even though the sub-event of event info 1111 reached
        // SUCCESS.
        assertEquals(EventStatusEnum.TOBE_EXECUTED.getCode(), Store.find("wtp_attfileeventlog").get(0).getString("status"));
        assertEquals(EventStatusEnum.SUCCESS.getCode(), Store.find("wtp_attfilesubeventlog", new QFilter("eventinfo", "=", 1111L)).get(0).getString("status"));
        assertFalse(one("wts_swsbill", 8102L).getBoolean("discarded"));
    }

    /**
     * The ids are copied into an ArrayList so the handler gets a list it can change; a bare
     * List.of would throw UnsupportedOperationException on any change.
     */
    private static AttFileDiscardCheckModel model(boolean fromCoordination, Long... fileBoIds) {
        AttFileDiscardCheckModel model = new AttFileDiscardCheckModel();
        model.setFileBoIds(new ArrayList<>(List.of(fileBoIds)));
        model.setFromCoordination(fromCoordination);
        return model;
    }

    /**
     * get(0) throws when no row has the id, so a missing row fails the test at once.
     */
    private static DynamicObject one(String entity, long id) {
        return Store.find(entity, new QFilter("id", "=", id)).get(0);
    }

    /**
     * Formats as yyyy-MM-dd in the default time zone, for example 2999-12-31.
     */
    private static String date(DynamicObject row, String field) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(row.getDate(field));
    }
}
