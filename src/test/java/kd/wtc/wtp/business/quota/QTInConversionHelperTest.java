/*
 * Checks the validators of QTInConversionHelper, which return user messages for entries of an
 * in-conversion quota rule. The overlap validator is run once through Launcher.run on an example
 * JSON file, and once directly on an object built from inline JSON. The empty-entry validator is
 * checked for three combinations of conversion method and type.
 */
package kd.wtc.wtp.business.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import standin.Launcher;

class QTInConversionHelperTest {
    @Test
    void reportsOverlappingAndReversedRowsByTheirNumbers() throws Exception {
        // Launcher.run calls the method named as class#method on the file's contents. Messages
        // name rows by their 1-based seq.
        assertEquals(List.of("第1行分录结束日期和第2行分录的开始日期有重叠。", "第3行分录中开始日期不能晚于结束日期。"),
                Launcher.run("kd.wtc.wtp.business.quota.QTInConversionHelper#entryOverlapValidator",
                        Files.readString(Path.of("examples/quota/inconversion.json"))));

        // These rows are contiguous (10 then 11), so the only fault is that the first row does not
        // begin at 1.
        String firstNotOne = "{\"qtinconverentry\":[{\"seq\":1,\"begintime\":2,\"endtime\":10},{\"seq\":2,\"begintime\":11,\"endtime\":31}]}";
        assertEquals(List.of("首行分录的开始日期需录入参数[1]。"), QTInConversionHelper.getInstance().entryOverlapValidator(Launcher.toObject(JSON.parseObject(firstNotOne))));
    }

    @Test
    void entriesAreNeededOnlyForAPartialConversionByMonthOrPeriod() {
        QTInConversionHelper helper = QTInConversionHelper.getInstance();
        // Only method B with type B requires entries. A/A and C/B return an empty string, not
        // null.
        assertEquals("分录数据不能为空。", helper.entryEmptyValidator(Launcher.toObject(JSON.parseObject("{\"convermethod\":\"B\",\"convertype\":\"B\"}"))));
        assertEquals("", helper.entryEmptyValidator(Launcher.toObject(JSON.parseObject("{\"convermethod\":\"A\",\"convertype\":\"A\"}"))));
        assertEquals("", helper.entryEmptyValidator(Launcher.toObject(JSON.parseObject("{\"convermethod\":\"C\",\"convertype\":\"B\"}"))));
    }
}
