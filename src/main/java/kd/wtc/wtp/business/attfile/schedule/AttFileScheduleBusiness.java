/*
 * Fills and links the date and version fields of schedule records tied to an attendance file,
 * builds new schedule records from a file entity, and turns work-schedule rows into roster-sync
 * requests and check messages. genNewFileSchDy runs once per schedule kind when a file is saved
 * and uses setOrgDy to fill the org. getSyncRosterParam feeds fileSyncRoster, which calls the
 * remote IScheduleService only when there is something to send. validateWsSchedule sends one check
 * request per work-schedule row and reduces the results to one message through
 * getValidateResMapStr. Every method is static and keeps no state between calls.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.workschedule.AttFileWorkScheduleService;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 考勤档案排班业务处理
 */
@SuppressWarnings("all")
public class AttFileScheduleBusiness {

    private static final Log log = LogFactory.getLog(AttFileScheduleBusiness.class);

    /**
     * Only a missing end date is replaced, with WTCDateUtils.getMaxEndDate(). An end date already
     * present is left untouched, so a second call changes nothing.
     */
    public static void setPlanEndDate(DynamicObject scheduleDy) {
        Date currEndDate = scheduleDy.getDate("enddate");
        if (currEndDate == null) {
            scheduleDy.set("enddate", WTCDateUtils.getMaxEndDate());
        }
    }

