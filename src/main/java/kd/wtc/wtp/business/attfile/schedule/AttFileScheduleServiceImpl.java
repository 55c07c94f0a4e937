/*
 * Saves, adds and deletes the schedule records of attendance files through the history-version
 * services, behind one shared instance. saveAttFileSchedule builds one history batch per schedule
 * kind via AttFileScheduleBusiness.genNewFileSchDy and saves all batches in one call under one
 * event id. It then adds work-schedule rows to the caller's roster-sync list and runs the
 * attendance-period check. The add methods copy incoming records before saving, and deleteOp turns
 * record ids into boids before deleting.
 */
package kd.wtc.wtp.business.attfile.schedule;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * 考勤档案的排班接口
 */
@SuppressWarnings("all")
public class AttFileScheduleServiceImpl implements IAttFileScheduleService {


    /**
     * The holder class, and with it the instance, is initialized on the first getInstance call.
     * Java class initialization makes that creation happen once even under concurrent calls.
     */
    private static class SingletonInstance {
        private static final AttFileScheduleServiceImpl singleton = new AttFileScheduleServiceImpl();
    }

    public static AttFileScheduleServiceImpl getInstance() {
        return AttFileScheduleServiceImpl.SingletonInstance.singleton;
    }


    /**
     * Empty input returns at once and leaves rosterSynDataList untouched. Otherwise
     * rosterSynDataList must be non-null whenever work-schedule rows are produced, since they are
     * appended to it. A null or zero eventId is replaced by a fresh global id shared by every
     * batch below.
     */
    @Override
    public void saveAttFileSchedule(DynamicObject[] fileEntities, Long eventId, List<Map<String, String>> rosterSynDataList) {
        if (fileEntities == null || fileEntities.length == 0) {
            return;
        }

        if (eventId == null || eventId == 0) {
            eventId = DB.genGlobalLongId();
        }
        List<Map<String, String>> dataList = null;
        //遍历保存考勤档案和排班关联的表

        List<HisVersionParamBo> listHisVersionParamBo = Lists.newArrayListWithCapacity(AttFileScheduleEnum.values().length);
        for (AttFileScheduleEnum scheduleEnum : AttFileScheduleEnum.values()) {
            HisVersionParamBo hisVersionParamBo = getAttFileHisVersionParamBo(fileEntities, scheduleEnum);
            if(hisVersionParamBo != null){
                listHisVersionParamBo.add(hisVersionParamBo);
                // Only the WS kind feeds roster sync, so dataList stays null when no file carries
                // a work schedule.
                if(scheduleEnum==AttFileScheduleEnum.WS){
                   dataList= AttFileScheduleBusiness.getSyncRosterParam(hisVersionParamBo.getHisDyns());
                }
            }
        }
        if(WTCCollections.isNotEmpty(listHisVersionParamBo)){
            // All kinds go to the store in a single call with the one event id.
            WTCCommonHisService.batchSaveTimeHisModelData(listHisVersionParamBo,eventId);
        }
        if (dataList != null && !dataList.isEmpty()) {
            rosterSynDataList.addAll(dataList);
        }



        //考勤期间校验
        Set<Long> checkParam = AttFileScheduleCheckHelper.getInstance().getCheckParam(fileEntities);
        // The period check runs only after saving, on parameters taken from the same file
        // entities.
        AttFileScheduleCheckHelper.getInstance().attPeriodCheck(checkParam);

    }



    /**
     * Maps each record's attfilevid to its work-schedule id, with later duplicates overwriting
     * earlier ones. A null or empty array gives null, not an empty map.
     */
    private Map<Long, Long> getAttFileIdAndWSIDMap(DynamicObject[] hisDyArr) {
        if (hisDyArr == null || hisDyArr.length <= 0) {
            return null;
        }
        Map<Long, Long> requestMap = Maps.newHashMapWithExpectedSize(hisDyArr.length);
        for (DynamicObject dy : hisDyArr) {
           requestMap.put(dy.getLong("attfilevid"), dy.getLong(AttFileScheduleEnum.WS.getKey() + "." + "id"));
        }
        return requestMap;
    }

