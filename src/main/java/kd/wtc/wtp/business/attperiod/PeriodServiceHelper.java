/*
 * Persists and maintains personal attendance period rows (wtp_perattperiod) and period-sync result
 * rows (wtp_periodsynresult) through HRBaseServiceHelper. savePerPeriodDynData is the combined
 * entry point. It saves period entities through savePerPeriodData, which also invalidates the
 * affected confirm records, and then hands period-cut sets to PerAttPeriodDataService. The other
 * methods are independent lookups and updates: reading and updating sync result rows by task,
 * resolving attendance file ids for a rerun, filtering period ids by whether other data references
 * them, and resetting period business status from "1" to "0". No state is kept between calls, and
 * each method builds its own helpers.
 */
package kd.wtc.wtp.business.attperiod;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskBusinessStatusEnum;
import kd.wtc.wtbs.business.util.BaseDataUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;

public class PeriodServiceHelper {

    private static final Log LOG = LogFactory.getLog(PeriodServiceHelper.class);

    /**
     * Gets the instance from WTCAppContextHelper.getBean. The save methods below call through this
     * instance rather than through this.
     */
    public static PeriodServiceHelper getInstance(){
        return WTCAppContextHelper.getBean(PeriodServiceHelper.class);
    }

    /**
     * Each part is skipped on its own when its argument is empty, so a call with only cut data
     * saves no period rows. Periods are always saved before cut data.
     */
    public void savePerPeriodDynData(List<PerPeriodEntity> perPeriodEntityList, Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap) {
        PeriodServiceHelper instance = PeriodServiceHelper.getInstance();
        if(!CollectionUtils.isEmpty(perPeriodEntityList)){
            instance.savePerPeriodData(perPeriodEntityList);
        }
        if(!CollectionUtils.isEmpty(periodCutTypeEnumSetMap)){
            instance.savePeriodCutData(periodCutTypeEnumSetMap);
        }
    }

    /**
     * Each entry is handed whole to saveAndDeleteCutData along with its cut type. The order of
     * those calls follows the map's iteration order.
     */
    private void savePeriodCutData(Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap) {
        for (Map.Entry<PeriodCutTypeEnum, Set<Long>> mapEntry: periodCutTypeEnumSetMap.entrySet()){
            PeriodCutTypeEnum key = mapEntry.getKey();
            PerAttPeriodDataService.getInstance().saveAndDeleteCutData(mapEntry,key);
        }
    }

