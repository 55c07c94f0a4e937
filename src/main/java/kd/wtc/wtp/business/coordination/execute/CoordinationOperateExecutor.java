/*
 * Writes attendance files (entity wtp_attfilebase) and the schedule records attached to them for
 * coordination tasks: it adds, updates and discards files and syncs attendance person, scope,
 * fertility and job records. Adding and updating a file take a distributed lock on the first
 * record's person id and run the main write inside a new transaction. Most file and schedule
 * writes go through executeCoordinationOp, which lets an extension plugin replace the operation
 * key, entity and data, and records success ids in the TranChangeWrapper. Adding carries forward
 * schedule records whose coordination config keeps values, then overlays later versions onto the
 * new file. Updating trims date ranges of existing schedule records and saves them in a fixed
 * order, rolling back on the first failure.
 */
package kd.wtc.wtp.business.coordination.execute;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtp.business.coordination.CoordinationExecuteExtPlugin;
import kd.sdk.wtc.wtp.business.coordination.CoreCoordinationParam;
import kd.sdk.wtc.wtp.business.coordination.ExecutingCoordinationEvent;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtp.business.attfile.AttFileServiceImpl;
import kd.wtc.wtp.business.attfile.schedule.AttFileScheduleBusiness;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.model.coordination.CoordinationConfigModel;
import kd.wtc.wtp.enums.coordination.CoordinationConfTypeEnums;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;

/**
 * 人员主数据操作服务(人员信息/人员补充/档案任职经历/档案人员信息)
 */
public class CoordinationOperateExecutor {

    private static final Log LOGGER = LogFactory.getLog(CoordinationOperateExecutor.class);

    /**
     * Returns the bean held by the application context rather than a new object, so callers share
     * the container-managed instance.
     */
    public static CoordinationOperateExecutor getInstance() {
        return WTCAppContextHelper.getBean(CoordinationOperateExecutor.class);
    }

    /**
     * 添加档案
     *
     * @param attFileDyList 档案数据
     */
    public OperationResult addAttFile(List<DynamicObject> attFileDyList, List<CoordinationConfigModel> coordinationConfigModelList) {
        // Passes null for the message and wrapper. With a null wrapper,
        // getAddAttFileOperationResult works from an empty config list, so no schedule values are
        // carried forward, and executeCoordinationOp records no success ids.
        return this.addAttFile(attFileDyList, null, null);
    }

