/*
 * Discards attendance files together with the data that depends on them. discardAttFileHandler
 * first runs every registered discard extension service in parallel on a fixed thread pool. It
 * discards the files only when no extension throws or returns FALSE. discardAttFile marks the
 * files as unusable and, for each affected employee, rolls back the latest remaining file and
 * extends its end date. It then lets handleAttPersonData refresh attendance-person dates and
 * employee links, saves the files, and rebuilds period data and exception info for the restored
 * files. Finally it marks confirm records as discarded and releases certificate control for
 * persons left without files.
 */
package kd.wtc.wtp.business.attfile.discard.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.attfile.IAttFileDiscardExpandService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.discard.IAttFileDiscardService;
import kd.wtc.wtp.business.attfile.event.AttFileDiscardEventCallable;
import kd.wtc.wtp.business.attfile.event.AttFileEventServiceImpl;
import kd.wtc.wtp.business.attperiod.PerAttPeriodDataService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.event.EventStatusEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;
import kd.wtc.wtp.common.model.file.event.AttFileAttFileEventMainModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInfoModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventInitModel;
import kd.wtc.wtp.common.model.file.event.AttFileEventSubModel;

/**
 * 描述: 作废考勤档案的实现类.
 */
public class AttFileDiscardServiceImpl implements IAttFileDiscardService {

    private static final Log LOG = LogFactory.getLog(AttFileDiscardServiceImpl.class);
    /**
     * Prefix of the per-call pool name; a random UUID is appended, so concurrent calls never share
     * a pool.
     */
    private static final String DISCARD_ATT_FILE_THREAD_POOL_NAME = "wtc_wtp_attfilediscard";

