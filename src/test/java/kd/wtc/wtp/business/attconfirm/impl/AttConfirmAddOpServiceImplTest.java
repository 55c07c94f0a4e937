/*
 * Tests AttConfirmAddOpServiceImpl generating attendance confirmation records and bills from an
 * add parameter read from JSON. The tests check the result counts, the written records and bill
 * values, the option that skips all-zero days, and the refusal while a record is not upgraded.
 * Records written by the service are told apart from seeded ones by a createtime filter.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import standin.Launcher;
import standin.Store;

class AttConfirmAddOpServiceImplTest {
    private AttConfirmRecordOpParam param;

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attconfirm.json")));
        // The first element of the JSON array is the parameter, and a test may change it before
        // running the service.
        param = JSON.parseArray(Files.readString(Path.of("examples/attconfirm/add.json")), AttConfirmRecordOpParam.class).get(0);
    }

    @Test
    void generatesRecordsAndBillsForCalculatedDaysOfUsersAndReportsTheOtherFiles() {
        AttConfirmRecordOpResult result = AttConfirmAddOpServiceImpl.getInstance().opAttConfirmRecord(param);

        // Counts are per file: 3 in total, 1 success and 2 failed, while the tip list holds 4
        // entries.
        assertEquals(3, result.getTotalCount());
        assertEquals(1, result.getSuccessCount());
        assertEquals(2, result.getFailCount());
        assertEquals(4, result.getAttConfirmRecordTipsModels().size());
        List<DynamicObject> records = Store.find("wtam_attconrecord", new QFilter("createtime", ">", "2025-01-01"));
        // The one successful file yields two records, one per calculated day.
        assertEquals(2, records.size());
        assertTrue(records.stream().allMatch(r -> r.getLong("attfile") == 5001L && r.getLong("receiver") == 1L && "A".equals(r.getString("status"))));
        List<DynamicObject> bills = Store.find("wtam_attconfirmbill", new QFilter("attconrecord", "=", records.get(0).getLong("id")));
        assertEquals("8", bills.get(0).getDynamicObjectCollection("entryentity").get(0).getString("value"));
    }

    @Test
    void leavesOutDaysWhoseItemsAreAllZeroWhenAskedTo() {
        // With zeroItemNoGen set, one of the two days is dropped, so the file counts as partly
        // successful and only one record is written.
        param.getAttConfirmRecordGenModel().setZeroItemNoGen(true);

        AttConfirmRecordOpResult result = AttConfirmAddOpServiceImpl.getInstance().opAttConfirmRecord(param);

        assertEquals(1, result.getPartSuccessCount());
        assertEquals(1, Store.find("wtam_attconrecord", new QFilter("createtime", ">", "2025-01-01")).size());
    }

    @Test
    void refusesWhileARecordIsNotUpgraded() {
        // A record whose datastatus is a single blank counts as not upgraded. The whole operation
        // then throws, and Store shows no writes.
        Launcher.load("{\"wtam_attconrecord\":[{\"id\":6099,\"datastatus\":\" \"}]}");

        assertThrows(KDBizException.class, () -> AttConfirmAddOpServiceImpl.getInstance().opAttConfirmRecord(param));
        assertTrue(Store.written().isEmpty());
    }
}
