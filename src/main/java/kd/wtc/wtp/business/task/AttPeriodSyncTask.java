/*
 * Scheduled compensation job that retries failed attendance period synchronization. It first
 * clears discarded job data, then loads the pending job records that match the type filter, as a
 * map from job-data id to the value handed to the sync service. Those records are deleted and one
 * background sync run is started for the distinct values; any failure is logged and rethrown as a
 * localized business exception.
 */
package kd.wtc.wtp.business.task;

import java.util.HashSet;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodSyncFormService;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

/**
 * @Description : 期间同步失败,同步补偿任务
 */
public class AttPeriodSyncTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(AttPeriodSyncTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        if (LOG.isInfoEnabled()) {
            LOG.info("AttPeriodSyncTask.execute start");
        }
        // 清理作废的任务数据以及多余的任务数据
        PeriodSyncFormService.getInstance().deleteDiscardJobData();

        HRBaseServiceHelper periodSyncDataHelper = new HRBaseServiceHelper("wtp_perattperiodjobdata");
        // 只获取期间同步
        QFilter typeFilter = new QFilter("type", "=", "6");
        // 数据库中的idsets
        Map<Long, Long> idsetsFromDB = PerAttPeriodDataService.getInstance()
            .obtainNeedSyncAttFileJobData(typeFilter);
        // No pending records means there is nothing to retry, so the task ends before deleting or
        // starting anything.
        if (MapUtils.isEmpty(idsetsFromDB)) {
            LOG.info("AttPeriodSyncTask.execute idSetsFromDB is empty");
            return;
        }
        try {
            // The map keys are the ids deleted from wtp_perattperiodjobdata. The values are
            // gathered into a HashSet, so each distinct value is passed to the background run
            // once.
            periodSyncDataHelper.delete(idsetsFromDB.keySet().toArray());
            // 发起补偿任务
            PeriodSyncFormService.getInstance()
                .runPeriodSynTaskBackground(new HashSet<>(idsetsFromDB.values()),
                    PerAttPeriodKDString.reRunRetryDescription());
        } catch (Exception e) {
            // Any exception from the deletion or the start-up is logged with its cause, then
            // replaced by a business exception that carries only the localized message.
            LOG.error("AttPeriodSyncTask.execute error ", e);
            throw new KDBizException(ResManager.loadKDString("期间同步补偿失败。", "AttPeriodSyncTask_0", "wtc-wtp-business", new Object[0]));
        }
    }
}
