/*
 * Runs the rollback operation on records 6001, 6002, 6004 and 6006 from examples/attconfirm.json,
 * which is loaded fresh before the test. The test then checks the result counts, the stored status
 * and revoker, and the message retraction left in the store.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import static kd.wtc.wtp.business.attconfirm.impl.AttConfirmProxyOpServiceImplTest.one;
import static kd.wtc.wtp.business.attconfirm.impl.AttConfirmProxyOpServiceImplTest.param;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import standin.Launcher;
import standin.Store;

class AttConfirmRollBackOpServiceImplTest {

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attconfirm.json")));
    }

    @Test
    void revokesRecordsAfterTheLockDateAndRetractsTheirMessages() {
        AttConfirmRecordOpResult result = AttConfirmRollBackOpServiceImpl.getInstance().opAttConfirmRecord(param(AttConfirmRecordOpEnum.ROLLBACK, 6001L, 6002L, 6004L, 6006L));

        assertEquals(2, result.getSuccessCount());
        // Two of the four records succeed. Record 6001 is one of them: it ends with status E and
        // revoker 1, while 6006 keeps status B.
        assertEquals(2, result.getFailCount());
        assertEquals(AttConfirmRecordOpEnum.ROLLBACK, result.getOp());
        assertEquals("E", one("wtam_attconrecord", "id", 6001L).getString("status"));
        assertEquals(1L, one("wtam_attconrecord", "id", 6001L).getLong("revoker"));
        assertEquals("B", one("wtam_attconrecord", "id", 6006L).getString("status"));
        // The store holds exactly one entry, a retract of message 7701, so no other record's
        // message is taken back.
        assertEquals(List.of(Map.of("retract", 7701L)), Store.messages());
    }
}
