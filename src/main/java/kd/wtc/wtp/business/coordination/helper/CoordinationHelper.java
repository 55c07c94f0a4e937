/*
 * Links core HR change-log records to time-attendance coordination: a change-log record becomes a
 * TranChangeWrapper, which is checked, turned into a coordination task and run, and the outcome is
 * written back to the log. createExecute is the main entry. Under a distributed lock it builds the
 * wrapper, runs coordinationPreCreateTaskCheck and then createCheck, saves the log and hands off
 * to CoordinationTask. callCoordination is the execution side: it rebuilds the wrapper from the
 * log's serialized context and runs an ICoordination's mapping, before-execute and execute steps.
 * Every step reads and fills the shared TranChangeWrapper, whose error text decides whether a
 * stage counts as failed.
 */
package kd.wtc.wtp.business.coordination.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtis.business.coordination.AttFileSchemeDto;
import kd.sdk.wtc.wtis.business.coordination.EntryCoordinationParam;
import kd.sdk.wtc.wtis.business.coordination.NewAttFileCoordinationExpService;
import kd.sdk.wtc.wtp.business.coordination.CoreCoordinationParam;
import kd.wtc.wtbs.business.license.CertControlType;
import kd.wtc.wtbs.business.license.CertService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.predata.hbss.PreDataObjectType;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtp.business.attfile.AttFileCoreDataService;
import kd.wtc.wtp.business.attfile.cert.AttFileCertService;
import kd.wtc.wtp.business.coordination.CoordinationTask;
import kd.wtc.wtp.business.coordination.ICoordination;
import kd.wtc.wtp.business.coordination.impl.CoordinationConfServiceImpl;
import kd.wtc.wtp.business.coordination.impl.CoordinationDefaultFactory;
import kd.wtc.wtp.business.coordination.wrapper.TranChangeWrapper;
import kd.wtc.wtp.common.kdstring.AttFileKDString;
import kd.wtc.wtp.common.kdstring.CoordinationKDString;
import kd.wtc.wtp.common.model.ResultMap;
import kd.wtc.wtp.common.model.coordination.CoordinationTaskResponse;
import kd.wtc.wtp.common.model.file.FileSaveDto;
import kd.wtc.wtp.enums.coordination.CoordinationExecutionStatusEnum;
import kd.wtc.wtp.enums.coordination.SubscribeEnum;
import kd.wtc.wtp.enums.coordination.TaskCreateStatusEnum;

/**
 * Reached through getInstance as an application bean, and most internal calls also go through
 * getInstance() rather than this, so they pass through whatever bean the context returns.
 */
public class CoordinationHelper {

    /**
     * Message of the exception createExecute throws when the distributed lock cannot be taken
     * within its 300000 ms wait.
     */
    private static final String TRY_LOG_TIME_OUT = "try lock timeout!";
    private static final Log LOG = LogFactory.getLog(CoordinationHelper.class);
    /**
     * Helper bound to the coordination log entity; createCheck uses it to reload a log whose
     * msgaction is unset, and the two-argument saveLog uses it to persist the log locally.
     */
    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtis_coordinationlog");

    /**
     * Fixed pool sized to the processor count plus one, so 8 cores give 9 threads; in this class
     * only callCoordination submits to it, for the fire-and-forget consume-message status update.
     */
    public static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("wtc_wtis_coordination",
            Runtime.getRuntime().availableProcessors() + 1 );

    public static CoordinationHelper getInstance(){
        return WTCAppContextHelper.getBean(CoordinationHelper.class);
    }

    /**
     * 调用核心人力获取数据
     * @param entityName entityName
     * @param boId boID
     * @return list
     */
    public <T> T invokeHRMPService(String entityName, Long boId) {

       // Calls listInfo on the hrpi person sync service with the entity name and bo id in the
       // first and third slots, passing null in the other two. The result is cast unchecked to
       // whatever T the caller expects. getHrPiEntityChg and coordinationPreCreateTaskCheck both
       // read it as a list of version maps carrying iscurrentversion.
       return (T) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listInfo",new Object[]{ entityName, null, boId ,null});

    }

    /**
     * 调用核心人力获取数据
     * @param orgId2BusinessType 组织id+业务类型id
     * @param businessObjectId 业务对象id
     * @return list
     */
    public List<Map<String, Long>> invokeHRMPIHRCSStrategyService(Map<Long, Set<Long>> orgId2BusinessType,Long businessObjectId) {
                // Asks the hrcs strategy service for the HR business unit of each org and
                // business-type pair; getOrgIdByEmpPosOrgRel accepts the answer only when it is a
                // single map holding hrBuId.
                return (List<Map<String,Long>>) WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService","getHrBuByBusinessType",new Object[]{orgId2BusinessType,businessObjectId});
    }

    /**
     * A change with chgmode "0" is read through its after-id. Any other chgmode, including a
     * missing one, is read through its before-id. For example, chgmode "0" with idafter 100 yields
     * the key for 100.
     */
    private String getBoIdAttribute(Map<String, Object> item) {
        if ("0".equals(item.get("chgmode"))) {
            return "idafter";
        }
        return "idbefore";
    }

    /**
     * 获取变动日志
     *
     * @param changeAll all
     * @return map
     */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, List<Map<String, Object>>>> getChangeContentByAll(Map<String, Map<String, Object>> changeAll) {
        // Only a double cast through the raw Map type, with no copying or conversion. A record
        // whose nesting differs from the declared shape fails later, when getAttendNeedChange
        // reads the inner lists.
        return (Map<String, Map<String, List<Map<String, Object>>>>)(Map)changeAll;
    }

