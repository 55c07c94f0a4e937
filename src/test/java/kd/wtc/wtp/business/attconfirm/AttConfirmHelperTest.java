/*
 * Tests AttConfirmHelper on data seeded into Store through Launcher. The tests cover sending
 * invalidation messages, detecting a record reconfirmed after an invalidation, and limiting the
 * message template F7 list. Each test starts from Store.reset, so rows and sent messages from an
 * earlier test cannot leak in.
 */
package kd.wtc.wtp.business.attconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Launcher;
import standin.Store;

class AttConfirmHelperTest {

    @BeforeEach
    void seed() {
        Store.reset();
        // Three records from two creators: 61 and 63 belong to creator 11 and 62 to creator 12,
        // and the single template row MT01 is the one the messages are expected to carry.
        Launcher.load("{\"msg_template\":[{\"id\":2036310155682918400,\"number\":\"MT01\",\"msgtype\":\"message\",\"msgscenename\":\"失效\",\"msgtemplate\":\"记录已失效\"}],"
                + "\"wtam_attconrecord\":[{\"id\":61,\"creator\":11,\"attfile\":{\"id\":51,\"name\":\"A\"}},"
                + "{\"id\":62,\"creator\":12,\"attfile\":{\"id\":52,\"name\":\"B\"}},{\"id\":63,\"creator\":11,\"attfile\":{\"id\":51,\"name\":\"A\"}}]}");
    }

    @Test
    void sendsOneInvalidationMessagePerCreatorLinkingTheirRecords() {
        AttConfirmHelper.getInstance().sendMessageWhenAttConRecordInvalidity(List.of(61L, 62L, 63L), null);

        List<Object> messages = Store.messages();
        // Two messages, one per distinct creator (11 and 12), not one per record.
        assertEquals(2, messages.size());
        MessageInfo message = (MessageInfo) messages.stream().filter(m -> ((MessageInfo) m).getUserIds().contains(11L)).findFirst().orElseThrow();
        assertEquals(List.of(11L), message.getUserIds());
        assertEquals("MT01", message.getTemplateNumber());
        // The business data id is the first of that creator's records, 61, while the content link
        // lists both of them, 61 and 63.
        assertEquals(61L, message.getBizDataId());
        assertTrue(message.getContentUrl().contains("centerIds=[61,63]"), message.getContentUrl());
    }

    @Test
    void findsARecordReopenedAfterItsReceiverConfirmedAnInvalidatedOne() throws Exception {
        // Resets again because this test replaces the rows seeded above with the shared example
        // file.
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attconfirm.json")));

        assertEquals(Boolean.TRUE, Launcher.run(AttConfirmHelper.class.getName() + "#checkLastRecordInvalidAndReconfirmed",
                Files.readString(Path.of("examples/attconfirm/reconfirm.json"))));
        // A single record with SEND status and EFFECT data status, standing alone, gives false.
        assertEquals(Boolean.FALSE, Launcher.run(AttConfirmHelper.class.getName() + "#checkLastRecordInvalidAndReconfirmed",
                "[{\"id\": 6001, \"attFile\": 5001, \"type\": \"BY_DATE\", \"status\": \"SEND\", \"dataStatus\": \"EFFECT\", "
                        + "\"startDate\": \"2024-05-06\", \"endDate\": \"2024-05-06\", \"createTime\": \"2024-05-07 08:00:00\"}]"));
    }

    @Test
    void limitsMessageTemplatesToTheChosenSceneOrAsksForOne() throws Exception {
        String args = Files.readString(Path.of("examples/attconfirm/f7-template.json"));
        // The test reads the changed event back from the first element of the array that
        // Launcher.run returns.
        BeforeF7SelectEvent event = (BeforeF7SelectEvent) ((Object[]) Launcher.run(AttConfirmHelper.class.getName() + "#beforeF7Select", args))[0];
        assertEquals("msgscene = WTAM_SCENE", event.getCustomQFilters().get(0).toString());

        event = (BeforeF7SelectEvent) ((Object[]) Launcher.run(AttConfirmHelper.class.getName() + "#beforeF7Select",
                args.replace("\"msgschme\": {", "\"scene\": {")))[0];
        assertTrue(event.isCancel());
    }
}
