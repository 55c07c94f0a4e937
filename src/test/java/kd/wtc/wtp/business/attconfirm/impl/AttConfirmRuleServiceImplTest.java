/*
 * Checks how generation and push rules loaded from examples/attconfirm.json expand into operation
 * parameters. A generation rule gives, under its rule number, a list of ADD parameters carrying
 * the matched person ids, the day scope and the rule id. A batch size read from a system property
 * splits those persons over several parameters. A push rule gives PUSH parameters carrying a
 * message template and the open records of its persons' files.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtp.common.enums.attconfirm.AttConDayTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordGenModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import standin.Launcher;
import standin.Store;

class AttConfirmRuleServiceImplTest {

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attconfirm.json")));
    }

    @Test
    void expandsAGenerationRuleOverThePersonsItsConditionsMatch() {
        Map<String, List<AttConfirmRecordOpParam>> params = AttConfirmRuleServiceImpl.getInstance()
                .attConfirmGenerateRule(List.of("GR01", "GR02"), AttConRecordTypeEnum.BY_DATE);

        // Only GR01 becomes a key, because GR02 yields no entry for the by-date type.
        assertEquals(Set.of("GR01"), params.keySet());
        AttConfirmRecordOpParam param = params.get("GR01").get(0);
        assertEquals(AttConfirmRecordOpEnum.ADD, param.getOp());
        AttConfirmRecordGenModel model = param.getAttConfirmRecordGenModel();
        // One person, 7001, matches GR01's conditions, with the NORMAL day scope and rule id 8001.
        assertEquals(Set.of(7001L), model.getPersonIdSet());
        assertEquals(AttConDayTypeEnum.NORMAL, model.getGenScope().getValue());
        assertEquals(8001L, model.getGenRuleId());
    }

    @Test
    void eachBatchOfAGenerationRuleCarriesOnlyItsOwnPersons() {
        // Adds a current file 5004 for person 7002, valid to 2999-12-31 with usable status 1, so
        // that GR01 now has two persons to split.
        Store.save("wtp_attfilebase", List.of(Launcher.toObject(com.alibaba.fastjson.JSON.parseObject(
                "{\"id\":5004,\"boid\":5004,\"iscurrentversion\":true,\"attperson\":{\"id\":7002},\"number\":\"F003\",\"startdate\":\"2024-01-01\",\"enddate\":\"2999-12-31\",\"usablestatus\":\"1\"}"))));
        // A batch size of 1 puts each person into its own parameter. The finally block clears the
        // property so that other tests see the default again.
        System.setProperty("kd.wtc.wtp.attConfirm.batchSize", "1");
        try {
            List<AttConfirmRecordOpParam> params = AttConfirmRuleServiceImpl.getInstance()
                    .attConfirmGenerateRule(List.of("GR01"), AttConRecordTypeEnum.BY_DATE).get("GR01");

            // Two persons with a batch size of 1 give two parameters of one person each.
            assertEquals(List.of(1, 1), params.stream().map(p -> p.getAttConfirmRecordGenModel().getPersonIdSet().size()).toList());
        } finally {
            System.clearProperty("kd.wtc.wtp.attConfirm.batchSize");
        }
    }

    @Test
    void expandsAPushRuleIntoTheOpenRecordsOfItsPersonsFiles() {
        List<AttConfirmRecordOpParam> params = AttConfirmRuleServiceImpl.getInstance().attConfirmPushRule(List.of("PR01"), AttConRecordTypeEnum.BY_DATE);

        assertEquals(1, params.size());
        assertEquals(AttConfirmRecordOpEnum.PUSH, params.get(0).getOp());
        // The push parameter carries the rule's message template, 9101.
        assertEquals(9101L, params.get(0).getMsgPushModel().getMsgTemplate());
        List<AttConfirmRecordModel> records = params.get(0).getAttConfirmRecordModelList();
        // Compared as a set because the record order is not checked. The first record carries push
        // rule id 8101.
        assertEquals(Set.of(6001L, 6002L, 6006L, 6010L), Set.copyOf(records.stream().map(AttConfirmRecordModel::getId).toList()));
        assertEquals(8101L, records.get(0).getPushRuleId());
    }
}