    /**
     * Builds one DynamicObject per entity, in list order, and saves them all in one call. Existing
     * rows are looked up only for entities whose business status is "0", so any other entity is
     * built as a new row with every field set. A row that is found gets only its two storage flags
     * for an update entity, and otherwise only busistatus.
     */
    public void savePerPeriodData(List<PerPeriodEntity> successDataList) {
        Set<Long> perPeriodIdSet = successDataList.stream().filter(d -> "0".equals(d.getBusinessStatus()))
                .map(PerPeriodEntity::getPrimaryId).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
        DynamicObject[] perAttPeriodDys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", perPeriodIdSet)});
        // Duplicate ids keep the first loaded row, so toMap does not throw on a repeated key.
        Map<Long, DynamicObject> perPeriodMap = Arrays.stream(perAttPeriodDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy->dy, (a, b) -> a));
        DynamicObject[] perPeriodDyArray = successDataList.stream().map(perPeriodEntity -> {
            Long primaryId = perPeriodEntity.getPrimaryId();
            DynamicObject perPeriodDy = perPeriodMap.get(primaryId);
            if(perPeriodDy != null){
                if(perPeriodEntity.isUpdate()){
                    perPeriodDy.set("firstnotstorage", perPeriodEntity.isFirstNotStorage());
                    perPeriodDy.set("laststorage", perPeriodEntity.isLastStorage());
                }else {
                    perPeriodDy.set("busistatus", perPeriodEntity.getBusinessStatus());
                }
            }else {
                // A new row takes its file, person, period and date fields from the entity and
                // records the current user as creator.
                perPeriodDy = helper.generateEmptyDynamicObject();
                perPeriodDy.set("attfileid", perPeriodEntity.getFileBoId());
                perPeriodDy.set("attfilevid", perPeriodEntity.getFileId());
                perPeriodDy.set("attperson", perPeriodEntity.getPersonId());
                perPeriodDy.set("periodentry", perPeriodEntity.getAttPeriodId());
                perPeriodDy.set("startdate", perPeriodEntity.getPerAttBeginDate());
                perPeriodDy.set("enddate", perPeriodEntity.getPerAttEndDate());
                perPeriodDy.set("totaldays", perPeriodEntity.getTotalDays());
                perPeriodDy.set("busistatus", perPeriodEntity.getBusinessStatus());
                perPeriodDy.set("firstnotstorage", perPeriodEntity.isFirstNotStorage());
                perPeriodDy.set("laststorage", perPeriodEntity.isLastStorage());
                perPeriodDy.set("number", perPeriodEntity.getNumber());
                perPeriodDy.set("period", perPeriodEntity.getPeriodId());
                perPeriodDy.set("creator", UserServiceHelper.getCurrentUserId());
            }
            return perPeriodDy;
        }).toArray(DynamicObject[]::new);
        helper.save(perPeriodDyArray);
        // effective period confirm records of the saved periods in status "0" become invalid
        Set<Long> invalidAttConfirmDataAttPerIdSet = Arrays.stream(perPeriodDyArray).filter(
                d -> (d.getLong("id") != 0) && "0".equals(d.getString("busistatus")))
                .map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        // Only by-period confirm records that are still effective match, so records that are
        // already invalid are left alone.
        QFilter cusQFilter = new QFilter("type", "=", AttConRecordTypeEnum.BY_PERIOD.getCode())
                .and(new QFilter("perattperiod", "in", invalidAttConfirmDataAttPerIdSet))
                .and(new QFilter("datastatus", "=", AttConfirmDataStatusEnum.EFFECT.getCode()));
        // The returned ids go on to the invalidity message. Both calls run even when the id set is
        // empty.
        List<Long> attConRecordIds = AttConfirmQueryServiceImpl.getInstance().updateDataStatusAttConfirmRecord(cusQFilter, AttConfirmDataStatusEnum.INVALID);
        AttConfirmHelper.getInstance().sendMessageWhenAttConRecordInvalidity(attConRecordIds,null);
    }

    /**
     * Reads one wtp_periodsynresult row for pkValue, limited to the comma-separated queryFields.
     * Callers in this document pass dotted paths such as periodsyntask.taskstatus.
     */
    public DynamicObject getPeriodSynTaskByTaskId(Object pkValue, String queryFields ) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodsynresult");
        return helper.queryOriginalOne(queryFields, pkValue);
    }

    /**
     * Returns attendance file ids (the id column), not the business ids it starts from. When
     * attFileBoIds is empty, the business ids come from the task's wtp_periodtaskdetail rows. A
     * non-empty set is used as given, and taskId is then not read. Only the first page of up to
     * 1000000 records is read.
     */
    public Set<Long> getReRunFileVidByTaskId(Object taskId, Set<Long> attFileBoIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodtaskdetail");
        Set<Long> fileBoIdSet = attFileBoIds;
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            DynamicObject[] taskDetailDys = helper.queryOriginalArray("attFileBoId", new QFilter[]{new QFilter("taskid", "=", taskId)});
            fileBoIdSet = Arrays.stream(taskDetailDys).map(taskDetailDy -> taskDetailDy.getLong("attFileBoId")).collect(
                Collectors.toSet());
        }
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        queryParam.setSetBoIds(fileBoIdSet);
        queryParam.setProperties("id");
        queryParam.setPermField("attfile");
        queryParam.setFormId("wtp_periodtaskdetail");
        queryParam.setAppId("wtp");
        Page<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(queryParam, 0, 1000000);
        return attFileDys.getListRecords().stream().map(fileDy -> fileDy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Copies the task's business status sign into synstatus of the result row linked through
     * periodsyntask. When no such row exists, the call only logs.
     */
    public void updatePeriodSynStatus(String category, Long bizTaskId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_periodsynresult");
        DynamicObject periodSynDy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("periodsyntask", "=", bizTaskId)});
        if(periodSynDy != null){
            WTCTaskBusinessStatusEnum wtcTaskBusinessStatusEnum = WTCTaskServiceHelper.getWTCTaskBusinessStatusEnumByTaskId(category,bizTaskId);
            periodSynDy.set("synstatus", wtcTaskBusinessStatusEnum.getSign());
            serviceHelper.updateOne(periodSynDy);
        }else {
            LOG.info("PeriodServiceHelper.updatePeriodSynStatus err, periodSynDy not exist");
        }
    }

    public DynamicObject getPeriodSynTask(QFilter qFilter, String queryFields ) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodsynresult");
        return helper.queryOriginalOne(queryFields, qFilter);
    }

    /**
     * A missing result row is ignored without a log. Null dates are written as given.
     */
    public void updatePeriodSynResultDate(Long taskId,Date startDate,Date endDate){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_periodsynresult");
        DynamicObject dy = helper.loadDynamicObject(new QFilter("periodsyntask","=",taskId));
        if(dy != null){
            dy.set("startdate",startDate);
            dy.set("enddate",endDate);
            helper.updateOne(dy);
        }
    }

    /**
     * With isExists true, it returns the ids that have references. Otherwise it returns the input
     * ids that have none, in input order. Example: ids [1, 2, 3] with only 2 referenced give [2]
     * or [1, 3].
     */
    public List<Object> checkPerAttPeriodReferences(Object[] perAttPeriodIds, boolean isExists) {
        Map<Object, BaseDataCheckRefrenceResult> map = BaseDataUtils.existReferences("wtp_perattperiod", perAttPeriodIds);
        List<Object> list = map.entrySet().stream().filter(mapEntry -> mapEntry.getValue().isRefence()).map(Map.Entry::getKey).collect(Collectors.toList());
        if(isExists){
            return list;
        }else {
            return Arrays.stream(perAttPeriodIds).filter(id -> !list.contains(id)).collect(Collectors.toList());
        }
    }

    /**
     * Moves every period in business status "1" of the given attendance file business ids to
     * status "0", and returns the result of helper.update. An empty list returns an empty array
     * without querying.
     */
    public Object[] updatePerAttPeriodBuSiStatus(List<Long> boIdList) {
        if(CollectionUtils.isEmpty(boIdList)){
            return new Object[0];
        }
        PerAttPeriodQueryParam req = new PerAttPeriodQueryParam();
        req.setProperties("id,busistatus,attfileid");
        Set<Long> boIdSet = new HashSet<>(boIdList);
        req.setAttFileBoIdSet(boIdSet);
        req.setBusiStatus("1");
        List<DynamicObject> tempPerAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodDy(req);
        // The set is reused: once the query has run, it is emptied and refilled with the matching
        // period ids, which then select the rows to update.
        boIdSet.clear();
        tempPerAttPeriodList.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "id")).forEach(boIdSet::add);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiod");
        QFilter[] qFilters = {new QFilter("id", "in", boIdSet)};
        // Rows are reloaded from wtp_perattperiod with the same properties, changed in memory, and
        // written back in a single update.
        DynamicObject[] perAttPeriodDys = helper.query(req.getProperties(),qFilters);
        List<DynamicObject> perAttPeriodList = Arrays.stream(perAttPeriodDys).collect(Collectors.toList());
        perAttPeriodList.forEach(file -> file.set("busistatus","0"));
        Object[] update = helper.update(perAttPeriodList.toArray(new DynamicObject[0]));
        return update;
    }
}
