/*
 * Manages attendance file records and their linked schedules as time-versioned history data, and
 * forwards bill, sign-card and settlement queries to services in other wtc apps. New and changed
 * file versions are saved through WTCCommonHisService. A single TX transaction then applies
 * certificate control, saves or splits schedules, revises the end dates of earlier versions and
 * voids attendance confirmation records that start after a new end date. Schedule splitting runs
 * through cutAllBaseAndRuleSchedule, which walks each file's versions in start order and uses
 * accessPlanScheduleBorder and cutSchedule to collect modified and new schedule rows;
 * saveScheduleHis then writes them per entity and validates them. Rollback reverts history events
 * per business object, and if the first attempt fails it retries for the files alone, without
 * their schedules. The class keeps no per-call fields, so the one holder-created instance returned
 * by getInstance can be shared by its callers.
 */
package kd.wtc.wtp.business.attfile;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseReturnDataBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.AttFileWorkScheduleService;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonSynService;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonUpdateServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.wtte.sysparam.AttRecordParamService;
import kd.wtc.wtbs.common.bill.BillPermQueryParam;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.bill.BusitripBillQueryParam;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;
import kd.wtc.wtbs.common.bill.SupSignBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBatchBillQueryParam;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.his.HisEvent;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.wtte.common.model.AttRecordParam;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleCheckHelper;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.FileGroupEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoInitModel;
import kd.wtc.wtp.enums.attfile.AttFileStopAttBillQueryEnum;

public class AttFileServiceImpl implements IAttFileService {

    private static final Log LOG = LogFactory.getLog(AttFileServiceImpl.class);


    // 定义静态内部类，静态内部类在被加载和初始化时，才将静态属性初始化，配合单例模式时，可以做到延迟加载
    private static class SingletonInstance {
        private static final AttFileServiceImpl SINGLETON = new AttFileServiceImpl();
    }

    /**
     * 对AttFileServiceImpl 内部类静态内部类单例模式实现，延迟加载
     *
     * @return AttFileServiceImpl
     */
    public static AttFileServiceImpl getInstance() {
        return SingletonInstance.SINGLETON;
    }

    /**
     * Saves brand-new file versions and everything that depends on them, and returns the list that
     * is handed to saveAttFileSchedule. The order of steps matters. Ids and stub references are
     * filled in first, then the history save runs. Person info and state init models are then
     * prepared from the saved versions. Only after that does one transaction apply certificate
     * control, schedule saving, state init, previous-version revision and stop-attendance copies.
     * A failure inside that transaction rolls back and is rethrown as KDBizException. When the
     * history save returns no new objects, nothing after it runs and an empty list is returned.
     */
    @Override
    public List<Map<String, String>> addAttFile(DynamicObject[] saveEntities, Long mainBoId) {
        List<Map<String, String>> rosterSynDataList = Lists.newArrayListWithExpectedSize(10);
        // Certificate ids are read from the entities before their ids and references are rewritten
        // below, and they are only applied later inside the transaction.
        List<Long> personCertIds = AttFileCertService.getAddCertDealId(Arrays.asList(saveEntities));
        // 直接使用ORM批量获取i_id,genLongIds
        int length = saveEntities.length;
        // One id per entity is generated up front in a single call per entity type, even for
        // entities that already carry an id; for those the generated value at that index goes
        // unused.
        long[] attFileBaseLongIds = ORM.create().genLongIds("wtp_attfilebase", length);
        long[] wtteInfoLongIds = ORM.create().genLongIds("wtp_attstateinfo", length);

        HRBaseServiceHelper wtteInfoHelper = new HRBaseServiceHelper("wtp_attstateinfo");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_depempjob");
        for (int i = 0; i < length; i++) {
            DynamicObject saveEntity = saveEntities[i];
            // 补充usableStatus默认值
            String usableStatus = saveEntity.getString("usablestatus");
            if (WTCStringUtils.isEmpty(usableStatus)) {
                // A blank usablestatus defaults to the string 0 before the history save.
                saveEntity.set("usablestatus", "0");
            }
            // An existing non-zero id is kept, otherwise the pre-generated id at the same index is
            // used; for example, entities with ids 0 and 77 end up with attFileBaseLongIds[0] and
            // 77.
            long fileId = saveEntity.getLong("id") == 0 ? attFileBaseLongIds[i] : saveEntity.getLong("id");
            saveEntity.set("id", fileId);
            // 构建空的stateinfo字段用于暂存id
            DynamicObject wtteInfoDy = wtteInfoHelper.generateEmptyDynamicObject();
            // The state row is only a placeholder holding its pre-generated id. genWtteInfoDy
            // later reads wtteinfo.id, so the state record created by initAttStateInfo gets the
            // same id the file version references.
            wtteInfoDy.set("id", wtteInfoLongIds[i]);
            saveEntity.set("wtteinfo", wtteInfoDy);
            // Only when hrpiempposorgrel has a non-zero id is empposorgrel replaced by a
            // wtp_depempjob stub with that id; otherwise empposorgrel keeps whatever value it came
            // with.
            if (saveEntity.getLong("hrpiempposorgrel.id") != 0) {
                DynamicObject emptyDynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                emptyDynamicObject.set("id", saveEntity.getLong("hrpiempposorgrel.id"));
                saveEntity.set("empposorgrel", emptyDynamicObject);
            }
        }
        // The check comes after the loop, which does nothing on an empty array; returning here
        // keeps saveEntities[0] below from being read when the input is empty.
        if (saveEntities.length == 0) {
            return rosterSynDataList;
        }
        // The entity name for the history save is taken from the first element, so the batch is
        // expected to hold a single entity type; Boolean.FALSE is passed as the final flag.
        HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse =
                WTCCommonHisService.saveTimeHisModelData(saveEntities, saveEntities[0].getDataEntityType().getExtendName(),
                        mainBoId, Boolean.FALSE);
        if (versionChangeRespDataHisResponse.getData() != null
                && versionChangeRespDataHisResponse.getData().getNewDynamicObjects() != null) {
            DynamicObject[] newDynamicObjects = versionChangeRespDataHisResponse.getData().getNewDynamicObjects();
            // 保存考勤人员的其他信息
            saveAttPersonOtherInfoFromFileDy(saveEntities);
            // 1. 初始化快照数据
            // 初始化数据
            List<AttStateInfoInitModel> attStateInfoInitModelArrayList =
                    Lists.newArrayListWithExpectedSize(saveEntities.length);
            // The recalculation parameter is looked up once, for the first entity's org, and is
            // applied to every saved version, so a batch that mixes orgs uses the first org's
            // parameter.
            long orgId = saveEntities[0].getLong("org.id");
            AttRecordParam attRecordParam = AttRecordParamService.getAttRecordParam(orgId);
            LOG.info("orgId = {},AttRecordParam = {}", orgId, attRecordParam == null ? "" : JSON.toJSONString(attRecordParam));
            Set<Long> employeeIdSet = Sets.newHashSetWithExpectedSize(newDynamicObjects.length);
            List<DynamicObject> saveSuccessFileVersion = Lists.newArrayListWithExpectedSize(newDynamicObjects.length);
            for (DynamicObject saveEntity : newDynamicObjects) {
                // New objects with iscurrentversion set are skipped. Only the remaining ones
                // produce state init models, employee ids and entries for schedule saving.
                if (saveEntity.getBoolean("iscurrentversion")) {
                    continue;
                }
                genWtteInfoDy(attRecordParam, saveEntity, attStateInfoInitModelArrayList);
                // Employee ids come only from the saved versions, but they drive the reload below
                // of every file version those employees have.
                employeeIdSet.add(WTCDynamicObjectUtils.getBaseDataId(saveEntity, "employee"));
                saveSuccessFileVersion.add(saveEntity);
            }
            // 重新调整前一版本数据的结束时间
            List<DynamicObject> attFileList = AttFileHelper.queryAttListByPersonIdSet(employeeIdSet);
            // getFirstAttFileList selects the first versions. batchSynUpdatePreBOEndDate then
            // returns a two-element list: index 0 holds the versions that need a new end date, and
            // index 1 holds the stop-attendance versions to create.
            List<DynamicObject> attFileFirstVersionList = getFirstAttFileList(attFileList);
            List<DynamicObject[]> list = batchSynUpdatePreBOEndDate(attFileList, attFileFirstVersionList);
            DynamicObject[] needUpdateAttFileArr = list.get(0);
            DynamicObject[] stopAttendAttFileArr = list.get(1);
            // Everything between here and the finally block shares one transaction. Because
            // Throwable is caught, errors as well as exceptions mark it for rollback, and the
            // cause is wrapped with an empty error code and its own message.
            TXHandle tx = TX.required();
            try {
                // 2. 证书控制
                CertService.certControlOfAttPerson("wtp", "wtp_attfilebase", new HashSet<>(personCertIds),
                        CertControlType.VALIDATORANDAPPLIED);
                // 3. 保存档案排程并初始化考勤状态
                AttFileScheduleServiceImpl.getInstance().saveAttFileSchedule(saveSuccessFileVersion.toArray(new DynamicObject[0]), mainBoId, rosterSynDataList);
                // State rows are initialised with the ids reserved on wtteinfo and with the start
                // dates computed by genWtteInfoDy.
                AttStateInfoService.getInstance().initAttStateInfo(attStateInfoInitModelArrayList);
                // 4. 修订前一版本档案的结束日期
                if (needUpdateAttFileArr != null && needUpdateAttFileArr.length > 0) {
                    // Revision runs only when batchSynUpdatePreBOEndDate found versions to adjust;
                    // the stop-attendance branch below is independent of it.
                    attFileRevise(needUpdateAttFileArr);
                }
                // copyAttFile swaps each array element in place for a fresh wtp_attfilebase
                // object, so updateAttFile and the confirmation check both work on those fresh
                // copies rather than on the generated stop objects.
                if (stopAttendAttFileArr != null && stopAttendAttFileArr.length > 0) {
                    // 复制停止考勤档案为新对象后保存
                    copyAttFile(stopAttendAttFileArr);
                    // A newly generated id is passed as mainBoId, and both cancelNotSupported and
                    // synFileVid are true. Confirmation records are then compared against the
                    // enddate held by these stop-attendance objects.
                    updateAttFile(stopAttendAttFileArr, ID.genLongId(), true, true);
                    // 调整结束日期后，将超出结束日期的考勤确认总单作废
                    invalidAttConfirmData(stopAttendAttFileArr);
                }
            } catch (Throwable throwable) {
                tx.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            } finally {
                tx.close();
            }
        }
        return rosterSynDataList;
    }