    /**
     * 根据人员id和日期查询档案列表
     *
     * @param personId person
     * @return list
     */
    public List<DynamicObject> queryAttListByPersonIdAndDay(Long personId, Date day) {
        // Limits the search to this person's files in normal attendance status whose range covers
        // the single given day, skipping the permission check and not restricting to current
        // versions.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setPersonSetIds(Collections.singleton(personId));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setStartDate(day);
        attFileQueryParam.setEndDate(day);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 获取考勤档案
     *
     * @param personId person
     * @return list
     */
    public List<DynamicObject> queryAttListByPersonId(Long personId){
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setPersonSetIds(Collections.singleton(personId));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        // With status set to null and no dates set, the query returns every file of the person,
        // whatever its status or period.
        attFileQueryParam.setAttStatus(null);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }
    /**
     * 根据员工变动获取考勤档案列表
     * @param tranChangeWrapper wrapper
     * @return attFileList
     */
    public List<DynamicObject> getEmployeeFileDyList(TranChangeWrapper tranChangeWrapper, Date queryDate) {
        // Takes one hrpi_employee change with a non-null after-id. If none exists, or its id is 0,
        // the method returns an empty list without querying.
        List<Map<String, Object>> attendNeedChange = tranChangeWrapper.getAttendNeedChange();
        if (WTCCollections.isNotEmpty(attendNeedChange)) {
            Optional<Map<String, Object>> any = attendNeedChange.stream()
                    .filter(d -> WTCCollections.isNotEmpty(d) && "hrpi_employee".equals(d.get("entity")) && d.get("idafter") != null)
                    .findAny();
            if (any.isPresent()) {
                Long employeeId = (Long) any.get().get("idafter");
                if(employeeId!=0){
                    AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
                    attFileQueryParam.setqFilter(new QFilter("employee.id","=",employeeId));
                    // queryDate may be null: resignRevertCheck and the retreat branch of
                    // initCurrentAttFile pass null to search across all dates. Ordering by
                    // startdate descending puts the latest-starting file at index 0.
                    attFileQueryParam.setStartDate(queryDate);
                    attFileQueryParam.setEndDate(queryDate);
                    attFileQueryParam.setBeCurrent(Boolean.FALSE);
                    attFileQueryParam.setOrderBy("startdate desc");
                    return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * 根据人员id获取档案列表
     *
     * @param boId boID
     * @return list
     */
    public List<DynamicObject> queryAttListByBoId(Long boId){
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Same unfiltered-status query as queryAttListByPersonId, but keyed by the file bo id
        // instead of the person.
        attFileQueryParam.setSetBoIds(Collections.singleton(boId));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

    /**
     * 根据人员id和日期查排班数据
     *
     * @param attFileBoId 考勤档案ID
     * @param scheduleEnum 方案类型
     * @param day 日期
     * @return list
     */
    public DynamicObject queryAttFileScheduleByAttFileIdAndDay(Long attFileBoId, Date day, AttFileScheduleEnum scheduleEnum){
        // Queries one schedule type for one file over a single-day range and returns the first row
        // found for that bo id, or null when none is returned.
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setStartDate(day);
        queryParam.setEndDate(day);
        queryParam.setFileBoIdSet(Collections.singleton(attFileBoId));
        queryParam.setLoad(Boolean.TRUE);
        List<DynamicObject> dyList = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(scheduleEnum, queryParam).get(attFileBoId);
        if (WTCCollections.isNotEmpty(dyList)){
            return dyList.get(0);
        }
        return null;
    }

    /**
     * Keeps change items whose entity matches and, when chgMode is non-empty, whose chgmode also
     * matches. It then takes the first match and fetches that record's versions from core HR by
     * the id chosen in getBoIdAttribute. For example, an hrpi_person change with chgmode "1" is
     * fetched by its idbefore. It returns the single current version, throws when more than one is
     * current, and returns null when nothing matches or no version is current.
     */
    public Map<String,Object> getHrPiEntityChg(List<Map<String, Object>> attendNeedChange, String hrPiEntityName,String chgMode){
        List<Map<String,Object>> personChange =  attendNeedChange.stream()
                .filter(item->{
                    String entity = (String) item.get("entity");
                    if(WTCStringUtils.isEmpty(chgMode)){
                        return hrPiEntityName.equals(entity);
                    }else {
                        return hrPiEntityName.equals(entity)&& chgMode.equals(item.get("chgmode"));
                    }
                })
                .collect(Collectors.toList());
        if(WTCCollections.isNotEmpty(personChange)){
            Map<String, Object> firstItem = personChange.get(0);
            String entityName = (String)firstItem.get("entity");
            Long boId = (Long) firstItem.get(getBoIdAttribute(firstItem));
            //查询HR实体
            List<Map<String,Object>> hrPiList = (List<Map<String, Object>>) invokeHRMPService(entityName, boId);
            // Only rows flagged as the current version count toward the one-row rule below.
            List<Map<String,Object>> hrPiCurrentList = hrPiList.stream()
                    .filter(hr->(Boolean) hr.get("iscurrentversion"))
                    .collect(Collectors.toList());
            if(WTCCollections.isNotEmpty(hrPiCurrentList)){
                if(hrPiCurrentList.size()>1) {
                    throw new KDBizException(ResManager.loadKDString("根据boID = {0} 查询核心人力{1}实体返回多条数据，数据错误，协同失败。", "CoordinationHelper_2",
                            "wtc-wtp-business",new Object[]{boId,entityName}));
                }else {
                    return hrPiCurrentList.get(0);
                }
            }
        }
        return null;
    }

    public Long getOrgIdByEmpPosOrgRel(Map<String,Object> newEmpPosOrgRel){
        // Pulls the administrative org id out of a core HR employment-relation row and delegates
        // to the Long overload.
        return getOrgIdByEmpPosOrgRel((Long) newEmpPosOrgRel.get("adminorg_id"));
    }

    /**
     * Builds a one-entry request mapping the admin org to the single business type PD_104010L and
     * queries it against business object PD_1010L. An empty answer or more than one entry throws,
     * and so does a first entry whose hrBuId is null or 0, so a returned value is never 0.
     */
    public Long getOrgIdByEmpPosOrgRel(Long adminOrg){
        Set<Long> attMgrSet = Collections.singleton(PreDataBizType.PD_104010L);//调用核心人力接口，传业务类型Id
        Map<Long, Set<Long>> newOrgIdBusinessTypeMap = Maps.newHashMapWithExpectedSize(1);
        newOrgIdBusinessTypeMap.put(adminOrg, attMgrSet);

        List<Map<String, Long>> newStrategyMap = invokeHRMPIHRCSStrategyService(newOrgIdBusinessTypeMap, PreDataObjectType.PD_1010L);
        LOG.info("call invokeHRMPIHRCSStrategyService newOrgIdBusinessTypeMap : {} newStrategyMap : {}", SerializationUtils.toJsonString(newOrgIdBusinessTypeMap), SerializationUtils.toJsonString(newStrategyMap));
        if(WTCCollections.isEmpty(newStrategyMap) || newStrategyMap.size() > 1){
            throw new KDBizException(ResManager.loadKDString("根据行政组织查询员工管理关系策略获取组织失败，请查看相关数据。","CoordinationHelper_5","wtc-wtp-business"));
        }
        Long orgId = newStrategyMap.get(0).get("hrBuId");
        if(orgId == null || orgId == 0){
            throw new KDBizException(ResManager.loadKDString("根据行政组织查询员工管理关系策略获取组织失败，请查看相关数据。","CoordinationHelper_5","wtc-wtp-business"));
        }
        return orgId;
    }


    /**
     * Creates an empty object of the named entity with only its id set, without reading the
     * database; callEntryPoint uses these as references when assigning base-data fields.
     */
    public DynamicObject getDy(String entityName,Long id){
        HRBaseServiceHelper affiliateAdminOrgHelper = new HRBaseServiceHelper(entityName);
        DynamicObject dy = affiliateAdminOrgHelper.generateEmptyDynamicObject();
        dy.set("id",id);
        return dy;
    }

    /**
     * Chooses the employment-relation id from the wrapper when it is non-zero, otherwise from the
     * file's existing empposorgrel. It loads core data for that one id, initializes the file from
     * it and stamps the person index id.
     */
    public FileSaveDto fillEmpPosOrgRelInfo(TranChangeWrapper tranChangeWrapper,DynamicObject attFile){
        long empPosOrgRelId;
        if(tranChangeWrapper.getNewEmpPosOrgRelId()==0){
            empPosOrgRelId = WTCDynamicObjectUtils.getBaseDataId(attFile, "empposorgrel");
            if(empPosOrgRelId == 0L){
                // The error is stored on the wrapper before throwing so that code reading the
                // wrapper's error text afterwards sees why the step stopped.
                String errMsg = ResManager.loadKDString("任职经历ID为空，无法执行事务。", "CoordinationHelper_0", "wtc-wtp-business");
                tranChangeWrapper.setErrMsg(errMsg);
                throw new KDBizException(errMsg);
            }
        }else {
            empPosOrgRelId = tranChangeWrapper.getNewEmpPosOrgRelId();
        }
        // 根据任职经历ID获取核心数据
        Map<Long, FileSaveDto> fileSaveDtoMapByEmpIds = AttFileCoreDataService.getInstance()
                .getFileSaveDtoMapByEmpIds(Collections.singletonList(empPosOrgRelId));
        // Only one id was requested, so the first value of the map is the record for it; an empty
        // map means the relation is not in effect and raises an error.
        Iterator<FileSaveDto> iterator = fileSaveDtoMapByEmpIds.values().iterator();
        FileSaveDto fileSaveDto = iterator.hasNext() ? iterator.next() : null;
        if(fileSaveDto==null){
            String errMsg = AttFileKDString.empPosOrgRelNotEffect();
            tranChangeWrapper.setErrMsg(errMsg);
            throw new KDBizException(errMsg);
        }
        //初始化档案需要的值
        AttFileCoreDataService.getInstance().initFileByFileSaveDto(fileSaveDto,attFile,null);
        //人员索引
        attFile.getDynamicObject("person").set("personindexid",tranChangeWrapper.getPersonIndexId());
        return fileSaveDto;
    }

    /**
     * catch Exception after execute coordination
     * @param taskResponse taskResponse
     * @param logDynamicObject source
     */
    public ResultMap callCoordination(CoordinationTaskResponse taskResponse, DynamicObject logDynamicObject) {
        // Rebuilds the wrapper from the log's serialized context, lets the factory pick the
        // coordination, attaches the core parameters and runs accessData. The wrapper's error text
        // then decides the result: empty means EXESUCCESS plus an async consume-message update,
        // non-empty means EXEFAILED. On every normal return the rollback result (when present),
        // the success pk map and the core parameters are copied into taskResponse.
        ResultMap resultMap = new ResultMap();
        TranChangeWrapper tranChangeWrapper = SerializationUtils.fromJsonString(logDynamicObject.getString("contextobject"), TranChangeWrapper.class);
        CoordinationDefaultFactory factory = WTCAppContextHelper.getBean(CoordinationDefaultFactory.class);
        ICoordination coordination = factory.getNeedCoordination(tranChangeWrapper);
        CoreCoordinationParam coreCoordinationParam = new CoreCoordinationParam(
                tranChangeWrapper.getConfigId(),
                tranChangeWrapper.getMsgSubNo(),
                tranChangeWrapper.getPersonId(),
                tranChangeWrapper.getEffectTime());
        tranChangeWrapper.setCoreCoordinationParam(coreCoordinationParam);
        //invoke accessor to fill data and execute coordination
        accessData(coordination, logDynamicObject,tranChangeWrapper);
        if (WTCCollections.isNotEmpty(tranChangeWrapper.getRollbackResult())) {
            taskResponse.setRollbackResult(tranChangeWrapper.getRollbackResult());
        }
        if (WTCStringUtils.isNotEmpty(tranChangeWrapper.getErrMsg())) {
            resultMap.setMessage(tranChangeWrapper.getErrMsg());
            resultMap.setData(CoordinationExecutionStatusEnum.EXEFAILED);
        } else {
            // The message is whatever the wrapper holds, which is empty on this branch.
            resultMap.setMessage(tranChangeWrapper.getErrMsg());
            resultMap.setData(CoordinationExecutionStatusEnum.EXESUCCESS);
            //update consume msg status asynchronously
            THREAD_POOL.execute(() ->
                updateConsumeMsgInfo(logDynamicObject)
            );
        }
        //ignore execution fail: the result is returned as success with the message as tips
        if(tranChangeWrapper.isIgnoreExecutionStatusFail()){
            // The flag is set by accessOperationResult for sponsor E2001. Failed text is then
            // reported as success with the text moved to tips. The consume-message update is still
            // skipped, because it only runs on the empty-error branch above.
            resultMap.setData(CoordinationExecutionStatusEnum.EXESUCCESS);
            taskResponse.setTipsMsg(resultMap.getMessage());
        }
        taskResponse.setSuccessPkIdMap(tranChangeWrapper.getSuccessPkIdMap());
        taskResponse.setCoreCoordinationParam(tranChangeWrapper.getCoreCoordinationParam());
        return resultMap;
    }

    /**
     * Sends a three-field update marking the message as handled with status "1". When msgcenterbo
     * holds a loaded object (a log that came through the message center), its id is sent instead
     * of the object.
     */
    private void updateConsumeMsgInfo(DynamicObject coordinationLog){
        Map<String, Object> consumeMsgMap = Maps.newHashMapWithExpectedSize(3);
        Object msgCenterBO = coordinationLog.get("msgcenterbo");
        // 消息中心进去的日志
        if(msgCenterBO instanceof DynamicObject){
            msgCenterBO = coordinationLog.get("msgcenterbo.id");
        }
        consumeMsgMap.put("msgCenterId", msgCenterBO);
        consumeMsgMap.put("msgSubNo", coordinationLog.get("msgsubno"));
        consumeMsgMap.put("handleStatus", "1");
        callIHRCSMsgService(consumeMsgMap);
    }

    private void callIHRCSMsgService(Map<String, Object> consumeMsgMap){
        WTCServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService","updateConsumeMsgInfo",
                new Object[]{consumeMsgMap});
    }

    /**
     * accessData to MessageAccessor
     *
     * @param coordination ICoordination
     * @param messageDy coordinationLog
     */
    private void accessData(ICoordination coordination, DynamicObject messageDy,TranChangeWrapper tranChangeWrapper) {
        // Does nothing when the wrapper already carries an error or no coordination was found.
        // Otherwise it calls dataMapping, beforeExecute and coordinationExecute in that order,
        // handing the map from the first step to the other two.
        if (WTCStringUtils.isEmpty(tranChangeWrapper.getErrMsg()) && coordination != null) {
            Map<String, List<DynamicObject>> dyMap = coordination.dataMapping(messageDy, tranChangeWrapper);
            coordination.beforeExecute(messageDy, tranChangeWrapper, dyMap);
            List<OperationResult> opResList = coordination.coordinationExecute(messageDy, tranChangeWrapper, dyMap);
            if (WTCCollections.isNotEmpty(opResList)) {
                accessOperationResult(tranChangeWrapper, opResList);
            }
        }
    }

    /**
     * Stops at the first non-null failed result, so later failures are not reported. Its error and
     * validation messages are concatenated without separators, for example "A" and "B" become
     * "AB".
     */
    private void accessOperationResult(TranChangeWrapper tranChangeWrapper, List<OperationResult> opResList) {
        for (OperationResult operation : opResList) {
            if (operation == null || operation.isSuccess()) {
                continue;
            }
            List<IOperateInfo> allErrorInfo = operation.getAllErrorOrValidateInfo();
            if (WTCCollections.isNotEmpty(allErrorInfo)) {
                StringBuilder errMsg = new StringBuilder();
                for (IOperateInfo errorInfo : allErrorInfo) {
                    errMsg.append(errorInfo.getMessage());
                }
                tranChangeWrapper.setErrMsg(errMsg.toString());
            }
            // Falls back to the operation's own message only when no info text was produced. E2001
            // is therefore honoured only on this fallback path.
            if (WTCStringUtils.isEmpty(tranChangeWrapper.getErrMsg())) {
                tranChangeWrapper.setErrMsg(operation.getMessage());
                if("E2001".equals(operation.getSponsor())){
                    //E2001：忽略执行失败状态，直接返回成功。
                    tranChangeWrapper.setIgnoreExecutionStatusFail(true);
                }
            }
            if (WTCStringUtils.isEmpty(tranChangeWrapper.getErrMsg())) {
                // Guarantees a failed result never leaves the error text empty, since
                // callCoordination treats empty text as success.
                tranChangeWrapper.setErrMsg(CoordinationKDString.sysUnKnowError());
            }
            break;
        }
    }

    /**
     * getAttendNeedChang
     *
     * @param changContent none null
     * @return list
     */
    public List<Map<String, Object>> getAttendNeedChange(Map<String, Map<String, List<Map<String, Object>>>> changContent) {
        // Requires the record to contain data, and data to contain a list under data, throwing
        // otherwise. It keeps only changes whose entity is in ATTEND_NEED_ENTITY_SET.
        if (changContent == null) {
            throw new KDBizException(ResManager.loadKDString("核心人力返回的changContent为空，无法执行事务。", "MessageAccessor_2", "wtc-wtp-business"));
        }
        if (changContent.get("data") == null || changContent.get("data").get("data") == null) {
            throw new KDBizException(ResManager.loadKDString("核心人力返回的数据有误，无法执行事务。", "MessageAccessor_3", "wtc-wtp-business"));
        }
        List<Map<String, Object>> allChang = changContent.get("data").get("data");
        return allChang.stream()
                .filter(item -> TranChangeWrapper.ATTEND_NEED_ENTITY_SET.contains((String) item.get("entity")))
                .collect(Collectors.toList());
    }

    /**
     * saveLog, need save taskCreateStatus, fcfailReason
     * @param logDynamicObject logDynamicObject
     */
    public void saveLog(DynamicObject logDynamicObject){
        // Persists through the remote wtis coordination service, unlike the two-argument overload,
        // which saves through the local helper and also sets task status.
        WTCServiceHelper.invokeWtcWtisBizService("ICoordinationService", "saveLog", new Object[]{logDynamicObject});
    }

    /**
     * get newEmpPosOrgRel change list
     * @param attendNeedChange attendNeedChange
     * @return list
     */
    public List<Map<String, Object>> getNewEmpPosOrgRelList(List<Map<String, Object>> attendNeedChange) {
        // Selects employment-relation changes with chgmode "0", the same mode getBoIdAttribute
        // reads through idafter; the precheck uses the first one as the new relation.
        return attendNeedChange.stream()
                .filter(item -> {
                    String entity = (String) item.get("entity");
                    Object chgMode = item.get("chgmode");
                    return "hrpi_empposorgrel".equals(entity) && "0".equals(chgMode);
                })
                .collect(Collectors.toList());
    }

    /**
     * checkIfResign
     * @param msgSubNo msgSubNo
     * @return boolean
     */
    public boolean checkIfResign(String msgSubNo){
        return SubscribeEnum.RESIGN.getCode().equals(msgSubNo);
    }

    /**
     * checkIfPersonChange
     * @param msgSubNo msgSubNo
     * @return boolean
     */
    public boolean checkIfPersonChange(String msgSubNo){
        return SubscribeEnum.PERSON_ATTACHE_INFO_MDF.getCode().equals(msgSubNo);
    }

    /**
     * checkIfEntry
     * @param msgSubNo msgSubNo
     * @return boolean
     */
    public boolean checkIfEntry(String msgSubNo){
        return SubscribeEnum.CONFIRM_ENTRY.getCode().equals(msgSubNo);
    }

    /**
     * checkIfShift
     * @param msgSubNo msgSubNo
     * @return boolean
     */
    public boolean checkIfShift(String msgSubNo){
        // Both inner and outer shift subscription codes count as a shift.
        return SubscribeEnum.INNER_SHIFT.getCode().equals(msgSubNo) || SubscribeEnum.OUTER_SHIFT.getCode().equals(msgSubNo);
    }

    /**
     * callEntryPoint
     * @param newAttFile newAttFile
     * @param tranChangeWrapper tranChangeWrapper
     */
    @SuppressWarnings("unchecked")
    public void callEntryPoint(DynamicObject newAttFile,TranChangeWrapper tranChangeWrapper){
        // Asks the NewAttFileCoordinationExpService extension for attendance schemes for this
        // entry and copies the chosen scheme's plans, mode, card and time zone onto the new file.
        // Any exception inside the block, including one from a set call, is replaced by a single
        // KDBizException naming the extension interface.
        try {
            EntryCoordinationParam entryCoordinationParam = new EntryCoordinationParam();
            entryCoordinationParam.setLogNo(tranChangeWrapper.getLogNo());
            entryCoordinationParam.setPersonId(tranChangeWrapper.getPersonId());
            entryCoordinationParam.setEmpPosOrgRelId(tranChangeWrapper.getNewEmpPosOrgRelId());
            HRPluginProxy<NewAttFileCoordinationExpService> pluginProxy = HRPlugInProxyFactory
                    .create(null, NewAttFileCoordinationExpService.class,
                            NewAttFileCoordinationExpService.class.getName(), null);
            List<AttFileSchemeDto> attFileSchemeDtoList = pluginProxy
                    .callReplace(service -> service.genAttFileSchemeForEntry(entryCoordinationParam));
            if (WTCCollections.isNotEmpty(attFileSchemeDtoList)){
                // The last element of the returned list is the one applied; an empty list or a
                // null last element leaves the file unchanged.
                AttFileSchemeDto attFileSchemeDto = attFileSchemeDtoList.get(attFileSchemeDtoList.size() - 1);
                if (attFileSchemeDto !=null){
                    newAttFile.set("ws",getInstance().getDy(AttFileScheduleEnum.WS.getPageId(),attFileSchemeDto.getWorkScheduleId()));
                    newAttFile.set("period",getInstance().getDy(AttFileScheduleEnum.PERIOD.getPageId(),attFileSchemeDto.getPeriodId()));
                    // Mode is the only field guarded against null; the others are assigned from
                    // whatever ids the scheme holds.
                    if(attFileSchemeDto.getAttMode()!=null){
                        newAttFile.set("mode",attFileSchemeDto.getAttMode().getCode());
                    }
                    newAttFile.set("card",attFileSchemeDto.getCard());
                    newAttFile.set("tz",getInstance().getDy(AttFileScheduleEnum.TZ.getPageId(),attFileSchemeDto.getTimeZoneId()));
                    newAttFile.set("vp",getInstance().getDy(AttFileScheduleEnum.VP.getPageId(),attFileSchemeDto.getVacationPlanBoId()));
                    newAttFile.set("tp",getInstance().getDy(AttFileScheduleEnum.TP.getPageId(),attFileSchemeDto.getTravelPlanBoId()));
                    newAttFile.set("otp",getInstance().getDy(AttFileScheduleEnum.OTP.getPageId(),attFileSchemeDto.getOvertimePlanBoId()));
                    newAttFile.set("ex",getInstance().getDy(AttFileScheduleEnum.EX.getPageId(),attFileSchemeDto.getExceptionPlanBoId()));
                    newAttFile.set("ad",getInstance().getDy(AttFileScheduleEnum.AD.getPageId(),attFileSchemeDto.getSupplePlanBoId()));
                    newAttFile.set("idp",getInstance().getDy(AttFileScheduleEnum.IDP.getPageId(),attFileSchemeDto.getIncAndDecPlanBoId()));
                    newAttFile.set("att",getInstance().getDy(AttFileScheduleEnum.ATT.getPageId(),attFileSchemeDto.getAttendPlanBoId()));
                    newAttFile.set("qt",getInstance().getDy(AttFileScheduleEnum.QT.getPageId(),attFileSchemeDto.getQuotaPlanBoId()));
                }
            }
        }catch (Exception  e){
            throw new KDBizException(ResManager.loadKDString("调用入职协同扩展点{0}失败，无法协同。", "NewAttFileCoordination_0",
                    "wtc-wtp-business",new Object[]{NewAttFileCoordinationExpService.class.getName()}));
        }
    }

    /**
     * fillEntryStartDate
     * @param newAttFile newAttFile
     * @param tranChangeWrapper tranChangeWrapper
     */
    public void fillEntryStartDate(DynamicObject newAttFile,TranChangeWrapper tranChangeWrapper){
        // Uses the hrpi_employee change with chgmode "0"; getHrPiEntityChg may throw on multiple
        // current versions. When no such change exists the start date is left as is.
        Map<String, Object> hrPiEmployee = getInstance().getHrPiEntityChg(tranChangeWrapper.getAttendNeedChange(),
                "hrpi_employee","0");
        //赋核心人力员工开始日期
        if(WTCCollections.isNotEmpty(hrPiEmployee)){
            newAttFile.set("startdate",hrPiEmployee.get("startdate"));
        }
    }

    /**
     * checkAttFileIfHaveStopAttTag return true 为已停止考勤
     * @param tranChangeWrapper  tranChangeWrapper
     * @param attFileList 此参数非必传
     */
    public boolean checkAttFileIfHaveStopAttTag(TranChangeWrapper tranChangeWrapper, List<DynamicObject> attFileList) {
        // A null list means the caller had none, so all of the person's files are loaded. The list
        // is then sorted in place by startdate descending, which also reorders the caller's list.
        // The bo id of the latest-starting file picks that file's versions, the newest by bsed is
        // taken, and the result is true only when its atttag.attendstatus equals the stop code.
        if(attFileList==null){
            attFileList = queryAttListByPersonId(tranChangeWrapper.getPersonId());
        }
        sortAttFileList(attFileList);
        if(WTCCollections.isNotEmpty(attFileList)){
            long boId = attFileList.get(0).getLong("boid");
            List<DynamicObject> list = attFileList.stream().filter(attFileDy -> boId == attFileDy.getLong("boid"))
                    .sorted((item1, item2) -> item2.getDate("bsed").compareTo(item1.getDate("bsed")))
                    .collect(Collectors.toList());
            return WTCCollectionIndexUtil.getEleFromList(list, 0)
                    .filter(ele -> AttStatusEnum.ATT_STOP.getCode().equals(ele.get("atttag.attendstatus")))
                    .isPresent();
        }
        return false;
    }

    /**
     * 按照档案生效日期降序排列
     * @param attFileList 档案列表
     */
    public void sortAttFileList(List<DynamicObject> attFileList){
        if(WTCCollections.isNotEmpty(attFileList)){
            // Newest start date first, so index 0 is the latest-starting file.
            attFileList.sort((o1, o2) -> o2.getDate("startdate").compareTo(o1.getDate("startdate")));
        }
    }

    /***
     * 离职撤回前校验，不通过时返回提示信息
     * @param tranChangeWrapper tranChangeWrapper
     * @return 提示信息，通过时为null
     */
    private String resignRevertCheck(TranChangeWrapper tranChangeWrapper){
        // Searches the employee's files over all dates; with no file it returns null, which lets
        // the revert proceed. Otherwise it requires the stop tag, records the bo id and end date
        // of the latest file on the wrapper, and runs a license validate-and-apply check on that
        // file. A forbidden result, or one flagged to show a message, returns the license message.
        List<DynamicObject> attFileList = getInstance().getEmployeeFileDyList(tranChangeWrapper, null);
        if(WTCCollections.isNotEmpty(attFileList)){
            //人员最近的考勤档案是否"停止考勤"
            if(!checkAttFileIfHaveStopAttTag(tranChangeWrapper,attFileList)){
                return ResManager.loadKDString("人员最晚的考勤档案未停止考勤，无需执行。", "CoordinationHelper_3",
                        "wtc-wtp-business");
            }
            // Index 0 is the latest-starting file only because checkAttFileIfHaveStopAttTag sorted
            // this same list in place just before, so the two calls must stay in this order.
            tranChangeWrapper.setRevertAttFileBoId(attFileList.get(0).getLong("boid"));
            tranChangeWrapper.setRevertAttFileEndDate(attFileList.get(0).getDate("enddate"));
            //预判许可是否允许
            Map<String, List<Long>> dealRes = AttFileCertService.getUpdateCertDealId(Collections.singletonList(attFileList.get(0)));
            Map<String, Object> checkRes = CertService.certControl("wtp","wtp_attfilebase", dealRes.get("add"), CertControlType.VALIDATORANDAPPLYCHECK);
            Map<String,String> msg = (Map<String,String>)checkRes.get("msg");
            if("FORBIDDEN".equals(msg.get("infoType")) || msg.get("showMessage").equals("true")){
                return msg.get("message");
            }
        }
        return null;
    }

    /**
     * create task before checkIfResignRetreatEvent or checkIfEntryRetreatEvent
     *
     * @param logDynamicObject  must
     * @param tranChangeWrapper must
     * @return null is successed
     */
    public String createCheck(DynamicObject logDynamicObject, TranChangeWrapper tranChangeWrapper) {
        // Takes msgaction from the log, reloading the log when it is unset. Action 1210 passes at
        // once and 1110 goes through resignRevertCheck. All other actions need an org on the log.
        // Except for person-change and resign messages they also need a coordination configuration
        // for the message code and org, whose id is kept on the wrapper. null means the check
        // passed.
        long msgActionId = WTCDynamicObjectUtils.getBaseDataId(logDynamicObject, "msgaction");
        if (msgActionId == 0L) {
            DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(logDynamicObject.getPkValue());
            msgActionId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "msgaction");
        }
        if (msgActionId == 1210L) {
            return null;
        }
        if (msgActionId == 1110L) {
            return resignRevertCheck(tranChangeWrapper);
        }
        if (logDynamicObject.get("org") == null || logDynamicObject.getLong("org") == 0) {
            return CoordinationKDString.cannotMapOrgId();
        }
        if (!checkIfPersonChange(tranChangeWrapper.getMsgSubNo()) && !checkIfResign(tranChangeWrapper.getMsgSubNo())) {
            DynamicObject confDy = CoordinationConfServiceImpl.getInstance()
                    .queryCoordinationConfByMsgSubNoAndOrg(logDynamicObject.getString("msgSubNo"), logDynamicObject.getLong("org"));
            if (confDy == null) {
                return CoordinationKDString.cannotFindRuleConf();
            }
            tranChangeWrapper.setConfigId(confDy.getLong("id"));
        }
        return null;
    }

    /**
     * save log, again update task status check
     *
     * @param checkMsg         checkMsg
     * @param logDynamicObject must
     */
    public void saveLog(DynamicObject logDynamicObject, String checkMsg) {
        // "success" clears the cause and marks task creation successful. Any other non-empty text
        // marks it failed, with the cause cut to 500 characters, so a 620-character message keeps
        // its first 500. null or empty leaves the status fields untouched. The log is saved in
        // every case.
        if ("success".equals(checkMsg)) {
            logDynamicObject.set("taskcreatefailcause", "");
            logDynamicObject.set("taskcreatestatus", TaskCreateStatusEnum.SUCCESS.getCode());
        } else if (!StringUtil.isEmpty(checkMsg)) {
            logDynamicObject.set("taskcreatefailcause", checkMsg);
            logDynamicObject.set("taskcreatestatus", TaskCreateStatusEnum.FAIL.getCode());
            String failCause = logDynamicObject.getString("taskcreatefailcause");
            if (WTCStringUtils.isNotEmpty(failCause) && failCause.length() > 500) {
                failCause = failCause.substring(0, 500);
                logDynamicObject.set("taskcreatefailcause", failCause);
            }
        }
        hrBaseServiceHelper.saveOne(logDynamicObject);
    }

    /**
     * Batch create task
     *
     * @param logDynamicObject logDynamicObject
     */
    public String createExecute(DynamicObject logDynamicObject, boolean ifManual, Map<String, Object> runResultMap) {
        // The lock key is the message-center bo id, taken from msgcenterbo_id or, when that is 0,
        // from msgcenterbo. Runs for the same message are therefore serialized for up to 300000 ms
        // (five minutes) of waiting, and try-with-resources releases the lock on every exit.
        Long msgCenterBoId = logDynamicObject.getLong("msgcenterbo_id");
        if (msgCenterBoId.equals(0L)) {
            msgCenterBoId = logDynamicObject.getLong("msgcenterbo");
        }
        try (DLock lock = DLock.create(String.valueOf(msgCenterBoId))) {
            if (!lock.tryLock(300000L)) {
                throw new KDBizException(TRY_LOG_TIME_OUT);
            }
            LOG.info("Coordination Log number {} executing.", logDynamicObject.getString("number"));
            //init wrapper
            TranChangeWrapper tranChangeWrapper = initTranChangeWrapper(logDynamicObject);
            // Automatic runs for the two retreat actions (1110 and 1210) return null here and
            // create nothing; only a manual run goes on to handle them.
            if (!ifManual && checkIfRetreatEvent(tranChangeWrapper)) {
                return null;
            }
            if (TaskCreateStatusEnum.SUCCESS.getCode().equals(logDynamicObject.get("taskcreatestatus"))) {
                return ResManager.loadKDString("该消息已存在协作任务，无法重复创建。", "CoordinationDefaultFactory_2",
                        "wtc-wtp-business",new Object[]{logDynamicObject.getString("number")});
            }
            //precreate task check
            if (coordinationPreCreateTaskCheck(logDynamicObject, tranChangeWrapper)) {
                return tranChangeWrapper.getCreateErrMsg();
            }
            String checkMsg = getInstance().createCheck(logDynamicObject, tranChangeWrapper);
            // The wrapper is serialized only after both checks, so the context stored on the log
            // carries the person, org, configuration id and changes that callCoordination later
            // rebuilds from.
            logDynamicObject.set("contextobject", SerializationUtils.toJsonString(tranChangeWrapper));
            if (StringUtil.isEmpty(checkMsg)) {
                //save logDynamicObject, again update task status check, create and execute task
                saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
                //create and execute task
                CoordinationTaskResponse coordinationTaskResponse = CoordinationTask.getInstance().createTask(logDynamicObject, ifManual);
                // Marked successful before execution, so a failure during execute still leaves the
                // status at success, and a later run is refused by the duplicate check above.
                saveLog(logDynamicObject, "success");
                CoordinationTask.getInstance().execute(coordinationTaskResponse, logDynamicObject);
                // Rollback results are copied only when the caller supplied a map to receive them.
                if (runResultMap != null && WTCCollections.isNotEmpty(coordinationTaskResponse.getRollbackResult())) {
                    runResultMap.putAll(coordinationTaskResponse.getRollbackResult());
                }
            } else {
                tranChangeWrapper.setCreateErrMsg(checkMsg);
                //save logDynamicObject with failMsg
                saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
            }

            return tranChangeWrapper.getCreateErrMsg();
        }
    }


    /**
     * Batch create task
     *
     * @param logDynamicObject logDynamicObject
     */
    public String createExecute(DynamicObject logDynamicObject, boolean ifManual) {
        // Same as the three-argument form without collecting rollback results.
        return createExecute(logDynamicObject, ifManual, null);
    }

    /**
     * returns true if the check fails
     *
     * @param logDynamicObject  logDynamicObject
     * @param tranChangeWrapper tranChangeWrapper
     * @return (必填)返回失败时会写入操作日志，成功时不会。
     */
    public boolean coordinationPreCreateTaskCheck(DynamicObject logDynamicObject, TranChangeWrapper tranChangeWrapper) {
        // Does work only when the log has no org yet; a log with an org returns false at once.
        // Each failure below sets the create error, sets tips type "0" (failures in the shift
        // branch likewise), saves the log and returns true, which makes createExecute stop and
        // return that text.
        if (logDynamicObject.get("org") == null || logDynamicObject.getLong("org") == 0) {
            //query check
            Map<String, Long> result = (Map<String, Long>)SerializationUtils.deSerializeFromBase64(logDynamicObject.getString("msgcontent"));
            Long recordId = result.get("recordId");
            if (recordId == null || recordId.equals(0L)) {
                tranChangeWrapper.setCreateErrMsg(ResManager.loadKDString("核心人力的事务变动ID为空或者为0，无法执行事务。", "MessageAccessor_0", "wtc-wtp-business"));
                tranChangeWrapper.setCreateTaskErrTipsType("0");
                saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
                return true;
            }
            //query hr data by recordId
            Map<String, Map<String, Object>> changeAll = (Map<String, Map<String, Object>>) WTCServiceHelper.invokeHRService("hpfs",
                    "IHPFSPersonChgService", "getChgInfoDetailByRecordId", new Object[]{recordId});
            //fill data
            Map<String, Map<String, List<Map<String, Object>>>> changeContent =
                    getInstance().getChangeContentByAll(changeAll);
            List<Map<String, Object>> attendNeedChange = getInstance().getAttendNeedChange(changeContent);
            tranChangeWrapper.setAttendNeedChange(attendNeedChange);
            //人员基本信息
            Map<String, Object> hrPiPerson = getInstance().getHrPiEntityChg(attendNeedChange, "hrpi_person", null);
            if (hrPiPerson == null) {
                tranChangeWrapper.setCreateErrMsg(ResManager.loadKDString("核心人力的事务变动对应人员信息为空，日志编码{0}。", "CoordinationHelper_6",
                        "wtc-wtp-business", new Object[]{tranChangeWrapper.getLogNo()}));
                tranChangeWrapper.setCreateTaskErrTipsType("0");
                saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
                return true;
            }
            tranChangeWrapper.setHrPiPerson(hrPiPerson);
            tranChangeWrapper.setPersonIndexId((Long) hrPiPerson.get("personindexid"));
            tranChangeWrapper.setPersonId((Long) hrPiPerson.get("boid"));
            //生效日期
            Date effectTime = new Date((Long) changeAll.get("data").get("effectTime"));
            tranChangeWrapper.setEffectTime(effectTime);
            //事件订阅编码，入职事件，离职事件，档案变更，内部调岗，外部调岗，使用消息订阅的消息事项编码
            String msgSubNo = logDynamicObject.getString("msgsubno");
            tranChangeWrapper.setMsgSubNo(msgSubNo);
            DynamicObject currentAttFile = null;
            // invoke attendFile by personId and effect time
            if (!checkIfEntry(msgSubNo)) {
                currentAttFile = initCurrentAttFile(tranChangeWrapper);
                if (currentAttFile == null) {
                    // initCurrentAttFile may already have set a more specific reason, such as
                    // several files on the effect date, which is kept instead of the generic
                    // no-file text.
                    if (WTCStringUtils.isEmpty(tranChangeWrapper.getCreateErrMsg())) {
                        tranChangeWrapper.setCreateErrMsg(AttFileKDString.noFile());
                        tranChangeWrapper.setCreateTaskErrTipsType("0");
                    }
                    saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
                    return true;
                }
                if (checkIfRetreatEvent(tranChangeWrapper)) {
                    long boId = currentAttFile.getLong("boid");
                    Map<Long, List<String>> resultMsgMap = Maps.newHashMapWithExpectedSize(16);
                    resultMsgMap.put(boId, new ArrayList<>());
                    List<String> tips = resultMsgMap.get(boId);
                    if (!CollectionUtils.isEmpty(tips)) {
                        tranChangeWrapper.setCreateErrMsg(tips.get(0));
                        tranChangeWrapper.setCreateTaskErrTipsType("2");
                        saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
                        return true;
                    }
                }
            }
            //if revert event use currentAttFile, else use the new empPosOrgRel change
            List<Map<String, Object>> newEmpPosOrgRelChgList = null;
            if (!checkIfRetreatEvent(tranChangeWrapper)) {
                //init adminOrg
                //initNewEmpPosOrgRel
                newEmpPosOrgRelChgList = getInstance().getNewEmpPosOrgRelList(tranChangeWrapper.getAttendNeedChange());
                if (WTCCollections.isNotEmpty(newEmpPosOrgRelChgList)) {
                    Map<String, Object> newEmpPosOrgChgRel = newEmpPosOrgRelChgList.get(0);
                    Long newEmpPosOrgRelId = (Long) newEmpPosOrgChgRel.get("idafter");
                    tranChangeWrapper.setNewEmpPosOrgRelId(newEmpPosOrgRelId);
                    List<Map<String, Object>> newEmpPosOrgRelList = (List<Map<String, Object>>)getInstance().invokeHRMPService("hrpi_empposorgrel", newEmpPosOrgRelId);
                    if (WTCCollections.isNotEmpty(newEmpPosOrgRelList)) {
                        List<Map<String,Object>> newEmpPosOrgRelCurrentList = newEmpPosOrgRelList.stream()
                                .filter(hr->(Boolean) hr.get("iscurrentversion"))
                                .collect(Collectors.toList());
                        if (WTCCollections.isNotEmpty(newEmpPosOrgRelCurrentList)) {
                            if(newEmpPosOrgRelCurrentList.size()>1){
                                tranChangeWrapper.setCreateErrMsg(ResManager.loadKDString("根据boID = {0} 查询核心人力{1}实体返回多条数据，数据错误，协同失败。", "CoordinationHelper_2",
                                        "wtc-wtp-business",new Object[]{newEmpPosOrgRelId,"hrpi_empposorgrel"}));
                                tranChangeWrapper.setCreateTaskErrTipsType("0");
                                saveLog(logDynamicObject, tranChangeWrapper.getCreateErrMsg());
                                return true;
                            }
                            Map<String, Object> newEmpPosOrgRel = newEmpPosOrgRelCurrentList.get(0);
                            tranChangeWrapper.setNewEmpPosOrgRel(newEmpPosOrgRel);
                            Long orgId = getInstance().getOrgIdByEmpPosOrgRel(newEmpPosOrgRel);
                            tranChangeWrapper.setNewOrgId(orgId);
                            // Writing the org onto the log is what lets createCheck's org test and
                            // configuration lookup pass afterwards.
                            logDynamicObject.set("org",orgId);
                        }
                    }
                } else if (currentAttFile!=null) {
                    initOrgIdByCurrentFile(currentAttFile, tranChangeWrapper, logDynamicObject);
                }
            } else if (currentAttFile!=null) {
                initOrgIdByCurrentFile(currentAttFile, tranChangeWrapper, logDynamicObject);
            }
        }
        return false;
    }

    /**
     * Reuses the wrapper serialized on the log when there is one, so a rerun keeps earlier
     * results. The action id and log number are refreshed from the log every time.
     */
    public TranChangeWrapper initTranChangeWrapper(DynamicObject logDynamicObject) {
        String contextObjStr = logDynamicObject.getString("contextobject");
        TranChangeWrapper tranChangeWrapper;
        if (StringUtil.isEmpty(contextObjStr)) {
            tranChangeWrapper = new TranChangeWrapper();
        } else {
            tranChangeWrapper = SerializationUtils.fromJsonString(contextObjStr, TranChangeWrapper.class);
        }
        tranChangeWrapper.setMsgActionId(WTCDynamicObjectUtils.getBaseDataId(logDynamicObject, "msgaction"));
        tranChangeWrapper.setLogNo(logDynamicObject.getString("number"));
        return tranChangeWrapper;
    }

    private void initOrgIdByCurrentFile(DynamicObject currentAttFile,TranChangeWrapper tranChangeWrapper,DynamicObject logDynamicObject){
        // Maps the current file's admin org to an HR business unit and records it on both the
        // wrapper and the log.
        Long orgId = getInstance().getOrgIdByEmpPosOrgRel(currentAttFile.getLong("adminorg_id"));
        tranChangeWrapper.setNewOrgId(orgId);
        logDynamicObject.set("org",orgId);
    }

    /**
     * True for action 1110, tested by checkIfResignRetreatEvent, and for 1210, tested by
     * checkIfEntryRetreatEvent.
     */
    private boolean checkIfRetreatEvent(TranChangeWrapper tranChangeWrapper){
        if (checkIfResignRetreatEvent(tranChangeWrapper)||checkIfEntryRetreatEvent(tranChangeWrapper)){
            return true;
        }
        return false;
    }

    private boolean checkIfResignRetreatEvent(TranChangeWrapper tranChangeWrapper){
        return tranChangeWrapper.getMsgActionId()==1110L;
    }

    private boolean checkIfEntryRetreatEvent(TranChangeWrapper tranChangeWrapper){
        return tranChangeWrapper.getMsgActionId()==1210L;
    }

    /**
     * findCurrentAttFile by personId and effect time
     *
     * @param tranChangeWrapper tranChangeWrapper
     * @return attFile
     */
    public DynamicObject initCurrentAttFile(TranChangeWrapper tranChangeWrapper) {
        // Retreat messages search without a date and take the latest-starting file. Other messages
        // search on the effect date. More than one file there sets a create error and returns
        // null; exactly one is returned; none returns null.
        Date queryDate = tranChangeWrapper.getEffectTime();
        if (checkIfRetreatEvent(tranChangeWrapper)) {
            queryDate = null;
        }
        List<DynamicObject> attFileList = getInstance().getEmployeeFileDyList(tranChangeWrapper, queryDate);
        DynamicObject currentAttFile = null;
        if (WTCCollections.isNotEmpty(attFileList)) {
            if (checkIfRetreatEvent(tranChangeWrapper)) {
                sortAttFileList(attFileList);
                currentAttFile = attFileList.get(0);
            } else if (attFileList.size() > 1) {
                String dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(tranChangeWrapper.getEffectTime());
                tranChangeWrapper.setCreateErrMsg(ResManager.loadKDString("该人员在{0}存在两条以上档案，无法协同。", "CoordinationDefaultFactory_0", "wtc-wtp-business",new Object[]{dateStr}));
            } else {
                currentAttFile = attFileList.get(0);
            }
        }
        return currentAttFile;
    }

    /**
     * Reports a duplicate when another enabled configuration, excluding this one by id, has the
     * same org and message subscriber; returns null when there is none.
     */
    public String orgAndMsgSubscriberUniqueValidate(DynamicObject dy) {
        QFilter qFilter = new QFilter("org", "=", dy.getLong("org.id"));
        qFilter.and(new QFilter("msgsubscriber", "=", dy.getLong("msgsubscriber.id")));
        qFilter.and(new QFilter("id", "!=", dy.getPkValue()));
        qFilter.and(new QFilter("enable", "=", "1"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_coordinationconf");
        boolean exists = helper.isExists(qFilter);
        if (exists) {
            return ResManager.loadKDString("不可创建重复的已订阅业务事件。",
                    "CoordinationHelper_7", "wtc-wtp-business");
        }
        return null;
    }

    /**
     * True for any of the three revise subscription codes and false for everything else, including
     * null.
     */
    public boolean isReviseEvent(String msgSubNo){
        if(SubscribeEnum.EMPENTREL_REVISE.getCode().equals(msgSubNo)
                || SubscribeEnum.TRIALPERIOD_REVISE.getCode().equals(msgSubNo)
                || SubscribeEnum.EMPPOSORGREL_REVISE.getCode().equals(msgSubNo)){
            return true;
        }
        return false;
    }
}