    /**
     * Resolves the instance through WTCAppContextHelper instead of constructing one.
     */
    public static AttFileDiscardServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttFileDiscardServiceImpl.class);
    }

    /**
     * 作废考勤档案功能，先执行各扩展业务的作废处理，全部成功后再作废档案.
     *
     * @param attFileDiscardCheckModel 档案作废参数
     * @return 档案boid集合，扩展业务全部处理成功时为空
     */
    @Override
    public List<Long> discardAttFileHandler(AttFileDiscardCheckModel attFileDiscardCheckModel) {
        // The HashSet drops duplicates and ordering, so [5, 5, 7] becomes two ids. This
        // deduplicated list goes to the callables and is returned on failure, while discardAttFile
        // reads the model's own list.
        List<Long> fileBoIds = new ArrayList<>(new HashSet<>(attFileDiscardCheckModel.getFileBoIds()));
        AttFileEventServiceImpl eventCoordinationService = AttFileEventServiceImpl.getInstance();
        // Builds the main models, the sub models and the event info under the event type
        // "discard". Sub models and event info share string keys, which is how each group of sub
        // models finds its extension service below.
        AttFileEventInitModel<IAttFileDiscardExpandService> attFileEventInitModel = eventCoordinationService.initEventMainModel(fileBoIds, "discard", IAttFileDiscardExpandService.class);
        Map<String, List<AttFileEventSubModel>> subModelMap = attFileEventInitModel.getSubModelMap();
        Map<String, AttFileEventInfoModel<IAttFileDiscardExpandService>> eventInfoModelMap = attFileEventInitModel.getEventInfoModelMap();
        List<AttFileAttFileEventMainModel> mainModelList = attFileEventInitModel.getMainModelList();
        //如果存在其他业务处理
        if (WTCCollections.isNotEmpty(subModelMap)) {
            // The events are started before any extension runs.
            eventCoordinationService.startEventAndSubEvent(attFileEventInitModel);
            // Keyed by service instance: two keys resolving to the same instance keep only the sub
            // model list put last.
            Map<IAttFileDiscardExpandService, List<AttFileEventSubModel>> iAttFileDiscardEventServiceMap = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<String, List<AttFileEventSubModel>> entries : subModelMap.entrySet()) {
                List<AttFileEventSubModel> subModelList = entries.getValue();
                String key = entries.getKey();
                AttFileEventInfoModel<IAttFileDiscardExpandService> attFileEventInfoModel = eventInfoModelMap.get(key);
                // Keys without event info, and event info without a service, are skipped, so those
                // sub models never run.
                if (attFileEventInfoModel == null) {
                    continue;
                }
                IAttFileDiscardExpandService attFileDiscardEventService = attFileEventInfoModel.getT();
                if (attFileDiscardEventService != null) {
                    iAttFileDiscardEventServiceMap.put(attFileDiscardEventService, subModelList);
                }
            }
            //批量创建线程池来处理
            ThreadPool threadPool = ThreadPools.newFixedThreadPool(WTCStringUtils.joinStr(new String[]{DISCARD_ATT_FILE_THREAD_POOL_NAME, UUID.randomUUID().toString()}), iAttFileDiscardEventServiceMap.size());
            List<Future<Boolean>> submitFutureList = Lists.newArrayListWithExpectedSize(10);
            iAttFileDiscardEventServiceMap.forEach((k, value) -> {
                AttFileDiscardEventCallable attFileDiscardEventCallable = new AttFileDiscardEventCallable(fileBoIds, k, value);
                Future<Boolean> submit = threadPool.submit(attFileDiscardEventCallable);
                submitFutureList.add(submit);
            });
            boolean dataHandler = true;
            // Waits on the futures in submission order. An exception marks failure and stops
            // waiting on the rest. A FALSE result marks failure but keeps waiting. A null result
            // is not equal to Boolean.FALSE, so it counts as success.
            for (Future<Boolean> booleanFuture : submitFutureList) {
                Boolean aBoolean = null;
                try {
                    aBoolean = booleanFuture.get();
                } catch (Exception exception) {
                    LOG.warn(exception);
                    dataHandler = false;
                    break;
                }
                if (Boolean.FALSE == aBoolean) {
                    LOG.warn("submitFutureListFalse:{}", booleanFuture);
                    dataHandler = false;
                }
            }
            threadPool.close();
            // The files are discarded and the main events set to SUCCESS only when every extension
            // succeeded; the empty list signals that success. On failure the main event status is
            // left untouched here and all ids are returned.
            if (dataHandler) {
                discardAttFile(attFileDiscardCheckModel);
                mainModelList.forEach(d -> d.setEventStatusEnum(EventStatusEnum.SUCCESS));
                eventCoordinationService.updateMainEventStatus(mainModelList);
                return Collections.emptyList();
            } else {
                return fileBoIds;
            }
        } else {
            discardAttFile(attFileDiscardCheckModel);
        }
        return fileBoIds;
    }

    @Override
    public void discardAttFile(AttFileDiscardCheckModel attFileDiscardCheckModel) {
        // Uses the model's list as given, duplicates included; only the HashSet query filter
        // deduplicates it.
        List<Long> fileBoIds = attFileDiscardCheckModel.getFileBoIds();
        List<DynamicObject> handlerData = Lists.newArrayListWithExpectedSize(fileBoIds.size());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(new HashSet<>(fileBoIds));
        // beCurrent is FALSE here, and every row returned for these boids gets usablestatus -1.
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        for (DynamicObject file : files) {
            file.set("usablestatus", "-1");
        }
        // Collected for the single save near the end, which runs after the rollback and person
        // handling.
        handlerData.addAll(files);

        Set<Long> lastBoIdSet = Sets.newHashSetWithExpectedSize(fileBoIds.size());
        Set<Long> employeeList = files.stream().map(d -> d.getLong("employee.id")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParam1 = new AttFileQueryParam(false);
        attFileQueryParam1.setProperties("boid,employee.id,startdate");
        // Other files of the same employees, excluding the ones being discarded; these are the
        // rollback candidates.
        QFilter qFilter = new QFilter("employee", "in", employeeList);
        qFilter.and(new QFilter("boid", "not in", fileBoIds));
        attFileQueryParam1.setqFilter(qFilter);
        List<DynamicObject> employeeAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam1);
        Map<Long, List<DynamicObject>> employeeAttFileMap = employeeAttFileList.stream().collect(Collectors.groupingBy(d -> d.getLong("employee.id")));
        for (Map.Entry<Long, List<DynamicObject>> entries : employeeAttFileMap.entrySet()) {
            List<DynamicObject> value = entries.getValue();
            if (WTCCollections.isNotEmpty(value)) {
                // Sorting ascending by startdate puts the latest-starting file last. For example,
                // an employee with remaining files A and B, where B starts later, contributes only
                // B's boid.
                value.sort(Comparator.comparing(d -> d.getDate("startdate")));
                DynamicObject dynamicObject = value.get(value.size() - 1);
                lastBoIdSet.add(dynamicObject.getLong("boid"));
            }
        }
        Map<Long, Long> fileBoIdAndPersonIdMap = Maps.newHashMapWithExpectedSize(lastBoIdSet.size());
        if (WTCCollections.isNotEmpty(lastBoIdSet)) {
            //还原最后一条考勤档案
            Map<String, Object> rollbackResult = AttFileServiceImpl.getInstance().rollBackFileToNormalAtt(lastBoIdSet);
            OperateOption option = attFileDiscardCheckModel.getOption();
            // The rollback-only message is passed to the caller only when the result contains it
            // and an OperateOption was supplied.
            if (WTCCollections.isNotEmpty(rollbackResult) && null != rollbackResult.get("rollbackFileOnly") && option != null) {
                option.setVariableValue("rollbackFileOnly", AttFileKDString.fileRollbackOnly(rollbackResult.get("rollbackFileOnly").toString()));
            }

            Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
            AttFileQueryParam attFileQueryParam2 = new AttFileQueryParam(false);
            attFileQueryParam2.setSetBoIds(lastBoIdSet);
            attFileQueryParam2.setBeCurrent(Boolean.FALSE);
            List<DynamicObject> lastBoFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam2);
            // Maps each restored file boid to its attperson id; if a boid appears more than once,
            // the first row wins.
            fileBoIdAndPersonIdMap.putAll(lastBoFileList.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"),
                dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"), (a, b) -> a)));
            //还原的考勤档案，如果结束日期早于最大日期，将结束日期变更为最大日期
            DynamicObject[] reviseEndDateDyArr = lastBoFileList.stream().filter(d -> d.getDate("enddate").before(maxEndDate))
                .toArray(DynamicObject[]::new);
            // Only restored files whose enddate is before the maximum end date are extended to it
            // and saved below.
            for (DynamicObject dynamicObject : reviseEndDateDyArr) {
                dynamicObject.set("enddate", maxEndDate);
            }
            AttFileServiceImpl.getInstance().attFileRevise(reviseEndDateDyArr);
            //非协同发起的作废，需要进行人员证照控制
            if (!attFileDiscardCheckModel.isFromCoordination()) {
                // 还原档案对应的人员申请证照控制
                List<Long> leavePersonIds = attFileDiscardCheckModel.getLeavePersonIds();
                // Only leaving persons who are the attperson of a restored file get certificate
                // control applied; this step is skipped for discards started by coordination.
                List<Long> addCertPersonIds = leavePersonIds.stream()
                    .filter(fileBoIdAndPersonIdMap::containsValue).collect(Collectors.toList());
                CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(addCertPersonIds), CertControlType.VALIDATORANDAPPLIED);
            }
        }
        // 档案作废，考勤人员信息数据处理
        Set<Long> personSet = files.stream().map(d -> d.getLong("person.id")).collect(Collectors.toSet());
        // handleAttPersonData removes from personSet every person who still has a current file.
        // After this call, personSet holds only persons left without any file.
        handleAttPersonData(fileBoIds, files, personSet);
        // Saves the discarded files with usablestatus -1 in one batch.
        AttFileServiceImpl.getInstance().attFileRevise(handlerData.toArray(new DynamicObject[0]));
        // Period data and exception info are rebuilt only for the restored files, keyed by boid.
        if (WTCCollections.isNotEmpty(fileBoIdAndPersonIdMap)) {
            PerAttPeriodDataService.getInstance().processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, false, false);
            // 清除异常状态信息
            this.clearExcInfo(fileBoIdAndPersonIdMap.keySet());
        }
        // 档案作废需要同步更新考勤确认记录
        AttConfirmQueryServiceImpl.getInstance().updateDataStatusAttConfirmRecord(new QFilter("attfile", "in", fileBoIds),
            AttConfirmDataStatusEnum.DISCARD);
        // 人员释放证照控制
        if (WTCCollections.isNotEmpty(personSet)) {
            // personSet was narrowed by handleAttPersonData, so certificate control is released
            // only for persons with no remaining current file.
            CertService.certControl("wtp", "wtp_attfilebase",
                new ArrayList<>(personSet), CertControlType.VALIDATORANDRELEASE);
        }
    }

    /**
     * 作废档案时，需要更新人员上面的结束日期和雇员.
     *
     * @param fileBoIds 档案id
     * @param files     档案数据
     * @param personSet 人员id
     */
    public void handleAttPersonData(List<Long> fileBoIds, List<DynamicObject> files, Set<Long> personSet) {
        //判断在档案集合中，是否还有剩余的档案信息
        AttFileQueryParam attFileQueryParam2 = new AttFileQueryParam(false);
        // Current files of the same persons, excluding the ones being discarded, ordered by
        // startdate.
        attFileQueryParam2.setPersonSetIds(personSet);
        attFileQueryParam2.setBeCurrent(true);
        attFileQueryParam2.setProperties("boid,employee, person.id, startdate, empposorgrel");
        attFileQueryParam2.setqFilter(new QFilter("boid", "not in", fileBoIds));
        attFileQueryParam2.setOrderBy("startdate");
        List<DynamicObject> existsAttFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam2);
        Map<Long, List<DynamicObject>> personToExistsAttFileDysMap = existsAttFileDys.stream().collect(Collectors.groupingBy(dy -> dy.getLong("person.id")));
        //更新考勤人员上的考勤日期
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attendperson");
        // Loads the person records before personSet is narrowed, so every person is updated in the
        // loop below.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(personSet.toArray());
        // This mutates the caller's set, and discardAttFile relies on that for the certificate
        // release.
        personSet.removeAll(existsAttFileDys.stream().map(d -> d.getLong("person.id")).collect(Collectors.toSet()));
        //更新人员信息的结束日期
        for (DynamicObject dynamicObject : dynamicObjects) {
            long personId = dynamicObject.getLong("id");
            // A person who keeps a file gets the maximum end date as latestattenddate. A person
            // with none has both attendance dates cleared.
            if (personToExistsAttFileDysMap.containsKey(personId)) {
                dynamicObject.set("latestattenddate", WTCDateUtils.getMaxEndDate());
            } else {
                dynamicObject.set("earliestattenddate", null);
                dynamicObject.set("latestattenddate", null);
            }
        }
        hrBaseServiceHelper.update(dynamicObjects);

        Map<Long, DynamicObject> personToLastAttFileDyMap = Maps.newHashMapWithExpectedSize(personToExistsAttFileDysMap.size());
        List<Long> handlePeronIds = new ArrayList<>();
        List<Long> handleEmpPosOrgRelList = new ArrayList<>();
        List<Long> handleEmployeeList = new ArrayList<>();
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : personToExistsAttFileDysMap.entrySet()) {
            List<DynamicObject> attFileList = mapEntry.getValue();
            if (CollectionUtils.isNotEmpty(attFileList)) {
                // After the ascending sort the last element is the person's latest-starting
                // remaining file.
                attFileList.sort(Comparator.comparing(attFileDy -> attFileDy.getDate("startdate")));
                personToLastAttFileDyMap.put(mapEntry.getKey(), attFileList.get(attFileList.size() - 1));
            }
        }
        //获取档案表的最后的雇员id，需要处理人员表的雇员数据
        for (DynamicObject fileDy : files) {
            // A person is queued only when the employee of the discarded file differs from the
            // employee of their latest remaining file. The person, that employee and its
            // empposorgrel are added at the same index in the three lists. A person with two such
            // discarded files is queued twice.
            long personId = fileDy.getLong("person.id");
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(fileDy, "employee");
            DynamicObject lastAttFileDy = personToLastAttFileDyMap.get(personId);
            if (lastAttFileDy != null) {
                long lastEmployeeId = WTCDynamicObjectUtils.getBaseDataId(lastAttFileDy, "employee");
                if (employeeId != lastEmployeeId) {
                    handlePeronIds.add(personId);
                    handleEmployeeList.add(lastEmployeeId);
                    //记录最后一条档案的任职关系
                    handleEmpPosOrgRelList.add(WTCDynamicObjectUtils.getBaseDataId(lastAttFileDy, "empposorgrel"));
                }
            }
        }
        // No employee changes means there is nothing to synchronise.
        if (CollectionUtils.isEmpty(handlePeronIds)) {
            return;
        }
        // The employee ids are passed under the "employee" key, aligned by index with
        // handlePeronIds and handleEmpPosOrgRelList.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("employee", handleEmployeeList);
        // Builds the current person data for the queued persons, then writes it back.
        AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance().checkAndGetPersonDataCustom(handlePeronIds, handleEmpPosOrgRelList, null, map);
        AttendPersonSynService.getInstance().updateAttPerson(attendPersonCurrResult);
    }

    /**
     * 清除异常状态信息
     *
     * @param fileBoIdColl 档案boid
     */
    private void clearExcInfo(Collection<Long> fileBoIdColl) {
        // Only boids that have state info records are updated.
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(fileBoIdColl));
        Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(1);
        List<Long> needUpdateFileBoIdList = Lists.newArrayListWithExpectedSize(1);
        // A single map instance is shared as the value for every boid, so changing it would affect
        // all entries.
        Map<String, Object> newWtteDyMap = Maps.newHashMapWithExpectedSize(3);
        newWtteDyMap.put("isinfoexc", Boolean.FALSE);
        newWtteDyMap.put("excstartdate", null);
        newWtteDyMap.put("excenddate", null);
        for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
            Long fileBoId = attStateInfoBO.getFileBoid();
            // A boid returned twice ends up as one map entry but appears twice in the update list.
            fileBoIdWtteDyMap.put(fileBoId, newWtteDyMap);
            needUpdateFileBoIdList.add(fileBoId);
        }
        // Skips the update call when no state info was found.
        if (WTCMaps.isNotEmpty(fileBoIdWtteDyMap)) {
            AttStateInfoService.getInstance().updateExcInfo(fileBoIdWtteDyMap, needUpdateFileBoIdList);
        }

    }

}
