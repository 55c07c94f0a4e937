/*
 * Scheduled job that voids local attendance employment records whose ids are no longer found in
 * hrpi_empposorgrel. It loads every wtp_depempjob record not already marked with status -1 and
 * looks their ids up in batches. Each missing record is marked -1, and all marked records are
 * saved in a single update at the end. The filter excludes records already marked, so later runs
 * recheck only the live ones.
 */
package kd.wtc.wtp.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description : 考勤任职经历数据同步定时任务
 */
public class DepEmpJobSyncTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(DepEmpJobSyncTask.class);

    private static final String VALUE = "-1";

    private static final String BATCH_SIZE = "batchSize";


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        if (LOG.isInfoEnabled()) {
            LOG.info("DepEmpJobSyncTask.execute start");
        }
        // Collects marked records across all batches, so the save happens once after every lookup
        // has finished.
        List<DynamicObject> needUpdateDys = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_depempjob");

        QFilter[] filters = new QFilter[]{new QFilter("datastatus", "!=", VALUE)};
        // All matching records are loaded into memory at once; the batching below only limits the
        // size of each remote lookup.
        DynamicObject[] dys = helper.loadDynamicObjectArray(filters);
        if (null == dys || dys.length == 0) {
            return;
        }
        try {
            // batchSize comes from the task parameters as a string and defaults to 1000. A
            // non-numeric value throws inside the try and surfaces as the business exception
            // below.
            int batchSize = params.get(BATCH_SIZE) == null ? 1000 : Integer.parseInt((String) params.get(BATCH_SIZE));
            // Records are keyed by id; if two share an id the later one wins, so each id is
            // checked and updated only once.
            Map<Long, DynamicObject> dyMap = Arrays.stream(dys).collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "id"), dy -> dy, (a, b) -> b));
            // For example, 2,500 ids with the default size give batches of 1000, 1000 and 500.
            List<List<Long>> partition = Lists.partition(new ArrayList<>(dyMap.keySet()), batchSize);
            for(List<Long> depEmpIdList : partition){
                QFilter qFilter = new QFilter("id", "in", depEmpIdList);
                DynamicObject[] empOrgRelArr = HRPIMServiceImpl.getInstance().listFieldsFilterInfo("id", qFilter, "hrpi_empposorgrel");
                // The ids returned by the lookup are the ones still present; any id of the batch
                // that is absent here gets voided.
                List<Long> collectDepEmpIds = Arrays.stream(empOrgRelArr).map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "id")).collect(Collectors.toList());
                for(Long depEmpId : depEmpIdList){
                    // 找不到的就作废考勤任职经历
                    if(!collectDepEmpIds.contains(depEmpId)){
                        DynamicObject dy = dyMap.get(depEmpId);
                        dy.set("datastatus", VALUE);
                        needUpdateDys.add(dy);
                    }
                }
            }

            if (WTCCollections.isNotEmpty(needUpdateDys)) {
                // Only records changed to -1 are written; if every id was found, nothing is
                // updated.
                helper.update(needUpdateDys.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            // Any failure in parsing, lookup or update is logged with its cause and replaced by a
            // localized business exception.
            LOG.error("DepEmpJobSyncTask.execute error ", e);
            throw new KDBizException(ResManager.loadKDString("任职经历补偿失败。", "DepEmpJobSyncTask_0", "wtc-wtp-business", new Object[0]));
        }
    }
}
