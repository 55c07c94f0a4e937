/*
 * Manages coordination task rows in wtp_coordinationtask, each tied to one coordination log row
 * through its coordinationlog field. createTask either resets the task already linked to the log
 * or builds and saves a new one, and puts the task id on a CoordinationTaskResponse. execute then
 * reads that id: it runs optional extension plugins around a lock-guarded call to
 * CoordinationHelper.callCoordination, and afterExecute writes the resulting status and message
 * back to the row. So createTask must run before execute for the same response. discardTask marks
 * tasks discarded and, through the remote wtis ICoordinationService, puts their logs back into the
 * to-be-created state.
 */
package kd.wtc.wtp.business.coordination;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.log.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtp.business.coordination.AfterCoordinationEvent;
import kd.sdk.wtc.wtp.business.coordination.BeforeCoordinationEvent;
import kd.sdk.wtc.wtp.business.coordination.CoordinationExecuteExtPlugin;
import kd.sdk.wtc.wtp.business.coordination.CoreCoordinationParam;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.coordination.helper.CoordinationHelper;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.common.model.ResultMap;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionModeEnum;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;
import kd.wtc.wtp.enums.coordination.CoordinationTaskStatusEnum;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;
import kd.wtc.wtp.enums.coordination.TaskCreateStatusEnum;

/**
 * description: 考勤协同服务Task封装层
 *
 */
public class CoordinationTask implements ICoordinationTask {

    private static final Log log = LogFactory.getLog(CoordinationTask.class);

    /**
     * Returns the bean held by the application context, not a new instance, so callers share
     * whatever state the container gives it.
     */
    public static CoordinationTask getInstance() {
        return WTCAppContextHelper.getBean(CoordinationTask.class);
    }


