/*
 * Runs one shard (sub-task) of an attendance-period generation task end to end. The public entry
 * point builds a PeriodSubTaskDataEntity from the task parameters, runs period generation for each
 * task detail, totals the detail results onto the sub-task, and then persists everything in one
 * transaction. That entity is the shared state passed through every step, and the steps must run
 * in this order because each reads what the previous one filled in. If the sub-task has been
 * stopped by save time, the generated results are not saved; instead every detail is recorded as
 * not accounted and the sub-task as terminated.
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskInstanceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attperiod.PeriodServiceHelper;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodSubTaskDataEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;

/**
 * Stateless apart from the logger; every call works only on the entity built for that call, so one
 * bean can serve many sub-tasks.
 */
public class PeriodTaskHandleService {

    private static final Log LOG = WTCLogFactory.getLog(PeriodTaskHandleService.class);

    public static PeriodTaskHandleService getInstance() {
        // The instance comes from the application context rather than from a constructor, so
        // callers share the container-managed bean.
        return WTCAppContextHelper.getBean(PeriodTaskHandleService.class);
    }

    /**
    * 执行期间任务
    * */
    public void executePerPeriodTask(RequestContext requestContext, WTCTaskParam taskParams) {

        // Each phase below is timed by taking a start timestamp and passing it to costLog after
        // the phase, which logs the elapsed milliseconds.
        LOG.info("PeriodTaskHandleService start,subTaskId[{}]", taskParams.getTaskId());
        long paramInit = new Date().getTime();
        /* 初始化入参 */
        PeriodSubTaskDataEntity entity = initPerPeriodSubTaskDataEntity(requestContext, taskParams);
        costLog("paramInit", paramInit);

        long execute = new Date().getTime();
        /* 执行任务 */
        executePerPeriodTask(entity);
        costLog("execute", execute);

        long statistics = new Date().getTime();
        /* 字表计算结果统计 */
        sumAndGenSubTask(entity);
        costLog("statistics", statistics);

        long saveData = new Date().getTime();
        /* 修改任务进度，保存数据 */
        savePerPeriodData(entity);
        costLog("saveData", saveData);
    }