    /**
     * Each record is copied into a fresh instance of its type without its id. Records not loaded
     * from the database pass their id to the copy, and after the save the copy's id is written
     * back to them. The entity name comes from the first element, so an empty array saves nothing.
     */
    @Override
    public void addAttFileBaseSchedule(DynamicObject[] scheduleEntities, Long mainBoId) {
        DynamicObject[] newDys = new DynamicObject[scheduleEntities.length];
        for (int i = 0; i < newDys.length; i++) {
            newDys[i] = (DynamicObject) scheduleEntities[i].getDataEntityType().createInstance();
        }
        for (int i = 0; i < newDys.length; i++) {
            HRDynamicObjectUtils.copy(scheduleEntities[i], newDys[i], Sets.newHashSet("id"));
            if (!scheduleEntities[i].getDataEntityState().getFromDatabase()) {
                newDys[i].set("id", scheduleEntities[i].get("id"));
            }
        }
        // 保存考勤档案基础信息
        WTCCollectionIndexUtil.getEleFromArr(scheduleEntities, 0)
                .ifPresent(ele -> WTCCommonHisService.saveTimeHisModelData(newDys, ele.getDataEntityType().getName(), mainBoId,
                        Boolean.FALSE, Boolean.TRUE));
        for (int i = 0; i < newDys.length; i++) {
            if (!scheduleEntities[i].getDataEntityState().getFromDatabase()) {
                scheduleEntities[i].set("id", newDys[i].get("id"));
            }
        }
    }

    @Override
    public void addAttFileRuleSchedule(DynamicObject[] scheduleEntities, Long mainBoId, String isAddNew, String importType) {
        if (scheduleEntities == null || scheduleEntities.length == 0) {
            return;
        }
        List<DynamicObject> saveList = Lists.newArrayListWithExpectedSize(scheduleEntities.length);//需要保存的dynamic
        // All records must share the first record's type, whose name selects both the helper and
        // the save target.
        String name = scheduleEntities[0].getDynamicObjectType().getName();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(name);
        // Under importType "new" the records are saved as given. Otherwise each is copied into an
        // empty object of the same type through AttFileHelper.copySaveNotTimeHisModelData with
        // isAddNew.
        if ("new".equals(importType)) {
            saveList = Arrays.stream(scheduleEntities).collect(Collectors.toList());
        } else {
            //判断规则是否改变
            for (DynamicObject scheduleEntity : scheduleEntities) {
                DynamicObject emptyDynamicObject = serviceHelper.generateEmptyDynamicObject();
                AttFileHelper.copySaveNotTimeHisModelData(scheduleEntity, emptyDynamicObject, isAddNew);
                saveList.add(emptyDynamicObject);
            }
        }
        WTCCommonHisService.saveNotTimeHisModelData(saveList, null, scheduleEntities[0].getDataEntityType().getName(), mainBoId);
    }

    @Override
    public void queryAttFileSchedule(List<Long> attFileIds) {

    }

    /**
     * Reads the stored boid for each given id and deletes by those boids, so ids with no stored
     * row contribute nothing. Every record must share the first one's entity type.
     */
    @Override
    public void deleteOp(DynamicObject[] scheduleEntities) {
        if (ArrayUtils.isEmpty(scheduleEntities)) {
            return;
        }

        List<Long> ids = Arrays.stream(scheduleEntities).map(dataEntity -> dataEntity.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", ids);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(scheduleEntities[0].getDataEntityType().getName());
        DynamicObject[] dys = helper.queryOriginalArray("boid", new QFilter[]{qFilter});
        List<Long> boIdList = Arrays.stream(dys).map(dy -> dy.getLong("boid")).collect(Collectors.toList());
        WTCCommonHisService.deleteBo(scheduleEntities[0].getDataEntityType().getName(), boIdList);
    }

    /**
     * 考勤档案HisVersionParamBo
     */
    private HisVersionParamBo getAttFileHisVersionParamBo(DynamicObject[] fileEntities, AttFileScheduleEnum scheduleEnum){
        List<DynamicObject> dynamicObjectList = Lists.newArrayList();
        // One id per file entity is generated up front and paired by index. Ids of files that
        // yield no record go unused.
        long[] genLongIds = ORM.create().genLongIds(scheduleEnum.getPageId(), fileEntities.length);
        int size=fileEntities.length;
        for (int i = 0; i < size; i++) {
            DynamicObject fileEntity = fileEntities[i];
            DynamicObject scheduleDy = AttFileScheduleBusiness.genNewFileSchDy(scheduleEnum, genLongIds[i], fileEntity);
            if (scheduleDy != null) {
                dynamicObjectList.add(scheduleDy);
            }
        }
        // With no records it returns null and the caller adds no batch. Otherwise the batch gets
        // the kind's page id, a fresh main bo id and the save-version operation type.
        if(dynamicObjectList.isEmpty()){
            return null;
        }else{
            DynamicObject[] scheduleHisDynamicObjects = new DynamicObject[dynamicObjectList.size()];
            dynamicObjectList.toArray(scheduleHisDynamicObjects);
            HisVersionParamBo hisVersionParamBo =new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(scheduleHisDynamicObjects);
            hisVersionParamBo.setEntityNumber(scheduleEnum.getPageId());
            hisVersionParamBo.setMainBoId(DB.genGlobalLongId());
            hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
            return hisVersionParamBo;
        }

    }


}
