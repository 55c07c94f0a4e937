/*
 * Drives the push operation end to end. Before the test the store is emptied and
 * examples/attconfirm.json is loaded. The first push parameter in examples/attconfirm/push.json
 * then runs through the push service singleton, and the test checks the result counts, the stored
 * statuses and the messages sent.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import static kd.wtc.wtp.business.attconfirm.impl.AttConfirmProxyOpServiceImplTest.one;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import standin.Launcher;
import standin.Store;

class AttConfirmPushOpServiceImplTest {

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attconfirm.json")));
    }

    @Test
    void savesPushRecordsSetsRecordsSentAndMessagesTheirReceivers() throws Exception {
        AttConfirmRecordOpParam param = JSON.parseArray(Files.readString(Path.of("examples/attconfirm/push.json")), AttConfirmRecordOpParam.class).get(0);

        AttConfirmRecordOpResult result = AttConfirmPushOpServiceImpl.getInstance().opAttConfirmRecord(param);

        assertEquals(AttConfirmRecordOpEnum.PUSH, result.getOp());
        // Two records of the parameter succeed and one fails. Records 6002 and its push record end
        // with status B, while 6003 ends with status C instead.
        assertEquals(2, result.getSuccessCount());
        assertEquals(1, result.getFailCount());
        assertEquals("B", one("wtam_attconrecord", "id", 6002L).getString("status"));
        assertEquals("B", one("wtam_attconpushrecord", "attconrecord", 6002L).getString("status"));
        assertEquals("C", one("wtam_attconrecord", "id", 6003L).getString("status"));
        // Each stored message is cast to MessageInfo and reduced to its user ids, and the order
        // counts: first a message to user 1, then one to user 2.
        List<List<Long>> receivers = Store.messages().stream().map(m -> ((MessageInfo) m).getUserIds()).collect(Collectors.toList());
        assertEquals(List.of(List.of(1L), List.of(2L)), receivers);
    }
}