    /**
    * 执行任务
    * */
    private void executePerPeriodTask(PeriodSubTaskDataEntity entity) {
        // Validation runs on both the sub-task entity and its pre-generation data before any
        // detail is processed, so a failing check stops the run before any detail is touched.
        WTCValidatorHelper.verify(entity);
        WTCValidatorHelper.verify(entity.getPerPeriodGenPreEntity());
        List<PeriodTaskDetail> periodTaskDetails = entity.getPeriodTaskDetails();
        for (PeriodTaskDetail periodTaskDetail : periodTaskDetails) {
            try {
                // Each detail is generated on its own; an exception marks only that detail
                // NOT_ACCOUNT and the loop carries on. With three details where the second throws,
                // the first and third keep whatever state generation gave them.
                PerAttPeriodGenService.getInstance().taskSynPerAttPeriod(entity, periodTaskDetail);
            } catch (Exception e) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                LOG.info("executePerPeriodTaskDetail error");
            }
        }
    }

    /**
     * 检查任职id集合中包含离职的任职id
     * */
    private Map<Long, Long> checkDepEmpJob(List<Long> vids) {
        if (WTCCollections.isEmpty(vids)) {
            return new HashMap<>();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_depempjob");
        QFilter filter0 = new QFilter("id", "in", vids);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setProperties("id,empposorgrel,attperson");
        attFileQueryParam.setqFilter(filter0);
        attFileQueryParam.setAuthCheck(false);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        Map<Long,Long> empposorgrelsMaps = new HashMap<>(16);

        for (DynamicObject attFile : attFiles) {
            Long empposorgrel = WTCDynamicObjectUtils.getBaseDataId(attFile, "empposorgrel");
            empposorgrelsMaps.put(empposorgrel, WTCDynamicObjectUtils.getBaseDataId(attFile, "id"));
        }
        QFilter filter = new QFilter("id", "in", empposorgrelsMaps.keySet());
        filter.and("datastatus", "=", "-1");
        QFilter[] filters = new QFilter[]{filter};
        DynamicObject[] dys = serviceHelper.queryOriginalArray("id,attperson", filters);
        Map<Long, Long> restMap = new HashMap<>(16);
        for (DynamicObject dy : dys) {
            Long dempFid = WTCDynamicObjectUtils.getBaseDataId(dy, "id");
            Long vid = empposorgrelsMaps.get(dempFid);
            restMap.put(vid, dempFid);
        }
        return restMap;
    }

    /**
     * 数据统计
     * */
    private void sumAndGenSubTask(PeriodSubTaskDataEntity entity) {
        WTCCalSubTaskEntity wtcCalSubTaskEntity = entity.getWtcCalSubTaskEntity();
        // Totals the detail states onto the sub-task entity; it is marked FINISHED here, but that
        // status reaches storage only if savePerPeriodData finds the sub-task not stopped.
        WTCTaskServiceHelper.sumAttPersonCalSubTask(entity.getPeriodTaskDetails(), entity.getWtcCalSubTaskEntity());
        wtcCalSubTaskEntity.setSubTaskStatus(WTCSubTaskStatus.FINISHED);
    }

    /**
     * 保存数据
     * */
    private void savePerPeriodData(PeriodSubTaskDataEntity entity) {
        //校验子任务是否被停止
        boolean stop = WTCShardingAbleTask.WTCShardingTaskHelper.isStop(entity.getSubTaskId());
        // Stopping is checked only once, here, after generation has already run; a stopped
        // sub-task discards the generated periods and takes the terminated path.
        if (stop) {
            periodSubTaskStop(entity);
            return;
        }
        // Every detail is a PeriodTaskDetail and is used through its WTCCalTaskDetailEntity type
        // for the batch update below.
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntityList = entity.getPeriodTaskDetails()
                        .stream().map(WTCCalTaskDetailEntity.class::cast)
                        .collect(Collectors.toList());
        //保存子任务
        Date currentDate = new Date();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = entity.getWtcCalSubTaskEntity();
        // Refresh time and end date are set to the same instant, just before the transaction
        // opens.
        wtcCalSubTaskEntity.setRefreshTime(currentDate);
        wtcCalSubTaskEntity.setEndDate(currentDate);
        // The main-task dates, detail rows, sub-task row and period data are all written in one
        // transaction, so a failure in any of them rolls back the whole save.
        try (TXHandle tx = TX.required()) {
            try {
                handleMainTaskDate(entity);
                WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntityList, "wtp_period");
                WTCTaskServiceHelper.updateTaskSub("wtp_period", wtcCalSubTaskEntity);
                // 更新期间信息
                PeriodServiceHelper.getInstance().savePerPeriodDynData(entity.getPerPeriodEntityList(), entity.getPeriodCutTypeEnumSetMap());
                //在此处调用清理接口 清理有效的人员档案id
                Set<Long> successFileBoIdSet = wtcCalTaskDetailEntityList.stream()
                        .filter(taskDetailEntity -> WTCTaskDetailStatus.SUCCESS == taskDetailEntity.getTaskDetailState())
                        .map(WTCCalTaskDetailEntity::getAttFileBoId)
                        .collect(Collectors.toSet());
                // Only files whose detail ended in SUCCESS are cleared; failed or not-accounted
                // files keep their data.
                PerAttPeriodDataService.getInstance().clearDataForTaskEnd(successFileBoIdSet);
            } catch (Exception e) {
                // After marking rollback, the error is logged with its stack and rethrown as a
                // KDBizException carrying only the message, so the caller sees the save as failed.
                tx.markRollback();
                LOG.error("savePerPeriodData error", e);
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * Widens the main task's calculation range to what this shard actually generated; it does
     * nothing when no period entity was produced.
     */
    private void handleMainTaskDate(PeriodSubTaskDataEntity entity) {
        List<PerPeriodEntity> perPeriodEntityList = entity.getPerPeriodEntityList();
        if (perPeriodEntityList == null || perPeriodEntityList.size() == 0) {
            return;
        }
        // Both sorts reorder the shared list in place, so it stays ordered by end date when
        // savePerPeriodDynData later receives it. Example: periods running day 5 to 31 and day 1
        // to 20 give a start of day 1 and an end of day 31.
        perPeriodEntityList.sort(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));
        Date startDate = perPeriodEntityList.get(0).getPerAttBeginDate();

        perPeriodEntityList.sort(Comparator.comparing(PerAttPeriod::getPerAttEndDate));
        Date endDate = perPeriodEntityList.get(perPeriodEntityList.size() - 1).getPerAttEndDate();
        //更新主表的结果期间起始时间 为期间任务的实际分析时间
        PeriodServiceHelper.getInstance().updatePeriodSynResultDate(entity.getTaskId(), startDate, endDate);
        Long bizTaskId = entity.getTaskId();
        WTCCalTaskRepository repository = (WTCCalTaskRepository) WTCTaskInstanceHelper.getRepository("wtp_period");
        // The main task is loaded by the id of the task this sub-task belongs to, its calculation
        // start and end are overwritten with this shard's range, and it is saved back.
        WTCCalTaskEntity task = (WTCCalTaskEntity) repository.loadTaskByTaskId(bizTaskId, null);
        task.setCalStartDate(startDate);
        task.setCalEndDate(endDate);
        repository.updateTask(task);
    }

    /**
     * 初始化入参
     * */
    private PeriodSubTaskDataEntity initPerPeriodSubTaskDataEntity(
                    RequestContext requestContext, WTCTaskParam taskParams){
        // Captured before any query, so the sub-task start time includes the time spent loading
        // input data.
        Date subTaskStartDate = new Date();
        long taskId = taskParams.getTaskId();
        List<Object> taskShardingDetails = taskParams.getTaskShardingDetails();
        // The sharding details are cast to PeriodTaskDetail; any other element type fails here
        // with a ClassCastException.
        List<PeriodTaskDetail> periodTaskDetails = taskShardingDetails.stream().map(
                        PeriodTaskDetail.class::cast).collect(Collectors.toList());
        List<Long> fileBoIdList = periodTaskDetails.stream()
                .map(WTCCalTaskDetailEntity::getAttFileBoId)
                .collect(Collectors.toList());
        // Loads the pre-generation data for all attendance file bo ids of this shard in one call.
        PerPeriodGenPreEntity perPeriodGenPreEntity = PerAttPeriodDataService
                .getInstance()
                .getPerPeriodGenPreEntity(fileBoIdList, null, null);
        // The report object travels in the task parameters as a Base64 string; it is decoded,
        // given the existing-file map, then encoded and put back so anything reading the parameter
        // map afterwards gets the updated value.
        PeriodTaskRepVo periodTaskRepVo = (PeriodTaskRepVo)
                SerializationUtils.deSerializeFromBase64(
                            String.valueOf(taskParams.getParams().get("PerPeriodTaskRepVo")));
        periodTaskRepVo.setExistsFileBoIdMap(perPeriodGenPreEntity.getExistsAttFileMap());
        taskParams.getParams().put("PerPeriodTaskRepVo",
                        SerializationUtils.serializeToBase64(periodTaskRepVo));

        WTCCalSubTaskEntity wtcCalSubTaskEntity = new WTCCalSubTaskEntity();
        wtcCalSubTaskEntity.setStartDate(subTaskStartDate);
        // 查询人员档案集合，关于当前人员档案是否有考勤档案的标记
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Looks up the attendance file records for the same bo ids, fetching only their ids, and
        // stores that id set on the pre-generation entity as the marker of which people have a
        // file.
        attFileQueryParam.setSetBoIds(new HashSet<>(fileBoIdList));
        attFileQueryParam.setProperties("id");
        Set<Long> fileVersionAuthIdSet = AttFileQueryServiceImpl.getInstance()
                .queryAttFiles(attFileQueryParam)
                .stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
        perPeriodGenPreEntity.setHasPerFileId(fileVersionAuthIdSet);
        // The period entity list starts empty; if nothing is added to it, handleMainTaskDate
        // returns early at save time.
        return new PeriodSubTaskDataEntity(taskParams.getMainTaskId(), taskId, periodTaskDetails, new ArrayList<>(),
                    wtcCalSubTaskEntity, perPeriodGenPreEntity);
    }

    /**
     * 子任务得停止执行逻辑
     * */
    private void periodSubTaskStop(PeriodSubTaskDataEntity entity){
        // Writes the terminated state for a stopped sub-task, using one timestamp for every date
        // set here.
        Date currentDate = new Date();
        List<PeriodTaskDetail> periodTaskDetails = entity.getPeriodTaskDetails();
        WTCCalSubTaskEntity wtcCalSubTaskEntity = entity.getWtcCalSubTaskEntity();
        Set<Long> personCollect = periodTaskDetails.stream()
                        .map(WTCCalTaskDetailEntity::getAttPersonId)
                        .collect(Collectors.toSet());
        // Totals count distinct ids, not details. Example: three details for two people with three
        // distinct files give a person total of 2 and a file total of 3, all counted as not run.
        int attPersonSize = personCollect.size();

        Set<Long> fileCollect = periodTaskDetails.stream()
                        .map(WTCCalTaskDetailEntity::getAttFileId)
                        .collect(Collectors.toSet());
        int attFileSize = fileCollect.size();
        wtcCalSubTaskEntity.setTotalAttPerson(attPersonSize);
        wtcCalSubTaskEntity.setNotRunAttPerson(attPersonSize);
        wtcCalSubTaskEntity.setTotalAttFile(attFileSize);
        wtcCalSubTaskEntity.setNotRunAttFile(attFileSize);

        // Every run, failed and succeeded counter is zeroed, since none of the shard's results
        // will be kept.
        wtcCalSubTaskEntity.setRunAttFile(0);
        wtcCalSubTaskEntity.setFailedAttFile(0);
        wtcCalSubTaskEntity.setSucceedAttFile(0);
        wtcCalSubTaskEntity.setRunAttPerson(0);
        wtcCalSubTaskEntity.setFailedAttPerson(0);
        wtcCalSubTaskEntity.setSucceedAttPerson(0);
        wtcCalSubTaskEntity.setSubTaskStatus(WTCSubTaskStatus.TERMINATED);
        setSubTaskDate(wtcCalSubTaskEntity, currentDate);
        for (PeriodTaskDetail periodTaskDetail : periodTaskDetails) {
            // A real start date is filled in only when the detail never got one, so an existing
            // start time is kept; every detail's end date is set to now.
            if (periodTaskDetail.getRealCalStartDate() == null) {
                periodTaskDetail.setRealCalStartDate(currentDate);
            }
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            periodTaskDetail.setRealCalEndDate(currentDate);
        }

        // The entities here are taken through getWTCCalTaskDetailEntity on each detail rather than
        // by cast.
        List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntityList = periodTaskDetails.stream()
                        .map(PeriodTaskDetail::getWTCCalTaskDetailEntity)
                        .collect(Collectors.toList());
        // The detail rows and the sub-task row are written together; a failure rolls both back and
        // is rethrown as a KDBizException.
        try (TXHandle tx = TX.required()) {
            try {
                WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileId(wtcCalTaskDetailEntityList, "wtp_period");
                WTCTaskServiceHelper.updateTaskSub("wtp_period", wtcCalSubTaskEntity);
            } catch (Exception e){
                tx.markRollback();
                throw new KDBizException(e.getMessage());
            }
        }
    }

    private void setSubTaskDate(WTCCalSubTaskEntity wtcCalSubTaskEntity, Date currentDate) {
        wtcCalSubTaskEntity.setRefreshTime(currentDate);
        wtcCalSubTaskEntity.setEndDate(currentDate);
    }

    /**
     * 耗时日志
     * */
    private void costLog(String message, long start) {
        // Elapsed time is now minus the start timestamp taken by the caller, in milliseconds,
        // logged at warn level.
        long now = new Date().getTime();
        LOG.warn("PeriodTaskHandleService, step[{}], cost[{}]ms",
                        message, now - start);
    }
}