    /**
     * Voids by-date attendance confirmation records that begin after the end date of their file,
     * then sends the invalidity message for them. Files are keyed by boid, and when two objects
     * share a boid the first end date wins. Example: for a file ending on day 19 with records
     * starting on days 15 and 20, only the day-20 record is voided. A record with a null start
     * date, or a file with a null end date, is left alone. Null or empty input returns at once.
     */
    private void invalidAttConfirmData(DynamicObject[] stopAttendAttFileArr) {
        if (stopAttendAttFileArr == null || stopAttendAttFileArr.length == 0) {
            return;
        }
        // 记录档案BOID对应结束日期
        Map<Long, Date> lastFileBoIdToEndDateMap = Arrays.stream(stopAttendAttFileArr)
                .collect(Collectors.toMap(d -> d.getLong("boid"), d -> d.getDate("enddate"), (a, b) -> a));
        // 查询档案按日期的考勤确认记录，按照日期比较
        AttConfirmRecordQueryParam attConfirmRecordQueryParam = new AttConfirmRecordQueryParam();
        // The query is limited to records of the by-date type that belong to these file boids.
        attConfirmRecordQueryParam.setAttFileBoIdSet(lastFileBoIdToEndDateMap.keySet());
        attConfirmRecordQueryParam.setType(AttConRecordTypeEnum.BY_DATE);
        List<AttConfirmRecordModel> attConfirmRecordModelList =
                AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(attConfirmRecordQueryParam);
        // 考勤确认总单 作废
        Set<Long> invalidAttConfirmIdSet = Sets.newHashSetWithExpectedSize(attConfirmRecordModelList.size());
        for (AttConfirmRecordModel attConfirmRecordModel : attConfirmRecordModelList) {
            Date startDate = attConfirmRecordModel.getStartDate();
            long attFile = attConfirmRecordModel.getAttFile();
            Date fileEndDate = lastFileBoIdToEndDateMap.get(attFile);
            if (fileEndDate != null && startDate != null && startDate.after(fileEndDate)) {
                invalidAttConfirmIdSet.add(attConfirmRecordModel.getId());
            }
        }
        // Nothing is updated and no message is sent when no record qualifies.
        if (WTCCollections.isNotEmpty(invalidAttConfirmIdSet)) {
            AttConfirmQueryServiceImpl.getInstance().updateDataStatusAttConfirmRecord(
                    new QFilter("id", "in", invalidAttConfirmIdSet), AttConfirmDataStatusEnum.INVALID);
            //发送消息
            AttConfirmHelper.getInstance().sendMessageWhenAttConRecordInvalidity(new ArrayList<>(invalidAttConfirmIdSet), null);
        }
    }

    /**
     * 考勤档案版本修订
     *
     * @param needUpdateAttFileArr 更新修订的考勤档案
     */
    @Override
    public void attFileRevise(DynamicObject[] needUpdateAttFileArr) {
        // Revises the given versions through the history service and saves what comes back. A
        // failed response throws KDBizException with the service's error message, so nothing is
        // saved. Unlike the schedule overload, the returned objects are saved without filtering on
        // datastatus.
        HrApiResponse<HisVersionReviseResultBo> reviseResultBo = WTCCommonHisService.reviseVersion(needUpdateAttFileArr,
                "wtp_attfilebase");
        if (!reviseResultBo.isSuccess()) {
            throw new KDBizException(reviseResultBo.getErrorMessage());
        }
        // The revised objects are read from the response's return payload and written with the
        // plain wtp_attfilebase helper save.
        DynamicObject[] successRevise = reviseResultBo.getData().getReturnDataBo().getReturnData();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        hrBaseServiceHelper.save(successRevise);
    }

    /**
     * 排程修订
     *
     * @param needUpdateAttFileArr 更新修订的排程数据
     */
    @Override
    public void attFileRevise(DynamicObject[] needUpdateAttFileArr, AttFileScheduleEnum attFileScheduleEnum) {
        // 获取排程实体
        String pageId = attFileScheduleEnum.getPageId();
        // Schedule types without time history are written directly with update, with no version
        // change. Time-history types go through the history revision, and the result is saved
        // after eliminateReviseStatus drops the objects whose datastatus is -4. A null response,
        // data or return payload is silently ignored here, whereas the file overload throws on
        // failure.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(pageId);
        // 判断排程是否是带系统有效版本的参数
        if (!AttFileScheduleEnum.getIsTimeHisByPageId(pageId)) {
            hrBaseServiceHelper.update(needUpdateAttFileArr);
        } else {
            HrApiResponse<HisVersionReviseResultBo> reviseResultBo = WTCCommonHisService.reviseVersion(needUpdateAttFileArr,
                    pageId);
            // 修订排程
            // 校验&异常处理
            if (Objects.nonNull(reviseResultBo) && Objects.nonNull(reviseResultBo.getData())) {
                HisVersionReviseReturnDataBo returnDataBo = reviseResultBo.getData().getReturnDataBo();
                if (Objects.nonNull(returnDataBo)) {
                    DynamicObject[] successRevise = returnDataBo.getReturnData();
                    hrBaseServiceHelper.save(eliminateReviseStatus(successRevise));
                }
            }
        }
    }

    /**
     * Returns a new array without the objects whose datastatus is the string -4, keeping the rest
     * in their original order. A null input gives null, and that null is what the caller then
     * passes to save.
     */
    private DynamicObject[] eliminateReviseStatus(DynamicObject[] successRevise) {
        if (successRevise != null) {
            List<DynamicObject> dyList = Lists.newArrayListWithExpectedSize(successRevise.length);
            for (DynamicObject dynamicObject : successRevise) {
                if (!"-4".equals(dynamicObject.getString("datastatus"))) {
                    dyList.add(dynamicObject);
                }
            }
            DynamicObject[] dyArr = new DynamicObject[dyList.size()];
            return dyList.toArray(dyArr);
        }
        return null;
    }


    /**
     * 将停止考勤档案复制为新的档案对象
     *
     * @param updateAttFileArr 停止考勤档案
     */
    private void copyAttFile(DynamicObject[] updateAttFileArr) {
        // Replaces each element of the caller's array in place with a fresh wtp_attfilebase
        // object, copied from it with the third argument true; a null array is left untouched.
        if (updateAttFileArr != null) {
            for (int index = 0; index < updateAttFileArr.length; index++) {
                DynamicObject file = updateAttFileArr[index];
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
                DynamicObject dynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(file, dynamicObject, true);
                updateAttFileArr[index] = dynamicObject;
            }
        }
    }

    /**
     * 处理需要变更的,以及终止考勤需要生成的对象
     *
     * @param attFileList 档案集合
     * @param attFileFirstVersionList 第一版本档案集合
     * @return 返回最终集合
     */
    private List<DynamicObject[]> batchSynUpdatePreBOEndDate(List<DynamicObject> attFileList, List<DynamicObject> attFileFirstVersionList) {
        // 按人员分组考勤档案第一版本数据
        Map<Long, List<DynamicObject>> employeeIdMap = attFileFirstVersionList.stream()
                .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        // 调整前一版本数据的结束时间
        List<DynamicObject> needUpdateAttFileList = Lists.newArrayListWithExpectedSize(attFileList.size());
        // 终止考勤类型的档案数据
        List<DynamicObject> stopAttendAttFileList = Lists.newArrayListWithExpectedSize(attFileList.size());
        // 按照BOID进行分组
        Map<Long, List<DynamicObject>> boIdMap = attFileList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // The stop-attendance copies created below run to this history maximum end date.
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        // For each employee, getBoIdEndDateMap works out from the first versions the end date that
        // each earlier business object must now have; every non-current version of that boid then
        // receives that end date and is queued for revision.
        employeeIdMap.forEach((key, val) -> {
            // BOID对应的结束日期
            Map<Long, Date> boIdEndDateMap = getBoIdEndDateMap(val);
            boIdEndDateMap.forEach((boId, endDate) -> {
                // The end dates come from first versions only, while boIdMap holds every reloaded
                // version, so each boid found here is looked up among all of its versions.
                List<DynamicObject> boList = boIdMap.get(boId);
                // Current-version rows are excluded, and the rest are sorted by bsed with the
                // helper flag true, the opposite flag to the one getBoIdEndDateMap uses.
                List<DynamicObject> noBoList = boList.stream().filter(item -> !item.getBoolean("iscurrentversion")).collect(Collectors.toList());
                AttFileHelper.sortAttFileList(noBoList, "bsed", true);
                for (int index = 0; index < noBoList.size(); index++) {
                    DynamicObject att = noBoList.get(index);
                    // Every remaining version of the boid takes the same end date, whether or not
                    // its own range reaches that date.
                    att.set("enddate", endDate);
                    Date sDate = att.getDate("bsed");
                    Date eDate = att.getDate("bsled");
                    Date addNextBsedDate = HRDateTimeUtils.addDay(endDate, 1);
                    // 如果结束日期+1在原始开始日期和结束日期之间，则生成终止考勤类型的档案数据
                    if (sDate != null && eDate != null && addNextBsedDate.compareTo(sDate) >= 0 && addNextBsedDate.compareTo(eDate) <= 0) {
                        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtbd_attendtag");
                        HRBaseServiceHelper attFileBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
                        DynamicObject attend = hrBaseServiceHelper.generateEmptyDynamicObject();
                        // The tag stub carries the SHIFT enum id, and fields in the history
                        // ignore-key set are left out when att is copied into the new object.
                        attend.set("id", AttendEnum.SHIFT.getId());
                        DynamicObject stopAtt = attFileBaseServiceHelper.generateEmptyDynamicObject();
                        HRDynamicObjectUtils.copy(att, stopAtt, WTCHisServiceHelper.getHisIgnoreKeysSet());
                        stopAtt.set("atttag", attend);
                        stopAtt.set("bsed", addNextBsedDate);
                        stopAtt.set("firstbsed", att.get("firstbsed"));
                        // The copy starts the day after the end date, keeps the original
                        // firstbsed, runs to the maximum end date and is marked datastatus -3
                        // before it is collected.
                        stopAtt.set("datastatus", "-3");
                        stopAtt.set("bsled", maxEndDate);
                        stopAttendAttFileList.add(stopAtt);
                    }
                    // Every sorted non-current version is queued for revision, including those
                    // that produced no stop copy.
                    needUpdateAttFileList.add(att);
                }
            });
        });
        DynamicObject[] needUpdateAttFileArr = new DynamicObject[needUpdateAttFileList.size()];
        needUpdateAttFileList.toArray(needUpdateAttFileArr);
        DynamicObject[] stopAttendAttFileArr = new DynamicObject[stopAttendAttFileList.size()];
        stopAttendAttFileList.toArray(stopAttendAttFileArr);
        // addAttFile relies on the positions: index 0 holds the versions to revise and index 1 the
        // stop copies. Either array may be empty, but neither is null.
        List<DynamicObject[]> list = Lists.newArrayListWithExpectedSize(2);
        list.add(needUpdateAttFileArr);
        list.add(stopAttendAttFileArr);
        return list;
    }

    /**
     * 获取考勤档案数据第一版本数据集合
     *
     * @param attFileList 档案集合
     * @return 第一版本档案数据
     */
    private List<DynamicObject> getFirstAttFileList(List<DynamicObject> attFileList) {
        // Keeps the non-current versions whose startdate equals bsed and whose datastatus is one
        // of the strings 0, 1 or 2; for example, a version whose bsed is later than its startdate
        // is dropped.
        return attFileList.stream().filter(item -> item.getDate("startdate").equals(item.getDate("bsed"))
                && !item.getBoolean("iscurrentversion") && ("0".equals(item.getString("datastatus")) || "2".equals(item.getString("datastatus")) || "1".equals(item.getString("datastatus")))).collect(Collectors.toList());
    }

    /**
     * 获取BOID对应的调整后结束日期
     *
     * @param attFileFirstVersionList 第一版本档案集合
     * @return Boid 和 结束日期的 Map
     */
    private Map<Long, Date> getBoIdEndDateMap(List<DynamicObject> attFileFirstVersionList) {
        // Sorts the caller's list in place with the helper flag false, then pairs each element
        // with the one after it. Only elements whose enddate formats to the fixed date string in
        // the check below get an entry, set to the day before the next element's bsed; for
        // example, such an element followed by one starting on day 20 maps its boid to day 19. The
        // last element is never given an entry, so a single-element list yields an empty map, and
        // a later duplicate boid overwrites an earlier one.
        AttFileHelper.sortAttFileList(attFileFirstVersionList, "bsed", false);
        Map<Long, Date> boIdEndDateMap = Maps.newHashMapWithExpectedSize(attFileFirstVersionList.size() - 1);
        for (int i = 0; i < attFileFirstVersionList.size() - 1; i++) {
            DynamicObject att = attFileFirstVersionList.get(i);
            Date originalEndDate = att.getDate("enddate");
            if (HRDateTimeUtils.format(originalEndDate, "yyyy-MM-dd").equals("2999-12-31")) {
                DynamicObject preAtt = attFileFirstVersionList.get(i + 1);
                Date preStartDate = preAtt.getDate("bsed");
                // 新增文件的结束时间（调整前置版本后）
                Date endDate = HRDateTimeUtils.addDay(preStartDate, -1);
                boIdEndDateMap.put(att.getLong("boid"), endDate);
            }
        }
        return boIdEndDateMap;
    }