    /**
     * Finds the file's versions by the record's attfileid.id and takes the first one flagged as
     * current. Its startdate and enddate fill bsed and bsled, each only where that field is still
     * null. If the map has no entry for the file, or no version is current, the record stays as it
     * was.
     */
    public static void setStartEndDate(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject scheduleDy) {
        long attFileId = scheduleDy.getLong("attfileid.id");
        List<DynamicObject> attFileVidList = attFileGroupMap.get(attFileId);
        if (!CollectionUtils.isEmpty(attFileVidList)) {
            List<DynamicObject> boDyList = attFileVidList.stream().filter(info -> Boolean.TRUE.equals(info.getBoolean("iscurrentversion"))).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(boDyList)) {
                DynamicObject attFileDy = boDyList.get(0);
                if (attFileDy != null) {
                    if (scheduleDy.getDate("bsed") == null) {
                        scheduleDy.set("bsed", attFileDy.getDate("startdate"));
                    }
                    if (scheduleDy.getDate("bsled") == null) {
                        scheduleDy.set("bsled", attFileDy.getDate("enddate"));
                    }
                }
            }
        }
    }

    /**
     * Points attfilevid at the first non-current version whose bsed..bsled range contains the
     * record's end date, with both ends inclusive. For example, take a current version spanning
     * days 1 to 10 and a non-current one spanning days 11 to 30: an end date of day 15 selects the
     * second. With no such version, attfilevid is left as it was.
     */
    public static void setEndDateAttFileVid(Map<Long, List<DynamicObject>> attFileGroupMap, DynamicObject scheduleDy, String pageId) {
        //查询wtp_attfilebase
        HRBaseServiceHelper fileHRBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
        long attFileBoId = scheduleDy.getLong("attfileid.id");
        List<DynamicObject> attFileDyList = attFileGroupMap.get(attFileBoId);
        if (!CollectionUtils.isEmpty(attFileDyList)) {
            // The end-date field name depends on the page id. false selects the end field,
            // matching genNewFileSchDy, which passes true for the start field and false for the
            // end field.
            Date endDate = scheduleDy.getDate(AttFileScheduleEnum.getDateStrByPageId(false, pageId));
            //获取非当前版本中包含结束日期的版本
            List<DynamicObject> attFileVidList = attFileDyList.stream().filter(info -> Boolean.FALSE.equals(info.getBoolean("iscurrentversion")))
                    .filter(item -> endDate.compareTo(item.getDate("bsed")) >= 0 && endDate.compareTo(item.getDate("bsled")) <= 0).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(attFileVidList)) {
                // Only the id is set on the referenced version object, so it carries no other
                // version fields.
                DynamicObject dynamicObject = fileHRBaseServiceHelper.generateEmptyDynamicObject();
                dynamicObject.set("id", attFileVidList.get(0).getLong("id"));
                scheduleDy.set("attfilevid", dynamicObject);
            }
        }
    }

    /**
     * Returns null when the file entity's type has no property named by the enum key, when that
     * value is null, or, for CARD, when the string is empty. Otherwise it returns a new record of
     * the enum's page type with the schedule value, the file's bsed/bsled, the given id, org, file
     * links and attend status.
     */
    public static DynamicObject genNewFileSchDy(AttFileScheduleEnum scheduleEnum, long genLongId, DynamicObject fileEntity) {
        long orgId = WTCDynamicObjectUtils.getBaseDataId(fileEntity, "org");
        if (fileEntity.getDataEntityType().getProperties().containsKey(scheduleEnum.getKey()) && fileEntity.get(scheduleEnum.getKey()) != null) {
            if (scheduleEnum == AttFileScheduleEnum.CARD) {
                if (HRStringUtils.isEmpty((String) fileEntity.get(scheduleEnum.getKey()))) {
                    return null;
                }
            }
            DynamicObject scheduleDy = new DynamicObject(MetadataServiceHelper.getDataEntityType(scheduleEnum.getPageId()));
            Object sch = fileEntity.get(scheduleEnum.getKey());
            IDataEntityProperty iDataEntityProperty = scheduleDy.getDataEntityType().getProperties().get(scheduleEnum.getKey());
            // A base-data property is given an object, so a Long value is wrapped in an empty
            // object of the property's base entity with only its id set.
            if (iDataEntityProperty instanceof BasedataProp) {
                if (sch instanceof Long) {
                    String baseEntityId = ((BasedataProp) iDataEntityProperty).getBaseEntityId();
                    HRBaseServiceHelper schServiceHelper = new HRBaseServiceHelper(baseEntityId);
                    DynamicObject emptyDynamicObject = schServiceHelper.generateEmptyDynamicObject();
                    emptyDynamicObject.set("id", sch);
                    sch = emptyDynamicObject;
                }
            }
            scheduleDy.set(scheduleEnum.getKey(), sch);
            scheduleDy.set(AttFileScheduleEnum.getDateStrByPageId(true, scheduleEnum.getPageId()), fileEntity.getDate("bsed"));
            scheduleDy.set(AttFileScheduleEnum.getDateStrByPageId(false, scheduleEnum.getPageId()), fileEntity.getDate("bsled"));
            scheduleDy.set("id", genLongId);
            setOrgDy(orgId, scheduleDy);
            if (!scheduleEnum.isTimeHis()) {
                scheduleDy.set("busistatus", "1");
            }
            // attfileid refers to the file's boid, not its version id, and carries the file's org,
            // which getSyncRosterParam later reads as attfileid.org.
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtp_attfilebase");
            DynamicObject fileDySet = hrBaseServiceHelper.generateEmptyDynamicObject();
            fileDySet.set("id", fileEntity.getLong("boid"));
            fileDySet.set("org", fileEntity.get("org"));
            scheduleDy.set("attfileid", fileDySet);
            long fileId = fileEntity.getLong("id");
            // A file without an id gets one here, written back onto the file entity itself. This
            // method runs once per schedule kind for the same file, so the later kinds see that id
            // and all records of one file share one attfilevid.
            if (fileId == 0) {
                fileEntity.set("id", ID.genLongId());
            }
            scheduleDy.set("attfilevid", fileEntity.getLong("id"));
            scheduleDy.set("attendstatus", fileEntity.getString("atttag.attendstatus"));
            return scheduleDy;
        }
        return null;
    }

    /**
     * Sets org to an empty base-data object holding only orgId when the record's org property is
     * base data, and to the raw long otherwise, so either kind of schedule type accepts it.
     */
    public static void setOrgDy(long orgId, DynamicObject scheduleDy) {
        IDataEntityProperty orGDataEntityProperty = scheduleDy.getDataEntityType().getProperties().get("org");
        if (orGDataEntityProperty instanceof BasedataProp) {
            String baseEntityId = ((BasedataProp) orGDataEntityProperty).getBaseEntityId();
            HRBaseServiceHelper orgServiceHelper = new HRBaseServiceHelper(baseEntityId);
            DynamicObject emptyDynamicObject = orgServiceHelper.generateEmptyDynamicObject();
            emptyDynamicObject.set("id", orgId);
            scheduleDy.set("org", emptyDynamicObject);
        } else {
            scheduleDy.set("org", orgId);
        }
    }


    /**
     * 获取同步排班表数据
     */
    public static List<Map<String, String>> getSyncRosterParam(DynamicObject[] attFileSchDys) {
        // Only records whose entity type name starts with the WS page id become requests; a null
        // array gives an empty list. Each map holds the file boid, its org id, the work schedule
        // id and bsed/bsled as yyyy-MM-dd strings.
        List<Map<String, String>> dataList = new ArrayList<>();
        if (attFileSchDys != null) {
            for (DynamicObject dataEntity : attFileSchDys) {
                if (dataEntity.getDataEntityType().getName().startsWith(AttFileScheduleEnum.WS.getPageId())) {
                    Map<String, String> map = Maps.newHashMap();
                    map.put("attFileBoId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid")));
                    map.put("orgId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfileid.org")));
                    map.put("startDate", WTCDateUtils.date2Str(dataEntity.getDate("bsed"), "yyyy-MM-dd"));
                    map.put("endDate", WTCDateUtils.date2Str(dataEntity.getDate("bsled"), "yyyy-MM-dd"));
                    map.put("workSchId", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(dataEntity, AttFileScheduleEnum.WS.getKey())));
                    dataList.add(map);
                }
            }
        }
        return dataList;
    }

    public static Object fileSyncRoster(boolean async, List<Map<String, String>> reqDataMap) {
        // Null or empty input returns null without any remote call. Otherwise the result of
        // IScheduleService.syncRosterByAttFile is returned as is.
        if (WTCCollections.isNotEmpty(reqDataMap)) {
            return WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "syncRosterByAttFile",
                    new Object[]{async, reqDataMap});
        }
        return null;
    }

    public static Object fileSyncRoster(boolean async, List<Map<String, String>> reqDataMap, Map<String, String> customParam) {
        // A third map is always passed, possibly empty. It gets
        // wtc_roster_control_file_version_right set to "false" only when customParam maps the key
        // fromcoordination to the string fromcoordination.
        if (WTCCollections.isNotEmpty(reqDataMap)) {
            Map<String, Object> cusHashMap = new HashMap<>();
            if (WTCCollections.isNotEmpty(customParam) && "fromcoordination".equals(customParam.get("fromcoordination"))) {
                cusHashMap.put("wtc_roster_control_file_version_right", "false");
            }
            return WTCServiceHelper.invokeWtcWtsBizService("IScheduleService", "syncRosterByAttFile",
                    new Object[]{async, reqDataMap, cusHashMap});
        }
        return null;
    }

    private static void validateWs(Set<Long> attFileBoIds) {
        // Builds the same check requests as validateWsSchedule and runs the check, but drops the
        // resulting message.
        Map<Long, List<DynamicObject>> attFileWsDyMap = queryAttFileIfFirstAddWs(attFileBoIds);
        Map<Long, String> nameMap = Maps.newHashMapWithExpectedSize(attFileWsDyMap.size());
        Map<Long, List<AttFileWorkSchCheckReq>> workSchCheckReqsMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        for (Map.Entry<Long, List<DynamicObject>> attFileWsEntry : attFileWsDyMap.entrySet()) {
            List<AttFileWorkSchCheckReq> attFileWorkSchCheckReqs = workSchCheckReqsMap.computeIfAbsent(attFileWsEntry.getKey()
                    , key -> Lists.newArrayList());
            for (DynamicObject dataEntity : attFileWsEntry.getValue()) {
                // The last row of each file sets that file's number in nameMap.
                nameMap.put(attFileWsEntry.getKey(), dataEntity.getString("attfileid.number"));
                long wsId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, AttFileScheduleEnum.WS.getKey());
                AttFileWorkSchCheckReq attFileWorkSchCheckReq = new AttFileWorkSchCheckReq();
                attFileWorkSchCheckReq.setScheduleId(wsId);
                attFileWorkSchCheckReq.setStartDate(dataEntity.getDate("bsed"));
                Date bsled = dataEntity.getDate("bsled");
                attFileWorkSchCheckReq.setEndDate(bsled);
                // A row with no end date, or with exactly the far-future end date written here, is
                // flagged latest.
                if (bsled == null || "2999-12-31".equals(WTCDateUtils.date2Str(bsled, "yyyy-MM-dd"))) {
                    attFileWorkSchCheckReq.setLatest(true);
                }
                attFileWorkSchCheckReqs.add(attFileWorkSchCheckReq);
            }
        }
        //进行工作制校验
        Map<Long, AttFileWorkSchCheckRes> validateResMap = AttFileWorkScheduleService.getInstance().checkAttFileWorkSchedule(workSchCheckReqsMap);
        getValidateResMapStr(validateResMap, nameMap);
    }

    public static String validateWsSchedule(Set<Long> attFileBoIds){
        // Returns the joined check messages for the given file boids, or an empty string when no
        // check fails with a message.
        Map<Long, List<DynamicObject>> attFileWsDyMap = queryAttFileIfFirstAddWs(attFileBoIds);
        Map<Long, String> nameMap = Maps.newHashMapWithExpectedSize(attFileWsDyMap.size());
        Map<Long, List<AttFileWorkSchCheckReq>> workSchCheckReqsMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        for (Map.Entry<Long, List<DynamicObject>> attFileWsEntry : attFileWsDyMap.entrySet()) {
            List<AttFileWorkSchCheckReq> attFileWorkSchCheckReqs = workSchCheckReqsMap.computeIfAbsent(attFileWsEntry.getKey()
                    , key -> Lists.newArrayList());
            for (DynamicObject dataEntity : attFileWsEntry.getValue()) {
                nameMap.put(attFileWsEntry.getKey(), dataEntity.getString("attfileid.number"));
                long wsId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, AttFileScheduleEnum.WS.getKey());
                AttFileWorkSchCheckReq attFileWorkSchCheckReq = new AttFileWorkSchCheckReq();
                attFileWorkSchCheckReq.setScheduleId(wsId);
                attFileWorkSchCheckReq.setStartDate(dataEntity.getDate("bsed"));
                Date bsled = dataEntity.getDate("bsled");
                attFileWorkSchCheckReq.setEndDate(bsled);
                if (bsled == null || "2999-12-31".equals(WTCDateUtils.date2Str(bsled, "yyyy-MM-dd"))) {
                    attFileWorkSchCheckReq.setLatest(true);
                }
                attFileWorkSchCheckReqs.add(attFileWorkSchCheckReq);
            }
        }
        //进行工作制校验
        Map<Long, AttFileWorkSchCheckRes> validateResMap = AttFileWorkScheduleService.getInstance().checkAttFileWorkSchedule(workSchCheckReqsMap);
        return getValidateResMapStr(validateResMap, nameMap);
    }
    @Deprecated
    public static void handleValidateResMap(Map<Long, AttFileWorkSchCheckRes> validateResMap, Map<Long, String> nameMap) {
    }



    /**
     * Only a failed result contributes, and only its first message; a failure with no messages
     * adds nothing. Two failed files with messages [a, b] and [c] give "a\nc".
     */
    public static String getValidateResMapStr(Map<Long, AttFileWorkSchCheckRes> validateResMap, Map<Long, String> nameMap) {
        List<String> errMsgs = Lists.newArrayList();
        for (Map.Entry<Long, AttFileWorkSchCheckRes> entry : validateResMap.entrySet()) {
            if (!entry.getValue().isSuccess()) {
                List<String> messages = entry.getValue().getMessages();
                if (CollectionUtils.isEmpty(messages)) {
                    continue;
                }
                errMsgs.add(messages.get(0));
            }
        }
        if (WTCCollections.isNotEmpty(errMsgs)) {
            return String.join("\n", errMsgs);

        }
        return "";
    }

    //查询添加工作制的视图
    private static Map<Long, List<DynamicObject>> queryAttFileIfFirstAddWs(Set<Long> attFileBoIdSet) {

        // Selects only the work-schedule id, file name, file number, file link and date range,
        // without loading full objects. Callers read the returned map as file boid to that file's
        // work-schedule rows.
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setLoad(Boolean.FALSE);
        attFileScheduleQueryParam.setFileBoIdSet(attFileBoIdSet);
        attFileScheduleQueryParam.setProperties("ws,attfileid.name  name, attfileid.number ,attfileid,bsed,bsled");
        // The class is written with its package because it shares its simple name with the
        // AttFileScheduleServiceImpl declared in this package.
        Map<Long, List<DynamicObject>> wsMap = kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.WS, attFileScheduleQueryParam);
        return wsMap;
    }

}
