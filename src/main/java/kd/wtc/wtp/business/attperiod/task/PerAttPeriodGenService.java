/*
 * Builds one person's attendance periods for one attendance file from preloaded data. The file
 * versions, the file schedule cycles and the period entries are cut into start and end time
 * points, sorted, and walked to close one period record at each period end. The resulting periods
 * are cut down to a contiguous run and marked with first-not-storage and last-storage flags. They
 * are then matched by unique key against existing periods, checked for permission and the lock
 * date, and numbered through the code rule. New and changed records are appended to the caller's
 * list. The cut-type sets in the caller's map and the optional task detail are updated in place,
 * and several preloaded entities in PerPeriodGenPreEntity are mutated along the way.
 */
package kd.wtc.wtp.business.attperiod.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.model.perattperiod.PerAttPeriodSysParamVo;
import kd.wtc.wtp.business.attperiod.perperiod.model.AttFileVersionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodEntryEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodFileSchEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPartitionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPointEntity;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodSubTaskDataEntity;
import kd.wtc.wtp.business.attperiod.task.model.PeriodTaskDetail;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.constants.attperiod.PerAttPeriodKDString;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;
import kd.wtc.wtp.enums.attperiod.PeriodTimePointTypeEnum;

/**
 * 个人考勤期间生成service
 */
public class PerAttPeriodGenService {

    private static final Log LOGGER = LogFactory.getLog(PerAttPeriodGenService.class);

    /**
     * Returns the instance held in the application context through WTCAppContextHelper.
     */
    public static PerAttPeriodGenService getInstance() {
        return (PerAttPeriodGenService) WTCAppContextHelper.getBean(PerAttPeriodGenService.class);
    }

    /**
     * Task entry point: unpacks the subtask payload and passes the task detail through, so status,
     * counts and messages are written onto that detail.
     */
    public void taskSynPerAttPeriod(PeriodSubTaskDataEntity periodSubTaskDataEntity,PeriodTaskDetail periodTaskDetail) {
        long fileBoId = periodTaskDetail.getAttFileBoId();

        List<PerPeriodEntity> perPeriodEntityList = periodSubTaskDataEntity.getPerPeriodEntityList();
        Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap = periodSubTaskDataEntity.getPeriodCutTypeEnumSetMap();
        PerPeriodGenPreEntity perPeriodGenPreEntity = periodSubTaskDataEntity.getPerPeriodGenPreEntity();

        synPerAttPeriod(periodTaskDetail, periodTaskDetail.getAttPersonId(), fileBoId,
            perPeriodEntityList, periodCutTypeEnumSetMap, perPeriodGenPreEntity);
    }

    /**
     * Passes a null task detail, so failures produce no status or message; results appear only in
     * perPeriodEntityList and periodCutTypeEnumSetMap.
     */
    public void synPerAttPeriod(long personId, long fileBoId, List<PerPeriodEntity> perPeriodEntityList,
        Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap, PerPeriodGenPreEntity perPeriodGenPreEntity) {
        synPerAttPeriod(null, personId, fileBoId, perPeriodEntityList, periodCutTypeEnumSetMap, perPeriodGenPreEntity);
    }

    public void synPerAttPeriod(long personId, long fileBoId, List<PerPeriodEntity> perPeriodEntityList, Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
        PerPeriodGenPreEntity perPeriodGenPreEntity, Map<Long,AttStateInfoBO> attStateInfoMap) {
        // An empty or null map keeps the preloaded accounting info. A non-empty map replaces it on
        // the shared pre entity, so later calls using the same pre entity also see it.
        if (WTCCollections.isNotEmpty(attStateInfoMap)){
            perPeriodGenPreEntity.setAttStateInfoMap(attStateInfoMap);
        }
        synPerAttPeriod(null, personId, fileBoId, perPeriodEntityList, periodCutTypeEnumSetMap, perPeriodGenPreEntity);
    }

    /**
     * Key of a single-entry map used as a mutable boolean: storagePeriodCoreHandler sets it to
     * TRUE and handleStorageData stops scanning once it sees that.
     */
    private static final String SET_STORAGE = "setStorage";

    /**
     * @param periodTaskDetail            任务详情信息,可为null,例主动刷新时
     * @param personId                    人员id
     * @param fileBoId                    档案boId
     * @param perPeriodResultList         人员考勤期间数据
     * @param periodCutTypeEnumSetMap     是否切分标志,便于更改该标志统一更新
     * @param perPeriodGenPreEntity       需要预加载到内存的数据
     */
    private void synPerAttPeriod(PeriodTaskDetail periodTaskDetail, long personId, long fileBoId,
            List<PerPeriodEntity> perPeriodResultList,
            Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap, PerPeriodGenPreEntity perPeriodGenPreEntity) {

        // A code in existsAttFileMap for this file means the file cannot be processed. The early
        // return happens only when a task detail exists; without one, processing continues.
        // valueOf throws if the code is not a constant name of AttFileTaskCacheInfoEnum.
        if (WTCCollections.isNotEmpty(perPeriodGenPreEntity.getExistsAttFileMap())) {
            String code = perPeriodGenPreEntity.getExistsAttFileMap().get(fileBoId);
            // 部分功能类，存在调用者传入一个不存在的档案，直接返回
            if (HRStringUtils.isNotEmpty(code) && periodTaskDetail != null) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                AttFileTaskCacheInfoEnum infoEnum = AttFileTaskCacheInfoEnum.valueOf(code);
                periodTaskDetail.setExInfo(infoEnum.getMsg().loadKDString());
                return;
            }
        }

