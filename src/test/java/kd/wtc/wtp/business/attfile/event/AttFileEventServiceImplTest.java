/*
 * Exercises AttFileEventServiceImpl. initEventMainModel reads the wtp_attfileeventinfo rows for an
 * operation type and builds one list of sub-models per enabled sub-event type.
 * startEventAndSubEvent writes the main and sub logs, and AttFileDiscardEventCallable runs one
 * extension and updates those sub logs. The seeded rows are two discard rows, one of them
 * disabled, and one adjust row.
 */
package kd.wtc.wtp.business.attfile.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.model.file.event.AttFileEventInitModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;
import standin.Launcher;
import standin.Store;

class AttFileEventServiceImplTest {
    private final AttFileEventServiceImpl service = AttFileEventServiceImpl.getInstance();

    @BeforeEach
    void seed() {
        Store.reset();
        // Row 1 is the only enabled discard row, which is why exactly one sub-model key is
        // expected below.
        Launcher.load("{\"wtp_attfileeventinfo\":[{\"id\":1,\"operatetype\":\"discard\",\"subeventtype\":\"vabill\",\"enable\":true},"
                + "{\"id\":2,\"operatetype\":\"discard\",\"subeventtype\":\"swsbill\",\"enable\":false},"
                + "{\"id\":3,\"operatetype\":\"adjust\",\"subeventtype\":\"dailyrecord\",\"enable\":true}]}");
    }

    @Test
    void logsOneMainEventPerFileAndOneSubEventPerEnabledTypeThenMarksTheFilesTheExtensionDidNotHandleFailed() {
        AttFileEventInitModel<IAttFileDiscardExpandService> init = service.initEventMainModel(List.of(100L, 200L), "discard", IAttFileDiscardExpandService.class);
        // The logs are written before any callable runs, because subLog later finds each sub log
        // through the id held in its sub-model.
        service.startEventAndSubEvent(init);

        // There is one TOBE_EXECUTED main log per file, so two files give two rows.
        assertEquals(2, Store.find("wtp_attfileeventlog", new QFilter("status", "=", EventStatusEnum.TOBE_EXECUTED.getCode())).size());
        List<AttFileEventSubModel> subs = init.getSubModelMap().get("vabill");
        assertEquals(1, init.getSubModelMap().size());
        // There is one sub log per file for each enabled type: 2 files times 1 type gives 2 rows
        // pointing to event info 1.
        assertEquals(2, Store.find("wtp_attfilesubeventlog", new QFilter("eventinfo", "=", 1L)).size());

        // This extension reports only 100 as a success, although 200 is passed in too.
        IAttFileDiscardExpandService onlyFirst = boids -> Map.of("success", Map.of(100L, ""));
        // call returns true when the extension returns normally, even if some files go unreported.
        assertTrue(new AttFileDiscardEventCallable(List.of(100L, 200L), onlyFirst, subs).call());

        DynamicObject first = subLog(subs, 100L);
        assertEquals(EventStatusEnum.SUCCESS.getCode(), first.getString("status"));
        assertNotNull(first.getDate("endtime"));
        // The unreported file 200 gets FAIL, and its modifier is set to 1.
        assertEquals(EventStatusEnum.FAIL.getCode(), subLog(subs, 200L).getString("status"));
        assertEquals(1L, subLog(subs, 200L).getLong("modifier"));

        // When the extension throws, call returns false instead of letting the KDBizException
        // through.
        IAttFileDiscardExpandService throwing = boids -> {
            throw new KDBizException("bill app refused");
        };
        assertFalse(new AttFileDiscardEventCallable(List.of(100L), throwing, subs).call());
    }

    @Test
    void aPresetEventWhoseClassCannotBeMadeStopsTheInit() {
        // Adds a preset discard row whose class name cannot be loaded; building the models must
        // then fail with KDBizException rather than skip the row.
        Launcher.load("{\"wtp_attfileeventinfo\":[{\"id\":4,\"operatetype\":\"discard\",\"subeventtype\":\"other\",\"enable\":true,"
                + "\"issyspreset\":true,\"classname\":\"kd.wtc.wtp.NoSuchDiscardService\"}]}");
        assertThrows(KDBizException.class, () -> service.initEventMainModel(List.of(100L), "discard", IAttFileDiscardExpandService.class));
    }

    /**
     * Finds the sub-model for a file and reads its log row by id; orElseThrow fails the test if
     * the file has no sub-model.
     */
    private static DynamicObject subLog(List<AttFileEventSubModel> subs, long fileBoId) {
        long id = subs.stream().filter(s -> s.getEntityId() == fileBoId).findFirst().orElseThrow().getId();
        return Store.find("wtp_attfilesubeventlog", new QFilter("id", "=", id)).get(0);
    }
}
