/*
 * Checks the record query and the data status update of the confirmation record service against
 * four records loaded inline before each test. Records 61 and 63 belong to file 51, and 62 and 64
 * to file 52. Record 61 and 63 have data status 1, 62 has 0 and 64 a blank one. These values let
 * the tests tell apart the default effective filter, the queryNotEffect option and the update.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import standin.Launcher;
import standin.Store;

class AttConfirmQueryServiceImplTest {
    private final AttConfirmQueryServiceImpl service = AttConfirmQueryServiceImpl.getInstance();

    @BeforeEach
    void seed() {
        Store.reset();
        // Only record 61 has a file number, a person number and a receiver, so only it can show
        // the mapped file fields.
        Launcher.load("{\"wtam_attconrecord\":["
                + "{\"id\":61,\"attfile\":{\"id\":51,\"number\":\"F1\",\"personnum\":\"P1\"},\"type\":\"A\",\"status\":\"B\",\"datastatus\":\"1\",\"startdate\":\"2024-05-06\",\"enddate\":\"2024-05-06\",\"receiver\":1},"
                + "{\"id\":62,\"attfile\":{\"id\":52},\"type\":\"A\",\"status\":\"A\",\"datastatus\":\"0\",\"startdate\":\"2024-05-06\",\"enddate\":\"2024-05-06\"},"
                + "{\"id\":63,\"attfile\":{\"id\":51},\"type\":\"B\",\"status\":\"B\",\"datastatus\":\"1\",\"startdate\":\"2024-05-01\",\"enddate\":\"2024-05-31\"},"
                + "{\"id\":64,\"attfile\":{\"id\":52},\"type\":\"A\",\"status\":\"A\",\"datastatus\":\" \",\"startdate\":\"2024-05-07\",\"enddate\":\"2024-05-07\"}]}");
    }

    @Test
    void queriesEffectiveRecordsByTypeAndStatusOrAllButNotUpgradedOnes() {
        AttConfirmRecordQueryParam param = new AttConfirmRecordQueryParam();
        param.setType(AttConRecordTypeEnum.BY_DATE);
        // Asks for by-date records whose status is GEN or SEND, built with the param's own helper.
        param.setStatus(AttConfirmRecordQueryParam.getQueryAttConRecordStatusEnum(AttConRecordStatusEnum.GEN, AttConRecordStatusEnum.SEND));

        List<AttConfirmRecordModel> records = service.queryAttConfirmRecordModelList(param);

        // Only 61 matches. Record 63 has type B and 62 has data status 0. Record 64, with its
        // blank data status, stays out of both queries below.
        assertEquals(1, records.size());
        AttConfirmRecordModel record = records.get(0);
        assertEquals(61L, record.getId());
        assertEquals(51L, record.getAttFile());
        assertEquals("F1", record.getFileNumber());
        // Stored status B comes back as SEND and data status 1 as EFFECT.
        assertEquals(AttConRecordStatusEnum.SEND, record.getStatus());
        assertEquals(AttConfirmDataStatusEnum.EFFECT, record.getDataStatus());
        // With queryNotEffect set, 62 and its data status 0 joins 61, which shows that 62 was left
        // out above only by its data status.
        param.setQueryNotEffect(true);
        assertEquals(Set.of(61L, 62L), ids(service.queryAttConfirmRecordModelList(param)));
    }

    @Test
    void setsTheDataStatusOfMatchingRecordsOnly() {
        // Marks every record of file 51 as INVALID. The returned ids are the changed rows, 61 and
        // 63, compared as a set because their order is not checked.
        List<Long> ids = service.updateDataStatusAttConfirmRecord(new QFilter("attfile", "in", List.of(51L)), AttConfirmDataStatusEnum.INVALID);

        assertEquals(Set.of(61L, 63L), Set.copyOf(ids));
        // After the update, 61 and 63 carry data status 0 like 62, so the not-effective query
        // returns those three and still not 64.
        assertEquals(Set.of(61L, 62L, 63L), ids(service.queryAttConfirmRecordModelList(queryNotEffect())));
        // INVALID is stored as 0, while the status of 61 stays B, so the update writes only the
        // data status.
        assertEquals("0", Store.find("wtam_attconrecord", new QFilter("id", "=", 61L)).get(0).getString("datastatus"));
        assertEquals("B", Store.find("wtam_attconrecord", new QFilter("id", "=", 61L)).get(0).getString("status"));
        // An empty param now finds nothing: 62 was already 0, 61 and 63 were just invalidated, and
        // 64 is blank.
        assertEquals(0, service.queryAttConfirmRecordModelList(new AttConfirmRecordQueryParam()).size());
    }

    private static AttConfirmRecordQueryParam queryNotEffect() {
        AttConfirmRecordQueryParam param = new AttConfirmRecordQueryParam();
        param.setQueryNotEffect(true);
        return param;
    }

    /**
     * Collects the ids into a set so the service's row order plays no part in the checks.
     */
    private static Set<Long> ids(List<AttConfirmRecordModel> records) {
        return records.stream().map(AttConfirmRecordModel::getId).collect(Collectors.toSet());
    }
}