        // 如果核算信息为空,直接返回(每一条档案版本均应该有核算信息)
        Map<Long, AttStateInfoBO> attStateInfoMap = perPeriodGenPreEntity.getAttStateInfoMap();
        // The accounting info map must be non-null here. A missing entry for this file ends the
        // run before any timeline work.
        AttStateInfoBO attStateInfoBO = attStateInfoMap.get(fileBoId);
        if (attStateInfoBO == null) {
            if (periodTaskDetail != null) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                periodTaskDetail.setExInfo(ResManager.loadKDString("核算信息不完整。","PerAttPeriodGenService_3","wtc-wtp-business",new Object[0]));
            }
            LOGGER.info("synPerAttPeriod attStateInfoBO is null");
            return;
        }
        //生成档案按时间线分割的时间点,
        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData = genPeriodTimeSeqPoint(fileBoId, perPeriodGenPreEntity);

        List<PerPeriodEntity> perPeriodSubList = Lists.newArrayListWithExpectedSize(timeSeqPointResultData.size());
        //将档案时间点转换为个人考勤期间数据结构
        periodTimePointTransToPerPeriodEntity(personId, fileBoId, perPeriodSubList, periodCutTypeEnumSetMap, timeSeqPointResultData, perPeriodGenPreEntity);
        Set<Long> hasPerFileId = perPeriodGenPreEntity.getHasPerFileId();
        // 期间锁定日期
        Date lockTo = attStateInfoBO.getLockTo();
        // Existing periods of this file, keyed as getLockUniqueKey builds keys; may be null. After
        // the loop below, the entries still in the map are the ones to resave: those with changed
        // flags and those no new period matched.
        Map<String, PerPeriodEntity> existPeriodEntryMap = perPeriodGenPreEntity.getExistPeriodEntryListMap().get(fileBoId);

        //保存人员所有的考勤期间，去专员工作交接使用
        List<PerPeriodEntity> allhandleDataList = new ArrayList<>();
        if(WTCCollections.isNotEmpty(existPeriodEntryMap) && WTCCollections.isNotEmpty(existPeriodEntryMap.values())){
            allhandleDataList.addAll(existPeriodEntryMap.values());
        }
        //只保留日期连续的考勤期间,遇到不连续的期间即停止
        List<PerPeriodEntity> handleData = new ArrayList<>();
        Date endDate = null;
        for(PerPeriodEntity p:perPeriodSubList){
            // A period is kept only if it begins the day after the previous one ends. For example,
            // an end on the 10th followed by a begin on the 11th continues the run; a begin on the
            // 13th stops it and drops that period and all later ones.
            if (endDate != null && endDate.compareTo(WTCDateUtils.addDays(p.getPerAttBeginDate(),-1))!=0){
                break;
            }
            handleData.add(p);
            endDate = p.getPerAttEndDate();
        }
        // The list is reused from here on to collect only the periods that must be inserted.
        perPeriodSubList.clear();

        // Storage flags are set before the comparison below, because an existing period counts as
        // changed exactly when these flags differ.
        handleStorageData(handleData, attStateInfoBO);
        //判断生成的考勤期间和之前是否发现变更,对变更进行记录
        boolean hasNotAuth = false;
        boolean hasFail = false;

        //最终需要进行生成的考勤期间
        int perPeriodEntitySizeTotal = handleData.size();
        String attPeriodName = "";
        boolean ignoreCheck = perPeriodGenPreEntity.isIgnoreCheck();
        // Every contiguous period is counted in perPeriodEntitySizeTotal, even existing ones that
        // are skipped, so the task counts include them.
        for (PerPeriodEntity perPeriodEntity : handleData) {
            Long fileId = perPeriodEntity.getFileId();
            String uniqueKey = getLockUniqueKey(perPeriodEntity);
            //对已存在的期间直接跳过
            if (existPeriodEntryMap != null) {
                PerPeriodEntity existPerPeriodEntity = existPeriodEntryMap.get(uniqueKey);
                // Existing periods never reach the permission and lock checks. They are either
                // dropped from the map as unchanged, or kept and marked for update with the new
                // flags.
                if (existPerPeriodEntity != null) {
                    // 首末存储标记有变化时更新已存在的期间
                    boolean lastStorage = perPeriodEntity.isLastStorage();
                    boolean firstNotStorage = perPeriodEntity.isFirstNotStorage();
                    boolean existLastStorage = existPerPeriodEntity.isLastStorage();
                    boolean existFirstNotStorage = existPerPeriodEntity.isFirstNotStorage();
                    if (lastStorage != existLastStorage || firstNotStorage != existFirstNotStorage){
                        existPerPeriodEntity.setUpdate(true);
                        existPerPeriodEntity.setFirstNotStorage(firstNotStorage);
                        existPerPeriodEntity.setLastStorage(lastStorage);
                    }else {
                        existPeriodEntryMap.remove(uniqueKey);
                    }
                    continue;
                }
            }
            // When the pre entity asks to ignore checks, every new period is inserted regardless
            // of permission or lock date. A null hasPerFileId also disables the permission check.
            if (!ignoreCheck){
                if (hasPerFileId != null && !hasPerFileId.contains(fileId)) {
                    hasNotAuth = true;
                    // Stops at the first unauthorised version. handlePeriodTaskDetail then clears
                    // both lists, so nothing for this file is saved.
                    break;
                }
                // 期间锁定日期只有不为空并且在锁定日期之后时，判断考勤期间是否在锁定期间之内，如果在锁定期间内，标记为失败
                boolean locked = lockTo != null && perPeriodEntity.getPerAttBeginDate().compareTo(lockTo) <= 0;
                if (locked) {
                    hasFail = true;
                    Map<Long, String> periodEntryNameMap = perPeriodGenPreEntity.getPeriodEntryNameMap();
                    if (!CollectionUtils.isEmpty(periodEntryNameMap)) {
                        // The name shown in the lock message. It stays empty when no name map was
                        // preloaded, and is null if the map has no entry for the period.
                        attPeriodName = periodEntryNameMap.get(perPeriodEntity.getAttPeriodId());
                    }
                    break;
                }
            }
            perPeriodSubList.add(perPeriodEntity);
        }
        handleData.clear();


        //处理任务明细
        handlePeriodTaskDetail(perPeriodEntitySizeTotal, periodTaskDetail, perPeriodSubList, existPeriodEntryMap, hasNotAuth, hasFail, attPeriodName);
        //为添加的期间添加编号
        String[] batchNumber = CodeRuleServiceHelper.getBatchNumber("wtp_perattperiod",
            new HRBaseServiceHelper("wtp_perattperiod").generateEmptyDynamicObject(), null,
            perPeriodSubList.size());
        // An empty result is accepted only when there is nothing to number. Otherwise the else
        // branch fails the task and discards everything for this file.
        if (batchNumber != null && (batchNumber.length != 0 || perPeriodSubList.isEmpty())) {
            for (int i = 0; i < perPeriodSubList.size(); i++) {
                perPeriodSubList.get(i).setNumber(batchNumber[i]);
            }
            //添加需要更新的已存在考勤期间
            addUpdateExistPerAttPeriod(perPeriodSubList, existPeriodEntryMap);
            if (!perPeriodSubList.isEmpty()) {
                perPeriodResultList.addAll(perPeriodSubList);
                // Both the CUT and the NOT_CUT sets must already exist in the map. A file that
                // received cut periods in this run stays only in CUT; any other file with
                // something to save goes to NOT_CUT.
                Set<Long> cutSet = periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT);
                if(!cutSet.contains(fileBoId)){
                    periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.NOT_CUT).add(fileBoId);
                }
            } else {
                // Nothing to save for this file, so the CUT mark that addPerPeriodResult may have
                // added during timeline conversion is withdrawn.
                periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT).remove(fileBoId);
            }
            // Without a task detail there is nothing to write the deleted-version tip to, so that
            // check is skipped.
            if (null == periodTaskDetail) {
                return;
            }
            //个人考勤期间生成成功后,检查期间关联的档案版本是否已被删除
            if (WTCCollections.isNotEmpty(perPeriodSubList)){
                allhandleDataList.addAll(perPeriodSubList);
            }
            checkDepEmpJob(periodTaskDetail, perPeriodGenPreEntity, allhandleDataList);
        } else {
            if (periodTaskDetail != null) {
                periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                periodTaskDetail.setExInfo(ResManager.loadKDString("请配置正确的编码规则。","PerAttPeriodGenService_0","wtc-wtp-business",new Object[0]));
            }
            // Discards new and existing data alike, so a file without valid numbers saves nothing
            // at all.
            perPeriodSubList.clear();
            if (existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }
        }
    }

    /**
     * Adds a tip to an otherwise successful task when any period, new or existing, points at a
     * file version whose data status is "-1". The status stays SUCCESS. The version list for the
     * detail's file must be present whenever the period list is non-empty.
     */
    private void checkDepEmpJob(PeriodTaskDetail periodTaskDetail, PerPeriodGenPreEntity perPeriodGenPreEntity, List<PerPeriodEntity> perPeriodSubList) {
        //如果前面已经有异常了
        if(!WTCTaskDetailStatus.SUCCESS.equals(periodTaskDetail.getTaskDetailState())){
            return;
        }

        Map<Long, List<AttFileVersionEntity>> attFileVersionMap = perPeriodGenPreEntity.getAttFileVersionMap();
        Long attFileBoId = periodTaskDetail.getAttFileBoId();
        List<AttFileVersionEntity> attFileVersionEntities = attFileVersionMap.get(attFileBoId);
        for (PerPeriodEntity periodEntity : perPeriodSubList) {
            Long fVid = periodEntity.getFileId();
            for (AttFileVersionEntity attFileVersionEntity : attFileVersionEntities) {
                if(fVid.equals(attFileVersionEntity.getId())){
                    if("-1".equals(attFileVersionEntity.getDataStatus())){
                        periodTaskDetail.setExInfo(PerAttPeriodKDString.empDeletedTips());
                        LOGGER.info("synPerAttPeriod wtpDepEmpJob tips");
                    }
                }
            }
        }
    }

    /**
     * Scans the periods in order, calling setStorageEarliestAndLast until one call places the
     * storage boundary. The list must be sorted by date. The re-account time must be non-null
     * whenever a boundary is placed, because storagePeriodCoreHandler calls after on it.
     */
    public void handleStorageData(List<? extends PerAttPeriod> perPeriodEntityList, AttStateInfoBO attStateInfoBO) {
        Date storageTo = attStateInfoBO.getStorageTo();
        Date allowReAccountTime = attStateInfoBO.getAllowReaccountTime();
        HashMap<String, Boolean> hasSetStorage = Maps.newHashMap();
        hasSetStorage.put(SET_STORAGE, Boolean.FALSE);
        for (int i = 0; i < perPeriodEntityList.size(); i++) {
            if (Boolean.TRUE.equals(hasSetStorage.get(SET_STORAGE))){
                break;
            }
            PerAttPeriod perPeriodEntity = perPeriodEntityList.get(i);
            setStorageEarliestAndLast(storageTo, perPeriodEntityList, i, perPeriodEntity, hasSetStorage, allowReAccountTime);
        }
    }

    /**
     * 将已存在的个人考勤期间数据添加进去
     */
    private void addUpdateExistPerAttPeriod(List<PerPeriodEntity> perPeriodEntityList,
                                            Map<String, PerPeriodEntity> existPeriodEntryMap) {
        // Resaved existing periods get business status "0", while newly built ones carry "1" from
        // setPerPeriodEntityProp.
        if (existPeriodEntryMap != null) {
            for (PerPeriodEntity value : existPeriodEntryMap.values()) {
                value.setBusinessStatus("0");
                perPeriodEntityList.add(value);
            }
        }
    }

    /**
     * Finds the period where the storage date falls and hands it to storagePeriodCoreHandler.
     * Example with periods 1-10, 11-20 and 21-30: a storage date of 15 picks 11-20. A storage date
     * of 10 ends exactly on the first period, so the next one, 11-20, is picked. A storage date of
     * 35 places no boundary; only the last period gets lastStorage.
     */
    private void setStorageEarliestAndLast(Date storageDate, List<? extends PerAttPeriod> perPeriodEntityList, int index, PerAttPeriod perPeriodEntity, Map<String, Boolean> setStorageAttPeriod, Date reAccountDate) {
        Date perAttBeginDate = perPeriodEntity.getPerAttBeginDate();
        Date perAttEndDate = perPeriodEntity.getPerAttEndDate();
        //如果截止日期为空,只对最早一条进行设置
        if (storageDate==null){
            //如果是第一条,同时设置最早一条的
            if(index==0){
                storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity,
                    reAccountDate, setStorageAttPeriod);
            }
            return;
        }
        //如果第一条的开始日期大于截止日期,那么该条期间不允许编辑
        if (index == 0&&perAttBeginDate.compareTo(storageDate) > 0) {
            //应该算在首条不允许编辑的考勤期间时间期间
            storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity,
                    reAccountDate, setStorageAttPeriod);
            return;//时间是后台获取的,数据应该是有序的,由小到大
        }
        //开始日期不晚于截止日期
        if (perAttBeginDate.compareTo(storageDate) <= 0) {
            //截止日期在当前期间内
            if (perAttEndDate.compareTo(storageDate) > 0) {
                //应该算在首条不允许编辑的考勤期间时间期间
                storagePeriodCoreHandler(perPeriodEntityList, index, perPeriodEntity,
                        reAccountDate, setStorageAttPeriod);
                return;
            }
            //这种边界问题不太好区分,既是本期结束日期为截止日期,也是下期开始日期
            if (perAttEndDate.compareTo(storageDate) == 0 && index < perPeriodEntityList.size() - 1) {
                PerAttPeriod nextReport = perPeriodEntityList.get(index + 1);
                storagePeriodCoreHandler(perPeriodEntityList, index + 1, nextReport,
                        reAccountDate, setStorageAttPeriod);
                return;
            }
        }
        // Reached only when no boundary was placed by this index. If the last period still ends on
        // or before the storage date, every period is in storage and the last one is flagged.
        if (index == perPeriodEntityList.size() - 1 && perAttEndDate.compareTo(storageDate) <= 0) {
            //最晚一条的设置,结束日期小于等于截止日期的时候设置为不可编辑
            perPeriodEntity.setLastStorage(true);
        }
    }




    /**
     * When the re-account date lies after the chosen period, the period that contains the
     * re-account date is marked first-not-storage instead, and no lastStorage flag is set. If
     * several periods contain it, the last one found is used. Otherwise the default marking
     * applies. Example with periods 1-10, 11-20 and 21-30, where 11-20 is chosen: a re-account
     * date of 25 marks 21-30; a re-account date of 40 matches nothing, so 11-20 is marked and 1-10
     * becomes lastStorage.
     */
    private void storagePeriodCoreHandler(List<? extends PerAttPeriod> perPeriodEntityList, int index,
                                          PerAttPeriod perPeriodEntity, Date reAccountDate, Map<String, Boolean> setStorageAttPeriod) {
        Date perAttEndDate = perPeriodEntity.getPerAttEndDate();

        //再核算日期在当前期间后面,为首条可编辑的考勤期间,遍历查找再核算日期在哪一期间内
        if (reAccountDate.after(perAttEndDate)) {
            Integer otherIndex = null;
            for (int i = 0; i < perPeriodEntityList.size(); i++) {
                //循环找到再核算期间在哪一期间
                PerAttPeriod other = perPeriodEntityList.get(i);
                if (other.getPerAttBeginDate().compareTo(reAccountDate) <=0
                        && other.getPerAttEndDate().compareTo(reAccountDate) >=0) {
                    otherIndex = i;
                }
            }
            //再核算日期在某一范围之间
            if (otherIndex != null) {
                //如果再核算日期落在的期间与截止日期落在的期间不同,那么标记再核算日期所在期间
                if (otherIndex.intValue() != index) {
                    PerAttPeriod perAttPeriodReport = perPeriodEntityList.get(otherIndex);
                    perAttPeriodReport.setFirstNotStorage(true);
                } else {
                    //再核算日期和截止日期落在同一范围
                    originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);
                }

            } else {
                //再核算日期不在所有范围之内
                originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);

            }
        } else {
            originalStoragePeriodSet(perPeriodEntityList, index, perPeriodEntity);
        }
        // Set on every path, so handleStorageData stops after the first boundary and at most one
        // period is marked this way.
        setStorageAttPeriod.put(SET_STORAGE, Boolean.TRUE);
    }

    /**
     * Default marking: the given period becomes first-not-storage and the one before it, if any,
     * becomes lastStorage. At index 0 only the first flag is set.
     */
    private void originalStoragePeriodSet(List<? extends PerAttPeriod> perPeriodEntityList, int index,
                                          PerAttPeriod perPeriodEntity) {
        //最早一条不可编辑,表示本条期间为最早可编辑的考勤期间
        perPeriodEntity.setFirstNotStorage(true);

        if (index >= 1) {
            //最晚一条可编辑的判断,上一期间,表示上一条为最晚可编辑的考勤期间;
            PerAttPeriod perReport = perPeriodEntityList.get(index - 1);
            perReport.setLastStorage(true);
        }
    }

    private void handlePeriodTaskDetail(int perPeriodEntitySizeTotal, PeriodTaskDetail periodTaskDetail,
                                        List<PerPeriodEntity> perPeriodEntityList, Map<String, PerPeriodEntity> existPeriodEntryMap,
                                        boolean hasNotAuth, boolean hasFail, String attPeriodName) {
        // On a lock or permission failure, both new and existing data are dropped, so flag updates
        // on existing periods are lost as well. This clearing happens even without a task detail.
        if (hasFail || hasNotAuth) {
            perPeriodEntityList.clear();
            if (existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }
        }

        if (periodTaskDetail == null) {
            return;
        }

        //预设值
        periodTaskDetail.setPerAttPeriodTotal(perPeriodEntitySizeTotal);
        periodTaskDetail.setPerAttPeriodNotExecute(0L);
        periodTaskDetail.setPerAttPeriodSuccess(0L);
        periodTaskDetail.setPerAttPeriodFail(0L);
        // 标记异常原因
        if (hasFail) {
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
            periodTaskDetail.setExInfo(ResManager.loadKDString("期间%s已锁定。","PerAttPeriodGenService_1","wtc-wtp-business",new Object[]{attPeriodName}));
            periodTaskDetail.setPerAttPeriodFail(perPeriodEntitySizeTotal);
            if (existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }

        } else if (hasNotAuth) {
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            periodTaskDetail.setExInfo(ResManager.loadKDString("无该人员考勤期间的管理权限。","PerAttPeriodGenService_2","wtc-wtp-business",new Object[0]));
            periodTaskDetail.setPerAttPeriodNotExecute(perPeriodEntitySizeTotal);
            if (existPeriodEntryMap != null) {
                existPeriodEntryMap.clear();
            }

        } else {
            // 成功
            periodTaskDetail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
            periodTaskDetail.setPerAttPeriodTotal(perPeriodEntitySizeTotal);
            periodTaskDetail.setPerAttPeriodSuccess(perPeriodEntityList.size());
            periodTaskDetail.setPerAttPeriodNotExecute(perPeriodEntitySizeTotal - perPeriodEntityList.size());

        }
    }

    /**
     * 根据档案版本生成按照档案周期排序的时间线数据
     */
    private List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> genPeriodTimeSeqPoint(long fileBoId, PerPeriodGenPreEntity perPeriodGenPreEntity) {

        // Builds unsorted time points: a start and an end for each file version, schedule cycle
        // and period entry lying in a cycle. The last version's end is held back and appended at
        // the end. Any missing input, or a cycle without period entries, yields an empty list for
        // the whole file.
        List<AttFileVersionEntity> attFileVersionEntities = perPeriodGenPreEntity.getAttFileVersionMap().get(fileBoId);

        List<PeriodFileSchEntity> periodFileSchEntities = perPeriodGenPreEntity.getPeriodFileSchListMap().get(fileBoId);
        Map<Long, List<PeriodEntryEntity>> periodEntryListMap = perPeriodGenPreEntity.getPeriodEntryListMap();

        if (CollectionUtils.isEmpty(attFileVersionEntities) || CollectionUtils.isEmpty(periodFileSchEntities) ||
                CollectionUtils.isEmpty(periodEntryListMap)) {
            return Collections.emptyList();
        }
        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData =
                Lists.newArrayListWithExpectedSize(attFileVersionEntities.size());
        // 时间线处理: 按照日期以及时间点类型(档案,档案排班计划,期间)的开始和结束切分时间线
        TimeSeqPointEntity<PeriodTimePointTypeEnum> lastFileTimeSeqPointEntity = null;
        // Sentinel end date of open-ended history records. Only a last version ending before it
        // gets the special end point.
        Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
        Date fileMaxEndDate = null;
        for (int i = 0; i < attFileVersionEntities.size(); i++) {
            // 档案版本
            AttFileVersionEntity attFileVersionEntity = attFileVersionEntities.get(i);
            if (attFileVersionEntity != null) {
                addTimePoint(timeSeqPointResultData, attFileVersionEntity, true, PeriodTimePointTypeEnum.FILE);
                //是否为最后一条版本数据,获得的版本数据是由小到大的
                if (i == attFileVersionEntities.size() - 1 &&
                    attFileVersionEntity.getEndDate().before(maxEndDate)) {
                    lastFileTimeSeqPointEntity =
                            new TimeSeqPointEntity<>(attFileVersionEntity.getId(),
                                    attFileVersionEntity.getHigherLevelId(),
                                    attFileVersionEntity.getEndDate(), false);
                    lastFileTimeSeqPointEntity.setTimePointType(PeriodTimePointTypeEnum.FILE);
                    fileMaxEndDate = attFileVersionEntity.getEndDate();
                } else {
                    addTimePoint(timeSeqPointResultData, attFileVersionEntity, false, PeriodTimePointTypeEnum.FILE);
                }
            }
        }

        // 档案排班计划日期范围(周期)
        for (int i = 0; i < periodFileSchEntities.size(); i++) {
            // 档案排班计划日期范围
            PeriodFileSchEntity periodFileSchEntity = periodFileSchEntities.get(i);
            Date fileSchStartDate = periodFileSchEntity.getStartDate();
            Date fileSchEndDate = periodFileSchEntity.getEndDate();
            //档案排班周期ID
            Long periodId = periodFileSchEntity.getPeriodId();
            // Marks a cycle whose next cycle has the same period id. Its end point then carries
            // eqNext, and periodTimePointTransToPerPeriodEntity does not close a period there.
            // This mutates the preloaded schedule entity.
            if (i < periodFileSchEntities.size() - 1) {
                PeriodFileSchEntity nextPeriodFileSchEntity = periodFileSchEntities.get(i + 1);
                if (nextPeriodFileSchEntity != null &&
                        nextPeriodFileSchEntity.getPeriodId().equals(periodId)) {
                    //是否被后面的日期分割
                    periodFileSchEntity.setEqNext(true);
                }
            }

            //档案最晚截止日期在排班计划时间范围内
            boolean fileBtSch = fileMaxEndDate != null && fileSchStartDate != null &&
                    fileSchEndDate != null && fileMaxEndDate.compareTo(fileSchStartDate) >= 0 && fileMaxEndDate.compareTo(fileSchEndDate) <= 0;

            // 获得档案排班计划中的期间数据
            List<PeriodEntryEntity> periodEntryEntities =
                    periodEntryListMap.get(periodFileSchEntity.getId());
            if (CollectionUtils.isEmpty(periodEntryEntities)) {
                // A cycle without period entries discards all points gathered so far, so the file
                // produces no periods.
                return Collections.emptyList();
            }

            Iterator<PeriodEntryEntity> periodEntryEntitiesIterator = periodEntryEntities.iterator();
            // 档案排班计划日期范围与期间交叉部分日期范围,分割了档案排班计划和期间
            while (periodEntryEntitiesIterator.hasNext()) {
                PeriodEntryEntity periodEntryEntity = periodEntryEntitiesIterator.next();
                Date periodEntryEntityStartDate = periodEntryEntity.getStartDate();
                Date periodEntryEntityEndDate = periodEntryEntity.getEndDate();
                if (periodEntryEntityStartDate == null ||
                        periodEntryEntityEndDate == null) {
                    continue;
                }

                // 期间开始日期在档案排班计划范围内
                if (periodEntryEntityStartDate.compareTo(fileSchStartDate) >= 0 && periodEntryEntityStartDate.compareTo(fileSchEndDate) <= 0) {
                    addTimePoint(timeSeqPointResultData, periodEntryEntity, true, PeriodTimePointTypeEnum.PERIOD_ENTRY);
                }

                // 期间结束日期在档案排班计划范围内
                if (periodEntryEntityEndDate.compareTo(fileSchStartDate) >= 0 && periodEntryEntityEndDate.compareTo(fileSchEndDate) <= 0) {
                    addTimePoint(timeSeqPointResultData, periodEntryEntity, false, PeriodTimePointTypeEnum.PERIOD_ENTRY);
                }

                //周期的开始时间在期间之间,获得周期生成的考勤期间的开始ID
                if (fileSchStartDate.compareTo(periodEntryEntityStartDate) >= 0 && fileSchStartDate.compareTo(periodEntryEntityEndDate) <= 0) {
                    periodFileSchEntity.setStartPeriodEntryId(periodEntryEntity.getId());
                }
                //周期的结束时间在期间之间,获得周期生成的考勤期间的结束ID
                if (fileSchEndDate.compareTo(periodEntryEntityStartDate) >= 0 && fileSchEndDate.compareTo(periodEntryEntityEndDate) <= 0) {
                    periodFileSchEntity.setEndPeriodEntryId(periodEntryEntity.getId());
                }

                //档案最晚截止日期在当前期间内
                if (fileMaxEndDate!=null && fileBtSch && fileMaxEndDate.compareTo(periodEntryEntityStartDate) >= 0 && fileMaxEndDate.compareTo(periodEntryEntityEndDate) <= 0 && lastFileTimeSeqPointEntity != null) {
                    lastFileTimeSeqPointEntity.setLowerLevelId(periodEntryEntity.getId());
                }
            }

            //处理档案排班计划分割档案,同样按照区段将日期切成起始和结束点
            addTimePoint(timeSeqPointResultData, periodFileSchEntity, true, PeriodTimePointTypeEnum.FILE_SCH);
            addTimePoint(timeSeqPointResultData, periodFileSchEntity, false, PeriodTimePointTypeEnum.FILE_SCH);
        }

        //为档案最晚版本截止日期添加考勤期间数据
        if (lastFileTimeSeqPointEntity != null) {
            timeSeqPointResultData.add(lastFileTimeSeqPointEntity);
        }

        return timeSeqPointResultData;
    }

    /**
     * 将档案时间线上的时间点按日期排序后封装为个人考勤期间数据
     * @param perPeriodSubList 人员考勤期间数据
     * @param timeSeqPointResultData 档案按时间线的结果
     */
    private void periodTimePointTransToPerPeriodEntity(long personId, long fileBoId, List<PerPeriodEntity> perPeriodSubList,
                                                       Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
                                                       List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointResultData, PerPeriodGenPreEntity perPeriodGenPreEntity) {

        // 最晚版本截止日期
        Date fileEnd = null;
        // fileEnd is the latest end date of any version. Points after it end the walk, and a file
        // end point on that exact date closes the last period.
        List<AttFileVersionEntity> attFileVersionEntities = perPeriodGenPreEntity.getAttFileVersionMap().get(fileBoId);
        if (!CollectionUtils.isEmpty(attFileVersionEntities)) {
            Comparator<TimeSeqPartitionEntity> reversed = Comparator.comparing(TimeSeqPartitionEntity::getEndDate).reversed();
            Optional<AttFileVersionEntity> first = attFileVersionEntities.stream().sorted(reversed).findFirst();
            if (first.isPresent()) {
                fileEnd = first.get().getEndDate();
            }
        }

        PerAttPeriodSysParamVo perAttPeriodSysParams = perPeriodGenPreEntity.getPerAttPeriodSysParams();
        TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileStartPoint = null;
        TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileSchStartPoint = null;

        PerPeriodEntity perPeriodEntity = new PerPeriodEntity();

        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> comparingTimeSeqPoint =
            Comparator.comparing(TimeSeqPointEntity::getDatePoint);
        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> comparingStart =
            Comparator.comparing(d -> !d.isStart());
        // Points are sorted by date, then starts before ends on the same date (false sorts before
        // true for the negated start flag), then by the type enum's natural order. For example, an
        // end and a start on the same day are handled with the start first.
        Comparator<TimeSeqPointEntity<PeriodTimePointTypeEnum>> timeSeqPointEntityComparator =
            comparingTimeSeqPoint.thenComparing(comparingStart).thenComparing(TimeSeqPointEntity::getTimePointType);

        timeSeqPointResultData.sort(timeSeqPointEntityComparator);
        for (TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity : timeSeqPointResultData) {
            PeriodTimePointTypeEnum timePointType = timeSeqPointEntity.getTimePointType();

            // 超出版本截止日期,跳出循环,考勤期间生成任务成功
            if (fileEnd != null && timeSeqPointEntity.getDatePoint().after(fileEnd)) {
                // Stopping here leaves any period begun but not yet closed unadded.
                return;
            }

            // 档案开始或者结束,以此为档案当前版本区间
            if (PeriodTimePointTypeEnum.FILE == timePointType) {
                //获得有效时间范围
                if (timeSeqPointEntity.isStart()) {
                    currentFileStartPoint = timeSeqPointEntity;
                    // A file start sets the begin date only when none is set yet, so a period
                    // already under way is not moved.
                    if (perPeriodEntity.getPerAttBeginDate()==null){
                        setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                    }
                    //档案截止日期
                } else {
                    // 上一期间复制到档案截止结束更新时间
                    if (fileEnd != null && timeSeqPointEntity.getDatePoint().compareTo(fileEnd) == 0) {
                        if (currentFileSchStartPoint != null) {
                            currentFileSchStartPoint.setDatePoint(timeSeqPointEntity.getDatePoint());
                            currentFileSchStartPoint.setLowerLevelId(timeSeqPointEntity.getLowerLevelId());
                            perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList, periodCutTypeEnumSetMap, perPeriodEntity,
                                currentFileSchStartPoint, currentFileStartPoint, perAttPeriodSysParams, fileBoId);
                        }
                    } else {
                        // Any other version end is kept on the period being built.
                        // addPerPeriodResult later uses these points to decide whether and where
                        // to cut the period by file version.
                        perPeriodEntity.setFileTimeSeqPoint(timeSeqPointEntity);
                    }
                }
                continue;
            }
            //档案排班计划点
            if (PeriodTimePointTypeEnum.FILE_SCH == timePointType) {
                if (timeSeqPointEntity.isStart()) {
                    // A cycle start becomes current when none is current or when its period id
                    // differs. A cycle start replaces a begin date that came from a file start,
                    // but not one from a period entry.
                    if (currentFileSchStartPoint==null){
                        //周期开始
                        currentFileSchStartPoint=timeSeqPointEntity;
                        if (perPeriodEntity.getPerAttBeginDate() == null ||
                                PeriodTimePointTypeEnum.FILE == perPeriodEntity.getStartTimeResourceEnum()) {
                            setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                        }
                    }else if (!currentFileSchStartPoint.getDataId().equals(timeSeqPointEntity.getDataId())){
                        //跨周期开始
                        currentFileSchStartPoint=timeSeqPointEntity;
                        if (perPeriodEntity.getPerAttBeginDate() == null ||
                                PeriodTimePointTypeEnum.FILE == perPeriodEntity.getStartTimeResourceEnum()) {
                            setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                        }
                    }
                } else {
                    //不连接下一周期,下一周期重新开始
                    if (!timeSeqPointEntity.isEqNext()) {
                        //尚未存在结束点时生成期间数据
                        if(perPeriodEntity.getPerAttEndDate() == null) {
                            perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList, periodCutTypeEnumSetMap, perPeriodEntity, timeSeqPointEntity, currentFileStartPoint, perAttPeriodSysParams, fileBoId);
                        }
                    }
                }
                continue;
            }
            //处理期间区段
            if (PeriodTimePointTypeEnum.PERIOD_ENTRY == timePointType) {
                if (timeSeqPointEntity.isStart()) {
                    // An entry start always overwrites the begin date. The entry end then closes
                    // the period, and a fresh entity is started.
                    setPerAttPeriodBeginDate(perPeriodEntity, timeSeqPointEntity);
                } else {
                    //期间结束点产生期间数据,并重置期间对象
                    perPeriodEntity = addPerPeriodResult(personId, perPeriodSubList, periodCutTypeEnumSetMap, perPeriodEntity, timeSeqPointEntity, currentFileStartPoint, perAttPeriodSysParams, fileBoId);
                }
            }
        }
    }

    private void setPerAttPeriodBeginDate(PerPeriodEntity perPeriodEntity, TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity) {
        perPeriodEntity.setPerAttBeginDate(timeSeqPointEntity.getDatePoint());
        perPeriodEntity.setStartTimeResourceEnum(timeSeqPointEntity.getTimePointType());
    }

    /**
     * 期间数据结果处理
     * @param perPeriodSubList  人员考勤期间数据
     * @param periodCutTypeEnumSetMap 是否切割标识
     * @param perPeriodEntity 当前期间数据
     * @param timeSeqPointEndEntity 期间结束点
     * @param currentFileStartPoint 当前期间的档案开始点
     * @return 新期间重置数据
     */
    private PerPeriodEntity addPerPeriodResult(long personId,
                                               List<PerPeriodEntity> perPeriodSubList,
                                               Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap,
                                               PerPeriodEntity perPeriodEntity,
                                               TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEndEntity,
                                               TimeSeqPointEntity<PeriodTimePointTypeEnum> currentFileStartPoint,
                                               PerAttPeriodSysParamVo perAttPeriodSysParams,
                                               long fileBoId) {
        // Closes the period being built and returns a fresh entity for the next one. A period with
        // no begin date is discarded.
        if (perPeriodSubList != null
                && perPeriodEntity != null
                && perPeriodEntity.getPerAttBeginDate() != null) {

            // A period closing before any file version has started means the configuration is
            // inconsistent, and the whole run aborts with an exception.
            if (currentFileStartPoint == null) {
                throw new KDBizException("attFile period config error");
            }

            // A cycle end takes the period id from the cycle and the period entry from the entry
            // recorded for its date. If no entry was recorded, the period is dropped. An entry end
            // takes the entry as the period and the entry's higher level id as the period id.
            if (PeriodTimePointTypeEnum.FILE_SCH == timeSeqPointEndEntity.getTimePointType()) {
                perPeriodEntity.setPeriodId(timeSeqPointEndEntity.getDataId());
                if (timeSeqPointEndEntity.getLowerLevelId() == null || timeSeqPointEndEntity.getLowerLevelId()==0) {
                    return new PerPeriodEntity();
                }
                perPeriodEntity.setAttPeriodId(timeSeqPointEndEntity.getLowerLevelId());
            } else {
                perPeriodEntity.setPeriodId(timeSeqPointEndEntity.getHigherLevelId());
                perPeriodEntity.setAttPeriodId(timeSeqPointEndEntity.getId());
            }

            List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList =
                    perPeriodEntity.getFileTimeSeqPointList();
            // When version ends were recorded, the current version's start point is appended last.
            // The final cut piece and getRelateFileVersionId both read that last element as the
            // current version.
            if (!CollectionUtils.isEmpty(fileTimeSeqPointList)) {
                fileTimeSeqPointList.add(currentFileStartPoint);
            }

            //初始化切割数据
            List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> cutFileData = fileTimeSeqPointList.stream().filter(
                            d -> !d.isStart())
                    .collect(Collectors.toList());

            //档案切割
            Date datePoint = timeSeqPointEndEntity.getDatePoint();
            if (!CollectionUtils.isEmpty(cutFileData) &&
                !cutFileData.isEmpty()) {
                // With cutting on, the period is split at each version end. For example, a period
                // 1-30 with one version ending on the 12th gives 1-12 for that version and 13-30
                // for the current one. The original entity itself is not added.
                if (perAttPeriodSysParams.isCult()) {
                    Date startDate = null;
                    for (int i = 0; i < cutFileData.size(); i++) {
                        if (i == 0) {
                            startDate = perPeriodEntity.getPerAttBeginDate();
                        }
                        TimeSeqPointEntity<PeriodTimePointTypeEnum> cutFileTimeSeqPoint = cutFileData.get(i);
                        //添加切割的考勤期间
                        addOneCutPerPeriodEntity(personId, perPeriodSubList, perPeriodEntity, startDate, cutFileTimeSeqPoint.getId(), cutFileTimeSeqPoint.getDatePoint(), fileBoId);
                        startDate = WTCDateUtils.addDays(cutFileTimeSeqPoint.getDatePoint(), 1);
                        if (i == cutFileData.size() - 1) {
                            addOneCutPerPeriodEntity(personId, perPeriodSubList, perPeriodEntity, startDate, fileTimeSeqPointList.get(fileTimeSeqPointList.size() - 1).getId(), datePoint, fileBoId);
                        }
                    }
                } else {
                    //档案不切割
                    Long relateFileVersionId = getRelateFileVersionId(perAttPeriodSysParams, fileTimeSeqPointList);
                    setPerPeriodEntityProp(personId, perPeriodEntity, datePoint, relateFileVersionId, fileBoId);
                    perPeriodSubList.add(perPeriodEntity);
                }
                periodCutTypeEnumSetMap.get(PeriodCutTypeEnum.CUT).add(fileBoId);
            } else {
                //档案不切割
                Long relateFileVersionId = currentFileStartPoint.getId();
                setPerPeriodEntityProp(personId, perPeriodEntity, datePoint, relateFileVersionId, fileBoId);
                perPeriodSubList.add(perPeriodEntity);
            }
        } else {
            return new PerPeriodEntity();
        }

        return new PerPeriodEntity();
    }

    private void setPerPeriodEntityProp(long personId, PerPeriodEntity perPeriodEntity,
                                        Date datePoint, Long relateFileVersionId, Long fileBoId) {
        // Status "1" marks newly built periods, as opposed to the "0" given to resaved existing
        // ones.
        perPeriodEntity.setBusinessStatus("1");
        perPeriodEntity.setFileBoId(fileBoId);
        perPeriodEntity.setPersonId(personId);
        //设置期间数据的结束时间
        perPeriodEntity.setPerAttEndDate(datePoint);
        perPeriodEntity.setFileId(relateFileVersionId);
    }

    /**
     * 已存在的考勤期间唯一键算法
     * @param perPeriodEntity  期间数据
     * @return 生成的唯一键
     */
    public String getLockUniqueKey(PerPeriodEntity perPeriodEntity) {
        // Builds fileId_attPeriodId_begin_end with dates as yyyy-MM-dd. Lookups in synPerAttPeriod
        // depend on existing periods being keyed the same way. Any missing part throws
        // IllegalArgumentException, so this must only see fully built periods.
        if (perPeriodEntity.getFileId() == null
                || perPeriodEntity.getAttPeriodId() == null
                || perPeriodEntity.getPerAttBeginDate() == null
                || perPeriodEntity.getPerAttEndDate() == null) {
            throw new IllegalArgumentException("perAttPeriod  unique param error");
        }

        return WTCStringUtils.joinStr(
                String.valueOf(perPeriodEntity.getFileId())
                , "_"
                , String.valueOf(perPeriodEntity.getAttPeriodId())
                , "_"
                , HRDateTimeUtils.format(perPeriodEntity.getPerAttBeginDate(), "yyyy-MM-dd")
                , "_"
                , HRDateTimeUtils.format(perPeriodEntity.getPerAttEndDate(), "yyyy-MM-dd"));
    }

    /**
     * 获得考勤期间关联档案版本数据
     * @param perAttPeriodSysParams 考勤期间系统参数
     * @param fileTimeSeqPointList 档案按时间线切割结果数据
     * @return 关联的档案版本id
     */
    private Long getRelateFileVersionId(PerAttPeriodSysParamVo perAttPeriodSysParams,
                                        List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList) {
        // Picks the related version from the ordered file points. The first element is the first
        // version end recorded for the period; the last element is the current version's start
        // point. Type "1" takes the last, type "2" takes the first, and any unknown type throws.
        String belongType = perAttPeriodSysParams.getBelongType();
        TimeSeqPointEntity<PeriodTimePointTypeEnum> leastFileTimeSeqPoint = fileTimeSeqPointList.get(fileTimeSeqPointList.size() - 1);
        //截至日期
        if ("1".equals(belongType)) {
            return (leastFileTimeSeqPoint.getId());
        }

        //起始日期
        if ("2".equals(belongType)) {
            return fileTimeSeqPointList.get(0).getId();
            //自定义日期
        } else if ("3".equals(belongType)) {
            int belongCustomDay = perAttPeriodSysParams.getBelongCustomDay();
            Date datePoint = leastFileTimeSeqPoint.getDatePoint();
            int day = WTCDateUtils.getDay(datePoint);
            if (day > belongCustomDay) {
                return leastFileTimeSeqPoint.getId();
            }
            return fileTimeSeqPointList.get(0).getId();
        }else {
            throw new IllegalArgumentException("perAttPeriodSysParams error");
        }
    }

    private void addOneCutPerPeriodEntity(long personId,
                                          List<PerPeriodEntity> perPeriodResultList,
                                          PerPeriodEntity perPeriodEntity,
                                          Date startDate,
                                          long fileVersionId,
                                          Date datePoint, long fileBoId) {


        // Skips an empty piece, for instance when a version ends the day before the current begin,
        // so the next start date falls after the end date.
        if (datePoint.before(startDate)) {
            return;
        }
        // Each piece copies the period and entry ids of the period being cut, but gets its own
        // begin date, end date and version id.
        PerPeriodEntity addPerPeriodEntity = new PerPeriodEntity();
        addPerPeriodEntity.setPeriodId(perPeriodEntity.getPeriodId());
        addPerPeriodEntity.setAttPeriodId(perPeriodEntity.getAttPeriodId());
        addPerPeriodEntity.setPerAttBeginDate(startDate);

        setPerPeriodEntityProp(personId, addPerPeriodEntity, datePoint, fileVersionId, fileBoId);
        perPeriodResultList.add(addPerPeriodEntity);
    }

    /**
     * 将时间段数据按开始或结束切成时间点加入结果
     * @param resultData  按时间线切割结果数据
     * @param timeSeqPartitionEntity 需要按时间线切割的数据
     * @param start 是否为开始点
     * @param periodTimePointTypeEnum 时间点类型:档案,档案排班计划,期间
     */
    private void addTimePoint(List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> resultData,
                              TimeSeqPartitionEntity timeSeqPartitionEntity, boolean start,
                              PeriodTimePointTypeEnum periodTimePointTypeEnum) {
        // Converts one side of a dated range into a point carrying its id, its higher level id and
        // its start or end date.
        if (timeSeqPartitionEntity == null) {
            return;
        }
        TimeSeqPointEntity<PeriodTimePointTypeEnum> timeSeqPointEntity =
                new TimeSeqPointEntity<>(
                        timeSeqPartitionEntity.getId()
                        , timeSeqPartitionEntity.getHigherLevelId()
                        , getTimePointDate(timeSeqPartitionEntity, start), start);

        timeSeqPointEntity.setTimePointType(periodTimePointTypeEnum);

        // Cycle points also carry the cycle's period id, the eqNext flag, and the entry containing
        // the start or end date. These values are read now, so the schedule entity must be fully
        // prepared before this call.
        if (PeriodTimePointTypeEnum.FILE_SCH == periodTimePointTypeEnum &&
                timeSeqPartitionEntity instanceof PeriodFileSchEntity) {
            timeSeqPointEntity.setDataId(((PeriodFileSchEntity) timeSeqPartitionEntity).getPeriodId());
            timeSeqPointEntity.setEqNext(((PeriodFileSchEntity) timeSeqPartitionEntity).isEqNext());

            if (start) {
                timeSeqPointEntity.setLowerLevelId(((PeriodFileSchEntity) timeSeqPartitionEntity).getStartPeriodEntryId());
            } else {
                timeSeqPointEntity.setLowerLevelId(((PeriodFileSchEntity) timeSeqPartitionEntity).getEndPeriodEntryId());
            }
        }
        resultData.add(timeSeqPointEntity);
    }

    private Date getTimePointDate(TimeSeqPartitionEntity timeSeqPartitionEntity, boolean start) {
        if (start) {
            return (timeSeqPartitionEntity.getStartDate());
        }
        return (timeSeqPartitionEntity.getEndDate());

    }

}
