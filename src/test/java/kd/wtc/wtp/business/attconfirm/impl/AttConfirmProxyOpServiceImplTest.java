/*
 * Tests AttConfirmProxyOpServiceImpl confirming attendance confirmation records, either by proxy
 * or by the receiver. The tests check result counts, record status and confirm mode, the lock date
 * in wtp_attstateinfo, bill values and bill history. One test registers a failing item service to
 * show that a failure confirms nothing and leaves the stored bill as it was. That test restores
 * the normal service in finally, so later tests see the usual one.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import standin.Launcher;
import standin.MobileSchemeService;
import standin.Services;
import standin.Store;

class AttConfirmProxyOpServiceImplTest {

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attconfirm.json")));
    }

    @Test
    void confirmsEffectiveOpenRecordsSavesTheirBillsAndMovesTheLockDate() {
        // Of the five ids, two are effective open records that get confirmed, and the other three
        // count as failures.
        AttConfirmRecordOpResult result = AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(param(AttConfirmRecordOpEnum.PROXY, 6001L, 6002L, 6003L, 6004L, 6005L));

        assertEquals(2, result.getSuccessCount());
        assertEquals(3, result.getFailCount());
        DynamicObject record = one("wtam_attconrecord", "id", 6001L);
        assertEquals("C", record.getString("status"));
        // Confirm mode B marks a proxy confirmation, and A is used when the receiver confirms, as
        // the next test shows.
        assertEquals("B", record.getString("confirmmode"));
        assertEquals("2024-05-06", String.format("%tF", one("wtp_attstateinfo", "fileboid", 5001L).getDate("lockto")));
        // The stored bill value of 6002 becomes 7.5 after confirmation, while the failing-service
        // test shows it is 7 before.
        assertEquals("7.5", one("wtam_attconfirmbill", "attconrecord", 6002L).getDynamicObjectCollection("entryentity").get(0).getString("value"));
        assertEquals(1, Store.find("wtam_attconfirmbillhis").size());
    }

    @Test
    void aReceiverConfirmsOnlyTheirOwnRecords() {
        // With COMFIRM only the caller's own record is confirmed: 6001 succeeds and 6002, another
        // receiver's record, stays at status A.
        AttConfirmRecordOpResult result = AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(param(AttConfirmRecordOpEnum.COMFIRM, 6001L, 6002L));

        assertEquals(1, result.getSuccessCount());
        assertEquals("A", one("wtam_attconrecord", "id", 6001L).getString("confirmmode"));
        assertEquals("A", one("wtam_attconrecord", "id", 6002L).getString("status"));
    }

    @Test
    void aFailedItemServiceConfirmsNothingAndKeepsTheStoredBill() {
        Services.register("wtbs", "IMobileSchemeQueryService", new FailingItemService());
        try {
            assertThrows(KDBizException.class, () -> AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(param(AttConfirmRecordOpEnum.PROXY, 6002L)));
        } finally {
            Services.register("wtbs", "IMobileSchemeQueryService", new MobileSchemeService());
        }
        // Status and bill value are both unchanged, so no part of the confirmation survives the
        // exception.
        assertEquals("A", one("wtam_attconrecord", "id", 6002L).getString("status"));
        assertEquals("7", one("wtam_attconfirmbill", "attconrecord", 6002L).getDynamicObjectCollection("entryentity").get(0).getString("value"));
    }

    /** The base app's item service, down. */
    public static class FailingItemService {
        /**
         * Has the batchMatchMobileSchemeByFileBoId method that the service is called through, and
         * throws on every call.
         */
        public Map<Long, Long> batchMatchMobileSchemeByFileBoId(Set<Long> fileBoIds, String type) {
            throw new IllegalStateException("item service down");
        }
    }

    static AttConfirmRecordOpParam param(AttConfirmRecordOpEnum op, Long... ids) {
        // built as the launcher binds an op argument, from JSON
        return JSON.parseObject(JSON.toJSONString(Map.of("op", op, "attConfirmRecordIds", ids)), AttConfirmRecordOpParam.class);
    }

    /**
     * Returns the first match, and a missing row throws, which fails the test.
     */
    static DynamicObject one(String entity, String property, long value) {
        return Store.find(entity, new QFilter(property, "=", value)).get(0);
    }
}