    /**
     * 生成考勤状态表
     *
     * @param attRecordParam      考勤记录参数，可能为空
     * @param saveEntity                单据数据体
     * @param attStateInfoInitModelArrayList 返回数组
     */
    private void genWtteInfoDy(AttRecordParam attRecordParam, DynamicObject saveEntity,
                               List<AttStateInfoInitModel> attStateInfoInitModelArrayList) {
        // The allowed recalculation time is the later of the version's bsed and the parameter's
        // recaldate. A bsed of day 5 with a recaldate of day 12 gives day 12, and a bsed of day 15
        // gives day 15. A null parameter or a null recaldate keeps bsed.
        Date fileStartDate = saveEntity.getDate("bsed");
        // 如果档案开始时间早于考勤记录参数的重算日期，则取重算日期，否则取档案的开始时间
        if (attRecordParam != null && attRecordParam.getRecaldate() != null && fileStartDate.before(attRecordParam.getRecaldate())) {
            fileStartDate = attRecordParam.getRecaldate();
        }
        AttStateInfoInitModel attStateInfoInitModel = new AttStateInfoInitModel();
        attStateInfoInitModel.setFileBoId(saveEntity.getLong("boid"));
        attStateInfoInitModel.setAllowReAccountTime(fileStartDate);
        attStateInfoInitModel.setPersonId(saveEntity.getLong("attperson.id"));
        // The model id is the one reserved on wtteinfo in addAttFile, which ties the state row to
        // the file version.
        attStateInfoInitModel.setId(saveEntity.getLong("wtteinfo.id"));
        attStateInfoInitModelArrayList.add(attStateInfoInitModel);
    }

