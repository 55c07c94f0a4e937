/*
 * Builds and saves per-person attendance periods for attendance files (file boids), and keeps a
 * job-data table that queues files for later processing. getPerPeriodGenPreEntity gathers
 * everything the generator needs in one pass: file versions, period schedules, period entries,
 * existing person periods, state info and file locks. The order of those loads matters, because
 * getFileVersion fills a date map that getPeriodFileSch reads, and getPeriodFileSch fills the
 * period id set that getPeriodEntryListMap reads. processAndSavePerAttPeriodData locks the files,
 * builds that pre-entity, runs PerAttPeriodGenService once per file, saves the results and then
 * releases the Redis entries. Job rows of type "5" mark cut files and outlive clearDataForTaskEnd;
 * the other types are removed when a task ends.
 */
package kd.wtc.wtp.business.attperiod;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attfile.AttFileSyncService;
import kd.wtc.wtp.business.attperiod.perperiod.model.AttFileVersionEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodEntryEntity;
import kd.wtc.wtp.business.attperiod.perperiod.model.PeriodFileSchEntity;
import kd.wtc.wtp.business.attperiod.task.PerAttPeriodGenService;
import kd.wtc.wtp.business.attperiod.task.model.PerPeriodEntity;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.constants.attperiod.AttPeriodConstants;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;
import kd.wtc.wtp.utils.PerAttPeriodUtils;

public class PerAttPeriodDataService implements AttPeriodConstants {
   private static final Log LOG = LogFactory.getLog(PerAttPeriodDataService.class);
   /**
    * Singleton taken from the application context, so getInstance returns the container-managed
    * bean rather than a fresh object.
    */
   private static final PerAttPeriodDataService INS = (PerAttPeriodDataService)WTCAppContextHelper.getBean(PerAttPeriodDataService.class);
   private static final HRBaseServiceHelper ATTPERIOD_SCHEDULE_HELPER = new HRBaseServiceHelper("wtp_periodschedule");
   private static final HRBaseServiceHelper ATTPERIODENTRY_HELPER = new HRBaseServiceHelper("wtp_attperiodentry");
   private static final HRBaseServiceHelper PERATTPERIOD_HELPER = new HRBaseServiceHelper("wtp_perattperiod");
   private static final HRBaseServiceHelper PERATTPERIODJOBDATA_HELPER = new HRBaseServiceHelper("wtp_perattperiodjobdata");
   private static final String ATTFILE_QUERY_PROPERTY = "id,boid,bsed,bsled,startdate,enddate,empposorgrel.datastatus";
   private static final String ATTPERIODSCH_QUERY_PROPERTY = "period,attfileid,attfilevid,bsed,bsled";
   private static final String PERIODENTRY_QUERY_PROPERTY = "masterid,entryid,enddate,begindate,name";
   private static final String PERATTPERIOD_QUERY_PROPERTY = "id,startdate,enddate,attfileid,attfilevid,periodentry,laststorage,firstnotstorage";

   public static PerAttPeriodDataService getInstance() {
      return INS;
   }

