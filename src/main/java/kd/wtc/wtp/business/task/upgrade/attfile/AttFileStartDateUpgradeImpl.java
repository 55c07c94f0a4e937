/*
 * Normalizes attendance-file start dates to midnight as an upgrade task. process streams every
 * record's id and startdate through a DataSet and collects the ids whose date has a non-zero time
 * of day. It then reloads only those records as entities, sets each start date to its zero-time
 * date and writes them all back in one update. The job and schedule ids link the task to its
 * scheduler entry.
 */
package kd.wtc.wtp.business.task.upgrade.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description 逻辑：
 * 调度：将之前启用日期有设置时分秒的信息调整为0时0分0秒
 */
public class AttFileStartDateUpgradeImpl extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(AttFileStartDateUpgradeImpl.class);
    //考勤档案
    private HRBaseServiceHelper serviceHelperHelper = new HRBaseServiceHelper("wtp_attfilebase");

    @Override
    protected String getJobId() {
        return "4088Y7136EMJ";
    }

    @Override
    protected String getScheduleId() {
        return "408A9NKUBKQN";
    }

    @Override
    protected boolean process() {
        LOG.info("AttFileStartDateUpgradeImpl process start ...");
        //待更新的考勤档案集合
        Set<Long> fileIdList = Sets.newHashSetWithExpectedSize(1000);
        //查询所有档案
        try (DataSet dataSet = serviceHelperHelper.queryDataSet(this.getClass().getName(), "id,startdate")) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                Date date = next.getDate("startdate");
                if (date != null) {
                    //日期中的时分秒
                    int secondsOfDay = WTCDateUtils.getSecondsOfDay(date);
                    // Only dates with a time part are collected. For example, 08:30:00 gives 30600
                    // seconds and is kept, while 00:00:00 gives 0 and is skipped, so records that
                    // are already normalized are not rewritten.
                    if (secondsOfDay > 0) {
                        fileIdList.add(next.getLong("id"));
                    }
                }
            }
        }

        if (WTCCollections.isNotEmpty(fileIdList)) {
            DynamicObject[] query = serviceHelperHelper.query("id,startdate",
                    new QFilter[]{new QFilter("id", "in", fileIdList)});
            //将日期统一设置为0时0分0秒
            if (query != null && query.length > 0) {
                for (DynamicObject dynamicObject : query) {
                    Date startDate = dynamicObject.getDate("startdate");
                    // A reloaded record whose start date is null is left as loaded but is still
                    // passed to the update.
                    if (startDate != null) {
                        dynamicObject.set("startdate", WTCDateUtils.getZeroDate(startDate));
                    }
                }
                serviceHelperHelper.update(query);
            }
        }
        LOG.info("AttFileStartDateUpgradeImpl process end ...");
        // Returns true whenever no exception is thrown, including when no record needed changing.
        return true;
    }

}
