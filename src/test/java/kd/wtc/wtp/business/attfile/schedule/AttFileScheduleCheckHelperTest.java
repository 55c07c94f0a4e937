/*
 * Runs two AttFileScheduleCheckHelper checks through AttFileJobs.run and compares each returned
 * message character for character, including the error code in the period case.
 */
package kd.wtc.wtp.business.attfile.schedule;

import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtp.business.attfile.AttFileJobs;

class AttFileScheduleCheckHelperTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    void aPeriodTabStartingBeforeItsAttendancePeriodsIsReported() throws Throwable {
        // The message names the range 2023-07-01 to 2999-12-31 and the period rule, so any change
        // in wording or punctuation breaks this test.
        assertEquals("考勤档案在2023-07-01至2999-12-31日期范围内，考勤周期“自然月”未生成人员考勤期间数据，将会导致核算报错，请更新考勤周期（错误码：E2001）。",
                run("attfile.schedule.AttFileScheduleCheckHelper#attPeriodSerialCheck", "period-check"));
    }

    @Test
    void aScheduleRowMustNotEndBeforeItStarts() throws Throwable {
        assertEquals("开始日期不能晚于结束日期。", run("attfile.schedule.AttFileScheduleCheckHelper#checkBeginDateAndEndDate", "schedule-dates"));
    }
}
