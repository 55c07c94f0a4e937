/*
 * Tests AttConfirmCheckServiceImpl: the checks that mark confirmation record models with an op
 * status and a message, and the check of a generation rule's date scope. The models are read from
 * example JSON, and the service changes them in place, so the test inspects the same lists
 * afterwards.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import standin.Launcher;
import standin.Store;

class AttConfirmCheckServiceImplTest {
    private final AttConfirmCheckServiceImpl service = AttConfirmCheckServiceImpl.getInstance();

    @BeforeEach
    void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attconfirm.json")));
    }

    @Test
    void failsRecordsOfDiscardedFilesAndLeavesInvalidPeriodsNotRun() throws Exception {
        List<AttConfirmRecordModel> files = records("check-discard.json");
        List<AttConfirmRecordModel> periods = records("check-period.json");

        service.checkAttFileIsDiscard(files);
        // With false as the second argument, an invalid period keeps a null op status and only
        // gets a message, whereas a record of a discarded file is set to FALSE.
        service.checkPerAttPeriodIsValidByPeriod(periods, false);

        assertEquals(Boolean.TRUE, files.get(0).getOpStatus());
        assertEquals(Boolean.FALSE, files.get(1).getOpStatus());
        assertEquals(AttConfirmKDString.confirmBillAttFileIsDiscard(), files.get(1).getMsg());
        assertEquals(Boolean.TRUE, periods.get(0).getOpStatus());
        assertNull(periods.get(1).getOpStatus());
        assertEquals(AttConfirmKDString.getAttConfirmPerAttPeriodInvalid(), periods.get(1).getMsg());
    }

    @Test
    void tellsWhenAGenerationRuleScopeEndsBeforeItStarts() {
        assertEquals(AttConfirmKDString.getCheckDateTips(), service.checkGenRuleScopeDate(Store.find("wtp_attconfirmgenrule").get(1)));
        // A valid scope yields the empty string, not null.
        assertEquals("", service.checkGenRuleScopeDate(Store.find("wtp_attconfirmgenrule").get(0)));
    }

    private static List<AttConfirmRecordModel> records(String file) throws Exception {
        // Each example file holds an array whose first element is the list of models.
        return JSON.parseArray(Files.readString(Path.of("examples/attconfirm/" + file))).getJSONArray(0).toJavaList(AttConfirmRecordModel.class);
    }
}