   /**
    * Returns an empty pre-entity with no maps set when the list is empty. Null startDate and
    * endDate mean that neither the versions nor the period entries are narrowed by date. Every
    * lookup is keyed by file boid, except the period entries, which are keyed by attendance period
    * id.
    */
   public PerPeriodGenPreEntity getPerPeriodGenPreEntity(List<Long> fileBoIdList, Date startDate, Date endDate) {
      PerPeriodGenPreEntity perPeriodGenPreEntity = new PerPeriodGenPreEntity();
      if (CollectionUtils.isEmpty(fileBoIdList)) {
         return perPeriodGenPreEntity;
      } else {
         // Logs only the count once more than 50 ids are passed, so large batches do not flood the
         // log.
         LOG.info("PerAttPeriodDataService.getPerPeriodGenPreEntity, startDate={}, endDate={} fileBoIdList={}", new Object[]{startDate, endDate, fileBoIdList.size() > 50 ? fileBoIdList.size() : fileBoIdList});
         // Both keys start as null so that getFileVersion takes the first version's dates as the
         // starting min and max; it writes the widened range back into this map.
         Map<String, Date> dateMap = new HashMap<>();
         dateMap.put("minStartDate", null);
         dateMap.put("maxEndDate", null);
         Map<Long, List<AttFileVersionEntity>> attFileVersionMap = this.getFileVersion(fileBoIdList, startDate, endDate, dateMap);
         Date minStartDate = dateMap.get("minStartDate");
         Date maxEndDate = dateMap.get("maxEndDate");
         Set<Long> attPeriodIdSet = Sets.newHashSetWithExpectedSize(fileBoIdList.size());
         // Schedules are filtered by the span of all loaded file versions, not by the caller's
         // dates. This call also fills attPeriodIdSet with every scheduled period id.
         Map<Long, List<PeriodFileSchEntity>> periodFileSchMap = this.getPeriodFileSch(fileBoIdList, minStartDate, maxEndDate, attPeriodIdSet);
         // Runs after getPeriodFileSch because attPeriodIdSet is empty until that call fills it.
         // The entries are filtered by the caller's original dates.
         Map<Long, List<PeriodEntryEntity>> periodEntryListMap = this.getPeriodEntryListMap(attPeriodIdSet, startDate, endDate);
         Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap = this.getExistPeriodEntryListMap(fileBoIdList);
         // The returned map holds the files that another run already holds for period processing.
         // Their ids are recorded through saveUnDoExistsFileVid, and the map travels in the
         // pre-entity for the generator.
         Map<Long, String> existsFileMap = AttFileSyncService.getInstance().lockFileBoIds(new HashSet<>(fileBoIdList), AttFileTaskCacheInfoEnum.ATT_FILE_PERIOD);
         PeriodSyncFormService.getInstance().saveUnDoExistsFileVid(existsFileMap.keySet());
         // If the state service returns several records for one file boid, the first one is kept.
         Map<Long, AttStateInfoBO> attStateInfoBOMap = AttStateInfoService.getInstance().queryAttStateInfoByBoid(fileBoIdList).stream().collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (a, b) -> {
            return a;
         }));
         perPeriodGenPreEntity.setAttFileVersionMap(attFileVersionMap);
         perPeriodGenPreEntity.setPeriodFileSchListMap(periodFileSchMap);
         perPeriodGenPreEntity.setPeriodEntryListMap(periodEntryListMap);
         perPeriodGenPreEntity.setExistPeriodEntryListMap(existPeriodEntryListMap);
         perPeriodGenPreEntity.setAttStateInfoMap(attStateInfoBOMap);
         perPeriodGenPreEntity.setPerAttPeriodSysParams(PerAttPeriodUtils.getPerAttPeriodSysParams());
         perPeriodGenPreEntity.setExistsAttFileMap(existsFileMap);
         return perPeriodGenPreEntity;
      }
   }

   /**
    * Finds every file scheduled on the given attendance periods and queues it with job type "1".
    * An empty list does nothing beyond the log line.
    */
   public void saveJobDataForAttPeriodUpdate(List<Long> attPeriodIdList) {
      LOG.info("PerAttPeriodDataService.forAttPeriodUpdate start");
      if (CollectionUtils.isEmpty(attPeriodIdList)) {
      } else {
         List<Long> fileBoIdList = this.queryAttPeriodSch(attPeriodIdList);
         this.saveJobData(fileBoIdList, "1");
      }
   }

   /**
    * Reads only current, valid-status schedule rows for the periods and returns their distinct
    * file boids. It returns an empty list when there is no input or no match.
    */
   private List<Long> queryAttPeriodSch(List<Long> attPeriodIdList) {
      List<Long> fileBoIdList = Lists.newArrayListWithExpectedSize(10);
      if (CollectionUtils.isEmpty(attPeriodIdList)) {
         return fileBoIdList;
      } else {
         QFilter currentQFilter = WTCHisServiceHelper.isCurrentVersion(false);
         QFilter dataStatusQFilter = WTCHisServiceHelper.dataStatusValidQFilter();
         QFilter attPeriodIdQFilter = new QFilter("period", "in", attPeriodIdList);
         DynamicObject[] attPeriodSchDyArr = ATTPERIOD_SCHEDULE_HELPER.query("period,attfileid,attfilevid,bsed,bsled", new QFilter[]{attPeriodIdQFilter, dataStatusQFilter, currentQFilter});
         if (attPeriodSchDyArr != null && attPeriodSchDyArr.length != 0) {
            return Arrays.stream(attPeriodSchDyArr).map((dy) -> {
               return WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
            }).distinct().collect(Collectors.toList());
         } else {
            return fileBoIdList;
         }
      }
   }

   /**
    * A file is skipped if it already has a job row of any type, because the filter only checks
    * attfileid. So a file with a pending type "5" row gets no second row. A save failure is logged
    * and rethrown as a KDException that wraps the cause.
    */
   private void saveJobData(List<Long> fileBoIdList, String type) {
      if (CollectionUtils.isEmpty(fileBoIdList)) {
      } else {
         QFilter filter = new QFilter("attfileid", "in", fileBoIdList);
         Set<Long> existFileIdSet = this.queryNeedSyncAttFileJobData(filter);
         List<DynamicObject> perAttPeriodJobDataList = Lists.newArrayListWithExpectedSize(fileBoIdList.size());
         Iterator<Long> fileBoIdIterator = fileBoIdList.iterator();

         while(fileBoIdIterator.hasNext()) {
            Long fileBoId = fileBoIdIterator.next();
            if (!existFileIdSet.contains(fileBoId)) {
               DynamicObject dy = PERATTPERIODJOBDATA_HELPER.generateEmptyDynamicObject();
               dy.set("attfileid", fileBoId);
               dy.set("type", type);
               perAttPeriodJobDataList.add(dy);
            }
         }

         try {
            PERATTPERIODJOBDATA_HELPER.save(perAttPeriodJobDataList.toArray(new DynamicObject[0]));
         } catch (Exception ex) {
            LOG.warn("PerAttPeriodDataService.saveJobData error", ex);
            throw new KDException(ex, new ErrorCode("PerAttPeriodDataService.saveJobData", "PerAttPeriodDataService.forAttPeriodUpdate error"), new Object[0]);
         }
      }
   }

   /**
    * A non-empty type only queues the files as job rows for later. An empty or null type processes
    * them now, through the overload chain with ignoreCheck false and synCheck true.
    */
   public void processPerAttPeriod(String type, Map<Long, Long> fileBoIdAndPersonIdMap) {
      if (HRStringUtils.isNotEmpty(type)) {
         this.saveJobData(new ArrayList<>(fileBoIdAndPersonIdMap.keySet()), type);
      } else {
         this.processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap);
      }

   }

   /**
    * Same split as the two-argument form, but the caller picks whether files are locked
    * (synCheck), and ignoreCheck is always false here.
    */
   public void processPerAttPeriod(String type, Map<Long, Long> fileBoIdAndPersonIdMap, boolean synCheck) {
      if (HRStringUtils.isNotEmpty(type)) {
         this.saveJobData(new ArrayList<>(fileBoIdAndPersonIdMap.keySet()), type);
      } else {
         this.processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, false, synCheck);
      }

   }

   /**
    * Deletes the files' job rows of every type except "5". Cut markers survive task end and are
    * handled by processPerAttPeriodFromJobData or removed by saveAndDeleteCutData.
    */
   public void clearDataForTaskEnd(Set<Long> attFileBoIdSet) {
      LOG.info("PerAttPeriodDataService.clearDataForTaskEnd ");
      if (CollectionUtils.isEmpty(attFileBoIdSet)) {
      } else {
         QFilter qFilter = new QFilter("attfileid", "in", attFileBoIdSet);
         qFilter.and("type", "!=", "5");
         PERATTPERIODJOBDATA_HELPER.deleteByFilter(new QFilter[]{qFilter});
      }
   }

   /**
    * Map keys are file boids and values are person ids. A null or empty map does nothing. With
    * synCheck false no locks are taken, so existsFileMap stays empty and every file is processed
    * and later released.
    */
   public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap, boolean ignoreCheck, boolean synCheck) {
      LOG.info("PerAttPeriodDataService.processAndSavePerAttPeriodData start fileBoIdAndPersonIdMap={}", fileBoIdAndPersonIdMap);
      if (fileBoIdAndPersonIdMap != null && fileBoIdAndPersonIdMap.size() != 0) {
         // This is the map's live key-set view, so the removeIf in the finally block also removes
         // those entries from the caller's map.
         Set<Long> fileBoIdSet = fileBoIdAndPersonIdMap.keySet();
         Map<Long, String> existsFileMap = Maps.newHashMapWithExpectedSize(16);
         if (synCheck) {
            existsFileMap.putAll(AttFileSyncService.getInstance().lockFileBoIds(fileBoIdSet, AttFileTaskCacheInfoEnum.ATT_FILE_PERIOD));
            PeriodSyncFormService.getInstance().saveUnDoExistsFileVid(existsFileMap.keySet());
         }

         try {
            // Processing is skipped only when every requested file is already held, for example 3
            // requested and 3 held. With 3 requested and 2 held, the loop still visits all 3
            // entries.
            if (WTCCollections.isNotEmpty(existsFileMap) && existsFileMap.size() == fileBoIdSet.size()) {
               LOG.info("PerAttPeriodDataService.processAndSavePerAttPeriodData all fileBo running");
            } else {
               PeriodSyncFormService.getInstance().saveUnDoExistsFileVid(existsFileMap.keySet());
               // Null dates load every version, schedule and period entry, bounded only by the
               // next-year cap in getPeriodEntryListMap.
               PerPeriodGenPreEntity perPeriodGenPreEntity = this.getPerPeriodGenPreEntity(new ArrayList<>(fileBoIdAndPersonIdMap.keySet()), null, null);
               perPeriodGenPreEntity.setIgnoreCheck(ignoreCheck);
               List<PerPeriodEntity> perPeriodEntityList = Lists.newArrayListWithExpectedSize(10);
               // The generator sorts each file boid into the CUT or NOT_CUT set. Both sets are
               // created up front so the generator can add to them without checking for null.
               Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap = Maps.newHashMapWithExpectedSize(2);
               periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.CUT, Sets.newHashSetWithExpectedSize(16));
               periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.NOT_CUT, Sets.newHashSetWithExpectedSize(16));
               Iterator<Map.Entry<Long, Long>> entryIterator = fileBoIdAndPersonIdMap.entrySet().iterator();

               Map.Entry<Long, Long> entry;
               while(entryIterator.hasNext()) {
                  entry = entryIterator.next();
                  // The first argument is the person id and the second is the file boid. The
                  // results collect in perPeriodEntityList and are written in one call after the
                  // loop.
                  PerAttPeriodGenService.getInstance().synPerAttPeriod(entry.getValue(), entry.getKey(), perPeriodEntityList, periodCutTypeEnumSetMap, perPeriodGenPreEntity);
               }

               PeriodServiceHelper.getInstance().savePerPeriodDynData(perPeriodEntityList, periodCutTypeEnumSetMap);
               LOG.info("PerAttPeriodDataService.processAndSavePerAttPeriodData end");
            }
         } catch (Exception exception) {
            // Any failure, including one from the save, is logged and rethrown as a
            // KDBizException. The original exception is only logged, not attached as a cause.
            LOG.error(exception);
            throw new KDBizException("PerAttPeriod syn error");
         } finally {
            // Runs on success, failure or skip. Files held by another run are dropped first, so
            // only this run's own files are removed from Redis.
            if (WTCCollections.isNotEmpty(existsFileMap)) {
               fileBoIdSet.removeIf(existsFileMap::containsKey);
            }

            if (!CollectionUtils.isEmpty(fileBoIdSet)) {
               PeriodSyncFormService.getInstance().removeFileBoIdInRedis(new ArrayList<>(fileBoIdSet));
            }

         }

      }
   }

   /**
    * Convenience form that always locks the files (synCheck true).
    */
   public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap, boolean ignoreCheck) {
      this.processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, ignoreCheck, true);
   }

   public void processAndSavePerAttPeriodData(Map<Long, Long> fileBoIdAndPersonIdMap) {
      this.processAndSavePerAttPeriodData(fileBoIdAndPersonIdMap, false);
   }

   /**
    * Loads the files' existing person periods with busistatus "1", sorted by startdate. They are
    * keyed by file boid, then by the generator's lock key. When two rows share a lock key, the
    * later-starting one overwrites the earlier in the inner map.
    */
   private Map<Long, Map<String, PerPeriodEntity>> getExistPeriodEntryListMap(List<Long> fileBoIdList) {
      Map<Long, Map<String, PerPeriodEntity>> existPeriodEntryListMap = Maps.newHashMapWithExpectedSize(fileBoIdList.size());
      QFilter attFileBoIdQFilter = new QFilter("attfileid", "in", fileBoIdList);
      QFilter dateQFilter = new QFilter("busistatus", "=", "1");
      DynamicObject[] dyArr = PERATTPERIOD_HELPER.query("id,startdate,enddate,attfileid,attfilevid,periodentry,laststorage,firstnotstorage", new QFilter[]{attFileBoIdQFilter, dateQFilter});
      if (dyArr != null && dyArr.length != 0) {
         List<DynamicObject> dyList = Arrays.stream(dyArr).sorted(Comparator.comparing((dy) -> {
            return dy.getDate("startdate");
         })).collect(Collectors.toList());
         dyList.forEach((dy) -> {
            PerPeriodEntity entity = new PerPeriodEntity();
            entity.setPerAttBeginDate(dy.getDate("startdate"));
            entity.setPerAttEndDate(dy.getDate("enddate"));
            entity.setPrimaryId(dy.getLong("id"));
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
            entity.setFileBoId(fileBoId);
            entity.setFileId(WTCDynamicObjectUtils.getBaseDataId(dy, "attfilevid"));
            entity.setAttPeriodId(WTCDynamicObjectUtils.getBaseDataId(dy, "periodentry"));
            entity.setFirstNotStorage(dy.getBoolean("firstnotstorage"));
            entity.setLastStorage(dy.getBoolean("laststorage"));
            // The inner map is created the first time a file boid is met.
            Map<String, PerPeriodEntity> mapPeriodEntryEntity = existPeriodEntryListMap.computeIfAbsent(fileBoId, (value) -> {
               return new HashMap<>();
            });
            mapPeriodEntryEntity.put(PerAttPeriodGenService.getInstance().getLockUniqueKey(entity), entity);
         });
         return existPeriodEntryListMap;
      } else {
         return existPeriodEntryListMap;
      }
   }

   /**
    * Returns an empty map when no period ids were collected. Entries are grouped by their period
    * (masterid), and within each period they are in begindate order because the rows are sorted
    * before grouping.
    */
   private Map<Long, List<PeriodEntryEntity>> getPeriodEntryListMap(Set<Long> attPeriodIdSet, Date startDate, Date endDate) {
      Map<Long, List<PeriodEntryEntity>> periodEntryListMap = Maps.newHashMapWithExpectedSize(attPeriodIdSet.size());
      if (CollectionUtils.isEmpty(attPeriodIdSet)) {
         return periodEntryListMap;
      } else {
         QFilter periodIdQFilter = new QFilter("masterid", "in", attPeriodIdSet);
         QFilter entryStartAndEndDateQFilter = null;
         // The overlap filter applies only when both dates are given: an entry is kept if it
         // begins on or before endDate and ends on or after startDate.
         if (startDate != null && endDate != null) {
            entryStartAndEndDateQFilter = (new QFilter("begindate", "<=", endDate)).and(new QFilter("enddate", ">=", startDate));
         }

         // period entries are limited to those starting no later than the end of next year
         Integer nowYear = WTCDateUtils.getNowYear();
         // If the current year is N, the cap is the last day of December in year N+1. Entries
         // beginning later are never loaded, whatever dates are passed.
         Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(nowYear + 1, 12);
         QFilter periodEntryEndQFilter = new QFilter("begindate", "<=", lastDayOfMonth);
         DynamicObject[] dyArr = this.queryAttPeriodEntry("masterid,entryid,enddate,begindate,name", new QFilter[]{periodIdQFilter, entryStartAndEndDateQFilter, periodEntryEndQFilter});
         if (dyArr != null && dyArr.length != 0) {
            List<DynamicObject> dyList = Arrays.stream(dyArr).sorted(Comparator.comparing((dy) -> {
               return dy.getDate("begindate");
            })).collect(Collectors.toList());
            Iterator<DynamicObject> dyIterator = dyList.iterator();

            while(dyIterator.hasNext()) {
               DynamicObject dy = dyIterator.next();
               PeriodEntryEntity entity = new PeriodEntryEntity();
               entity.setEndDate(dy.getDate("enddate"));
               entity.setStartDate(dy.getDate("begindate"));
               // The entity id is read from the row's "id".
               entity.setId(dy.getLong("id"));
               entity.setName(dy.getString("name"));
               long attPeriodId = WTCDynamicObjectUtils.getBaseDataId(dy, "masterid");
               entity.setHigherLevelId(attPeriodId);
               List<PeriodEntryEntity> linkedList = periodEntryListMap.computeIfAbsent(attPeriodId, (value) -> {
                  return new ArrayList<>();
               });
               linkedList.add(entity);
            }

            return periodEntryListMap;
         } else {
            return periodEntryListMap;
         }
      }
   }

   /**
    * attPeriodIdSet is an output parameter: every period id found here is added to it for the
    * later entry query. The date filter is used only when both bounds are known, so it stays off
    * when getFileVersion found no versions.
    */
   private Map<Long, List<PeriodFileSchEntity>> getPeriodFileSch(List<Long> fileBoIdList, Date minStartDate, Date maxEndDate, Set<Long> attPeriodIdSet) {
      Map<Long, List<PeriodFileSchEntity>> periodFileSchMap = Maps.newHashMapWithExpectedSize(fileBoIdList.size());
      QFilter currentQFilter = WTCHisServiceHelper.isCurrentVersion(false);
      QFilter dataStatusQFilter = WTCHisServiceHelper.dataStatusValidQFilter();
      QFilter attFileBoIdQFilter = new QFilter("attfileid", "in", fileBoIdList);
      QFilter dateQFilter = null;
      if (minStartDate != null && maxEndDate != null) {
         // Keeps a schedule row if its range (bsed to bsled) overlaps the span of the file
         // versions.
         dateQFilter = (new QFilter("bsed", "<=", maxEndDate)).and(new QFilter("bsled", ">=", minStartDate));
      }

      DynamicObject[] attPeriodSchDyArr = ATTPERIOD_SCHEDULE_HELPER.query("period,attfileid,attfilevid,bsed,bsled", new QFilter[]{attFileBoIdQFilter, dateQFilter, dataStatusQFilter, currentQFilter});
      if (attPeriodSchDyArr != null && attPeriodSchDyArr.length > 0) {
         // Sorting by bsed before grouping leaves each file's schedule list in start-date order.
         List<DynamicObject> attPeriodSchDyList = Arrays.stream(attPeriodSchDyArr).sorted(Comparator.comparing((dy) -> {
            return dy.getDate("bsed");
         })).collect(Collectors.toList());
         attPeriodSchDyList.forEach((dy) -> {
            PeriodFileSchEntity entity = new PeriodFileSchEntity();
            entity.setEndDate(dy.getDate("bsled"));
            entity.setStartDate(dy.getDate("bsed"));
            // Both id and periodId are set to the referenced period id, and that id is what goes
            // into attPeriodIdSet.
            entity.setId(WTCDynamicObjectUtils.getBaseDataId(dy, "period"));
            entity.setPeriodId(WTCDynamicObjectUtils.getBaseDataId(dy, "period"));
            long fileBoId = WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
            entity.setHigherLevelId(fileBoId);
            List<PeriodFileSchEntity> linkedList = periodFileSchMap.computeIfAbsent(fileBoId, (value) -> {
               return new ArrayList<>();
            });
            linkedList.add(entity);
            attPeriodIdSet.add(entity.getId());
         });
      }

      return periodFileSchMap;
   }

   /**
    * Authorization checks are switched off so that all versions of the given boids are read. The
    * versions are sorted by bsed, grouped by boid, and the overall date span is written back into
    * dateMap.
    */
   private Map<Long, List<AttFileVersionEntity>> getFileVersion(List<Long> fileBoIdList, Date startDate, Date endDate, Map<String, Date> dateMap) {
      Map<Long, List<AttFileVersionEntity>> attFileVersionMap = Maps.newHashMapWithExpectedSize(fileBoIdList.size());
      AttFileQueryParam param = new AttFileQueryParam();
      param.setStartDate(startDate);
      param.setEndDate(endDate);
      param.setAuthCheck(Boolean.FALSE);
      param.setSetBoIds(new HashSet<>(fileBoIdList));
      param.setProperties("id,boid,bsed,bsled,startdate,enddate,empposorgrel.datastatus");
      List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
      // When there are no versions, dateMap keeps its null values and the later schedule query
      // runs without a date filter.
      if (CollectionUtils.isEmpty(attFileList)) {
         return attFileVersionMap;
      } else {
         attFileList.sort(Comparator.comparing((dy) -> {
            return dy.getDate("bsed");
         }));
         Date minStartDate = dateMap.get("minStartDate");
         Date maxEndDate = dateMap.get("maxEndDate");

         for(DynamicObject dy : attFileList) {
            AttFileVersionEntity entity = new AttFileVersionEntity();
            // A version ends at the earlier of its own enddate and its bsled. For example, bsed on
            // the 5th, enddate on the 20th and bsled on the 31st give the range 5th to 20th.
            entity.setEndDate(WTCDateUtils.getMinDate(dy.getDate("enddate"), dy.getDate("bsled")));
            entity.setStartDate(dy.getDate("bsed"));
            entity.setId(dy.getLong("id"));
            entity.setHigherLevelId(dy.getLong("boid"));
            String dataStatus = dy.getString("empposorgrel.datastatus");
            entity.setDataStatus(dataStatus);
            List<AttFileVersionEntity> linkedList = attFileVersionMap.computeIfAbsent(dy.getLong("boid"), (value) -> {
               return new ArrayList<>();
            });
            linkedList.add(entity);
            // The earliest bsed and the latest effective end are tracked across all files. For
            // example, the ranges 5th–20th and 21st–40th give a span of 5th to 40th.
            minStartDate = minStartDate == null ? dy.getDate("bsed") : WTCDateUtils.getMinDate(minStartDate, dy.getDate("bsed"));
            maxEndDate = maxEndDate == null ? WTCDateUtils.getMinDate(dy.getDate("enddate"), dy.getDate("bsled")) : WTCDateUtils.getMaxDate(maxEndDate, WTCDateUtils.getMinDate(dy.getDate("enddate"), dy.getDate("bsled")));
         }

         dateMap.put("minStartDate", minStartDate);
         dateMap.put("maxEndDate", maxEndDate);
         return attFileVersionMap;
      }
   }

   private DynamicObject[] queryAttPeriodEntry(String selectProperty, QFilter[] qFilter) {
      return ATTPERIODENTRY_HELPER.query(selectProperty, qFilter);
   }

   /**
    * Returns the distinct file boids that have a job row matching the filter. Callers use it to
    * avoid inserting duplicate rows.
    */
   public Set<Long> queryNeedSyncAttFileJobData(QFilter filter) {
      DynamicObject[] dyArr = PERATTPERIODJOBDATA_HELPER.query("id,attfileid", new QFilter[]{filter});
      return Arrays.stream(dyArr).map((dy) -> {
         return WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
      }).collect(Collectors.toSet());
   }

   /**
    * Maps each job row id to its file boid. If two rows share an id, the later one wins.
    */
   public Map<Long, Long> obtainNeedSyncAttFileJobData(QFilter filter) {
      DynamicObject[] dyArr = PERATTPERIODJOBDATA_HELPER.query("id,attfileid", new QFilter[]{filter});
      return Arrays.stream(dyArr).collect(Collectors.toMap((dy) -> {
         return WTCDynamicObjectUtils.getBaseDataId(dy, "id");
      }, (dy) -> {
         return WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
      }, (a, b) -> {
         return b;
      }));
   }

   /**
    * Collects the distinct file boids of every type "5" job row and hands them to a background
    * period sync. Nothing else is started when there are none.
    */
   public void processPerAttPeriodFromJobData() {
      LOG.info("PerAttPeriodDataService.processPerAttPeriodJobData start");
      QFilter typeQFilter = new QFilter("type", "=", "5");
      DynamicObject[] dyArr = PERATTPERIODJOBDATA_HELPER.query("id,attfileid", new QFilter[]{typeQFilter});
      if (dyArr != null && dyArr.length != 0) {
         Set<Long> attFileBoIdSet = Arrays.stream(dyArr).map((dy) -> {
            return WTCDynamicObjectUtils.getBaseDataId(dy, "attfileid");
         }).collect(Collectors.toSet());
         PeriodSyncFormService.getInstance().runPeriodSynTaskBackground(attFileBoIdSet, null);
      } else {
         LOG.info("PerAttPeriodDataService.processPerAttPeriodJobData dyArr is empty");
      }
   }

   /**
    * Builds a list view of the person attendance periods, opened in a new main tab with permission
    * checking switched off. When fileBoIds is not empty, it is stored as a JSON array under
    * "attfile" in the caller's subCustomParams map before that map is copied into the view's
    * parameters.
    */
   public ListShowParameter showPerAttPeriod(String pageId, Map<String, Object> subCustomParams, Set<Long> fileBoIds) {
      if (CollectionUtils.isNotEmpty(fileBoIds)) {
         subCustomParams.put("attfile", JSONArray.toJSONString(fileBoIds));
      }

      ListShowParameter listShowParameter = new ListShowParameter();
      listShowParameter.setBillFormId("wtp_perattperiod");
      Map<String, Object> customParams = listShowParameter.getCustomParams();
      customParams.putAll(subCustomParams);
      listShowParameter.setCustomParams(customParams);
      listShowParameter.setPageId(pageId);
      listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      listShowParameter.setHasRight(false);
      return listShowParameter;
   }

   /**
    * The branch is chosen by key, not by mapEntry.getKey(), and any other key does nothing. CUT
    * adds a type "5" row for each file that lacks one. NOT_CUT deletes the files' type "5" rows.
    * An empty set returns at once in both branches.
    */
   public void saveAndDeleteCutData(Map.Entry<PeriodCutTypeEnum, Set<Long>> mapEntry, PeriodCutTypeEnum key) {
      HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_perattperiodjobdata");
      if (PeriodCutTypeEnum.CUT == key) {
         Set<Long> attFileBoIdSet = mapEntry.getValue();
         if (attFileBoIdSet.size() == 0) {
            return;
         }

         List<DynamicObject> dyList = Lists.newArrayListWithExpectedSize(attFileBoIdSet.size());
         QFilter filter = new QFilter("attfileid", "in", mapEntry.getValue());
         filter.and(new QFilter("type", "=", "5"));
         // Only existing type "5" rows count here, so a file that has only a type "1" row still
         // gets a cut marker.
         Set<Long> existFileIdSet = getInstance().queryNeedSyncAttFileJobData(filter);
         Iterator<Long> attFileBoIdIterator = attFileBoIdSet.iterator();

         while(attFileBoIdIterator.hasNext()) {
            Long attFileBoId = attFileBoIdIterator.next();
            if (!existFileIdSet.contains(attFileBoId)) {
               DynamicObject dy = helper.generateEmptyDynamicObject();
               dy.set("type", "5");
               dy.set("attfileid", attFileBoId);
               dyList.add(dy);
            }
         }

         helper.save(dyList.toArray(new DynamicObject[0]));
      } else if (PeriodCutTypeEnum.NOT_CUT == key) {
         Set<Long> attFileBoIdSet = mapEntry.getValue();
         if (attFileBoIdSet.size() == 0) {
            return;
         }

         QFilter qFilter = new QFilter("attfileid", "in", attFileBoIdSet);
         qFilter.and(new QFilter("type", "=", "5"));
         helper.deleteByFilter(qFilter.toArray());
      }

   }
}