    /**
     * Saves changed file versions and then realigns the data that depends on them. After the
     * history save, person data is synced outside any transaction. Then one transaction releases
     * and applies certificates, splits the schedules of the affected boids, revises earlier
     * versions that precede a stop-attendance version and flags state exceptions. Null or empty
     * input does nothing, and if the save returns no new objects, nothing after it runs.
     */
    @Override
    public void updateAttFile(DynamicObject[] fileEntities, Long mainBoId, boolean cancelNotSupported, boolean synFileVid) {
        if (fileEntities != null && fileEntities.length != 0) {
            // New instances of the same entity type are created and then filled in a second pass,
            // and the local array is repointed to them, so the date and status changes made below
            // do not alter the caller's array or its objects.
            DynamicObject[] newFileEntities = new DynamicObject[fileEntities.length];
            for (int i = 0; i < newFileEntities.length; i++) {
                newFileEntities[i] = (DynamicObject) fileEntities[i].getDataEntityType().createInstance();
            }
            for (int i = 0; i < newFileEntities.length; i++) {
                HRDynamicObjectUtils.copy(fileEntities[i], newFileEntities[i]);
            }
            fileEntities = newFileEntities;
            // Certificate changes are split into a delete list and an add list. They are applied
            // only inside the transaction, with releases before applications.
            Map<String, List<Long>> updateCertDealId = AttFileCertService.getUpdateCertDealId(Arrays.asList(fileEntities));
            // 获取任职经历id
            List<Long> empPosIds = Arrays.stream(fileEntities).map(data -> {
                // Each entity must resolve a position relation id, preferring hrpiempposorgrel and
                // falling back to empposorgrel. If both are zero, the raw values are logged and a
                // KDBizException stops the method before anything is saved.
                long aLong = data.getLong("hrpiempposorgrel.id");
                if (aLong == 0L) {
                    aLong = data.getLong("empposorgrel.id");
                }
                if (aLong == 0L) {
                    if (data.get("hrpiempposorgrel") != null) {
                        LOG.info("任职经历异常数据hrpiempposorgrel {}", data.get("hrpiempposorgrel").toString());
                    }
                    if (data.get("empposorgrel") != null) {
                        LOG.info("任职经历异常数据empposorgrel {}", data.get("empposorgrel").toString());
                    }
                    throw new KDBizException(ResManager.loadKDString("任职经历数据异常。","AttFileServiceImpl_0", "wtc-wtp-business"));
                }
                return aLong;
            }).collect(Collectors.toList());
            //获取人员id
            List<Long> personIds = Arrays.stream(fileEntities).map(data -> data.getLong("person.id")).collect(Collectors.toList());
            //获取员工id
            Set<Long> employeeIds = Arrays.stream(fileEntities).map(data -> WTCDynamicObjectUtils.getBaseDataId(data, "employee")).collect(Collectors.toSet());

            Date startDate = WTCHisServiceHelper.getMinEndDate();
            Date endDate = WTCHisServiceHelper.getMaxEndDate();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_depempjob");
            Map<Long, Date> boIdEndDateMap = Maps.newHashMapWithExpectedSize(16);
            List<DynamicObject> needReviseList = Lists.newArrayListWithExpectedSize(16);
            boolean ifHandleStopAtt = false;
            for (DynamicObject fileEntity : fileEntities) {
                Date entityStartDate = fileEntity.getDate("bsed");
                Date entityEndDate = fileEntity.getDate("bsled");
                if (fileEntity.getLong("hrpiempposorgrel.id") != 0) {
                    DynamicObject emptyDynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
                    emptyDynamicObject.set("id", fileEntity.getLong("hrpiempposorgrel.id"));
                    fileEntity.set("empposorgrel", emptyDynamicObject);
                }
                if (entityStartDate != null && startDate.before(entityStartDate)) {
                    startDate = entityStartDate;
                }
                if (entityEndDate != null && endDate.after(entityEndDate)) {
                    endDate = entityEndDate;
                }
                // For a version whose tag carries the stop status, the day before its bsed becomes
                // the end date for its boid; a stop version starting on day 20 sets day 19.
                // ifHandleStopAtt then enables the earlier-version revision after the save.
                if (entityStartDate != null && AttStatusEnum.ATT_STOP.getCode().equals(fileEntity.get("atttag.attendstatus"))) {
                    ifHandleStopAtt = true;
                    Date reviseEndDate = HRDateTimeUtils.addDay(entityStartDate, -1);
                    fileEntity.set("enddate", reviseEndDate);
                    boIdEndDateMap.put(fileEntity.getLong("boid"), reviseEndDate);
                }
                // Every entity is marked datastatus -3 before the save, whether or not it is a
                // stop version.
                fileEntity.set("datastatus", "-3");
            }
            // 保存数据
            HisResponse<VersionChangeRespData> versionChangeRespDataHisResponse = WTCCommonHisService.saveTimeHisModelData(fileEntities,
                    fileEntities[0].getDataEntityType().getExtendName(), mainBoId, false, cancelNotSupported);
            if (versionChangeRespDataHisResponse.getData() != null && versionChangeRespDataHisResponse.getData().getNewDynamicObjects() != null) {
                // 考勤档案对应boid集合
                Set<Long> fileBoIds = Arrays.stream(fileEntities).map(dy -> dy.getLong("boid")).collect(Collectors.toSet());
                // All versions of the affected employees are reloaded and grouped by boid, so the
                // earlier versions to revise can be found.
                List<DynamicObject> personAttFileList = AttFileHelper.queryAttListByPersonIdSet(employeeIds);
                Map<Long, List<DynamicObject>> attBoIdMap = personAttFileList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
                if (ifHandleStopAtt) {
                    for (DynamicObject fileEntity : fileEntities) {
                        List<DynamicObject> boList = attBoIdMap.get(fileEntity.getLong("boid"));
                        if (WTCCollections.isNotEmpty(boList)) {
                            boList.forEach(dy -> {
                                // A reloaded version is queued at most once, must not be the
                                // current version, and must belong to a boid that has a stop end
                                // date; it then takes that date.
                                if (!dy.getBoolean("iscurrentversion") && !needReviseList.contains(dy) && boIdEndDateMap.get(dy.getLong("boid")) != null) {
                                    dy.set("enddate", boIdEndDateMap.get(dy.getLong("boid")));
                                    needReviseList.add(dy);
                                }
                            });
                        }
                    }
                }
                // This map, together with the person check and update below, is used before the
                // transaction opens, so a rollback later does not undo the person changes.
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                // The custom map gets one employee id per file, in file order, even when the same
                // employee appears more than once.
                map.put("employee", Arrays.stream(fileEntities).map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toList()));
                // 根据考勤档案获取到人员信息进行赋值
                //接口检查是否需要更新人员信息，若需要更新，则进行更新操作，若不需要则进行下一步
                AttendPersonCurrResult attendPersonCurrResult = AttendPersonSynService.getInstance().checkAndGetPersonDataCustom(personIds, empPosIds, null, map);
                // 获取最早生效时间跟最晚生效时间
                AttendPersonSynService.getInstance().setEarliestAndLatestDate(fileEntities, attendPersonCurrResult);
                // 更新人员信息, updateAttPerson
                AttendPersonSynService.getInstance().updateAttPerson(attendPersonCurrResult);
                // 查询boIds关联档案,用于切割排程
                List<DynamicObject> attFileByFileList = AttFileHelper.getAttFileByFileBoId(fileBoIds, false);
                // 单据调整时添加一个事物
                TXHandle tx = TX.required();
                // attFileByFileList was loaded before the transaction with the false flag. Inside
                // the transaction it is split by cutAllBaseAndRuleSchedule with a null enum set,
                // so every schedule type is processed, and with the check flag true, so validation
                // messages are cached under this mainBoId.
                try {
                    // Certificates removed by the change are released before the added ones are
                    // applied.
                    List<Long> deleteIds = updateCertDealId.get("delete");
                    CertService.certControl("wtp", "wtp_attfilebase", deleteIds, CertControlType.VALIDATORANDRELEASE);
                    List<Long> addIds = updateCertDealId.get("add");
                    CertService.certControl("wtp", "wtp_attfilebase", addIds, CertControlType.VALIDATORANDAPPLIED);
                    // 切割排程
                    cutAllBaseAndRuleSchedule(attFileByFileList, null, mainBoId, true);
                    // Revision runs only when stop versions produced candidates, and the voiding
                    // that follows compares confirmation records against the new end dates.
                    if (WTCCollections.isNotEmpty(needReviseList)) {
                        DynamicObject[] needRevise = new DynamicObject[needReviseList.size()];
                        needReviseList.toArray(needRevise);
                        attFileRevise(needRevise);
                        // 调整结束日期后，将超出结束日期的考勤确认总单作废
                        invalidAttConfirmData(needRevise);
                    }

                    // State exceptions are flagged last, after schedules and revisions, using the
                    // copied entities.
                    updateException(fileEntities);
                } catch (Throwable throwable) {
                    tx.markRollback();
                    throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
                } finally {
                    tx.close();
                }

            }
        }
    }

    /**
     * Flags an attendance state exception for versions tagged LEAVE or SHIFT whose bsed is on or
     * before the state's accounting end date; the exception range runs from bsed to that date.
     * Example: with accountTo on day 20 and bsed on day 15, days 15 to 20 are flagged, while a
     * bsed of day 21 flags nothing. If no state exists for the boids, the method returns before
     * any check.
     */
    private void updateException(DynamicObject[] fileEntities) {
        List<Long> fileBoIdList = Arrays.stream(fileEntities).map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(fileBoIdList);
        if (CollectionUtils.isEmpty(attStateInfoBOS)) {
            return;
        }
        Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(fileEntities.length);
        List<Long> needUpdateFileBoIdList = Lists.newArrayListWithExpectedSize(fileEntities.length);
        // 档案BOID对应的核算截止日期
        Map<Long, Date> accountToMap = attStateInfoBOS.stream().filter(arg -> arg.getAccountTo() != null).collect(Collectors.toMap(AttStateInfoBO::getFileBoid, AttStateInfoBO::getAccountTo, (oldValue, newValue) -> oldValue));
        // States without accountTo are skipped, and when several states share a file boid, the
        // first accountTo wins.
        for (DynamicObject file : fileEntities) {
            Long fileBoId = file.getLong("boid");
            Date bsed = file.getDate("bsed");
            Date accountToDate = accountToMap.get(fileBoId);
            if ((AttendEnum.LEAVE.getId().equals(file.getLong("atttag.id")) ||
                    AttendEnum.SHIFT.getId().equals(file.getLong("atttag.id"))) &&
                    accountToDate != null && bsed != null && accountToDate.getTime() >= bsed.getTime()) {
                Map<String, Object> newWtteDyMap = Maps.newHashMapWithExpectedSize(3);
                newWtteDyMap.put("isinfoexc", Boolean.TRUE);
                newWtteDyMap.put("excstartdate", bsed);
                newWtteDyMap.put("excenddate", accountToDate);
                fileBoIdWtteDyMap.put(fileBoId, newWtteDyMap);
                needUpdateFileBoIdList.add(fileBoId);
            }
        }
        if (WTCMaps.isNotEmpty(fileBoIdWtteDyMap)) {
            AttStateInfoService.getInstance().updateExcInfo(fileBoIdWtteDyMap, needUpdateFileBoIdList);
        }
    }

    /**
     * 按档案版本切割基础排程和规则排程
     *
     * @param allFileList 需要处理的全部档案
     * @param updateScheduleEnumSet 需要处理的排程类型，为空时处理全部类型
     */
    @Override
    public void cutAllBaseAndRuleSchedule(List<DynamicObject> allFileList, Set<AttFileScheduleEnum> updateScheduleEnumSet, Long mainBoId, boolean ifCheck) {
        // Makes schedule rows follow file version boundaries. For each selected schedule type, the
        // schedules of the given file boids are loaded, and each boid's versions are walked in
        // bsed order. Time-history schedules are rewritten as new versions when their version link
        // or attendance status is out of date. Plan schedules are trimmed, relinked or split by
        // accessPlanScheduleBorder. All collected rows are saved at the end in three groups, so
        // nothing is written while the loops run, and null or empty input does nothing.
        if (WTCCollections.isNotEmpty(allFileList)) {
            // 对于生成的数据先进行去重
            Set<Long> attFileBoIdSet = allFileList.stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());
            // Maps boid to file number, with the first number winning; saveScheduleHis uses it to
            // name files in validation messages.
            Map<Long, String> nameMap =
                    allFileList.stream().collect(Collectors.toMap(a -> a.getLong("boid"), b -> b.getString("number"), (k1, k2) -> k1));
            if (WTCCollections.isNotEmpty(attFileBoIdSet)) {
                List<DynamicObject> tobeUpdateBaseScheduleSet = Lists.newArrayListWithExpectedSize(16);
                List<DynamicObject> tobeUpdatePlanScheduleSet = Lists.newArrayListWithExpectedSize(16);
                List<DynamicObject> tobeUpdatePlanScheduleBoSet = Lists.newArrayListWithExpectedSize(16);
                // These two are shared across every schedule type and version.
                // hadBeenCutResultScheduleIdSet records schedule ids that have already been
                // trimmed once. beginCut marks schedules whose leading part has been cut, which
                // changes where a later cut begins.
                Set<Long> hadBeenCutResultScheduleIdSet = Sets.newHashSetWithExpectedSize(16);
                Map<Long, Boolean> beginCut = Maps.newHashMapWithExpectedSize(16);
                AttFileScheduleEnum[] attFileScheduleEnumArr = AttFileScheduleEnum.values();
                // 2. 循环所有的排程：每一个排程都进行裁剪
                Arrays.stream(attFileScheduleEnumArr).forEach(scheduleEnum -> {
                    // A null or empty enum set means every schedule type is processed.
                    if (WTCCollections.isEmpty(updateScheduleEnumSet) || updateScheduleEnumSet.contains(scheduleEnum)) {
                        // 3. 查询档案的排程数据，按档案BOID分组
                        Map<Long, List<DynamicObject>> fileBoIdScheduleMap = queryAttFileScheduleByAttFileIdAndDay(attFileBoIdSet, scheduleEnum);
                        if (WTCCollections.isNotEmpty(fileBoIdScheduleMap)) {
                            // 4. 对档案按照id分组后，对每组档案的进度数据进行处理
                            Map<Long, List<DynamicObject>> fileBoIdListMap = allFileList.stream().collect(Collectors.groupingBy(d -> d.getLong("boid")));
                            // Versions are regrouped by boid for each schedule type, and the sort
                            // inside reorders these lists of the caller's objects by ascending
                            // bsed.
                            if (WTCCollections.isNotEmpty(fileBoIdListMap)) {
                                // 5. 对档案的进度数据进行处理
                                fileBoIdListMap.forEach((fileBoId, fileList) -> {
                                    // 升序排列档案数据
                                    fileList.sort(Comparator.comparing(o -> o.getDate("bsed")));
                                    // Because of the ascending bsed order, index j - 1 is the
                                    // previous version and size - 1 is the last one, and
                                    // accessPlanScheduleBorder relies on both.
                                    for (int j = 0; j < fileList.size(); j++) {
                                        // Only schedules that overlap this version's inclusive
                                        // bsed..bsled range are handled for it, so a schedule that
                                        // crosses two versions is visited once for each of them.
                                        DynamicObject file = fileList.get(j);
                                        // 6. 获取档案的排程数据
                                        List<DynamicObject> scheduleDyList = fileBoIdScheduleMap.get(file.getLong("boid"));
                                        // 7. 筛选被档案日期覆盖的排程数据
                                        List<DynamicObject> resultScheduleDyList = getScheduleDyByDate(scheduleDyList, file.getDate("bsed"), file.getDate("bsled"), scheduleEnum);
                                        // 8. 对排程进行升序排列
                                        resultScheduleDyList.sort((o1, o2) -> {
                                            if (scheduleEnum.isTimeHis()) {
                                                return o1.getDate("bsed").compareTo(o2.getDate("bsed"));
                                            } else {
                                                return o1.getDate("startdate").compareTo(o2.getDate("startdate"));
                                            }
                                        });
                                        if (WTCCollections.isNotEmpty(resultScheduleDyList)) {
                                            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(scheduleEnum.getPageId());
                                            int size = resultScheduleDyList.size();
                                            // For time-history schedules, each overlapping row is
                                            // copied without its history ignore keys. The copy is
                                            // queued only when its attfilevid differs from this
                                            // version's id, or when its attendance status is empty
                                            // or differs from the status on the version's tag.
                                            if (scheduleEnum.isTimeHis()) {
                                                // 第一版和最后一版特殊处理
                                                // 10. 遍历历史的排程数据
                                                for (int i = 0; i < size; i++) {
                                                    // Each row gets its own empty object of the
                                                    // schedule's entity, so the queued copies are
                                                    // independent of the loaded rows.
                                                    DynamicObject newScheduleDy = hrBaseServiceHelper.generateEmptyDynamicObject();
                                                    // 10.1 复制排程
                                                    DynamicObject currentScheduleDy = resultScheduleDyList.get(i);
                                                    HRDynamicObjectUtils.copy(currentScheduleDy, newScheduleDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
                                                    // 档案版本或考勤状态不一致时重置
                                                    String attendStatus = currentScheduleDy.getString("attendstatus");
                                                    if (WTCDynamicObjectUtils.getBaseDataId(currentScheduleDy, "attfilevid") != WTCDynamicObjectUtils.getBaseDataId(file, "id")
                                                            || HRStringUtils.isEmpty(attendStatus) || !HRStringUtils.equals(attendStatus, file.getString("atttag.attendstatus"))) {
                                                        newScheduleDy.set("attendstatus", file.getString("atttag.attendstatus"));
                                                        newScheduleDy.set("attfilevid", WTCDynamicObjectUtils.getDy("wtp_attfilebase", file.getLong("id")));
                                                        // 首条排程的生效日期不早于档案版本的生效日期
                                                        if (i == 0 && file.getDate("bsed").getTime() > file.getDate("startdate").getTime()) {
                                                            // Example: the version starts on day 10, the file's
                                                            // startdate is day 1, and the first schedule starts
                                                            // on day 5; that copy's bsed moves to day 10. When
                                                            // bsed equals startdate, the first schedule keeps
                                                            // its own bsed.
                                                            if (newScheduleDy.getDate("bsed") != null
                                                                    && file.getDate("bsed").compareTo(newScheduleDy.getDate("bsed")) > 0) {
                                                                newScheduleDy.set("bsed", file.getDate("bsed"));
                                                            }
                                                        }
                                                        // 末条排程的失效日期不晚于档案版本的失效日期
                                                        if (i == size - 1) {
                                                            // In the same way, the last copy's bsled is pulled
                                                            // back to the version's bsled, but only when the
                                                            // version ends before the history maximum and the
                                                            // schedule ends later than the version.
                                                            if (file.getDate("bsled").getTime() < WTCHisServiceHelper.getMaxEndDate().getTime()) {
                                                                if (newScheduleDy.getDate("bsled") != null
                                                                        && file.getDate("bsled").compareTo(newScheduleDy.getDate("bsled")) < 0) {
                                                                    newScheduleDy.set("bsled", file.getDate("bsled"));
                                                                }
                                                            }
                                                        }
                                                        tobeUpdateBaseScheduleSet.add(newScheduleDy);
                                                    }
                                                }
                                            } else {
                                                // 10.2 非时间型的数据
                                                for (int j1 = 0; j1 < size; j1++) {
                                                    // For plan schedules, every overlapping row is
                                                    // passed on together with the version index j,
                                                    // because the border logic needs to know the
                                                    // previous version and the last version.
                                                    DynamicObject currentScheduleDy = resultScheduleDyList.get(j1);
                                                    // 按档案边界处理排程
                                                    accessPlanScheduleBorder(beginCut, hadBeenCutResultScheduleIdSet, fileList, currentScheduleDy, j,
                                                            tobeUpdatePlanScheduleSet, tobeUpdatePlanScheduleBoSet, file, resultScheduleDyList, hrBaseServiceHelper);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                // Time-history copies are saved as base schedules. Modified plan rows and newly
                // added plan rows, the latter flagged with the string true, are saved separately
                // as rule schedules.
                if (WTCCollections.isNotEmpty(tobeUpdateBaseScheduleSet)) {
                    saveScheduleHis(tobeUpdateBaseScheduleSet, true, null, mainBoId, nameMap, ifCheck);
                }
                if (WTCCollections.isNotEmpty(tobeUpdatePlanScheduleSet)) {
                    saveScheduleHis(tobeUpdatePlanScheduleSet, false, null, mainBoId, nameMap, ifCheck);
                }
                if (WTCCollections.isNotEmpty(tobeUpdatePlanScheduleBoSet)) {
                    saveScheduleHis(tobeUpdatePlanScheduleBoSet, false, "true", mainBoId, nameMap, ifCheck);
                }
            }
        }
    }

    /**
     * Tests whether the schedule's startdate..enddate overlaps the version's bsed..bsled, with
     * both ends inclusive. A schedule on days 5 to 9 and a version on days 9 to 20 intersect; days
     * 5 to 8 do not.
     */
    private boolean judgeIfIntersect(DynamicObject currentScheduleDy, DynamicObject file) {
        return currentScheduleDy.getDate("startdate").getTime() <= file.getDate("bsled").getTime()
                && currentScheduleDy.getDate("enddate").getTime() >= file.getDate("bsed").getTime();
    }

    /**
     * Applies a new startdate..enddate to a plan schedule. The first cut of a schedule id becomes
     * a modified copy in tobeUpdatePlanScheduleSet, and the id is recorded. Any later cut of the
     * same id becomes a new record through addPlanScheduleBo instead, so one original row is
     * modified at most once. The version link is set only when the new end falls on or before this
     * version's bsled, using the version that fully contains the new range.
     */
    private void cutSchedule(List<DynamicObject> fileList, HRBaseServiceHelper scheduleServiceHelper,
                             DynamicObject scheduleDy, DynamicObject file, Date startDate, Date endDate,
                             Set<Long> hadBeenCutResultScheduleIdSet, List<DynamicObject> tobeUpdatePlanScheduleBoSet,
                             List<DynamicObject> tobeUpdatePlanScheduleSet) {
        if (!hadBeenCutResultScheduleIdSet.contains(scheduleDy.getLong("id"))) {
            DynamicObject newScheduleDy = scheduleServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(scheduleDy, newScheduleDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
            // make the range changed.
            newScheduleDy.set("startdate", startDate);
            newScheduleDy.set("enddate", endDate);
            if (endDate.getTime() <= file.getDate("bsled").getTime()) {
                // 设置排程对应的档案版本和考勤状态
                DynamicObject fileVidDy = getFileVidDy(startDate, endDate, fileList);
                setVidAndAttendStatus(newScheduleDy, fileVidDy);
            }
            tobeUpdatePlanScheduleSet.add(newScheduleDy);
            hadBeenCutResultScheduleIdSet.add(scheduleDy.getLong("id"));
        } else {
            tobeUpdatePlanScheduleBoSet.add(addPlanScheduleBo(fileList, scheduleServiceHelper, scheduleDy, startDate, endDate));
        }
    }

    /**
     * 设置排程的档案版本和考勤状态
     */
    private void setVidAndAttendStatus(DynamicObject newScheduleDy, DynamicObject fileVidDy) {
        // The version link is a fresh wtp_attfilebase object copied from the found version with
        // its id set explicitly, and the status is taken from that version's tag; a null version
        // leaves the schedule unchanged.
        if (fileVidDy != null) {
            HRBaseServiceHelper attFileServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
            DynamicObject attFile = attFileServiceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(fileVidDy, attFile);
            attFile.set("id", fileVidDy.get("id"));
            newScheduleDy.set("attfilevid", attFile);
            newScheduleDy.set("attendstatus", fileVidDy.getString("atttag.attendstatus"));
        }
    }

    /**
     * 更新排程对应的考勤档案版本和考勤状态
     */
    private void updateScheduleAttFileVId(List<DynamicObject> fileList, HRBaseServiceHelper scheduleServiceHelper,
                                          DynamicObject scheduleDy, List<DynamicObject> tobeUpdatePlanScheduleSet) {
        // Handles a schedule that lies wholly inside one version. The copy is queued only when the
        // containing version differs from the schedule's current attfilevid, so unchanged rows are
        // not rewritten; if no version contains it, nothing is queued.
        DynamicObject newScheduleDy = scheduleServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(scheduleDy, newScheduleDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
        // 1. 先找到当前的排程信息属于哪个考勤档案
        DynamicObject fileVidDy = getFileVidDy(scheduleDy.getDate("startdate"), scheduleDy.getDate("enddate"), fileList);
        if (fileVidDy != null) {
            if (WTCDynamicObjectUtils.getBaseDataId(newScheduleDy, "attfilevid") != fileVidDy.getLong("id")) {
                setVidAndAttendStatus(newScheduleDy, fileVidDy);
                tobeUpdatePlanScheduleSet.add(newScheduleDy);
            }
        }
    }

    /**
     * Returns the first version in list order whose bsed..bsled fully covers the range, or null if
     * there is none. With versions on days 1 to 9 and from day 10 onward, a range of days 5 to 9
     * finds the first version, while a range of days 5 to 12 finds none.
     */
    private DynamicObject getFileVidDy(Date startDate, Date endDate, List<DynamicObject> fileList) {
        for (DynamicObject dy : fileList) {
            if (dy.getDate("bsed").getTime() <= startDate.getTime() && dy.getDate("bsled").getTime() >= endDate.getTime()) {
                return dy;
            }
        }
        return null;
    }

    /**
     * Builds an insert rather than an update. The copy gets the new range and version link, boid,
     * id and sourcevid are cleared, and callers put it in the group that is saved with isAddNew
     * set to true.
     */
    private DynamicObject addPlanScheduleBo(List<DynamicObject> fileList, HRBaseServiceHelper scheduleServiceHelper,
                                            DynamicObject copyFrom, Date startDate, Date endDate) {
        // 新增排程，同时设置VID
        DynamicObject newScheduleBoDy = scheduleServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(copyFrom, newScheduleBoDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
        DynamicObject fileVidDy = getFileVidDy(startDate, endDate, fileList);
        setVidAndAttendStatus(newScheduleBoDy, fileVidDy);
        newScheduleBoDy.set("startdate", startDate);
        newScheduleBoDy.set("enddate", endDate);
        newScheduleBoDy.set("boid", null);
        newScheduleBoDy.set("id", null);
        newScheduleBoDy.set("sourcevid", null);
        return newScheduleBoDy;
    }

    /**
     * Decides how one plan schedule relates to one version. If they do not overlap, nothing
     * happens. If the schedule lies fully inside the version, only its version link may change. If
     * it starts before the version, the part before bsed is cut off, and the overlap is added as a
     * new row when the schedule also ends within the version. For the last version, any tail
     * beyond bsled is split off as well.
     */
    private void accessPlanScheduleBorder(Map<Long, Boolean> beginCut, Set<Long> hadBeenCutResultScheduleIdSet, List<DynamicObject> fileList, DynamicObject currentScheduleDy, int j, List<DynamicObject> tobeUpdatePlanScheduleSet, List<DynamicObject> tobeUpdatePlanScheduleBoSet, DynamicObject file, List<DynamicObject> resultScheduleDyList, HRBaseServiceHelper scheduleServiceHelper) {
        if (WTCCollections.isNotEmpty(resultScheduleDyList)) {
            Date scheduleStartDate = currentScheduleDy.getDate("startdate");
            Date scheduleEndDate = currentScheduleDy.getDate("enddate");
            Date fileBsed = file.getDate("bsed");
            Date fileBsled = file.getDate("bsled");
            // 赋予默认值：排程的开始日期
            Date preStartDate = scheduleStartDate;
            // 有相交日期进行拆分
            if (judgeIfIntersect(currentScheduleDy, file)) {
                // 找出重叠日期
                Date startDate = WTCDateUtils.getMaxDate(scheduleStartDate, fileBsed);
                Date endDate = WTCDateUtils.getMinDate(scheduleEndDate, fileBsled);
                // Example: version A covers days 1 to 9, version B runs from day 10 onward, and
                // the schedule covers days 5 to 20. At A nothing happens, because the schedule
                // starts inside A and A is not the last version. At B the schedule starts before
                // day 10. The original is cut to days 5 to 9 and linked to A, a new row for days
                // 10 to 20 linked to B is added, and beginCut marks the schedule.
                if (scheduleStartDate.getTime() >= fileBsed.getTime() && scheduleEndDate.getTime() <= fileBsled.getTime()) {
                    // 排程在档案范围内，只更新档案版本和考勤状态
                    updateScheduleAttFileVId(fileList, scheduleServiceHelper, currentScheduleDy, tobeUpdatePlanScheduleSet);
                } else {
                    // 排程开始日期早于档案开始日期
                    if (scheduleStartDate.getTime() < fileBsed.getTime()) {
                        // 已切割过的排程从前一档案的开始日期起切割
                        if (beginCut.get(currentScheduleDy.getLong("id")) != null) {
                            // This applies only to a schedule whose leading part was cut in an
                            // earlier pass; the retained part then starts from the previous
                            // version's bsed instead of the schedule's own start.
                            preStartDate = fileList.get(j - 1).getDate("bsed");
                        }
                        // The retained leading part ends on the day before this version starts.
                        cutSchedule(fileList, scheduleServiceHelper, currentScheduleDy, file,
                                preStartDate, WTCDateUtils.addDays(fileBsed, -1), hadBeenCutResultScheduleIdSet, tobeUpdatePlanScheduleBoSet, tobeUpdatePlanScheduleSet);
                        if (scheduleEndDate.getTime() <= fileBsled.getTime()) {
                            tobeUpdatePlanScheduleBoSet.add(addPlanScheduleBo(fileList, scheduleServiceHelper, currentScheduleDy, startDate, endDate));
                        }
                        // Marking the schedule here means that the next version's pass starts the
                        // retained part from the previous version's bsed.
                        beginCut.put(currentScheduleDy.getLong("id"), true);
                    }

                    // 最后一个档案且排程结束日期晚于档案结束日期
                    if (j == fileList.size() - 1 && scheduleEndDate.getTime() > fileBsled.getTime()) {
                        // Example: a schedule on days 5 to 40 against a last version ending on day
                        // 30 yields a new row for the overlap plus a cut covering days 31 to 40.
                        tobeUpdatePlanScheduleBoSet.add(addPlanScheduleBo(fileList, scheduleServiceHelper, currentScheduleDy, startDate, endDate));
                        cutSchedule(fileList, scheduleServiceHelper, currentScheduleDy, file,
                                WTCDateUtils.addDays(fileBsled, 1),
                                scheduleEndDate, hadBeenCutResultScheduleIdSet, tobeUpdatePlanScheduleBoSet, tobeUpdatePlanScheduleSet);
                    }
                }
            }
            // 可能切分成两个排程
        }
    }

    /**
     * Saves collected schedules per entity name: as base schedules when ifTimeHis is true,
     * otherwise as rule schedules with isAddNew. With ifCheck, the work-schedule and period rows
     * of the batch are then validated. Messages are joined with a newline and put in the
     * distributed cache for 120 seconds under a key built from mainBoId. Validation problems are
     * not thrown here, so callers have to read the cache to see them.
     */
    private void saveScheduleHis(List<DynamicObject> tobeUpdateScheduleList, boolean ifTimeHis, String isAddNew,
                                 Long mainBoId, Map<Long, String> nameMap, boolean ifCheck) {
        if (WTCCollections.isNotEmpty(tobeUpdateScheduleList)) {
            // 将数据按实体分组
            // 保存数据
            Map<String, List<DynamicObject>> scheduleMap =
                    tobeUpdateScheduleList.stream().collect(Collectors.groupingBy(dy -> dy.getDataEntityType().getName()));
            // Rows of different schedule entities in one group are saved with separate calls, one
            // per entity name.
            scheduleMap.forEach((pageId, scheduleList) -> {
                if (ifTimeHis) {
                    AttFileScheduleServiceImpl.getInstance().addAttFileBaseSchedule(scheduleList.toArray(new DynamicObject[0]), mainBoId);
                } else {
                    AttFileScheduleServiceImpl.getInstance().addAttFileRuleSchedule(scheduleList.toArray(new DynamicObject[0]), mainBoId, isAddNew, null);
                }
            });
            if (ifCheck) {
                String errMsg = "";
                // 排程写入完成之后，对排程数据的连续性和正确性进行校验
                List<DynamicObject> workSchList = tobeUpdateScheduleList.stream().filter(dy -> dy.getDataEntityType().getName().startsWith(AttFileScheduleEnum.WS.getPageId()))
                        .collect(Collectors.toList());
                if (WTCCollections.isNotEmpty(workSchList)) {
                    // This id list covers every row in the batch and is used only to size the map
                    // below.
                    List<Long> attFileBoIdList = tobeUpdateScheduleList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid"))
                            .collect(Collectors.toList());
                    Map<Long, List<AttFileWorkSchCheckReq>> workSchCheckReqsMap = Maps.newHashMapWithExpectedSize(attFileBoIdList.size());
                    for (DynamicObject workSch : workSchList) {
                        long wsId = WTCDynamicObjectUtils.getBaseDataId(workSch, AttFileScheduleEnum.WS.getKey());
                        AttFileWorkSchCheckReq attFileWorkSchCheckReq = new AttFileWorkSchCheckReq();
                        attFileWorkSchCheckReq.setScheduleId(wsId);
                        attFileWorkSchCheckReq.setStartDate(workSch.getDate("bsed"));
                        Date bsled = workSch.getDate("bsled");
                        attFileWorkSchCheckReq.setEndDate(bsled);
                        // A row with no bsled, or whose bsled formats to the fixed date string, is
                        // flagged as latest for the work-schedule check.
                        if (bsled == null || "2999-12-31".equals(WTCDateUtils.date2Str(bsled, "yyyy-MM-dd"))) {
                            attFileWorkSchCheckReq.setLatest(true);
                        }
                        // Requests are grouped by the file reference on each row, so one check
                        // covers all of a file's work-schedule rows in this batch.
                        List<AttFileWorkSchCheckReq> attFileWorkSchCheckReqs = workSchCheckReqsMap
                                .computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(workSch, "attfileid"), key -> Lists.newArrayList());
                        attFileWorkSchCheckReqs.add(attFileWorkSchCheckReq);
                    }
                    if (WTCCollections.isNotEmpty(workSchCheckReqsMap)) {
                        Map<Long, AttFileWorkSchCheckRes> validateResMap =
                                AttFileWorkScheduleService.getInstance().checkAttFileWorkSchedule(workSchCheckReqsMap);
                        errMsg = AttFileScheduleBusiness.getValidateResMapStr(validateResMap, nameMap);
                    }
                }
                List<DynamicObject> attPeriodList = tobeUpdateScheduleList.stream().filter(dy -> dy.getDataEntityType().getName().startsWith(AttFileScheduleEnum.PERIOD.getPageId()))
                        .collect(Collectors.toList());
                if (WTCCollections.isNotEmpty(attPeriodList)) {
                    Set<Long> fileBoIds =
                            attPeriodList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid")).collect(Collectors.toSet());
                    String periodMsg = AttFileScheduleCheckHelper.getInstance().attPeriodSerialCheck(fileBoIds);
                    if (HRStringUtils.isNotEmpty(periodMsg)) {
                        if (HRStringUtils.isNotEmpty(errMsg)) {
                            errMsg = String.join("\n", errMsg, periodMsg);
                        } else {
                            errMsg = periodMsg;
                        }
                    }
                }
                if (HRStringUtils.isNotEmpty(errMsg)) {
                    // The key ties the message to the batch's mainBoId, so a reader needs the same
                    // id to fetch it before it expires.
                    String key = "schedule_Msg" + mainBoId;
                    String cacheKey = WTCCacheUtils.getKey("wtp", key);
                    DistributeSessionlessCache redis = WTCCacheUtils.getCache();
                    redis.put(cacheKey, errMsg, 120, TimeUnit.SECONDS);
                }
            }
        }
    }

    /**
     * 根据开始日期和结束日期筛选排程数据
     *
     * @param scheduleDyList 指定数据
     * @param startDate      开始日期
     * @param endDate        结束日期
     * @return 开始日期到结束日期相关的排程数据
     */
    private List<DynamicObject> getScheduleDyByDate(List<DynamicObject> scheduleDyList, Date startDate, Date endDate, AttFileScheduleEnum scheduleEnum) {
        // Keeps schedules that overlap the range, with both ends inclusive, using bsed/bsled for
        // time-history types and startdate/enddate for the others. A range of days 10 to 20 keeps
        // a schedule starting on day 20 but not one starting on day 21. A null or empty list gives
        // an empty result.
        List<DynamicObject> resultScheduleDyList = Lists.newArrayListWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(scheduleDyList)) {
            for (DynamicObject scheduleDy : scheduleDyList) {
                if (scheduleEnum.isTimeHis()) {
                    if (endDate.getTime() >= scheduleDy.getDate("bsed").getTime()
                            && startDate.getTime() <= scheduleDy.getDate("bsled").getTime()) {
                        resultScheduleDyList.add(scheduleDy);
                    }
                } else {
                    if (endDate.getTime() >= scheduleDy.getDate("startdate").getTime()
                            && startDate.getTime() <= scheduleDy.getDate("enddate").getTime()) {
                        resultScheduleDyList.add(scheduleDy);
                    }
                }
            }
        }
        return resultScheduleDyList;
    }

    /**
     * 查询考勤档案的排程数据
     *
     * @param attFileBoIdSet schedule对应的考勤档案ID
     */
    private Map<Long, List<DynamicObject>> queryAttFileScheduleByAttFileIdAndDay(Set<Long> attFileBoIdSet,
                                                                                 AttFileScheduleEnum scheduleEnum) {
        // Loads full objects for the file boids through the wtbs schedule service, and callers use
        // the result as a map from file boid to its schedules.
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setFileBoIdSet(attFileBoIdSet);
        queryParam.setLoad(Boolean.TRUE);
        return kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(scheduleEnum, queryParam);
    }

    @Override
    public void openFileHeader(IFormView iFormView, Long empPosOrgRelId, Long fileId, String targetKey) {
        // Shows the file summary form embedded in the container named by targetKey, in view status
        // and with hasRight set, passing the relation id and the file id together in the
        // customvariables parameter.
        FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter("wtp_attfilesummary", ShowType.InContainer);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        Map<String, Long> map = Maps.newHashMapWithExpectedSize(2);
        map.put("empposorgrel", empPosOrgRelId);
        map.put("attfileid", fileId);
        formShowParameter.setCustomParam("customvariables", map);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setHasRight(true);
        iFormView.showForm(formShowParameter);
    }

    @Override
    public void openFileSchedule(IFormView iFormView, Map<String, Object> customParams, String targetKey) {
        // All of the caller's params are passed through. boid is also set on its own, and filetype
        // is copied from the current view's show parameters.
        FormShowParameter formShowParameter = DataBaseEditService.getFormShowParameter("wtp_baseplanschedule", ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCustomParam("boid", customParams.get("boid"));
        formShowParameter.setCustomParam("filetype", iFormView.getFormShowParameter().getCustomParam("filetype"));
        iFormView.showForm(formShowParameter);
    }

    @Override
    public void updateFileName(List<DynamicObject> fileEntities) {
        // Writes the files straight through update, with no history versioning, schedule handling
        // or certificate handling.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject[] fileArr = new DynamicObject[fileEntities.size()];
        for (int index = 0; index < fileEntities.size(); index++) {
            fileArr[index] = fileEntities.get(index);
        }
        hrBaseServiceHelper.update(fileArr);
    }

    /**
     * 考勤档案F7权限组织获取
     *
     * @param listParameter       列表参数
     * @param isCheckIgnoreConfig 是否检查忽略数据权限的配置
     * @param permProKey          权限属性
     * @param cache               页面缓存
     */
    @Override
    public void genPermOrgResultWithSubCache(ListShowParameter listParameter, boolean isCheckIgnoreConfig, String permProKey, PageCache cache) {
        // Only lookup (F7) lists get a permission result. The entity checked is the
        // customHREntityNumber param or, if that is empty, the list's bill form, resolved to its
        // HR entity number, and its app id comes from FileGroupEnum. If the ignore check is
        // requested and the entity ignores data rules, an all-org result is cached under
        // perm_org_result. Otherwise the current user's authorized admin orgs with subordinates
        // are cached under perm_org_result_withsub, so the two outcomes land under different keys.
        boolean isF7 = listParameter.isLookUp();
        if (!isF7) {
            return;
        }
        // permEntityId：需要判断权限的实体ID
        String permEntityId = (String) listParameter.getCustomParam("customHREntityNumber");
        if (HRStringUtils.isEmpty(permEntityId)) {
            permEntityId = listParameter.getBillFormId();
        }
        // permItemId：需要校验的功能权限
        String permItemId = "47150e89000000ac";
        //permEntityId： 获取HR体系内的业务实体编码
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        //appId： 根据业务实体编码获取应用ID
        String appId = FileGroupEnum.of(permEntityId).getAppId();
        if (isCheckIgnoreConfig) {
            // isIgnoreDataRule：获取该实体是否忽略数据权限控制，如果忽略，所有的行政组织均有权限
            boolean isIgnoreDataRule =
                    (boolean) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                            "isIgnoreEntityDataRule", new Object[]{appId, permEntityId});
            if (isIgnoreDataRule) {
                AuthorizedOrgResultWithSub permResult = AuthorizedOrgResultWithSub.allOrg();
                cache.put("perm_org_result", SerializationUtils.toJsonString(permResult));
                return;
            }
        }
        long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResultWithSub permResult =
                (AuthorizedOrgResultWithSub) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                        "getAuthorizedAdminOrgsWithSub", new Object[]{userId, appId, permEntityId, permItemId, permProKey});
        cache.put("perm_org_result_withsub", SerializationUtils.toJsonString(permResult));
    }


    public void saveAttPersonOtherInfoFromFileDy(DynamicObject[] dys) {
        // Runs only when the first object's type has a qtfirsteffectdate property, so a batch is
        // expected to share one entity type.
        if (dys == null || dys.length == 0 || !dys[0].getDataEntityType().getProperties().containsKey("qtfirsteffectdate")) {
            return;
        }
        // Start dates are keyed by attperson id, with the first duplicate winning. The field maps
        // below are keyed by person id, with the last duplicate winning.
        Map<Long, Date> fileStartDateMap = Arrays.stream(dys).collect(Collectors.toMap(dy1 -> WTCDynamicObjectUtils.getBaseDataId(dy1, "attperson"),
                dy1 -> dy1.getDate("startdate"), (a, b) -> a));
        Map<Long, Map<String, Object>> otherInfoSaveMap = Maps.newHashMapWithExpectedSize(dys.length);
        for (DynamicObject dy : dys) {
            Date qtFirstEffectDate = dy.getDate("qtfirsteffectdate");
            if (qtFirstEffectDate != null) {
                Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
                fieldMap.put("qtfirsteffectdate", qtFirstEffectDate);
                long personId = WTCDynamicObjectUtils.getBaseDataId(dy, "person");
                otherInfoSaveMap.put(personId, fieldMap);
            }
        }
        // No update call is made when no object carries a qtfirsteffectdate.
        if (otherInfoSaveMap.size() > 0) {
            // 传入档案开始日期，不做校验
            Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(16);
            paramMap.put("notCheck", JSON.toJSONString(fileStartDateMap));
            AttendPersonUpdateServiceImpl.getInstance().updateOtherInfo(otherInfoSaveMap, paramMap);
        }
    }

    /**
     * 调整
     *
     * @param orgId  组织id
     * @param boIds  档案id
     */
    @Override
    public void adjust(Long orgId, List<Long> boIds) {
        // Moves files and their schedules to orgId through revision. The files returned by
        // getNeedCheckBos get the new org and are revised; then each schedule type's rows for the
        // same boids get the org and go through the schedule overload of attFileRevise. If no file
        // needs checking, the schedules are not touched either. No transaction is opened here.
        LOG.info("AttFileServiceImpl#adjust# start orgId:{},boIds:{}", orgId, boIds);
        // 考勤档案
        List<DynamicObject> needCheckBos = AttFileCheckService.getInstance().getNeedCheckBos(boIds, Boolean.FALSE, Boolean.TRUE);
        if (CollectionUtils.isEmpty(needCheckBos)) {
            return;
        }
        // The org is set as a raw id value on each loaded object before revision.
        needCheckBos.forEach(file -> file.set("org", orgId));
        // 修订档案
        AttFileServiceImpl.getInstance().attFileRevise(needCheckBos.toArray(new DynamicObject[0]));
        AttFileScheduleEnum[] fileScheduleEnums = AttFileScheduleEnum.values();
        for (AttFileScheduleEnum schedule : fileScheduleEnums) {
            AttFileScheduleQueryParam scheduleQueryParam = new AttFileScheduleQueryParam();
            scheduleQueryParam.setFileBoIdSet(new HashSet<>(boIds));
            scheduleQueryParam.setLoad(Boolean.TRUE);
            List<DynamicObject> attFileScheduleDys = kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance()
                    .queryAttFileScheduleByList(schedule, scheduleQueryParam);
            if (!CollectionUtils.isEmpty(attFileScheduleDys)) {
                attFileScheduleDys.forEach(file -> file.set("org", orgId));
                // 修订排程
                AttFileServiceImpl.getInstance().attFileRevise(attFileScheduleDys.toArray(new DynamicObject[0]), schedule);
            }
        }
        LOG.info("AttFileServiceImpl#adjust# end.");
    }

    @Override
    public List<DynamicObject> queryTpBillData(BusitripBillQueryParam param) {
        // Reads trip bills with two calls to the same service. The first uses the caller's invalid
        // flag (false if unset) and statuses (fillBillStatus if unset). The second uses invalid
        // true with the fillBillStatusForInvalid statuses, and the two results are concatenated.
        // Any exception is logged and replaced by a localized query-failed message.
        if (param == null || CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            return new ArrayList<>(10);
        }
        if (null == param.getInvalid()) {
            param.setInvalid(Boolean.FALSE);
        }
        if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
            param.setBillStatusSet(fillBillStatus());
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtam", "ITpBillService",
                            "defaultQuery", new Object[]{param});
            // The caller's param object is changed in place for the second call, so it keeps the
            // same boid set and filters and still holds these second-query settings after the
            // method returns.
            param.setInvalid(Boolean.TRUE);
            param.setBillStatusSet(fillBillStatusForInvalid());
            List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtam", "ITpBillService",
                            "defaultQuery", new Object[]{param});
            // A null first result is replaced by an empty list before the invalid results are
            // appended.
            result = result == null ? new ArrayList<>(10) : result;
            result.addAll(resultForInvalid);
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("出差单","AttFileServiceImpl_3", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.error(err, ex);
            throw new KDBizException(err);
        }
    }

    @Override
    public List<DynamicObject> queryVaBillData(VaBillQueryParam param) {
        // Same two-call pattern as queryTpBillData, against IVaBillService in wtabm.
        if (param == null || CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            return new ArrayList<>(10);
        }
        if (null == param.getInvalid()) {
            param.setInvalid(Boolean.FALSE);
        }
        if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
            param.setBillStatusSet(fillBillStatus());
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtabm", "IVaBillService",
                            "defaultQuery", new Object[]{param});
            param.setInvalid(Boolean.TRUE);
            param.setBillStatusSet(fillBillStatusForInvalid());
            List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtabm", "IVaBillService",
                            "defaultQuery", new Object[]{param});
            result = result == null ? new ArrayList<>(10) : result;
            result.addAll(resultForInvalid);
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("休假单","AttFileServiceImpl_5", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.error(err, ex);
            throw new KDBizException(err);
        }
    }

    @Override
    public List<DynamicObject> queryOtBillData(OtBillQueryParam param) {
        // Same two-call pattern as queryTpBillData, against IOtBillService in wtom.
        if (param == null || CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            return new ArrayList<>(10);
        }
        if (null == param.getInvalid()) {
            param.setInvalid(Boolean.FALSE);
        }
        if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
            param.setBillStatusSet(fillBillStatus());
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtom", "IOtBillService",
                            "defaultQuery", new Object[]{param});
            param.setInvalid(Boolean.TRUE);
            param.setBillStatusSet(fillBillStatusForInvalid());
            List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtom", "IOtBillService",
                            "defaultQuery", new Object[]{param});
            result = result == null ? new ArrayList<>(10) : result;
            result.addAll(resultForInvalid);
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("加班单","AttFileServiceImpl_4", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.error(err, ex);
            throw new KDBizException(err);
        }
    }

    @Override
    public List<DynamicObject> querySignCardData(SupSignBillQueryParam param) {
        // Same two-call pattern as queryTpBillData, against ISignCardBillService in wtpm.
        if (param == null || CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            return new ArrayList<>(10);
        }
        if (null == param.getInvalid()) {
            param.setInvalid(Boolean.FALSE);
        }
        if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
            param.setBillStatusSet(fillBillStatus());
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtpm", "ISignCardBillService",
                            "defaultQuery", new Object[]{param});
            param.setInvalid(Boolean.TRUE);
            param.setBillStatusSet(fillBillStatusForInvalid());
            List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtpm", "ISignCardBillService",
                            "defaultQuery", new Object[]{param});
            result = result == null ? new ArrayList<>(10) : result;
            result.addAll(resultForInvalid);
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("补签单","AttFileServiceImpl_6", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.error(err, ex);
            throw new KDBizException(err);
        }
    }

    @Override
    public List<DynamicObject> querySignCardsData(Set<Long> attFileBoIds, String selectProperties) {
        // Makes a single call to ISignCardService.querySignCards with no bill status handling; an
        // empty id set returns a new empty list without calling the service.
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return new ArrayList<>();
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtpd", "ISignCardService",
                            "querySignCards", new Object[]{attFileBoIds, selectProperties});
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("原始卡","AttFileServiceImpl_7", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.error(err, ex);
            throw new KDBizException(err);
        }
    }

    @Override
    public List<DynamicObject> obtainSettleInfo(Set<Long> attFileBoIds, String selectProperties) {
        // Empty input returns Collections.emptyList, which cannot be modified, unlike the new
        // lists that the other queries return.
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return Collections.emptyList();
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtte", "ISettleInfoService",
                            "obtainSettleInfo", new Object[]{attFileBoIds, selectProperties});
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("结算信息","AttFileServiceImpl_8", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.error(err, ex);
            throw new KDBizException(err);
        }
    }

    @Override
    public void updateSettleInfo(Set<Long> attFileBoIds, Long orgId) {
        // Does nothing for an empty id set or a null org; a failing call is logged and rethrown as
        // KDBizException with a localized message.
        if (CollectionUtils.isEmpty(attFileBoIds) || Objects.isNull(orgId)) {
            return;
        }
        try {
            WTCServiceHelper.invokeBizService("wtc", "wtte", "ISettleInfoService",
                    "updateSettleInfo", new Object[]{attFileBoIds, orgId});
        } catch (Exception ex) {
            String err = ResManager
                    .loadKDString("更新结算信息考勤管理组织失败。","AttFileServiceImpl_9", "wtc-wtp-business");
            LOG.error(err, ex);
            throw new KDBizException(err);
        }
    }

    @Override
    public Map<String, Object> rollBackFileToNormalAtt(Set<Long> boIdSet) {
        // Reverts files to their state before the recorded history events. Events are taken from
        // relations with status 1 whose source is one of the three file entities. The first
        // attempt also covers every schedule entity; if it fails, the schedule entities are
        // removed and the revert is retried for the files only. A second failure throws. A
        // file-only success returns the current versions' numbers under rollbackFileOnly, while a
        // full success returns an empty map.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        Set<String> sourceEntitySet = Sets.newHashSetWithExpectedSize(16);
        sourceEntitySet.add("wtp_attfilebase");
        sourceEntitySet.add("wtp_attfilemodify");
        sourceEntitySet.add("wtp_attfilemodifybase");
        StopWatch stopWatch = StopWatch.createStarted();

        HRBaseServiceHelper businessEventHelper = new HRBaseServiceHelper("wtbs_busieventreltpl");
        QFilter businessEventQFilter = new QFilter("status", "=", "1");
        businessEventQFilter.and(new QFilter("sourceentity", "in", sourceEntitySet));
        businessEventQFilter.and(new QFilter("boid", "in", boIdSet));
        DynamicObject[] query = businessEventHelper.query("event,boid", businessEventQFilter.toArray());
        stopWatch.stop();
        LOG.info("rollBackFileToNormalAtt  get file eventId consuming {}", stopWatch.getTime());

        // Maps each boid to the set of its event ids; the flattened union of those sets is what
        // gets reverted.
        Map<Long, Set<Long>> boIdToEventMap = Arrays.stream(query).collect(Collectors.groupingBy(d -> d.getLong("boid")
                , Collectors.mapping(d -> d.getLong("event"), Collectors.toSet())));
        Set<Long> eventIdSet = boIdToEventMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());

        // Schedule entity names are added only after the relation query, so events are still
        // looked up from the three file sources alone.
        for (AttFileScheduleEnum value : AttFileScheduleEnum.values()) {
            sourceEntitySet.add(value.getPageId());
        }
        try {
            //回滚考勤档案和考勤档案排程
            rollBackData(boIdSet, sourceEntitySet, boIdToEventMap, eventIdSet);
        } catch (Exception exception) {
            LOG.error("rollBackFileToNormalAtt err", exception);
            try {
                //移除排程重新执行一次
                for (AttFileScheduleEnum value : AttFileScheduleEnum.values()) {
                    // The retry reuses the same event map and id set; only the set of source
                    // entities shrinks.
                    sourceEntitySet.remove(value.getPageId());
                }
                rollBackData(boIdSet, sourceEntitySet, boIdToEventMap, eventIdSet);
            } catch (Exception exceptionStill) {
                LOG.error("rollBackFileToNormalAtt only attFile err", exceptionStill);
                throw new KDBizException(AttFileKDString.fileRollbackErrMsg());
            }

            //仅回滚档案时，返回当前版本档案编号
            AttFileQueryParam attFileQueryParam2 = new AttFileQueryParam(false);
            // Reached only when the file-only retry succeeded; the current versions of the boids
            // are read for their numbers.
            attFileQueryParam2.setSetBoIds(boIdSet);
            attFileQueryParam2.setBeCurrent(Boolean.TRUE);
            attFileQueryParam2.setProperties("number");
            List<DynamicObject> lastBoFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam2);
            Set<String> fileNumberSet = lastBoFileList.stream().map(d -> d.getString("number")).collect(Collectors.toSet());
            StringBuilder stringBuilder = new StringBuilder();
            // Numbers are concatenated in set iteration order with no separator.
            for (String fileNum : fileNumberSet) {
                stringBuilder.append(fileNum);
            }
            result.put("rollbackFileOnly",stringBuilder.toString());
        }

        return result;
    }

    private void rollBackData(Set<Long> boIdSet, Set<String> sourceEntitySet, Map<Long, Set<Long>> boIdToEventMap, Set<Long> eventIdSet) {
        if (WTCCollections.isEmpty(boIdSet)) {
            LOG.info("rollBackData boIdSet is null");
            return;
        }
        // The set to revert holds the file boids plus the boid of every schedule row linked to
        // them, so schedule history is reverted together with the files.
        Set<Long> rollBackBoIdSet = Sets.newHashSetWithExpectedSize(boIdSet.size());
        rollBackBoIdSet.addAll(boIdSet);

        //获取排程BOID
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setProperties("boid");
        attFileScheduleQueryParam.setFileBoIdSet(boIdSet);
        for (AttFileScheduleEnum value : AttFileScheduleEnum.values()) {
            // Only the boid property is loaded for each schedule type.
            Set<Long> schBoIdSet = kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(value, attFileScheduleQueryParam).stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());
            if(WTCCollections.isNotEmpty(schBoIdSet)){
                rollBackBoIdSet.addAll(schBoIdSet);
            }
        }

        StopWatch stopWatch = StopWatch.createStarted();
        Map<Long, List<HisEvent>> eventListByBoId = WTCCommonHisService.getEventList(eventIdSet, rollBackBoIdSet, sourceEntitySet);
        stopWatch.stop();
        LOG.info("rollBackData  getEventList consuming {}", stopWatch.getTime());
        Iterator<Map.Entry<Long, List<HisEvent>>> iterator = eventListByBoId.entrySet().iterator();
        Set<Long> successEventIdSet = Sets.newHashSetWithExpectedSize(eventIdSet.size());
        while (iterator.hasNext()) {
            Map.Entry<Long, List<HisEvent>> next = iterator.next();
            List<HisEvent> value = next.getValue();
            Long key = next.getKey();
            //代表之前回档成功了
            if (successEventIdSet.contains(key)) {
                continue;
            }
            StopWatch stopWatch1 = StopWatch.createStarted();
            // Each entry is reverted with the fixed code passed as the third argument. After every
            // revert, the files are queried again to find which boids are no longer stopped, and
            // the event ids of those boids are added to successEventIdSet.
            WTCCommonHisService.revertEvent(key, value, "1O9FOLRY18YW");
            stopWatch1.stop();
            LOG.info("rollBackData  revertEvent consuming {}", stopWatch1.getTime());
            Set<Long> successRollbackFileBoId = getSuccessRollbackFileBoId(boIdSet);
            if (WTCCollections.isNotEmpty(successRollbackFileBoId)) {
                for (Long successFileBoId : successRollbackFileBoId) {
                    Set<Long> successSubEventIdSet = boIdToEventMap.get(successFileBoId);
                    if (WTCCollections.isNotEmpty(successSubEventIdSet)) {
                        successEventIdSet.addAll(successSubEventIdSet);
                    }
                }
            }
        }
    }

    private Set<Long> getSuccessRollbackFileBoId(Set<Long> boIdSet) {
        // A boid counts as rolled back when its latest version by bsed is not in stop status. With
        // a normal version from day 1 and a stopped version from day 20 it does not count; once
        // the day-20 version is gone it does. Boids with no versions are absent from the result.
        Set<Long> result = Sets.newHashSetWithExpectedSize(boIdSet.size());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setSetBoIds(boIdSet);
        attFileQueryParam.setProperties("boid,bsed,atttag,atttag.attendstatus");
        Map<Long, List<DynamicObject>> groupByMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().collect(Collectors.groupingBy(d -> d.getLong("boid")));

        for (List<DynamicObject> dynamicObjects : groupByMap.values()) {
            // Sorted by bsed in descending order, so element 0 is the latest version.
            dynamicObjects.sort((o1, o2) -> o2.getDate("bsed").compareTo(o1.getDate("bsed")));
            WTCCollectionIndexUtil.getEleFromList(dynamicObjects, 0).ifPresent(ele -> {
                //最近一条不是停止考勤代表回滚成功
                if (!AttStatusEnum.ATT_STOP.getCode().equals(ele.get("atttag.attendstatus"))) {
                    result.add(ele.getLong("boid"));
                }
            });
        }
        return result;
    }


    /**
     * 填充默认查询的单据状态
     */
    public Set<String> fillBillStatus() {
        // Builds a new mutable set on each call, so the param objects that receive it can change
        // it without affecting other calls.
        Set<String> billStatusSet = new HashSet<>(16);
        billStatusSet.add("A");
        billStatusSet.add("B");
        billStatusSet.add("C");
        billStatusSet.add("D");
        billStatusSet.add("G");
        return billStatusSet;
    }

    /**
     * 填充查询作废单据时的单据状态
     */
    private Set<String> fillBillStatusForInvalid() {
        // The same codes as fillBillStatus minus C; used for the second query, which fetches
        // invalid bills.
        Set<String> billStatusSet = new HashSet<>(16);
        billStatusSet.add("A");
        billStatusSet.add("B");
        billStatusSet.add("D");
        billStatusSet.add("G");
        return billStatusSet;
    }

    @Override
    public List<DynamicObject> querySwsBillData(BusitripBillQueryParam param) {
        // Unlike the other bill queries, this makes a single call, through HRMServiceHelper to
        // ISwsBillService.queryBill, with no second query for invalid bills, and it logs failures
        // as warnings.
        if (param == null || CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            return new ArrayList<>(10);
        }
        if (null == param.getInvalid()) {
            param.setInvalid(Boolean.FALSE);
        }
        if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
            param.setBillStatusSet(fillBillStatus());
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) HRMServiceHelper
                    .invokeBizService("wtc", "wts", "ISwsBillService",
                            "queryBill", new Object[]{param});
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("调班单","AttFileServiceImpl_10", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.warn("AttFileServiceImpl.querySwsBillData" + err, ex);
            throw new KDBizException(err);
        }
    }

    @Override
    public List<DynamicObject> querySignCardsData(Set<Long> attFileBoIds, Date startDate, Date endDate,
                                                  boolean checkAuth, String selectProperties) {
        // Date-range variant that calls getSignCards with the auth flag. Empty ids return a new
        // empty list, and failures are logged as warnings and rethrown with a localized message.
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return new ArrayList<>();
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtpd", "ISignCardService",
                            "getSignCards", new Object[]{attFileBoIds, startDate, endDate, checkAuth,
                                    selectProperties});
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("原始卡","AttFileServiceImpl_7", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.warn("AttFileServiceImpl.querySignCardsData" + err, ex);
            throw new KDBizException(err);
        }
    }

    /**
     * 查询档案单据，适用于实时的计算日期
     *
     * @param param     单据查询参数
     * @param queryEnum 单据查询类型
     * @return 单据列表
     */
    public List<DynamicObject> queryBillForRealTimeDutyDate(BillQueryParam param,
                                                            AttFileStopAttBillQueryEnum queryEnum,
                                                            boolean isCheckAuth) {
        // App, service and method all come from queryEnum. Statuses default to
        // stopAttFileEffectBillStatus for the first call, and the second, invalid query uses
        // stopAttFileCancelBillStatus. The param is modified in place, as in the other bill
        // queries.
        if (param == null || CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            return new ArrayList<>(10);
        }
        if (null == param.getInvalid()) {
            param.setInvalid(Boolean.FALSE);
        }
        if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
            param.setBillStatusSet(stopAttFileEffectBillStatus());
        }
        if (isCheckAuth) {
            // When auth is checked and no permission param is set, the default is fetched from the
            // same service and used for both calls; a null default leaves the param without one.
            // This lookup sits outside the try, so its failures are not turned into the
            // query-failed message.
            if (param.getBillPermQueryParam() == null) {
                // 获取默认的单据权限参数
                BillPermQueryParam billPermQueryParam = (BillPermQueryParam) WTCServiceHelper.invokeBizService("wtc",
                        queryEnum.getAppId(), queryEnum.getServiceName(), "getDefaultPerm", new Object[0]);
                if (billPermQueryParam != null) {
                    param.setBillPermQueryParam(billPermQueryParam);
                }
            }
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", queryEnum.getAppId(), queryEnum.getServiceName(),
                            queryEnum.getMethodName(), new Object[]{param});
            param.setInvalid(Boolean.TRUE);
            param.setBillStatusSet(stopAttFileCancelBillStatus());
            // 查询作废数据
            List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", queryEnum.getAppId(), queryEnum.getServiceName(),
                            queryEnum.getMethodName(), new Object[]{param});
            result = result == null ? new ArrayList<>(10) : result;
            result.addAll(resultForInvalid);
            return result;
        } catch (Exception ex) {
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2",
                            "wtc-wtp-business",
                            queryEnum.getDescription().loadKDString());
            LOG.warn("AttFileServiceImpl.queryBillForRealTimeDutyDate" + err, ex);
            throw new KDBizException(err);
        }
    }

    private Set<String> stopAttFileEffectBillStatus() {
        // B, C and D for the first query; the cancel set used for the second query drops C.
        Set<String> billStatusSet = new HashSet<>(16);
        billStatusSet.add("B");
        billStatusSet.add("C");
        billStatusSet.add("D");
        return billStatusSet;
    }

    private Set<String> stopAttFileCancelBillStatus() {
        Set<String> billStatusSet = new HashSet<>(16);
        billStatusSet.add("B");
        billStatusSet.add("D");
        return billStatusSet;
    }



    @Override
    public List<DynamicObject> queryBatchVaBillData(VaBatchBillQueryParam queryParam) {
        // Emptiness and defaults are checked on the single query param carried by the batch param,
        // but the whole batch param is what gets sent. The second call changes invalid and
        // statuses on that single param before sending the batch param again.
        VaBillQueryParam param = queryParam.getSingleQueryParam();
        if (param == null || CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            return new ArrayList<>(10);
        }
        if (null == param.getInvalid()) {
            param.setInvalid(Boolean.FALSE);
        }
        if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
            param.setBillStatusSet(fillBillStatus());
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtabm", "IVaBatchBillService",
                            "queryRealTimeByDutyDate", new Object[]{queryParam});
            param.setInvalid(Boolean.TRUE);
            param.setBillStatusSet(fillBillStatusForInvalid());
            List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", "wtabm", "IVaBatchBillService",
                            "queryRealTimeByDutyDate", new Object[]{queryParam});
            result = result == null ? new ArrayList<>(10) : result;
            result.addAll(resultForInvalid);
            return result;
        } catch (Exception ex) {
            String kdString = ResManager
                    .loadKDString("批量休假单","AttFileServiceImpl_11", "wtc-wtp-business");
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2", "wtc-wtp-business", kdString);
            LOG.error(err, ex);
            throw new KDBizException(err);
        }
    }


    /**
     * 查询档案单据，适用于实时的计算日期
     *
     * @param queryParam 批量休假单查询参数
     * @param queryEnum  单据查询类型
     * @return 单据列表
     */
    public List<DynamicObject> queryBatchVaBillForRealTimeDutyDate(VaBatchBillQueryParam queryParam,
                                                                   AttFileStopAttBillQueryEnum queryEnum,
                                                                   boolean isCheckAuth) {
        // Works like queryBillForRealTimeDutyDate, except that defaults go on the batch's single
        // param while the permission param is set on the batch param itself.
        VaBillQueryParam param = queryParam.getSingleQueryParam();
        if (param == null || CollectionUtils.isEmpty(param.getAttFileBoIdSet())) {
            return new ArrayList<>(10);
        }
        if (null == param.getInvalid()) {
            param.setInvalid(Boolean.FALSE);
        }
        if (CollectionUtils.isEmpty(param.getBillStatusSet())) {
            param.setBillStatusSet(stopAttFileEffectBillStatus());
        }
        if (isCheckAuth) {
            if (queryParam.getBillPermQueryParam() == null) {
                // 获取默认的单据权限参数
                BillPermQueryParam billPermQueryParam = (BillPermQueryParam) WTCServiceHelper.invokeBizService("wtc",
                        queryEnum.getAppId(), queryEnum.getServiceName(), "getDefaultPerm", new Object[0]);
                if (billPermQueryParam != null) {
                    queryParam.setBillPermQueryParam(billPermQueryParam);
                }
            }
        }
        try {
            List<DynamicObject> result = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", queryEnum.getAppId(), queryEnum.getServiceName(),
                            queryEnum.getMethodName(), new Object[]{queryParam});
            param.setInvalid(Boolean.TRUE);
            param.setBillStatusSet(stopAttFileCancelBillStatus());
            // 查询作废数据
            List<DynamicObject> resultForInvalid = (List<DynamicObject>) WTCServiceHelper
                    .invokeBizService("wtc", queryEnum.getAppId(), queryEnum.getServiceName(),
                            queryEnum.getMethodName(), new Object[]{queryParam});
            result = result == null ? new ArrayList<>(10) : result;
            result.addAll(resultForInvalid);
            return result;
        } catch (Exception ex) {
            String err = ResManager
                    .loadKDString("查询%s失败。","AttFileServiceImpl_2",
                            "wtc-wtp-business",
                            queryEnum.getDescription().loadKDString());
            LOG.warn("AttFileServiceImpl.queryBatchVaBillForRealTimeDutyDate" + err, ex);
            throw new KDBizException(err);
        }
    }
}