    /**
     * 添加档案
     *
     * @param attFileDyList 档案数据
     */
    public OperationResult addAttFile(List<DynamicObject> attFileDyList, DynamicObject messageDy, TranChangeWrapper tranChangeWrapper) {
        // 设置生效失效日期
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        // Every file gets the maximum end date as bsled; bsed is replaced by startdate only when
        // startdate is present, otherwise the incoming bsed is kept.
        for (DynamicObject attFileDy : attFileDyList) {
            attFileDy.set("bsled", maxEndDate);
            if (attFileDy.getDate("startdate") != null) {
                attFileDy.set("bsed", attFileDy.getDate("startdate"));
            }
        }
        // Only the first record's fields are logged, and only at info level.
        if (LOGGER.isInfoEnabled() && WTCCollections.isNotEmpty(attFileDyList) && null != attFileDyList.get(0)) {
            DynamicObject dyLog = attFileDyList.get(0);
            AttFileHelper.logAttFileField(dyLog, "addAttFile", LOGGER);
        }
        // The lock below covers just the person of the first record; an empty list or a null first
        // record yields 0, so all such calls share one lock key.
        long personId = getPersonId(attFileDyList);
        // Existing files are looked up by employee, so versions of every file of these employees
        // are found, not only the files being added.
        Set<Long> employeeIdSet = attFileDyList.stream().map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toSet());
        // Earliest bsed in the batch is the lower bound for the query; when the stream yields no
        // value, the minimum end date from the history helper is used instead.
        Optional<Date> min = attFileDyList.stream().map(d -> d.getDate("bsed")).min(Date::compareTo);
        Date startQuery = min.orElseGet(WTCHisServiceHelper::getMinEndDate);
        // Asks for non-current versions whose bsed is strictly after the bound. Example: batch
        // bsed on day 10 returns existing versions starting day 11 or later, not one starting day
        // 10.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setEmpPersonSetIds(employeeIdSet);
        attFileQueryParam.setqFilter(new QFilter("bsed", ">", startQuery));
        // Grouped by employee id and read before the lock and transaction, so it holds the state
        // as it was before this save.
        Map<Long, List<DynamicObject>> existFileEmployeeMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                .collect(Collectors.groupingBy(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")));
        // 加锁
        try (DLock lock = DLock.create(getLockKey(personId))) {
            // Waits at most 60000 ms for the per-person lock; on timeout a business exception with
            // a localized message is thrown and nothing is saved.
            if (!lock.tryLock(60 * 1000)) {
                LOGGER.warn("CoordinationOperate addAttFile  can not get lock");
                throw new KDBizException(ResManager.loadKDString("此人已存在正在执行的其他协同任务。", "CoordinationOperateExecutor_0",
                        "wtc-wtp-business", new Object[0]));
            }
            OperationResult addAttFileOperationResult;
            // requiresNew gives the save its own transaction, independent of any caller
            // transaction. Only the save runs inside it; the later file_modify calls run after
            // this handle closes. Any exception is logged, the transaction is marked for rollback
            // and a generic business exception replaces the original.
            try (TXHandle required = TX.requiresNew()) {
                try {
                    addAttFileOperationResult = getAddAttFileOperationResult(attFileDyList, messageDy, tranChangeWrapper);
                } catch (Exception exception) {
                    LOGGER.error(exception);
                    required.markRollback();
                    throw new KDBizException("CoordinationOperate addAttFile Error");
                }
            }
            // Success pk ids of the save are the file boids; they are cast to Long and used to
            // reload the saved files.
            List<Object> successPkIds = addAttFileOperationResult.getSuccessPkIds();
            if (WTCCollections.isNotEmpty(successPkIds)) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("addAttFile successPkIds {}", JSON.toJSONString(successPkIds));
                }
                // 保存成功的档案boId
                Set<Long> saveSuccessFileBoId = successPkIds.stream().map(Long.class::cast).collect(Collectors.toSet());
                // Reloads the newly saved files with the permission check switched off for this
                // query.
                AttFileQueryParam attFileQueryParamNewBo = new AttFileQueryParam();
                attFileQueryParamNewBo.setSetBoIds(saveSuccessFileBoId);
                attFileQueryParamNewBo.setAuthCheck(Boolean.FALSE);
                List<DynamicObject> saveSuccessFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamNewBo);
                // 修改已存在的档案的startDate、endDate
                if (WTCCollections.isNotEmpty(existFileEmployeeMap)) {
                    // Adds boid, org, number and startdate to the history ignore keys, so copying
                    // a later version onto the saved file keeps these fields of the saved file.
                    Set<String> hisIgnoreKeysSet = WTCHisServiceHelper.getHisIgnoreKeysSet();
                    hisIgnoreKeysSet.add("boid");
                    hisIgnoreKeysSet.add("org");
                    hisIgnoreKeysSet.add("number");
                    hisIgnoreKeysSet.add("startdate");
                    // For each saved file, the same employee's existing versions that start after
                    // it are applied to it in ascending bsed order, each through a separate
                    // file_modify call.
                    for (DynamicObject saveSuccessFile : saveSuccessFileList) {
                        long employeeId = WTCDynamicObjectUtils.getBaseDataId(saveSuccessFile, "employee");
                        Date saveSuccessFileStartDate = saveSuccessFile.getDate("bsed");
                        // Snapshot taken before the loop mutates saveSuccessFile, so
                        // reSetEmpPosOrgRelData always reads the position and org values as saved,
                        // not those copied in by an earlier iteration.
                        DynamicObject saveSuccessFileCopy = HRBaseServiceHelper.create("wtp_attfilebase").generateEmptyDynamicObject();
                        HRDynamicObjectUtils.copy(saveSuccessFile, saveSuccessFileCopy);
                        List<DynamicObject> existOtherBoFileList = existFileEmployeeMap.get(employeeId);
                        if (WTCCollections.isNotEmpty(existOtherBoFileList)) {
                            // Example: saved file bsed day 10, existing versions bsed day 15 and
                            // day 25 → both kept, processed day 15 first, then day 25.
                            List<DynamicObject> needExtendFileCollect = existOtherBoFileList.stream().filter(d -> d.getDate("bsed").after(saveSuccessFileStartDate))
                                    .sorted(Comparator.comparing(d -> d.getDate("bsed"))).collect(Collectors.toList());
                            if (WTCCollections.isNotEmpty(needExtendFileCollect)) {
                                // org of the saved file is captured once and written back after
                                // each copy.
                                Object orgObj = saveSuccessFile.get("org");
                                for (DynamicObject dynamicObject : needExtendFileCollect) {
                                    // Later versions whose sourcetype is the BECOME_FORMAL code
                                    // take position, org and related job fields from the saved
                                    // file before they are copied back.
                                    if (SubscribeEnum.BECOME_FORMAL.getCode().equals(dynamicObject.getString("sourcetype"))) {
                                        // 任职经历和档案新增时的任职经历不一致 以档案新增时的任职经历为准
                                        this.reSetEmpPosOrgRelData(saveSuccessFileCopy, dynamicObject);
                                    }
                                    // Overwrites saveSuccessFile with the later version's values,
                                    // except the ignore keys, so each file_modify submits the
                                    // saved file's boid carrying that version's data.
                                    HRDynamicObjectUtils.copy(dynamicObject, saveSuccessFile, hisIgnoreKeysSet);
                                    saveSuccessFile.set("org", orgObj);
                                    OperateOption fileUpdateOperateOption = getIgnoreWarnOperateOption();
                                    // synFileVid is set to false for these modify calls.
                                    fileUpdateOperateOption.setVariableValue("synFileVid", "false");
                                    OperationResult operationResult = executeCoordinationOp(tranChangeWrapper, messageDy, new ArrayList<>(Collections.singletonList(saveSuccessFile)), fileUpdateOperateOption, "file_modify", "wtp_attfilebase");
                                    // A failed modify is only logged; the method still returns the
                                    // result of the original save.
                                    if (operationResult != null && !operationResult.isSuccess()
                                            && LOGGER.isInfoEnabled()) {
                                        LOGGER.info("addAttFile modify fail {}", operationResult.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return addAttFileOperationResult;
        }
    }

    private OperationResult getAddAttFileOperationResult(List<DynamicObject> attFileDyList, DynamicObject messageDy, TranChangeWrapper tranChangeWrapper) {
        // With no wrapper, an empty config list is used, so both loops below do nothing and no
        // schedule records are created after the save.
        List<CoordinationConfigModel> coordinationConfigModelList = tranChangeWrapper == null ? Lists.newArrayListWithExpectedSize(10) : tranChangeWrapper.getCoordinationConfigModelList();
        // First map: schedule enum → file boid → schedule records of the person's latest current
        // file. Second map: schedule enum → person id → records to save after the file save
        // succeeds. getLastFileBoSchDyMap fills the first map and returns person id → latest file
        // boid.
        Map<AttFileScheduleEnum, Map<Long, List<DynamicObject>>> scheduleEnumFileBoSchDyMap = Maps.newHashMapWithExpectedSize(16);
        Map<AttFileScheduleEnum, Map<Long, List<DynamicObject>>> handlerSchDyMap = Maps.newHashMapWithExpectedSize(16);
        // 查出档案最新数据
        Map<Long, Long> attFileExistMap = getLastFileBoSchDyMap(attFileDyList, coordinationConfigModelList, scheduleEnumFileBoSchDyMap);
        // Only configs whose setEmpty is explicitly FALSE and whose type code maps to a schedule
        // enum go past the two checks below.
        for (CoordinationConfigModel coordinationConfigModel : coordinationConfigModelList) {
            // 是否置空，true：置空（默认），false：保留
            Boolean setEmpty = coordinationConfigModel.getSetEmpty();
            CoordinationConfTypeEnums coordinationConfTypeEnums = coordinationConfigModel.getCoordinationConfTypeEnums();
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByKey(coordinationConfTypeEnums.getCode());
            // 若档案没有该配置项的属性，则跳过此次循环
            if (attFileScheduleEnum == null) {
                continue;
            }
            String schKey = attFileScheduleEnum.getKey();
            if (setEmpty == null || setEmpty) {
                // 档案不做处理
                continue;
            }
            // putPersonSchDyMap may also fill or clear fields on the file records, so it must run
            // before the save below.
            Map<Long, List<DynamicObject>> personSchDyMap = Maps.newHashMapWithExpectedSize(16);
            // 填充做置空处理的档案数据
            this.putPersonSchDyMap(attFileDyList, scheduleEnumFileBoSchDyMap, attFileExistMap, attFileScheduleEnum, schKey, personSchDyMap);
            if (WTCCollections.isNotEmpty(personSchDyMap)) {
                handlerSchDyMap.put(attFileScheduleEnum, personSchDyMap);
            }
        }
        // One event id marks both the file save and the schedule history saved afterwards.
        OperateOption ignoreWarnOperateOption = getIgnoreWarnOperateOption();
        long eventId = ID.genLongId();
        ignoreWarnOperateOption.setVariableValue("event", String.valueOf(eventId));
        // sourcetype of the first record is passed on; when it is empty the literal text
        // "sourcetype" is sent instead.
        String opTips = WTCStringUtils.isEmpty(attFileDyList.get(0).getString("sourcetype")) ? "sourcetype" : attFileDyList.get(0).getString("sourcetype");
        ignoreWarnOperateOption.setVariableValue("sourcetype", opTips);
        OperationResult operationResult = this.executeCoordinationOp(tranChangeWrapper, messageDy, attFileDyList, ignoreWarnOperateOption, "save", "wtp_attfilebase");
        LOGGER.info("CoordinationOperateExecute.addAttFile OperationResult {}", operationResult.toString());
        // 判断是否同步花名册失败
        boolean rosterSynErrCode = "E2001".equals(ignoreWarnOperateOption.getVariables().get("E2001"));
        if (rosterSynErrCode) {
            operationResult.setSponsor("E2001");
        }
        // Any other failure returns at once, so no schedule records are written.
        if (!operationResult.isSuccess() && !rosterSynErrCode) {
            return operationResult;
        }
        // 执行档案成功后，需要进行处理的档案任职/人员信息
        Map<AttFileScheduleEnum, List<DynamicObject>> addSchDyMap = Maps.newHashMapWithExpectedSize(16);
        // 人员Id与已保存档案DY的对应关系
        Map<Long, DynamicObject> hasSaveFileDyMap = getHasSaveFileDyMap(operationResult);
        // Only persons whose file has a current version among the saved boids get their schedule
        // records; others are dropped silently.
        for (Map.Entry<AttFileScheduleEnum, Map<Long, List<DynamicObject>>> enMapEntry : handlerSchDyMap.entrySet()) {
            Map<Long, List<DynamicObject>> value = enMapEntry.getValue();
            AttFileScheduleEnum attFileScheduleEnum = enMapEntry.getKey();
            for (Map.Entry<Long, List<DynamicObject>> entry : value.entrySet()) {
                // 人员Id
                Long key = entry.getKey();
                DynamicObject hasSaveFileDy = hasSaveFileDyMap.get(key);
                if (hasSaveFileDy != null) {
                    reSetSchFileData(addSchDyMap, attFileScheduleEnum, entry, hasSaveFileDy);
                }
            }
        }
        // Each schedule type is saved as non-time history under its own page id, sharing the file
        // save's event id.
        for (Map.Entry<AttFileScheduleEnum, List<DynamicObject>> entries : addSchDyMap.entrySet()) {
            AttFileScheduleEnum key = entries.getKey();
            List<DynamicObject> value = entries.getValue();
            WTCCommonHisService.saveNotTimeHisModelData(value, null, key.getPageId(), eventId);
        }
        return operationResult;
    }

    /**
     * Links each schedule record of one person to the saved file: org is taken from the file's
     * org, attfileid gets an object whose id is the file boid, attfilevid one whose id is the
     * version id, and attendstatus comes from atttag.
     */
    private void reSetSchFileData(Map<AttFileScheduleEnum, List<DynamicObject>> addSchDyMap, AttFileScheduleEnum attFileScheduleEnum, Map.Entry<Long, List<DynamicObject>> entry, DynamicObject hasSaveFileDy) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        // These two link objects are created once and set on every record of the entry, so all
        // records share the same instances.
        DynamicObject fileDyBo = hrBaseServiceHelper.generateEmptyDynamicObject();
        DynamicObject fileDyVersion = hrBaseServiceHelper.generateEmptyDynamicObject();
        for (DynamicObject schDy : entry.getValue()) {
            long baseDataId = WTCDynamicObjectUtils.getBaseDataId(hasSaveFileDy, "org");
            AttFileScheduleBusiness.setOrgDy(baseDataId, schDy);
            fileDyBo.set("id", hasSaveFileDy.getLong("boid"));
            fileDyVersion.set("id", hasSaveFileDy.getLong("id"));
            schDy.set("attfileid", fileDyBo);
            schDy.set("attfilevid", fileDyVersion);
            schDy.set("attendstatus", hasSaveFileDy.getString("atttag.attendstatus"));
            // Records are grouped by schedule enum so each type can be saved once with its page
            // id.
            List<DynamicObject> dynamicObjects = addSchDyMap.computeIfAbsent(attFileScheduleEnum,
                    val -> Lists.newArrayListWithExpectedSize(10));
            dynamicObjects.add(schDy);
        }
    }

    /**
     * Loads current versions of the successfully saved boids with just the fields needed for
     * linking. Keyed by person id; when a person has several, the first one met is kept.
     */
    private Map<Long, DynamicObject> getHasSaveFileDyMap(OperationResult operationResult) {
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        AttFileQueryParam hasSaveFileQueryParam = new AttFileQueryParam(false);
        hasSaveFileQueryParam.setProperties("id,boid,person,person.id,org,org.id,atttag,atttag.attendstatus");
        hasSaveFileQueryParam.setSetBoIds(successPkIds.stream().map(Long.class::cast).collect(Collectors.toSet()));
        hasSaveFileQueryParam.setBeCurrent(Boolean.TRUE);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(hasSaveFileQueryParam).stream()
                .collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(), (a, b) -> a));
    }

    /**
     * 填充做置空处理的档案数据
     */
    private void putPersonSchDyMap(List<DynamicObject> attFileDyList, Map<AttFileScheduleEnum, Map<Long, List<DynamicObject>>> scheduleEnumFileBoSchDyMap, Map<Long, Long> attFileExistMap, AttFileScheduleEnum attFileScheduleEnum, String schKey, Map<Long, List<DynamicObject>> personSchDyMap) {
        // For each file, takes the schedule records of that person's latest current file and
        // either copies a value onto the file (time-versioned types) or prepares replacement
        // records (non-time types).
        for (DynamicObject fileDy : attFileDyList) {
            List<DynamicObject> lastFileSchDyList = getLastFileSchDyList(attFileExistMap, scheduleEnumFileBoSchDyMap, attFileScheduleEnum, fileDy);
            if (WTCCollections.isEmpty(lastFileSchDyList)) {
                continue;
            }
            // Files without bsed or startdate are skipped; startdate is used below as the effective date.
            if (null == fileDy.getDate("bsed") || null == fileDy.getDate("startdate")) {
                continue;
            }
            // startdate, not bsed, is the date compared against schedule ranges below.
            Date effStartDate = fileDy.getDate("startdate");
            if (attFileScheduleEnum.isTimeHis()) {
                // 查找是否有该日期的DY记录
                Optional<DynamicObject> any = lastFileSchDyList.stream().filter(d -> d.getDate("bsed").compareTo(effStartDate) <= 0 && d.getDate("bsled").compareTo(effStartDate) >= 0).findAny();
                if (any.isPresent()) {
                    DynamicObject timeSchDy = any.get();
                    this.setFileSchDyValue(schKey, fileDy, timeSchDy);
                }
            } else {
                // Non-time: keeps records ending on or after the start date. Example: start day
                // 10; records day 1–5, 3–20, 15–30 → the first is dropped, the second becomes day
                // 10–20, the third stays day 15–30.
                List<DynamicObject> handlerSchNotTimeDyList = lastFileSchDyList.stream().filter(d -> d.getDate("enddate").compareTo(effStartDate) >= 0).collect(Collectors.toList());
                if (WTCCollections.isNotEmpty(handlerSchNotTimeDyList)) {
                    // The file's own field is cleared so the file save does not create a record
                    // from it; the prepared records are saved after the file instead.
                    fileDy.set(schKey, null);
                    List<DynamicObject> updateSchDyList = Lists.newArrayListWithExpectedSize(handlerSchNotTimeDyList.size());
                    for (DynamicObject handlerSchNotTimeDy : handlerSchNotTimeDyList) {
                        DynamicObject scheduleDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(attFileScheduleEnum.getPageId()));
                        // Changes the source record in place, so the copy made below carries the
                        // moved start date.
                        if (handlerSchNotTimeDy.getDate("startdate").compareTo(effStartDate) < 0) {
                            // 将档案生效日期前的当前版本数据修改为新的生效失效日期
                            handlerSchNotTimeDy.set("startdate", effStartDate);
                        }
                        // sourcevid and boid are left out of the copy in addition to the history
                        // ignore keys, so the new record is linked afresh.
                        Set<String> hisIgnoreKeysSet = WTCHisServiceHelper.getHisIgnoreKeysSet();
                        hisIgnoreKeysSet.add("sourcevid");
                        hisIgnoreKeysSet.add("boid");
                        HRDynamicObjectUtils.copy(handlerSchNotTimeDy, scheduleDy, hisIgnoreKeysSet);
                        // Each prepared copy is marked as the current version.
                        scheduleDy.set("iscurrentversion", true);
                        updateSchDyList.add(scheduleDy);
                    }
                    // Keyed by person id; a later file for the same person replaces an earlier
                    // entry.
                    if (WTCCollections.isNotEmpty(updateSchDyList)) {
                        personSchDyMap.put(fileDy.getLong("person.id"), updateSchDyList);
                    }
                }
            }
        }
    }

    /*
     * 查找档案之前最后一个版本人员信息/档案任职数据
     */
    private Map<Long, Long> getLastFileBoSchDyMap(List<DynamicObject> attFileDyList, List<CoordinationConfigModel> coordinationConfigModelList, Map<AttFileScheduleEnum, Map<Long, List<DynamicObject>>> scheduleEnumFileBoSchDyMap) {
        Set<Long> employeeSetIds = attFileDyList.stream().filter(d -> WTCDynamicObjectUtils.getBaseDataId(d, "person") != 0L).map(d -> WTCDynamicObjectUtils.getBaseDataId(d, "employee")).collect(Collectors.toSet());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setEmpPersonSetIds(employeeSetIds);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        // Files are sorted by startdate ascending and the merge keeps the later one, so each
        // person maps to the boid of the file with the latest startdate. Example: boid A starting
        // day 1 and boid B starting day 9 for one person → B.
        attFileQueryParam.setProperties("id,boid,person,person.id,startdate");
        // 查出档案最新数据 key:personId value:FileBoId
        Map<Long, Long> attFileExistMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                // 档案生效日期排序(由小到大)
                .sorted(Comparator.comparing(file -> file.getDate("startdate")))
                .collect(Collectors.toMap(d -> d.getLong("person.id"), d -> d.getLong("boid"), (a, b) -> b));
        // With no current files the schedule map stays empty, so putPersonSchDyMap finds nothing
        // to carry forward.
        if (WTCCollections.isEmpty(attFileExistMap)) {
            return attFileExistMap;
        }
        // One query param, loading full records for all latest file boids, is reused for every
        // schedule type.
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setLoad(Boolean.TRUE);
        attFileScheduleQueryParam.setFileBoIdSet(new HashSet<>(attFileExistMap.values()));
        // Same filter as the caller's loop: only configs with setEmpty explicitly FALSE that map
        // to a schedule enum are queried.
        for (CoordinationConfigModel coordinationConfigModel : coordinationConfigModelList) {
            // 是否置空，true：置空（默认），false：保留
            Boolean setEmpty = coordinationConfigModel.getSetEmpty();
            if (setEmpty == null || setEmpty) {
                continue;
            }
            CoordinationConfTypeEnums coordinationConfTypeEnums = coordinationConfigModel.getCoordinationConfTypeEnums();
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByKey(coordinationConfTypeEnums.getCode());
            if (attFileScheduleEnum == null) {
                continue;
            }
            // 键值：档案Id：DY数据
            Map<Long, List<DynamicObject>> fileBoSchDyMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(attFileScheduleEnum, attFileScheduleQueryParam);
            // Types with no records get no entry, which getLastFileSchDyList treats as an empty
            // list.
            if (WTCCollections.isNotEmpty(fileBoSchDyMap)) {
                scheduleEnumFileBoSchDyMap.put(attFileScheduleEnum, fileBoSchDyMap);
            }
        }
        return attFileExistMap;
    }

    /**
     * Fills the file field only when it is null or an empty string and the schedule record's value
     * is not null; a non-empty file value is never overwritten.
     */
    private void setFileSchDyValue(String schKey, DynamicObject fileDy, DynamicObject timeSchDy) {
        if ((fileDy.get(schKey) == null) || strIsNull(schKey, fileDy)) {
            if (timeSchDy.get(schKey) != null) {
                fileDy.set(schKey, timeSchDy.get(schKey));
            }
        }
    }

    /**
     * True only for a String value that the string helper reports as empty; non-String values
     * always give false.
     */
    private boolean strIsNull(String schKey, DynamicObject fileDy) {
        return fileDy.get(schKey) instanceof String && WTCStringUtils.isEmpty(fileDy.getString(schKey));
    }

    /**
     * Returns the records of the schedule type for the person's latest file; a person with no
     * latest file or no records gets an immutable empty list.
     */
    private List<DynamicObject> getLastFileSchDyList(Map<Long, Long> attFileExistMap, Map<AttFileScheduleEnum, Map<Long, List<DynamicObject>>> scheduleEnumFileBoSchDyMap, AttFileScheduleEnum attFileScheduleEnum, DynamicObject fileDy) {
        Long lastFileBoId = attFileExistMap.get(fileDy.getLong("person.id"));
        Map<Long, List<DynamicObject>> fileBoSchDyMap = scheduleEnumFileBoSchDyMap.get(attFileScheduleEnum);
        if (WTCCollections.isNotEmpty(fileBoSchDyMap)) {
            List<DynamicObject> schDyList = fileBoSchDyMap.get(lastFileBoId);
            if (WTCCollections.isNotEmpty(schDyList)) {
                return schDyList;
            }
        }
        return Collections.emptyList();
    }

    /**
     * 协同忽略所有提醒的操作选项
     *
     * @return OperateOption
     */
    public OperateOption getIgnoreWarnOperateOption() {
        OperateOption ignoreWarnOperateOption = OperateOption.create();
        ignoreWarnOperateOption.setVariableValue("ignorewarn", "true");
        ignoreWarnOperateOption.setVariableValue("ishasright", "true");
        ignoreWarnOperateOption.setVariableValue("fromcoordination", "fromcoordination");
        return ignoreWarnOperateOption;
    }

    /**
     * Replaces each incoming file with the current stored version of the same boid, overwritten
     * with the incoming values except history ignore keys.
     */
    private List<DynamicObject> getUpdateAttFileCurrentData(List<DynamicObject> dyList) {
        if (WTCCollections.isNotEmpty(dyList)) {
            AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
            attFileQueryParam.setBeCurrent(Boolean.TRUE);
            attFileQueryParam.setSetBoIds(dyList.stream().map(d -> d.getLong("boid")).collect(Collectors.toSet()));
            // toMap has no merge function here, so each boid must have at most one current version
            // or the collector throws IllegalStateException.
            Map<Long, DynamicObject> collect = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
                    .collect(Collectors.toMap(d -> d.getLong("boid"), Function.identity()));
            List<DynamicObject> hisCurrentData = Lists.newArrayListWithExpectedSize(collect.size());
            // Files with no current version are left out; the output keeps input order.
            for (DynamicObject dynamicObject : dyList) {
                DynamicObject currentDy = collect.get(dynamicObject.getLong("boid"));
                if (currentDy != null) {
                    HRDynamicObjectUtils.copy(dynamicObject, currentDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
                    hisCurrentData.add(currentDy);
                }
            }
            return hisCurrentData;
        }
        return Collections.emptyList();
    }

    /**
     * 失效员工的档案
     *
     * @param dyList 档案数据
     * @return OperationResult
     */
    public OperationResult discardAttFile(DynamicObject dy, TranChangeWrapper tranChangeWrapper, List<DynamicObject> dyList) {
        if (CollectionUtils.isEmpty(dyList)) {
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(false);
            return operationResult;
        }
        OperateOption operateOption = getIgnoreWarnOperateOption();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("fromcoordination", "fromcoordination");
        OperationResult operationResult;
        // Without both a message and a wrapper the discard runs directly, bypassing the plugin
        // hook and success-id tracking; otherwise it goes through the bean's
        // executeCoordinationOp.
        if (dy == null || tranChangeWrapper == null) {
            operationResult = OperationServiceHelper.executeOperate("discard", "wtp_attfilebase",
                    dyList.toArray(new DynamicObject[]{}), operateOption);
        } else {
            operationResult = CoordinationOperateExecutor.getInstance().executeCoordinationOp(tranChangeWrapper, dy, dyList, operateOption, "discard", "wtp_attfilebase");
        }
        // Only failures are logged; a null result is returned as is.
        if (operationResult != null && !operationResult.isSuccess()) {
            LOGGER.info("CoordinationOperateExecute.discardAttFile OperationResult {}", operationResult.toString());
        }
        return operationResult;
    }

    /**
     * 失效员工的档案
     *
     * @param dyList 档案数据
     * @return OperationResult
     */
    @Deprecated
    public OperationResult discardAttFile(List<DynamicObject> dyList) {
        // Always takes the direct path because message and wrapper are null.
        return this.discardAttFile(null, null, dyList);
    }

    /**
     * 修改档案，修改档案任职经历/人员信息
     *
     * @param dyList 档案
     * @return OperationResult
     */
    public OperationResult updateAttFileAndSch(List<DynamicObject> dyList, List<CoordinationConfigModel> coordinationConfigModelList) {
        // Null wrapper means an empty config list, so getHandlerData skips every empty field
        // instead of clearing schedule data.
        return this.updateAttFileAndSch(dyList, null, null);
    }

    /**
     * 修改档案，修改档案任职经历/人员信息
     *
     * @param dyList 档案
     * @return OperationResult
     */
    public OperationResult updateAttFileAndSch(List<DynamicObject> dyList, DynamicObject messageDy, TranChangeWrapper tranChangeWrapper) {
        // Empty or null input returns an unsuccessful result before any query or lock.
        if (CollectionUtils.isEmpty(dyList)) {
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(false);
            return operationResult;
        }
        // Merging with current versions happens before the lock, so the data reflects the state
        // read at this point.
        List<DynamicObject> updateAttFileCurrentData = getUpdateAttFileCurrentData(dyList);
        if (LOGGER.isInfoEnabled() && WTCCollections.isNotEmpty(updateAttFileCurrentData) && null != updateAttFileCurrentData.get(0)) {
            DynamicObject dyLog = updateAttFileCurrentData.get(0);
            AttFileHelper.logAttFileField(dyLog, "updateAttFileAndSch", LOGGER);
        }
        // Uses the same lock key form as addAttFile, so an add and an update for one person cannot
        // run at the same time.
        long personId = getPersonId(dyList);
        // 加锁
        try (DLock lock = DLock.create(getLockKey(personId))) {
            if (!lock.tryLock(60 * 1000)) {
                LOGGER.warn("CoordinationOperate updateAttFileAndSch  can not get lock");
                throw new KDBizException(ResManager.loadKDString("此人已存在正在执行的其他协同任务。", "CoordinationOperateExecutor_0",
                        "wtc-wtp-business", new Object[0]));
            }
            OperationResult updateAttFileAndSchOperationResult;
            // The transaction handle is passed down so the inner method can mark rollback when a
            // schedule save fails without throwing.
            try (TXHandle required = TX.requiresNew()) {
                try {
                    updateAttFileAndSchOperationResult = getUpdateAttFileAndSchOperationResult(messageDy, tranChangeWrapper, updateAttFileCurrentData, required);
                } catch (Exception exception) {
                    LOGGER.error(exception);
                    required.markRollback();
                    throw new KDBizException("CoordinationOperate Error");
                }
            }
            return updateAttFileAndSchOperationResult;
        }
    }

    /**
     * Runs in four stages: cut each file's bsled before its next version, modify the files, revise
     * later versions from BECOME_FORMAL sources, then save schedule records in a fixed order.
     */
    private OperationResult getUpdateAttFileAndSchOperationResult(DynamicObject messageDy, TranChangeWrapper tranChangeWrapper, List<DynamicObject> updateAttFileCurrentData, TXHandle required) {
        List<CoordinationConfigModel> coordinationConfigModelList = tranChangeWrapper == null ? Lists.newArrayListWithExpectedSize(10) : tranChangeWrapper.getCoordinationConfigModelList();
        OperateOption fileUpdateOperateOption = getIgnoreWarnOperateOption();
        fileUpdateOperateOption.setVariableValue("synFileVid", "false");
        // Earliest bsed across the files; non-current versions of the same boids starting strictly
        // after it are loaded and grouped by boid.
        Optional<Date> min = updateAttFileCurrentData.stream().map(d -> d.getDate("bsed")).min(Date::compareTo);
        Set<Long> fileBoIdSet = updateAttFileCurrentData.stream().map(d -> d.getLong("boid")).collect(Collectors.toSet());
        Date startQuery = min.orElseGet(WTCHisServiceHelper::getMinEndDate);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setSetBoIds(fileBoIdSet);
        attFileQueryParam.setqFilter(new QFilter("bsed", ">", startQuery));
        Map<Long, List<DynamicObject>> existFileMap = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().collect(Collectors.groupingBy(d -> d.getLong("boid")));
        List<DynamicObject> needReviseFileList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        // 修改已经存在的档案的endDate
        if (WTCCollections.isNotEmpty(existFileMap)) {
            // startDate转换为endDate
            for (DynamicObject updateAttFileCurrentDatum : updateAttFileCurrentData) {
                // For each file, its later versions are sorted by bsed; the earliest one decides
                // where this file's range ends.
                long fileBoId = updateAttFileCurrentDatum.getLong("boid");
                Date updateAttFileCurrentStartDate = updateAttFileCurrentDatum.getDate("bsed");
                List<DynamicObject> existFileList = existFileMap.get(fileBoId);
                if (WTCCollections.isNotEmpty(existFileList)) {
                    List<DynamicObject> collect = existFileList.stream().filter(d -> d.getDate("bsed").after(updateAttFileCurrentStartDate))
                            .sorted(Comparator.comparing(d -> d.getDate("bsed"))).collect(Collectors.toList());
                    if (WTCCollections.isNotEmpty(collect)) {
                        // Later versions whose sourcetype is BECOME_FORMAL take position and org
                        // fields from this file and are revised after the file update succeeds.
                        List<DynamicObject> needRevise = collect.stream().filter(d -> SubscribeEnum.BECOME_FORMAL.getCode().equals(d.getString("sourcetype"))).collect(Collectors.toList());
                        if (WTCCollections.isNotEmpty(needRevise)) {
                            for (DynamicObject needReviseFile : needRevise) {
                                this.reSetEmpPosOrgRelData(updateAttFileCurrentDatum, needReviseFile);
                            }
                            needReviseFileList.addAll(needRevise);
                        }
                        // bsled becomes midnight of the day before the next version starts.
                        // Example: bsed day 10, later versions day 20 and day 30 → bsled is day
                        // 19.
                        Date date = collect.get(0).getDate("bsed");
                        updateAttFileCurrentDatum.set("bsled", WTCDateUtils.getZeroDate(WTCDateUtils.addDays(date, -1)));
                    }
                }
            }
        }
        // Files are modified with synFileVid false; on failure the result is returned and no
        // schedule record is touched.
        OperationResult operationResult = this.executeCoordinationOp(tranChangeWrapper, messageDy, updateAttFileCurrentData, fileUpdateOperateOption, "file_modify", "wtp_attfilebase");
        if (!operationResult.isSuccess()) {
            LOGGER.info("CoordinationOperateExecute.updateAttFileAndSch OperationResult {}", operationResult.toString());
            return operationResult;
        }
        // Revise runs only after the file modify succeeded.
        if (WTCCollections.isNotEmpty(needReviseFileList)) {
            AttFileServiceImpl.getInstance().attFileRevise(needReviseFileList.toArray(new DynamicObject[]{}));
        }
        // 获取增、更的dy
        List<DynamicObject> schBaseAddDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        // Buckets filled by getHandlerData: time-versioned adds and updates, non-time adds and
        // updates, card adds and updates, and non-time records to invalidate.
        List<DynamicObject> schBaseUpdateDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> schRuleAddDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> schRuleUpdateDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> cardAddDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> cardUpdateDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        // 非有时间版本的，失效需要修改的数据
        List<DynamicObject> schRuleInvalidDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        this.getHandlerData(coordinationConfigModelList,
                updateAttFileCurrentData, schBaseAddDyList, schBaseUpdateDyList,
                schRuleAddDyList, schRuleUpdateDyList, cardAddDyList, cardUpdateDyList, schRuleInvalidDyList);
        // Adds combine base, rule and card adds; updates combine rule and card updates. Base
        // updates stay separate and are saved first.
        List<DynamicObject> addDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        List<DynamicObject> updateDyList = Lists.newArrayListWithExpectedSize(updateAttFileCurrentData.size());
        addDyList.addAll(schBaseAddDyList);
        addDyList.addAll(schRuleAddDyList);
        addDyList.addAll(cardAddDyList);
        updateDyList.addAll(schRuleUpdateDyList);
        updateDyList.addAll(cardUpdateDyList);
        // One event id is shared by every schedule save below.
        long eventId = ID.genLongId();
        // 更新时间版本的数据
        OperationResult baseUpdateOperationResult = getAddUpdateOperationResult(tranChangeWrapper, messageDy, eventId, schBaseUpdateDyList, "false", null, "false");
        // Order: time-versioned updates, then invalidations with operation "invalid", then other
        // updates, then adds. The first failing stage marks rollback and returns its result; later
        // stages do not run.
        if (baseUpdateOperationResult != null) {
            required.markRollback();
            return baseUpdateOperationResult;
        }
        // 失效非有时间值的无效数据
        OperationResult invalidOperationResult = this.getAddUpdateOperationResult(tranChangeWrapper, messageDy, eventId, schRuleInvalidDyList, "true", "invalid", null);
        if (invalidOperationResult != null) {
            required.markRollback();
            return invalidOperationResult;
        }
        // 更新非有时间值的数据
        OperationResult updateOperationResult = this.getAddUpdateOperationResult(tranChangeWrapper, messageDy, eventId, updateDyList, "false", null, "false");
        if (updateOperationResult != null) {
            required.markRollback();
            return updateOperationResult;
        }
        // Adds go last with isAddNew and synFileVid both "true".
        OperationResult addOperationResult = this.getAddUpdateOperationResult(tranChangeWrapper, messageDy, eventId, addDyList, "true", null, "true");
        if (addOperationResult != null) {
            required.markRollback();
            return addOperationResult;
        }
        // When every stage succeeds, the file modify result is returned, not a schedule result.
        return operationResult;
    }

    /**
     * Copies ten position, organisation and job fields from the first record to the second,
     * overwriting them even when the source value is null.
     */
    private void reSetEmpPosOrgRelData(DynamicObject updateAttFileCurrentDatum, DynamicObject needReviseFile) {
        needReviseFile.set("position", updateAttFileCurrentDatum.get("position"));
        needReviseFile.set("adminorg", updateAttFileCurrentDatum.get("adminorg"));
        needReviseFile.set("company", updateAttFileCurrentDatum.get("company"));
        needReviseFile.set("job", updateAttFileCurrentDatum.get("job"));
        needReviseFile.set("workplace", updateAttFileCurrentDatum.get("workplace"));
        needReviseFile.set("managingscope", updateAttFileCurrentDatum.get("managingscope"));
        needReviseFile.set("agreedlocation", updateAttFileCurrentDatum.get("agreedlocation"));
        needReviseFile.set("empposorgrel", updateAttFileCurrentDatum.get("empposorgrel"));
        needReviseFile.set("cmpemp", updateAttFileCurrentDatum.get("cmpemp"));
        needReviseFile.set("depemp", updateAttFileCurrentDatum.get("depemp"));
    }

    /**
     * Built from fixed parts and the person id, so every call for the same person contends for one
     * lock.
     */
    private String getLockKey(long personId) {
        return WTCStringUtils.joinStr(new String[]{"wtc", "_", "wtp", "_", "CoordinationOperateExecutor_", String.valueOf(personId)});
    }

    /**
     * Reads person.id of the first record only; empty list or null first element gives 0.
     */
    private long getPersonId(List<DynamicObject> dyList) {
        if (WTCCollections.isEmpty(dyList)) {
            return 0L;
        }
        DynamicObject dynamicObject = dyList.get(0);
        if (dynamicObject == null) {
            return 0L;
        }
        return dynamicObject.getLong("person.id");
    }

    /**
     * Runs one operation per record, each with its own option. Returns the first failed result, or
     * null when every record succeeded, the list is empty or every record was skipped.
     */
    private OperationResult getAddUpdateOperationResult(TranChangeWrapper tranChangeWrapper, DynamicObject messageDy, long eventId, List<DynamicObject> opDyList,
                                                        String sign, String op, String synFileVid) {
        for (DynamicObject dynamicObject : opDyList) {
            OperateOption operateOption = getIgnoreWarnOperateOption();
            // synFileVid and isAddNew are set only when the argument is non-empty, and event only
            // when the id is non-zero.
            if (HRStringUtils.isNotEmpty(synFileVid)) {
                operateOption.setVariableValue("synFileVid", synFileVid);
            }
            if (HRStringUtils.isNotEmpty(sign)) {
                operateOption.setVariableValue("isAddNew", sign);
            }
            if (eventId != 0) {
                operateOption.setVariableValue("event", String.valueOf(eventId));
            }
            // The entity name of each record picks its schedule type; records of other entities
            // are skipped without error.
            AttFileScheduleEnum attFileScheduleEnum = AttFileScheduleEnum.getAttFileScheduleEnumByPageId(dynamicObject.getDataEntityType().getName());
            if (attFileScheduleEnum == null) {
                continue;
            }
            String relOp;
            // With no explicit operation, time-versioned types use "save" and others "saverule".
            if (HRStringUtils.isEmpty(op)) {
                relOp = attFileScheduleEnum.isTimeHis() ? "save" : "saverule";
            } else {
                relOp = op;
            }
            operateOption.setVariableValue("ishasright", "true");
            // Each record is wrapped in a mutable list because a plugin may replace the list's
            // content.
            OperationResult operationResult = this.executeCoordinationOp(tranChangeWrapper, messageDy, new ArrayList<>(Collections.singletonList(dynamicObject)), operateOption, relOp, attFileScheduleEnum.getPageId());
            if (operationResult != null && !operationResult.isSuccess()) {
                LOGGER.info("CoordinationOperateExecute.getAddUpdateOperationResult OperationResult {}", operationResult.toString());
                return operationResult;
            }
        }
        return null;
    }

    /**
     * 对档案和其对应的人员信息/档案任职经历处理
     *
     * @param coordinationConfigModelList 协同数据配置项
     * @param attFileDyList               档案数据
     * @param schBaseAddDyList            时间版本数据（可新增）
     * @param schBaseUpdateDyList         时间版本数据（可修改）
     * @param schRuleAddDyList            非时间版本数据（可新增）
     * @param schRuleUpdateDyList         非时间版本数据（可修改）
     * @param cardAddDyList               CARD类型时间版本数据（可新增）
     * @param cardUpdateDyList            CARD类型时间版本数据（可修改）
     * @param schRuleInvalidDyList        非时间版本数据（此字段属性为无效）
     */
    private void getHandlerData(List<CoordinationConfigModel> coordinationConfigModelList, List<DynamicObject> attFileDyList, List<DynamicObject> schBaseAddDyList, List<DynamicObject> schBaseUpdateDyList, List<DynamicObject> schRuleAddDyList, List<DynamicObject> schRuleUpdateDyList, List<DynamicObject> cardAddDyList, List<DynamicObject> cardUpdateDyList, List<DynamicObject> schRuleInvalidDyList) {
        // A null config list is treated as empty, so every empty file field is left alone.
        if (coordinationConfigModelList == null) {
            coordinationConfigModelList = Lists.newArrayListWithExpectedSize(10);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("getHandlerData coordinationConfigModelJson {}", SerializationUtils.toJsonString(coordinationConfigModelList));
        }
        //档案id集合
        Set<Long> attFileIdSet = attFileDyList.stream().map(file -> file.getLong("boid")).collect(Collectors.toSet());
        //<pageId,<boId,attFileScheduleDyList>>
        Map<String, Map<Long, List<DynamicObject>>> scheduleEnumDyGroupMap = Maps.newHashMapWithExpectedSize(attFileDyList.size());
        // Loads every schedule record of every type for these file boids, current or not, grouped
        // by the file id stored on each record.
        for (AttFileScheduleEnum attFileScheduleEnum : AttFileScheduleEnum.values()) {
            AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
            queryParam.setqFilter(new QFilter("attfileid", "in", attFileIdSet));
            queryParam.setLoad(Boolean.TRUE);
            queryParam.setIgnoreIsCurrentVersion(true);
            List<DynamicObject> scheduleDyList = AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(attFileScheduleEnum, queryParam);
            Map<Long, List<DynamicObject>> scheduleDyGroupMap = scheduleDyList.stream().collect(Collectors.groupingBy(info -> info.getLong("attfileid.id")));
            scheduleEnumDyGroupMap.put(attFileScheduleEnum.getPageId(), scheduleDyGroupMap);
        }
        // Configs keyed by their type code; when codes repeat, the first config wins. The lookup
        // below uses the schedule enum key, so code and key must match.
        Map<String, CoordinationConfigModel> coordinationConfigModelMap = coordinationConfigModelList.stream().collect(Collectors.toMap(d -> d.getCoordinationConfTypeEnums().getCode(), Function.identity(), (a, b) -> a));
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        for (AttFileScheduleEnum attFileScheduleEnum : AttFileScheduleEnum.values()) {
            // Pre-generates one id per file for this schedule type; idsArr[i] belongs to the i-th
            // file.
            long[] idsArr = this.genPrimaryKeys(attFileDyList, attFileScheduleEnum);
            String scheduleEnumKey = attFileScheduleEnum.getKey();
            CoordinationConfigModel coordinationConfigModel = coordinationConfigModelMap.get(scheduleEnumKey);
            for (int i = 0; i < attFileDyList.size(); i++) {
                DynamicObject fileEntity = attFileDyList.get(i);
                long fileBoId = fileEntity.getLong("boid");
                Date bsedDate = fileEntity.getDate("bsed");
                Date bsledDate = fileEntity.getDate("bsled");
                // A missing bsled counts as open-ended and is replaced by the maximum end date.
                if (bsledDate == null) {
                    bsledDate = maxEndDate;
                }
                // The day before the file's bsed, used as the new end date of an overlapping
                // non-time record.
                Date updateDate = WTCDateUtils.addDays(bsedDate, -1);
                Object curSchDy = fileEntity.get(scheduleEnumKey);
                Map<Long, List<DynamicObject>> longListMap = scheduleEnumDyGroupMap.getOrDefault(attFileScheduleEnum.getPageId(), new HashMap<>());
                List<DynamicObject> existSchDyList = longListMap.get(fileBoId);
                // Empty field: only configs with setEmpty explicitly TRUE act, and only on
                // non-time types with existing records, which are trimmed and invalidated with no
                // new record added.
                if (HRObjectUtils.isEmpty(curSchDy)) {
                    // 消息数据有对应字段，但字段值为空
                    if (coordinationConfigModel == null || coordinationConfigModel.getSetEmpty() == null || !Boolean.TRUE.equals(coordinationConfigModel.getSetEmpty())) {
                        // 该档案字段不做置空处理
                        continue;
                    }
                    if (attFileScheduleEnum.isTimeHis()) {
                        continue;
                    }
                    if (kd.bos.orm.util.CollectionUtils.isEmpty(existSchDyList)) {
                        continue;
                    }
                    // 修改非时间版本数据
                    this.notTimeSchUpdateDataAdd(schRuleUpdateDyList, bsedDate, bsledDate, updateDate, existSchDyList);
                    // 失效非时间版本数据
                    this.notTimeSchInvalidDataAdd(schRuleInvalidDyList, bsedDate, bsledDate, existSchDyList);
                } else {
                    // Time-versioned with a value: no existing records → a new record goes to the
                    // card or base add list; otherwise see below.
                    if (attFileScheduleEnum.isTimeHis()) {
                        if (kd.bos.orm.util.CollectionUtils.isEmpty(existSchDyList)) {
                            DynamicObject scheduleDy = AttFileScheduleBusiness.genNewFileSchDy(attFileScheduleEnum, idsArr[i], fileEntity);
                            if (scheduleDy != null) {
                                if (AttFileScheduleEnum.CARD == attFileScheduleEnum) {
                                    cardAddDyList.add(scheduleDy);
                                } else {
                                    schBaseAddDyList.add(scheduleDy);
                                }
                            }
                        } else {
                            // 对应日期有值则进行修改
                            Optional<DynamicObject> first = existSchDyList.stream().filter(d -> !d.getBoolean("iscurrentversion") && d.getDate("bsed").getTime() <= bsedDate.getTime() && d.getDate("bsled").getTime() >= bsedDate.getTime()).findFirst();
                            // A non-current version covering bsed must exist and a current version
                            // must exist; otherwise nothing is done for this file and type.
                            if (first.isPresent()) {
                                Optional<DynamicObject> currentDyOpt = existSchDyList.stream().filter(d -> d.getBoolean("iscurrentversion")).findAny();
                                if (currentDyOpt.isPresent()) {
                                    DynamicObject updateSchDy = first.get();
                                    DynamicObject currentDy = currentDyOpt.get();
                                    // The current version receives the covering version's data,
                                    // then the file's range and field value, and is queued as an
                                    // update.
                                    HRDynamicObjectUtils.copy(updateSchDy, currentDy, WTCHisServiceHelper.getHisIgnoreKeysSet());
                                    currentDy.set("bsed", bsedDate);
                                    currentDy.set("bsled", bsledDate);
                                    currentDy.set(scheduleEnumKey, fileEntity.get(scheduleEnumKey));
                                    if (AttFileScheduleEnum.CARD == attFileScheduleEnum) {
                                        cardUpdateDyList.add(currentDy);
                                    } else {
                                        schBaseUpdateDyList.add(currentDy);
                                    }
                                }
                            }
                        }
                    } else {
                        // Non-time with a value: no existing records → only an add; otherwise
                        // overlapping current records are trimmed, a new record is added, and
                        // records inside the range are invalidated. Invalidation runs after
                        // trimming, so it sees the trimmed dates.
                        if (kd.bos.orm.util.CollectionUtils.isEmpty(existSchDyList)) {
                            DynamicObject scheduleDy = AttFileScheduleBusiness.genNewFileSchDy(attFileScheduleEnum, idsArr[i], fileEntity);
                            if (scheduleDy != null) {
                                schRuleAddDyList.add(scheduleDy);
                            }
                        } else {
                            // 处理时间跨段问题
                            this.notTimeSchUpdateDataAdd(schRuleUpdateDyList, bsedDate, bsledDate, updateDate, existSchDyList);
                            // 新增数据
                            DynamicObject addSchDyObj = AttFileScheduleBusiness.genNewFileSchDy(attFileScheduleEnum, idsArr[i], fileEntity);
                            if (addSchDyObj != null) {
                                schRuleAddDyList.add(addSchDyObj);
                            }
                            // 失效非时间版本数据
                            this.notTimeSchInvalidDataAdd(schRuleInvalidDyList, bsedDate, bsledDate, existSchDyList);
                        }
                    }
                }

            }
        }
    }

    /**
     * Picks current records lying inside the file range: with a bounded bsled both startdate ≥
     * bsed and enddate ≤ bsled; with an open-ended bsled only startdate ≥ bsed. Example: range day
     * 10–20; a day 12–18 record is picked, a day 5–15 one is not.
     */
    private void notTimeSchInvalidDataAdd(List<DynamicObject> schRuleInvalidDyList, Date bsedDate, Date bsledDate, List<DynamicObject> existSchDyList) {
        List<DynamicObject> invalidDyList;
        if (!this.bsledIsMax(bsledDate)) {
            invalidDyList = existSchDyList.stream().filter(d -> d.getBoolean("iscurrentversion") && d.getDate("startdate").getTime() >= bsedDate.getTime() && d.getDate("enddate").getTime() <= bsledDate.getTime()).collect(Collectors.toList());
        } else {
            invalidDyList = existSchDyList.stream().filter(d -> d.getBoolean("iscurrentversion") && d.getDate("startdate").getTime() >= bsedDate.getTime()).collect(Collectors.toList());

        }
        // Marks picked records with busistatus "0" before they are queued for the invalid
        // operation.
        invalidDyList.forEach(dynamicObject -> dynamicObject.set("busistatus", "0"));
        schRuleInvalidDyList.addAll(invalidDyList);
    }

    /**
     * Trims current records overlapping the file range at either end. Example: range day 10–20;
     * record day 1–15 gets enddate day 9, record day 18–30 gets startdate day 21. A trimmed record
     * never also meets the invalidation filter, since its startdate ends up before bsed or after
     * bsled.
     */
    private void notTimeSchUpdateDataAdd(List<DynamicObject> schRuleUpdateDyList, Date bsedDate, Date bsledDate, Date updateDate, List<DynamicObject> existSchDyList) {
        Optional<DynamicObject> first = existSchDyList.stream().filter(d -> d.getBoolean("iscurrentversion") && d.getDate("startdate").getTime() < bsedDate.getTime() && d.getDate("enddate").getTime() >= bsedDate.getTime()).findFirst();
        if (first.isPresent()) {
            DynamicObject updateSchDy = first.get();
            updateSchDy.set("enddate", updateDate);
            schRuleUpdateDyList.add(updateSchDy);
        }
        // The back-end trim is skipped when bsled is open-ended, as no record can extend past it.
        if (!this.bsledIsMax(bsledDate)) {
            Date updateStartDate = WTCDateUtils.addDays(bsledDate, 1);
            Optional<DynamicObject> bsledOptional = existSchDyList.stream().filter(d -> d.getBoolean("iscurrentversion") && d.getDate("startdate").getTime() <= bsledDate.getTime() && d.getDate("enddate").getTime() > bsledDate.getTime()).findFirst();
            if (bsledOptional.isPresent()) {
                DynamicObject updateSchDy = bsledOptional.get();
                updateSchDy.set("startdate", updateStartDate);
                schRuleUpdateDyList.add(updateSchDy);
            }
        }
    }

    /**
     * True when bsled is null or on or after the fixed far-future end date built here at start of
     * day in the system time zone.
     */
    private boolean bsledIsMax(Date bsledDate) {
        LocalDate localDate = LocalDate.of(2199, 12, 31);
        Date endDate = Date.from(localDate.atStartOfDay().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
        return bsledDate == null || !bsledDate.before(endDate);
    }

    /**
     * Ids are generated for the schedule type's page id, one per file, in file order.
     */
    private long[] genPrimaryKeys(List<DynamicObject> attFileDyList, AttFileScheduleEnum attFileScheduleEnum) {
        return ORM.create().genLongIds(attFileScheduleEnum.getPageId(), attFileDyList.size());
    }

    /**
     * Runs "synattperson" on wtp_attendperson directly, without the plugin hook or success-id
     * tracking, and always logs the result.
     */
    public OperationResult synAttPersonDy(List<DynamicObject> attPersonDyList) {
        OperationResult operationResult = OperationServiceHelper.executeOperate(
                "synattperson", "wtp_attendperson",
                attPersonDyList.toArray(new DynamicObject[]{}), getIgnoreWarnOperateOption());
        LOGGER.info("CoordinationOperateExecute.synAttPersonDy OperationResult {}", operationResult.toString());
        return operationResult;
    }

    /**
     * Runs "synattcmp" on wtp_managescope directly and logs the result.
     */
    public OperationResult synAttCmpDy(List<DynamicObject> cmpDyList) {
        OperationResult operationResult = OperationServiceHelper.executeOperate(
                "synattcmp", "wtp_managescope",
                cmpDyList.toArray(new DynamicObject[]{}), getIgnoreWarnOperateOption());
        LOGGER.info("AttFileAndPersonOperateService.synAttCmpDy OperationResult {}",
                operationResult.toString());
        return operationResult;
    }

    /**
     * Runs "synattfy" on wtp_fertilityinfo directly and logs the result.
     */
    public OperationResult synAttFyDy(List<DynamicObject> cmpDyList) {
        OperationResult operationResult = OperationServiceHelper.executeOperate(
                "synattfy", "wtp_fertilityinfo",
                cmpDyList.toArray(new DynamicObject[]{}), getIgnoreWarnOperateOption());
        LOGGER.info("AttFileAndPersonOperateService.synAttFyDy OperationResult {}",
                operationResult.toString());
        return operationResult;
    }

    /**
     * Runs "synattempposorgrel" on wtp_depempjob directly and logs the result.
     */
    public OperationResult synAttEmpPosOrgRelDy(List<DynamicObject> empPosOrgRelDyList) {
        OperationResult operationResult = OperationServiceHelper.executeOperate(
                "synattempposorgrel", "wtp_depempjob",
                empPosOrgRelDyList.toArray(new DynamicObject[]{}), getIgnoreWarnOperateOption());
        LOGGER.info("AttFileAndPersonOperateService.synAttEmpPosOrgRelDy OperationResult {}",
                operationResult.toString());
        return operationResult;
    }

    /**
     * 协同执行操作
     *
     * @return OperationResult
     */
    public OperationResult executeCoordinationOp(TranChangeWrapper tranChangeWrapper, DynamicObject messageDy, List<DynamicObject> exeOpDyList, OperateOption operateOption, String operationKey, String entityNumber) {
        WTCPluginProxy<CoordinationExecuteExtPlugin> coordinationExecuteExtPlugin = WTCPluginProxyFactory.create(CoordinationExecuteExtPlugin.class, "kd.sdk.wtc.wtp.business.coordination.CoordinationExecuteExtPlugin");
        OperationResult operationResult;
        // With a plugin, the event carries operation key, entity and data; invokeReplace lets the
        // plugin change them, and the operation then runs with the event's values rather than the
        // arguments.
        if (coordinationExecuteExtPlugin.hasPlugin()) {
            ExecutingCoordinationEvent executingCoordinationEvent = this.getCoordinationExecuteParam(tranChangeWrapper, messageDy, exeOpDyList, operationKey, entityNumber);
            coordinationExecuteExtPlugin.invokeReplace(extPlugin -> extPlugin.executingCoordination(executingCoordinationEvent));
            CoreCoordinationParam coreCoordinationParam = executingCoordinationEvent.getCoreCoordinationParam();
            // The event's core parameter is serialized to JSON into the option, so the operation
            // can read it.
            operateOption.setVariableValue("coordinationcoreparam", SerializationUtils.toJsonString(coreCoordinationParam));
            operationResult = OperationServiceHelper.executeOperate(executingCoordinationEvent.getOperationKey(),
                    executingCoordinationEvent.getEntityNumber(), executingCoordinationEvent.getExeOpDyList().toArray(new DynamicObject[]{}), operateOption);
        } else {
            operationResult = OperationServiceHelper.executeOperate(operationKey,
                    entityNumber, exeOpDyList.toArray(new DynamicObject[]{}), operateOption);
        }
        // Success ids are stored under the entityNumber argument, not the event's entity. put
        // replaces any earlier entry, so after repeated calls for one entity only the last call's
        // ids remain.
        if (tranChangeWrapper != null && WTCStringUtils.isNotEmpty(entityNumber)) {
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            Map<String, List<Object>> successPkIdMap = tranChangeWrapper.getSuccessPkIdMap();
            successPkIdMap.put(entityNumber, successPkIds);
        }
        return operationResult;
    }

    /**
     * Without both wrapper and message, the event carries no core coordination parameter;
     * otherwise it carries the wrapper's.
     */
    private ExecutingCoordinationEvent getCoordinationExecuteParam(TranChangeWrapper tranChangeWrapper, DynamicObject messageDy, List<DynamicObject> exeOpDyList, String operationKey, String entityNumber) {
        ExecutingCoordinationEvent executingCoordinationEvent;
        if (tranChangeWrapper == null || messageDy == null) {
            executingCoordinationEvent = new ExecutingCoordinationEvent(operationKey, entityNumber, messageDy, exeOpDyList);
        } else {
            executingCoordinationEvent = new ExecutingCoordinationEvent(operationKey, entityNumber, tranChangeWrapper.getCoreCoordinationParam(), messageDy, exeOpDyList);
        }
        return executingCoordinationEvent;
    }
}