    /**
     * Looks up the task by the log's id, so each log maps to at most the one row found here. Only
     * the reuse branch leaves the response number unset; the new-row branch fills both id and
     * number.
     */
    @Override
    public CoordinationTaskResponse createTask(DynamicObject logDy, boolean ifManual) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_coordinationtask");
        CoordinationTaskResponse response = new CoordinationTaskResponse();
        QFilter logIdFilter = new QFilter("coordinationlog", "=", logDy.getLong("id"));
        DynamicObject taskDy = serviceHelper.loadDynamicObject(logIdFilter);
        String executeMode = ifManual ? CoordinationExecutionModeEnum.MANUAL.getCode() : CoordinationExecutionModeEnum.AUTOMATIC.getCode();
        // 若已生成任务，则状态修改为执行中、执行时间修改为当前时间
        if (taskDy != null) {
            response.setTaskId(taskDy.getLong("id"));
            taskDy.set("executionstatus", CoordinationExecutionStatusEnum.EXECUTING.getCode());
            taskDy.set("taskstatus", CoordinationTaskStatusEnum.AVAILABLE.getCode());
            // 执行中、执行时间修改为当前时间，执行结果清空
            Date now = new Date();
            taskDy.set("executiondate", now);
            // Clears the previous run's result so an old failure or tips message does not survive
            // into the new execution.
            taskDy.set("taskrunmsg", null);
            taskDy.set("executionmode", executeMode);
            // 设置修改人、修改时间
            taskDy.set("modifier", RequestContext.get().getCurrUserId());
            taskDy.set("modifytime", now);
            serviceHelper.updateOne(taskDy);
        } else {
            // 若未生成任务，则生成一条任务
            taskDy = serviceHelper.generateEmptyDynamicObject();
            genCoordinationTaskDy(taskDy, logDy, response);
            // Must come after genCoordinationTaskDy, which writes the response's execution mode
            // into this same field; this overrides it with the mode derived from ifManual.
            taskDy.set("executionmode", executeMode);
            serviceHelper.saveOne(taskDy);
        }
        return response;
    }


    /**
     * 生成数据行
     *
     * @param taskDy   任务数据行
     * @param logDy    日志数据行
     * @param response 任务响应值
     */
    private void genCoordinationTaskDy(DynamicObject taskDy, DynamicObject logDy, CoordinationTaskResponse response) {
        // The id is generated first and written to the row as its last step, so the saved row and
        // the response always carry the same id.
        response.setTaskId(ID.genLongId());
        response.setNumber(CodeRuleServiceHelper.getNumber("wtp_coordinationtask", taskDy, null));
        taskDy.set("number", response.getNumber());
        taskDy.set("coordinationlog", logDy.getLong("id"));
        long org = logDy.getLong("org");
        // A zero org means the log carries no attendance organisation; throwing here stops the row
        // from being saved at all.
        if (org == 0) {
            throw new KDException(ResManager.loadKDString("业务事件日志中未获取到考勤组织，无法生成任务。", "CoordinationTask_2",
                    "wtc-wtp-business", new Object[0]));
        }
        taskDy.set("org", logDy.getLong("org"));
        // The localized template wraps the log's name, e.g. a log named "Onboard" gives the name
        // "Onboard任务".
        taskDy.set("name", ResManager.loadKDString("%s任务", "CoordinationTask_0", "wtc-wtp-business", new Object[]{logDy.getLocaleString("name").getLocaleValue()}));
        taskDy.set("coordinationlogname", logDy.getLocaleString("name"));
        String msgActionName = logDy.getString("msgaction.name");
        // Falls back to loading the log through the remote wtis service when the passed row lacks
        // the message action name. If nothing comes back, the empty name is stored as is.
        if (HRStringUtils.isEmpty(msgActionName)) {
            Object[] params = new Object[]{Collections.singletonList(logDy.getLong("id"))};
            DynamicObject[] objArr = (DynamicObject[]) DispatchServiceHelper.invokeBizService("wtc", "wtis", "ICoordinationService", "load", params);
            if (objArr != null && objArr.length > 0) {
                msgActionName = objArr[0].getString("msgaction.name");
            }
        }
        taskDy.set("msgactionname", msgActionName);
        taskDy.set("executionstatus", CoordinationExecutionStatusEnum.EXECUTING.getCode());
        taskDy.set("executionmode", response.getExecutionMode());
        taskDy.set("taskstatus", CoordinationTaskStatusEnum.AVAILABLE.getCode());
        Date now = new Date();
        taskDy.set("executiondate", now);
        DataBaseEditService.setSysField(taskDy, now);
        taskDy.set("id", response.getTaskId());
    }

    @Override
    public void beforeExecute(CoordinationTaskResponse taskResponse, DynamicObject logDy) {
        // The subscription number copied here is what afterExecute later compares with the resign
        // subscription code.
        taskResponse.setMsgSubNo(logDy.getString("msgsubno"));
    }

    @Override
    public void execute(CoordinationTaskResponse taskResponse, DynamicObject logDy) {
        // Tells the outer catch that another run holds the lock, so it must leave that run's task
        // status untouched.
        boolean lockHeldByOther = false;
        try {
            long id = logDy.getLong("msgcenterbo_id");
            // The log's contextobject JSON supplies the config id, subscription number, person and
            // effective time for the plugin parameter.
            TranChangeWrapper tranChangeWrapper = (TranChangeWrapper) SerializationUtils.fromJsonString(logDy.getString("contextobject"), TranChangeWrapper.class);
            WTCPluginProxy<CoordinationExecuteExtPlugin> pluginProxy = WTCPluginProxyFactory.create(
                    CoordinationExecuteExtPlugin.class, "kd.sdk.wtc.wtp.business.coordination.CoordinationExecuteExtPlugin");
            if (pluginProxy.hasPlugin()) {
                CoreCoordinationParam coreCoordinationParam = new CoreCoordinationParam(
                        tranChangeWrapper.getConfigId(),
                        tranChangeWrapper.getMsgSubNo(),
                        tranChangeWrapper.getPersonId(),
                        tranChangeWrapper.getEffectTime());
                BeforeCoordinationEvent beforeCoordinationEvent = new BeforeCoordinationEvent(coreCoordinationParam,
                        logDy, false);
                pluginProxy.invokeReplace(iCoordinationExecuteExtPlugin -> iCoordinationExecuteExtPlugin.beforeExecuteCoordination(beforeCoordinationEvent));
                // A plugin may veto the run; returning here skips the lock, the coordination call
                // and every status write, so the row keeps whatever state createTask gave it.
                if (beforeCoordinationEvent.isStopCoordination()) {
                    return;
                }
            }
            // 锁粒度
            String lockKey = "CoordinationTaskExecute" + id;
            // Locks per message-centre id, e.g. 1001 gives key "CoordinationTaskExecute1001".
            // tryLock does not wait, and try-with-resources releases the lock before the
            // after-plugin runs.
            try(DLock lock = DLock.create(lockKey)) {
                boolean isGetLock = lock.tryLock();
                if (!isGetLock) {
                    log.warn("CoordinationTaskExecute Task is running");
                    lockHeldByOther = true;
                    // Lands in the outer catch, which rethrows a generic error without marking the
                    // task failed.
                    throw new KDBizException("Task is running");
                }
                // 根据最新任务状态，执行中或未执行状态才可以执行
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_coordinationtask");
                DynamicObject taskDy = helper.loadSingle(taskResponse.getTaskId());
                // Re-reads the status under the lock so a run that already finished is not
                // repeated. Only executing or unexecuted rows proceed, and a missing row is not
                // blocked.
                if (taskDy != null) {
                    String executionstatus = taskDy.getString("executionstatus");
                    if (!CoordinationExecutionStatusEnum.EXECUTING.getCode().equals(executionstatus)
                            && !CoordinationExecutionStatusEnum.UNEXECUTED.getCode().equals(executionstatus)) {
                        log.warn("CoordinationTaskExecute Task has ended");
                        throw new KDBizException("Task has ended");
                    }
                }
                beforeExecute(taskResponse, logDy);
                ResultMap<CoordinationExecutionStatusEnum> resultMap;
                // Coordination failures are turned into an EXEFAILED result rather than
                // propagated. Business exceptions keep their own message; any other exception is
                // logged and replaced by the generic unknown-error text.
                try {
                    resultMap = CoordinationHelper.getInstance().callCoordination(taskResponse, logDy);
                } catch (KDBizException kdBizException) {
                    resultMap = new ResultMap<>();
                    resultMap.setData(CoordinationExecutionStatusEnum.EXEFAILED);
                    resultMap.setMessage(kdBizException.getMessage());
                } catch (Exception e) {
                    log.error("CoordinationTask execute error :", e);
                    resultMap = new ResultMap<>();
                    resultMap.setData(CoordinationExecutionStatusEnum.EXEFAILED);
                    resultMap.setMessage(CoordinationKDString.sysUnKnowError());
                }
                afterExecute(taskResponse, resultMap);
            }
            // Runs only after the lock is released. It reads the core parameter and success id map
            // held on the response after the coordination call.
            if (pluginProxy.hasPlugin()) {
                pluginProxy.invokeReplace(iCoordinationExecuteExtPlugin -> {
                    AfterCoordinationEvent afterCoordinationEvent = new AfterCoordinationEvent(
                            taskResponse.getCoreCoordinationParam(), logDy, taskResponse.getSuccessPkIdMap());
                    iCoordinationExecuteExtPlugin.afterExecuteCoordination(afterCoordinationEvent);
                });
            }
        } catch (Exception e) {
            // Reached on lock contention, an ended task, plugin or deserialisation errors, or a
            // failing afterExecute. The row is marked failed only if it is still executing and the
            // lock was not held elsewhere, and a generic business exception is always rethrown.
            log.warn("kd.wtc.wtp.business.coordination.CoordinationTask.execute error", e);
            //若任务状态是执行中、则修改状态为执行失败
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_coordinationtask");
            DynamicObject taskDy = serviceHelper.loadSingle(taskResponse.getTaskId());
            if (!lockHeldByOther && CoordinationExecutionStatusEnum.EXECUTING.getCode().equals(taskDy.getString("executionstatus"))) {
                taskDy.set("executionstatus", CoordinationExecutionStatusEnum.EXEFAILED.getCode());
                taskDy.set("taskrunmsg", CoordinationKDString.sysUnKnowError());
                serviceHelper.updateOne(taskDy);
            }
            throw new KDBizException(CoordinationKDString.sysUnKnowError());
        }
    }

    /**
     * Reloads the task by the response's id and stores the result status code on both the row and
     * the response. For any status other than failure or success, the stored message is left
     * unchanged.
     */
    @Override
    public void afterExecute(CoordinationTaskResponse taskResponse, ResultMap<CoordinationExecutionStatusEnum> data) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_coordinationtask");
        DynamicObject taskDy = helper.loadSingle(taskResponse.getTaskId());
        CoordinationExecutionStatusEnum statusEnum = data.getData();
        if (CoordinationExecutionStatusEnum.EXEFAILED == statusEnum) {
            taskDy.set("taskrunmsg", data.getMessage());
            taskResponse.setTaskMsg(data.getMessage());
        }
        // On success the message is empty unless the response carries tips, in which case the
        // result's message is used. The resign subscription appends the stop-attendance tips. For
        // example, success with no tips and a non-resign subscription stores an empty string.
        if (CoordinationExecutionStatusEnum.EXESUCCESS == statusEnum) {
            taskDy.set("taskrunmsg",null);
            String msg = "";
            if (WTCStringUtils.isNotEmpty(taskResponse.getTipsMsg())) {
                msg = data.getMessage();
            }
            if (SubscribeEnum.RESIGN.getCode().equals(taskResponse.getMsgSubNo())) {
                msg = msg + AttFileKDString.getStopAttendanceSuccessTips();
            }
            taskDy.set("taskrunmsg", msg);
        }
        taskDy.set("executionstatus", statusEnum.getCode());
        taskResponse.setExecutionStatus(statusEnum.getCode());
        helper.updateOne(taskDy);
    }

    /**
     * Discards tasks in one batch update, then resets their logs through the remote service. The
     * logs lose their org and contextobject, so a later createTask for such a log fails the org
     * check until org is set again.
     */
    @Override
    public void discardTask(List<Object> taskIds) {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("wtp_coordinationtask");
        DynamicObject[] taskDys = taskHelper.loadDynamicObjectArray(taskIds.toArray());
        // 设置任务状态为已作废
        Arrays.stream(taskDys).forEach(d -> d.set("taskstatus", CoordinationTaskStatusEnum.DISCARD.getCode()));
        taskHelper.update(taskDys);

        // Collects the log ids that genCoordinationTaskDy stored in coordinationlog, one per
        // discarded task, for the remote load.
        List<Long> coordinationLogList = Arrays.stream(taskDys).map(d -> d.getLong("coordinationlog")).collect(Collectors.toList());

        Object[] params = new Object[]{coordinationLogList};
        DynamicObject[] coordinationLogDys = (DynamicObject[]) DispatchServiceHelper.invokeBizService("wtc", "wtis", "ICoordinationService", "load", params);

        for (DynamicObject coordinationLog : coordinationLogDys) {
            coordinationLog.set("taskcreatestatus", TaskCreateStatusEnum.TOBE_CREATE.getCode());
            coordinationLog.set("org", null);
            coordinationLog.set("contextobject", null);
        }
        // The remote update receives the same log objects modified above, wrapped as a list.
        params = new Object[]{Arrays.asList(coordinationLogDys)};
        DispatchServiceHelper.invokeBizService("wtc", "wtis", "ICoordinationService", "update", params);
    }

}
