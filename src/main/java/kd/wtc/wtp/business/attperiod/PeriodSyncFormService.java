/*
 * Backs the period synchronization forms and jobs. It opens result and detail pages for a sync
 * task, checks whether a task may be rerun or stopped, and maintains job data rows in
 * wtp_perattperiodjobdata. The view methods read task state through PeriodServiceHelper and then
 * either show a notification or open another form. showViewPeriodByTaskId feeds showTaskDetail,
 * and FIELD_MAPPING decides which tab the detail page opens on. The job methods save, clean up or
 * start background work for attendance file business ids.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.monitor.log.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attperiod.task.PeriodSyncTaskParamService;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;

public class PeriodSyncFormService {
    public static PeriodSyncFormService getInstance() {
        return WTCAppContextHelper.getBean(PeriodSyncFormService.class);
    }

    /**
     * Maps a clicked field name to the tab key passed to wtp_periodsyndetail. Both number and the
     * run-person field lead to runtab, and an unmapped name gives a null tabKey.
     */
    private static final Map<String, String> FIELD_MAPPING = new HashMap<>(4);

    static {
        FIELD_MAPPING.put("number", "runtab");
        FIELD_MAPPING.put("periodsyntask_runattperson", "runtab");
        FIELD_MAPPING.put("periodsyntask_succeedattperson", "successtab");
        FIELD_MAPPING.put("periodsyntask_failedattperson", "failtab");
        FIELD_MAPPING.put("periodsyntask_notrunattperson", "noruntab");
    }

    /**
     * Runs when a sync task form closes. A cached errMsg is shown and stops everything, and
     * without a cached taskId nothing happens. If the task is in one of the four end statuses, the
     * task result form opens modally with a showdetailcallback callback to the plugin. Otherwise
     * the list is refreshed or the form is closed, depending on isList.
     */
    public void periodTaskEndCloseBack(IPageCache pageCache, IFormView view, IFormPlugin plugin,boolean isList) {
        String errMsg = pageCache.get("errMsg");
        if (HRStringUtils.isNotEmpty(errMsg)) {
            view.showTipNotification(errMsg);
            return;
        }
        String taskIdStr = pageCache.get("taskId");
        if(HRStringUtils.isEmpty(taskIdStr)){
            return;
        }
        // The cached value must be a decimal number, or parseLong throws.
        long taskId = Long.parseLong(taskIdStr);
        HRBaseServiceHelper settleHRBaseServiceHelper = new HRBaseServiceHelper("wtp_periodtask");
        String[] taskStatusArr = {WTCTaskStatus.TERMINATED.code, WTCTaskStatus.ALL_FINISHED.code,
                WTCTaskStatus.PARTIALLY_FINISHED.code, WTCTaskStatus.ALL_ERROR.code};
        QFilter qFilter = new QFilter("taskstatus", "in", taskStatusArr);
        qFilter.and(new QFilter("id", "=", taskId));
        DynamicObject settleTaskDy = settleHRBaseServiceHelper.queryOne("id", new QFilter[]{qFilter});
        if(settleTaskDy != null){
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("wtbs_taskresult");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "showdetailcallback"));
            formShowParameter.setCustomParam("taskId", taskId);
            formShowParameter.setCustomParam("category", "wtp_period");
            formShowParameter.setShowTitle(false);
            view.showForm(formShowParameter);
        }else {
            // isList may be true only when view is an IListView, because the view is cast without
            // a check.
            if(isList){
                ((IListView) view).refresh();
            }else {
                view.close();
            }
        }
    }
    public void showViewPeriodByTaskId(Long taskId, String fieldName, IFormView view) {
        // These are exactly the fields that showTaskDetail reads from the result row.
        String queryFields = String.join(",","periodsyntask.id", "periodsyntask.taskstatus","number", "id");
        DynamicObject resultDy = PeriodServiceHelper.getInstance().getPeriodSynTask(new QFilter("periodsyntask", "=", taskId), queryFields);
        showTaskDetail(resultDy, fieldName, view);
    }
    /**
     * Copies the set into a new list in the set's iteration order. Null gives an empty list.
     */
    public List<Long> checkPeriodSynFile(Set<Long> fileVidSet) {
        return fileVidSet == null ? new ArrayList<>() : new ArrayList<>(fileVidSet);
    }

    public void saveUnDoExistsFileVid(Set<Long> existsFileVIds) {
        savePeriodJobData(existsFileVIds, "6");
    }

    /**
     * Does nothing for an empty set or an empty type. Otherwise it writes one row per business id,
     * each with the same type, in a single save.
     */
    public void savePeriodJobData(Set<Long> fileBoIdSet, String type) {
        if(CollectionUtils.isEmpty(fileBoIdSet) || WTCStringUtils.isEmpty(type)){
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiodjobdata");
        List<DynamicObject> dyList = Lists.newArrayListWithExpectedSize(fileBoIdSet.size());
        for (Long attFileBoId : fileBoIdSet) {
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("type", type);
            dy.set("attfileid", attFileBoId);
            dyList.add(dy);
        }
        helper.save(dyList.toArray(new DynamicObject[0]));
    }

    public void removeFileBoIdInRedis(List<Long> fileBoIdList) {
        // The list is copied into a set first, so each duplicate id is unlocked only once.
        AttFileSyncService.getInstance().unLockFileBoIds(new HashSet<>(fileBoIdList));
    }
    /**
     * Returns true when the action must be blocked, after showing an error, and false when it may
     * proceed. The status check comes first, so a wrong status is reported even for another user's
     * task. The creator check applies only when checkOpUser is set. Example: statusList [A, B]
     * with task status C shows statusTips and returns true. A missing result row throws instead of
     * returning.
     */
    public boolean reRunAndStopValidate(Object taskId, IFormView view, List<String> statusList, String statusTips, boolean checkOpUser) {
        DynamicObject taskDy = PeriodServiceHelper.getInstance().getPeriodSynTaskByTaskId(taskId, String.join(",","periodsyntask.taskstatus", "periodsyntask.creator.id"));
        if (taskDy != null) {
            String taskStatus = taskDy.getString("periodsyntask.taskstatus");
            if (!statusList.contains(taskStatus)) {
                view.showErrorNotification(statusTips);
                return true;
            }
            long creatorId = taskDy.getLong("periodsyntask.creator.id");
            if (checkOpUser && UserServiceHelper.getCurrentUserId() != creatorId) {
                view.showErrorNotification(PerAttPeriodKDString.onlyReRunYouHaveCreatedTips());
                return true;
            }
        }else {
            throw  new KDException(PerAttPeriodKDString.taskNotCreate());
        }
        return false;
    }

    /**
     * A task id of 0 means no task has been created yet. NEW, RUNNING and TERMINATING count as not
     * finished. Any other status opens the detail page in a new main tab, with the caption prefix
     * followed by the result number.
     */
    public void showTaskDetail(DynamicObject resultDy, String fieldName,  IFormView view) {
        long taskId = resultDy.getLong("periodsyntask.id");
        if (HRObjectUtils.isEmpty(taskId) || taskId == 0) {
            view.showTipNotification(PerAttPeriodKDString.taskNotCreate(),3000);
            return;
        }
        String status = resultDy.getString("periodsyntask.taskstatus");
        if (HRStringUtils.equalsIgnoreCase(WTCTaskStatus.NEW.getCode(),status) || HRStringUtils.equalsIgnoreCase(WTCTaskStatus.RUNNING.getCode(),status)||
                HRStringUtils.equalsIgnoreCase(WTCTaskStatus.TERMINATING.getCode(),status)) {
            view.showTipNotification(PerAttPeriodKDString.taskNotFinish(),3000);
            return;
        }
        String number = resultDy.getString("number");
        String caption = PerAttPeriodKDString.taskViewCaption() + number;
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId("wtam");
        // The page id joins the calling page id, the form key and the task id, so it comes out the
        // same each time one view opens the same task.
        parameter.setPageId(view.getPageId() + "wtp_periodtask" + taskId);
        parameter.setCaption(caption);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtp_periodsyndetail");
        parameter.setCustomParam("tabKey", FIELD_MAPPING.get(fieldName));
        parameter.setCustomParam("id", resultDy.getLong("id"));
        parameter.setCustomParam("task", taskId);
        view.showForm(parameter);
    }

    /**
     * An empty set starts nothing. The fromJob flag goes into the form's custom parameter map
     * before the task is handed to WTCDistributeTaskHelper under the WTP_PERIOD category.
     */
    public void runPeriodSynTaskBackground(Set<Long> attFileBoIdSet, String description) {
        if(CollectionUtils.isEmpty(attFileBoIdSet)){
            return;
        }
        WTCTaskForm wtcTaskForm = PeriodSyncTaskParamService.getInstance().genWTCTaskForm(attFileBoIdSet, null, null, description,
            WTCOrgUnitServiceHelper.getHRDefaultRootOrgId(), null);
        Map<String, Object> customParams = wtcTaskForm.getCustomParams();
        customParams.put("fromJob",true);
        WTCDistributeTaskHelper.runTaskBackground(TaskCategoryEnum.WTP_PERIOD.getCode(), wtcTaskForm);
    }

    /**
     * Removes job data rows whose attendance file is discarded. It collects the non-zero attfileid
     * values, queries the current file versions of those business ids with usable status "-1", and
     * deletes the job rows for each boid returned. Nothing is queried or deleted when either set
     * is empty.
     */
    public void deleteDiscardJobData() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiodjobdata");
        Set<Long> fileBoIsSet = Arrays.stream(helper.query("id,attfileid", new QFilter[]{ new QFilter("attfileid","!=", 0L)}))
            .map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "attfileid")).collect(Collectors.toSet());
        if(WTCCollections.isNotEmpty(fileBoIsSet)){
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
            attFileQueryParam.setUsableStatus(Sets.newHashSet(new String[]{"-1"}));
            attFileQueryParam.setBeCurrent(true);
            attFileQueryParam.setProperties("boid");
            attFileQueryParam.setSetBoIds(fileBoIsSet);
            Set<Long> discardFileIdSet =AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().map(d->d.getLong("boid"))
                    .collect(Collectors.toSet());
            if(WTCCollections.isNotEmpty(discardFileIdSet)){
                helper.deleteByFilter(new QFilter[]{new QFilter("attfileid","in", discardFileIdSet)});
            }
        }
    }
}
