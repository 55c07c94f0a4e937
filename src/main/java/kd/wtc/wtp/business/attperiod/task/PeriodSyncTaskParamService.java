/*
 * Prepares and decodes attendance-period synchronisation tasks. genWTCTaskForm checks the
 * file-version id set, builds a PeriodTaskRepVo with a version number and a new global task id,
 * and stores it Base64-serialised in the form's custom parameters under the key
 * "PerPeriodTaskRepVo". getPeriodSyncTaskReqVo reads that same key back into a PeriodTaskRepVo.
 * genPeriodTaskRequest then turns it into a WTCTaskRequestStd for the "wtp_period" category,
 * filling its detail from the queried attendance files. That key string is the only link between
 * the writing and reading sides, so both must keep it identical.
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskRepVo;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

public class PeriodSyncTaskParamService {
    /**
     * Looks the service up through WTCAppContextHelper instead of constructing it.
     */
    public static PeriodSyncTaskParamService getInstance() {
        return WTCAppContextHelper.getBean(PeriodSyncTaskParamService.class);
    }

    /**
     * Reverses the serialisation done in genWTCTaskForm. A null map, or a missing or null entry,
     * raises KDBizException, while a value that is not a String fails the cast with
     * ClassCastException.
     */
    public PeriodTaskRepVo getPeriodSyncTaskReqVo(Map<String, Object> customParams) {
        if (customParams != null && customParams.get("PerPeriodTaskRepVo") != null) {
            Object settleTaskReqVoData = customParams.get("PerPeriodTaskRepVo");
            return SerializationUtils.deSerializeFromBase64((String) settleTaskReqVoData);
        }
        throw new KDBizException(
            ResManager.loadKDString(
                "参数数据异常，无法执行考勤期间同步任务。",
                "PeriodSyncTaskParamService_0", "wtc-wtp-business",
                new Object[0]));
    }

    public WTCTaskRequestStd genPeriodTaskRequest(PeriodTaskRepVo periodTaskRepVo) {
        // Validation runs before any field of the value object is copied into the request.
        WTCValidatorHelper.verify(periodTaskRepVo);
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(periodTaskRepVo.getTaskId());
        request.setVersion(periodTaskRepVo.getVersion());
        request.setCategory("wtp_period");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        WTCSource source = periodTaskRepVo.getSource();
        // genWTCTaskForm sets SCHEDULE only when no plugin is passed; when a plugin is passed the
        // source stays null, and the request gets the MANUAL code here.
        if (source != null) {
            request.setSource(source.getCode());
        } else {
            request.setSource(WTCSource.MANUAL.getCode());
        }
        request.setTrial(false);
        request.setStartDate(periodTaskRepVo.getStartDate());
        request.setEndDate(periodTaskRepVo.getEndDate());
        request.setAppId("wtp");
        request.setParams(Collections.emptyMap());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        // Restricts the query to the file-version ids carried in the value object, so the detail
        // covers only the files chosen for this task.
        attFileQueryParam.setqFilter(new QFilter("id", "in", periodTaskRepVo.getAttFileVidSet()));
        List<DynamicObject> dyList =
            AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // The request detail is made of the authorisation fields taken from the file rows just
        // queried.
        request.setDetail(HRAuthUtil.getAuthFieldByAttFileDynBatch(dyList));
        request.setDesc(periodTaskRepVo.getDescription());
        return request;
    }

    public WTCTaskForm genWTCTaskForm(Set<Long> attFileVidSet, Date startDate, Date endDate,
        String description, Long orgId, IFormPlugin plugin) {
        // Passing a null version makes the other overload draw a new number from the coding rule.
        return genWTCTaskForm(attFileVidSet, startDate, endDate, description, orgId, plugin, null);
    }

    public WTCTaskForm genWTCTaskForm(Set<Long> attFileVidSet, Date startDate, Date endDate,
        String description, Long orgId, IFormPlugin plugin, String version) {
        // Rejects a null or empty set before anything is generated, so no coding-rule number or
        // task id is used up by a failed call.
        if (attFileVidSet == null || attFileVidSet.size() == 0) {
            throw new KDBizException(PerAttPeriodKDString.periodSynFileNotNull());
        }
        PeriodTaskRepVo periodTaskRepVo =
            this.getPerPeriodTaskRepVo(attFileVidSet, startDate, endDate, description, orgId,
                version);
        WTCTaskForm taskForm = new WTCTaskForm();
        taskForm.setType("wtp_period");
        taskForm.setCaption(
            WTCStringUtils.joinStr(PerAttPeriodKDString.periodSynTaskName(), "-" , periodTaskRepVo.getVersion()));
        taskForm.setCanStop(true);
        taskForm.setCanBackground(true);
        // With a form plugin, closing the task form calls it back with the action id "task".
        // Without one, the task is marked as scheduled.
        if (plugin != null) {
            CloseCallBack closeCallBack = new CloseCallBack(plugin, "task");
            taskForm.setCloseCallBack(closeCallBack);
        } else {
            // The source must be set before serialisation below; a change made after that line
            // would not reach the stored copy.
            periodTaskRepVo.setSource(WTCSource.SCHEDULE);
        }

        taskForm.setClickClassName(
            "kd.wtc.wtp.formplugin.web.attperiod.PeriodTaskClick");
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(10);
        // Written under the key that getPeriodSyncTaskReqVo reads.
        params.put("PerPeriodTaskRepVo", SerializationUtils.serializeToBase64(periodTaskRepVo));
        taskForm.setCustomParams(params);
        return taskForm;
    }

    private PeriodTaskRepVo getPerPeriodTaskRepVo(Set<Long> attFileVidSet, Date startDate,
        Date endDate, String description, Long orgId, String version) {
        PeriodTaskRepVo periodTaskRepVo = new PeriodTaskRepVo();
        periodTaskRepVo.setAttFileVidSet(attFileVidSet);
        periodTaskRepVo.setStartDate(startDate);
        periodTaskRepVo.setEndDate(endDate);
        periodTaskRepVo.setDescription(description);
        periodTaskRepVo.setOrgId(orgId);
        String number = version;
        // A supplied version is used as it is. Only a null version triggers a new empty
        // "wtp_periodtask" object, which the coding-rule service needs in order to issue a number.
        if(version == null) {
            DynamicObject object =
                BusinessDataServiceHelper.newDynamicObject("wtp_periodtask");
            number = CodeRuleServiceHelper.getNumber("wtp_periodtask", object, null);
        }
        periodTaskRepVo.setVersion(number);
        // A new global id is drawn on every call, even when the version is supplied, so two forms
        // with the same version still carry different task ids.
        long taskId = DB.genGlobalLongId();
        periodTaskRepVo.setTaskId(taskId);
        return periodTaskRepVo;
    }

}
