/*
 * Generates attendance confirmation records for a set of attendance files and saves them with
 * their confirmation bills. opAttConfirmRecord refuses to run while any record still has a blank
 * data status. It then validates the generation model and loads the records already in force and
 * each file's calculation state. Next it fills a per-file map of candidate models, either one per
 * day (genByDate) or one per person attendance period (genByPerAttPeriod). Each candidate's
 * opStatus is TRUE to save, FALSE for a failed check, or null when skipped, and only TRUE
 * candidates get bills, saved in one transaction. The same per-file map is finally folded into
 * success, partial, failed and not-run counts.
 */
package kd.wtc.wtp.business.attconfirm.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.attconfirm.AttConDayTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordGenModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/*
 * 考勤确认记录新增的相关逻辑.
 * */
public class AttConfirmAddOpServiceImpl implements IAttConfirmOpService {

    private static final Log LOG = LogFactory.getLog(AttConfirmAddOpServiceImpl.class);

    /**
     * Fetches the instance from the application context instead of constructing one, so callers
     * use the container-managed bean.
     */
    public static AttConfirmAddOpServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttConfirmAddOpServiceImpl.class);
    }

    /**
     * Runs the whole add flow in a fixed order: upgrade check, validation, lookups, candidate
     * generation, id assignment, bill building, optional zero-item pruning, a transactional save,
     * then result counting. Ids must be assigned before bills are built, because the zero-item
     * pruning matches bills back to records by those ids.
     */
    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam attConfirmRecordOpParam) {
        //存在未升级的数据时,不允许操作
        HRBaseServiceHelper checkQueryService = new HRBaseServiceHelper("wtam_attconrecord");
        // Any stored record whose datastatus equals a single space aborts the whole operation
        // before any query or generation runs.
        if (checkQueryService.isExists(new QFilter("datastatus", "=", ' '))) {
            throw new KDBizException(AttConfirmKDString.checkUpgradeSuccess());
        }
        // Only logs the scope and id sets. The same gen model is fetched again below, so this
        // block has no effect on later steps.
        if (LOG.isInfoEnabled()) {
            AttConfirmRecordGenModel genModel = attConfirmRecordOpParam.getAttConfirmRecordGenModel();
            if (null != genModel) {
                LOG.info("opAttConfirmRecord# genScope:{},confirmScope:{},type:{},overHandleType:{}," +
                                "fileBoIdSet:{},personIdSet:{}", genModel.getGenScope(), genModel.getConfirmScope(),
                        genModel.getType(), genModel.getOverHandleType(), genModel.getFileBoIdSet(),
                        genModel.getPersonIdSet());
            }
        }
        //校验
        AttConfirmRecordGenModel attConfirmRecordGenModel = attConfirmRecordOpParam.getAttConfirmRecordGenModel();
        // Validation runs before the gen model's sets and scopes are read, so the generators can
        // rely on what the validator enforces.
        WTCValidatorHelper.verify(attConfirmRecordGenModel);
        Set<Long> fileBoIdSet = attConfirmRecordGenModel.getFileBoIdSet();
        //查询已存在的记录
        AttConRecordTypeEnum type = attConfirmRecordGenModel.getType();
        // Loads records of the same type that are still in GEN, SEND, CONFIRM or NOT_CONFIRM
        // status. The generators use them to skip days or periods that already have a record.
        List<AttConfirmRecordModel> existAttConfirmRecordModelList = getExistRecordModelMap(attConfirmRecordGenModel,
                fileBoIdSet, type);
        //查询考勤计算状态
        Map<Long, AttStateInfoBO> attStateInfoMap = AttStateInfoService.getInstance()
                .queryAttStateInfoByBoid(new ArrayList<>(fileBoIdSet)).stream()
                .collect(Collectors.toMap(AttStateInfoBO::getFileBoid, Function.identity(), (a, b) -> a));
        //按人员维度生成待新增记录.
        Map<Long, List<AttConfirmRecordModel>> genAttConfirmRecordModelMap =
                Maps.newHashMapWithExpectedSize(fileBoIdSet.size());
        //根据类型调用
        if (AttConRecordTypeEnum.BY_DATE == type) {
            // Date mode creates one record per day. Any other type goes to the per-period path,
            // where each person attendance period becomes one record.
            genByDate(attConfirmRecordGenModel, fileBoIdSet, existAttConfirmRecordModelList, attStateInfoMap,
                    genAttConfirmRecordModelMap);
        } else {
            genByPerAttPeriod(attConfirmRecordGenModel, fileBoIdSet, existAttConfirmRecordModelList,
                    attStateInfoMap, genAttConfirmRecordModelMap);
        }
        // Flattens every file's candidates into one list, successful and skipped ones together.
        // Ids are handed out over this whole list.
        List<AttConfirmRecordModel> addIdAttConfirmRecordModelList =
                genAttConfirmRecordModelMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        if (LOG.isInfoEnabled()) {
            LOG.info("opAttConfirmRecord#addIdAttConfirmRecordModelList:{}", addIdAttConfirmRecordModelList.size());
        }
        //获取全局id
        long[] longs = DB.genGlobalLongIds(addIdAttConfirmRecordModelList.size());
        for (int i = 0; i < addIdAttConfirmRecordModelList.size(); i++) {
            AttConfirmRecordModel model = addIdAttConfirmRecordModelList.get(i);
            model.setId(longs[i]);
        }
        //筛选出可处理的数据
        List<AttConfirmRecordModel> billAttConfirmRecordModelList =
                addIdAttConfirmRecordModelList.stream().filter(d -> d.getOpStatus() == Boolean.TRUE)
                        .collect(Collectors.toList());
        if (LOG.isInfoEnabled()) {
            LOG.info("opAttConfirmRecord#billAttConfirmRecordModelList:{}", billAttConfirmRecordModelList.size());
        }
        //生成单据数据
        List<DynamicObject> attConfirmBillDyList =
                AttConfirmHelper.getInstance().genAttConfirmBillHisData(billAttConfirmRecordModelList, false);
        //处理确认项无项次,不生成
        if (attConfirmRecordGenModel.isZeroItemNoGen()) {
            Iterator<DynamicObject> iterator = attConfirmBillDyList.iterator();
            Set<Long> billNoItemSet = Sets.newHashSetWithExpectedSize(attConfirmBillDyList.size());
            while (iterator.hasNext()) {
                DynamicObject next = iterator.next();
                // A null bill in the list is left in place and is never counted as zero-item.
                if (next != null) {
                    DynamicObjectCollection dynamicObjectCollection = next.getDynamicObjectCollection("entryentity");
                    if (dynamicObjectCollection != null && !dynamicObjectCollection.isEmpty()) {
                        BigDecimal sum = BigDecimal.ZERO;
                        for (DynamicObject dynamicObject : dynamicObjectCollection) {
                            String itemValue = dynamicObject.getString("value");
                            // Empty values are skipped rather than parsed. A bill whose entries
                            // are all empty therefore sums to zero and is removed.
                            if (WTCStringUtils.isEmpty(itemValue)) {
                                continue;
                            }
                            // Each value is parsed as a double before being summed. For example,
                            // entries "0", "" and "0.00" give a sum of 0, so the bill is dropped,
                            // while "0" and "1.5" give 1.5 and the bill is kept.
                            BigDecimal v = BigDecimal.valueOf(Double.parseDouble(itemValue));
                            sum = sum.add(v);
                        }
                        //当总数为0时
                        if (sum.compareTo(BigDecimal.ZERO) == 0) {
                            // The bill's attconrecord reference holds the id assigned to its
                            // record above. That id is what ties the removed bill back to its
                            // candidate.
                            long baseDataId = WTCDynamicObjectUtils.getBaseDataId(next,
                                    "attconrecord");
                            billNoItemSet.add(baseDataId);
                            //删除
                            iterator.remove();
                        }
                    } else {
                        long baseDataId = WTCDynamicObjectUtils.getBaseDataId(next,
                                "attconrecord");
                        billNoItemSet.add(baseDataId);
                        //删除
                        iterator.remove();
                    }
                }
            }
            // Marked records become null (skipped), not FALSE. A file whose only candidates are
            // marked this way is therefore counted as not run rather than failed.
            if (WTCCollections.isNotEmpty(billNoItemSet)) {
                for (AttConfirmRecordModel attConfirmRecordModel : addIdAttConfirmRecordModelList) {
                    if (billNoItemSet.contains(attConfirmRecordModel.getId())) {
                        attConfirmRecordModel.setOpStatus(null);
                        attConfirmRecordModel.setMsg(AttConfirmKDString.getItemNoResultTips());
                    }
                }
            }
        }
        //筛选出可正式生成确认单的数据
        List<AttConfirmRecordModel> saveAttConfirmRecordModelList =
                addIdAttConfirmRecordModelList.stream().filter(e -> e.getOpStatus() == Boolean.TRUE)
                        .collect(Collectors.toList());
        if (LOG.isInfoEnabled()) {
            LOG.info("opAttConfirmRecord#saveAttConfirmRecordModelList:{}", saveAttConfirmRecordModelList.size());
        }
        //获取HRBase保存框架
        HRBaseServiceHelper queryService = new HRBaseServiceHelper("wtam_attconrecord");
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        // Starts a transaction or joins the one in progress. The record save and the bill save
        // then commit or roll back together.
        TXHandle txHandle = TX.required();
        //考勤确认单的业务
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconfirmbill");
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("wtam_attconrecord");
        try {
            // Each remaining candidate is turned into a wtam_attconrecord object and all of them
            // are saved in one call.
            queryService.save(
                    saveAttConfirmRecordModelList.stream().map(d -> genAttConfirmRecordDy(currUserId, date, d, dataEntityType))
                            .toArray(DynamicObject[]::new));
            // Bills are saved after the records. If this save fails, the catch marks a rollback,
            // so the records saved just before are undone too.
            AttConfirmHelper.getInstance().saveAttConfirmBill(helper, attConfirmBillDyList);
        } catch (Exception ex) {
            // The cause is only written to the log. The caller receives a generic system error
            // message.
            txHandle.markRollback();
            LOG.warn("AttConfirmPushOpServiceImpl error :", ex);
            throw new KDBizException(AttConfirmKDString.getSystemErrorTips());
        } finally {
            // The handle is closed whether or not the save succeeded; a rollback marked in the
            // catch takes effect here.
            txHandle.close();
        }
        //依旧返回全部的结果
        if (WTCCollections.isNotEmpty(addIdAttConfirmRecordModelList) && addIdAttConfirmRecordModelList.size() < 10
                && LOG.isInfoEnabled()) {
            LOG.info("AttConfirmRecordAddResult json {}", JSON.toJSONString(addIdAttConfirmRecordModelList));
        }
        // A file skipped for missing base data or missing roster dates has an empty list here and
        // counts as not run. Without dates and without a gen scope, genByDate makes no list, so
        // its files count in no result set, only in totalCount.
        AttConfirmRecordOpResult attConfirmRecordOpResult = getAttConfirmRecordOpResult(fileBoIdSet, genAttConfirmRecordModelMap);
        // The op is set after counting, so callers can tell this result came from an add.
        attConfirmRecordOpResult.setOp(AttConfirmRecordOpEnum.ADD);
        return attConfirmRecordOpResult;
    }

    /**
     * Copies a model into a wtam_attconrecord object stamped with the current user and time. It is
     * only called for TRUE candidates, which have all passed setBaseProperties, so type,
     * overHandleType and dataStatus are set before getCode is called on them.
     */
    private DynamicObject genAttConfirmRecordDy(long currUserId, Date date, AttConfirmRecordModel attConfirmRecordModel, MainEntityType dataEntityType) {
        DynamicObject dynamicObject = new DynamicObject(dataEntityType);
        dynamicObject.set("id", attConfirmRecordModel.getId());
        dynamicObject.set("attfile", attConfirmRecordModel.getAttFile());
        dynamicObject.set("attfileversion", attConfirmRecordModel.getAttFileVersion());
        dynamicObject.set("type", attConfirmRecordModel.getType().getCode());
        dynamicObject.set("confirmendtime", attConfirmRecordModel.getConfirmEndTime());
        dynamicObject.set("overhandletype", attConfirmRecordModel.getOverHandleType().getCode());
        dynamicObject.set("enddate", attConfirmRecordModel.getEndDate());
        dynamicObject.set("startdate", attConfirmRecordModel.getStartDate());
        dynamicObject.set("perattperiod", attConfirmRecordModel.getPerAttPeriod());
        dynamicObject.set("confirmlock", attConfirmRecordModel.isConfirmLock());
        dynamicObject.set("showlast", attConfirmRecordModel.isShowLast());
        dynamicObject.set("creator", currUserId);
        dynamicObject.set("createtime", date);
        // The stored status is always GEN, whatever the model carries.
        dynamicObject.set("status", AttConRecordStatusEnum.GEN.getCode());
        dynamicObject.set("receiver", attConfirmRecordModel.getReceiver());
        dynamicObject.set("confirmendtime", attConfirmRecordModel.getConfirmEndTime());
        dynamicObject.set("datastatus", attConfirmRecordModel.getDataStatus().getCode());
        AttConRecordDataSourceEnum genDataSource = attConfirmRecordModel.getGenDataSource();
        // The source column is written only when the gen model supplied one; otherwise it keeps
        // the entity's default.
        if (null != genDataSource) {
            dynamicObject.set("source", genDataSource.getCode());
        }
        dynamicObject.set("genrule", attConfirmRecordModel.getGenRuleId());
        return dynamicObject;
    }

    /**
     * Classifies each file by the statuses of its candidates. For example, three candidates with
     * two TRUE and one FALSE count as partial success, all TRUE as success, and none TRUE but at
     * least one FALSE as failure. If every candidate is null, or the list is empty, the file
     * counts as not run.
     */
    private AttConfirmRecordOpResult getAttConfirmRecordOpResult(Set<Long> fileBoIdSet,
            Map<Long, List<AttConfirmRecordModel>> genAttConfirmRecordModelMap) {
        //分别构造不执行、执行失败、部分成功、执行成功的人员
        Set<Long> notRunSet = Sets.newHashSetWithExpectedSize(fileBoIdSet.size());
        Set<Long> successRunSet = Sets.newHashSetWithExpectedSize(fileBoIdSet.size());
        Set<Long> failRunSet = Sets.newHashSetWithExpectedSize(fileBoIdSet.size());
        Set<Long> partSuccessRunSet = Sets.newHashSetWithExpectedSize(fileBoIdSet.size());
        //记录异常记录
        List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels =
                Lists.newArrayListWithExpectedSize(fileBoIdSet.size() * 10);
        // Only files that have a key in the map are classified. A file the generator never added
        // is missing from all four sets.
        genAttConfirmRecordModelMap.forEach((k, v) -> {
            if (WTCCollections.isEmpty(v)) {
                notRunSet.add(k);
            } else {
                long countNotRun = v.stream().filter(d -> d.getOpStatus() == null).count();
                long countRunSuccess = v.stream().filter(d -> d.getOpStatus() == Boolean.TRUE).count();
                for (AttConfirmRecordModel attConfirmRecordModel : v) {
                    // Every candidate that is not TRUE, whether FALSE or skipped, produces a tip
                    // carrying its message and date range.
                    if (Boolean.TRUE != attConfirmRecordModel.getOpStatus()) {
                        attConfirmRecordTipsModels.add(new AttConfirmRecordTipsModel(attConfirmRecordModel.getName(),
                                attConfirmRecordModel.getPersonNum(), attConfirmRecordModel.getStartDate(),
                                attConfirmRecordModel.getEndDate(), attConfirmRecordModel.getMsg(),
                                attConfirmRecordModel.getFileNumber()));
                    }
                }
                if (countRunSuccess > 0) {
                    if (countRunSuccess == v.size()) {
                        successRunSet.add(k);
                    } else {
                        partSuccessRunSet.add(k);
                    }
                } else {
                    if (countNotRun == v.size()) {
                        notRunSet.add(k);
                    } else {
                        failRunSet.add(k);
                    }
                }
            }
        });
        AttConfirmRecordOpResult attConfirmRecordOpResult = new AttConfirmRecordOpResult();
        attConfirmRecordOpResult.setFailCount(failRunSet.size());
        attConfirmRecordOpResult.setNoRunCount(notRunSet.size());
        attConfirmRecordOpResult.setSuccessCount(successRunSet.size());
        // The total is the number of requested files, so the four counts may add up to less than
        // the total.
        attConfirmRecordOpResult.setTotalCount(fileBoIdSet.size());
        attConfirmRecordOpResult.setPartSuccessCount(partSuccessRunSet.size());
        attConfirmRecordOpResult.setName(AttConfirmKDString.getOpResultNameFile());
        attConfirmRecordOpResult.setUnit(AttConfirmKDString.getOpResultUnitFile());
        attConfirmRecordOpResult.setAttConfirmRecordTipsModels(attConfirmRecordTipsModels);
        return attConfirmRecordOpResult;
    }

    /**
     * Builds candidates from the person attendance periods in the gen model, one per period of
     * each file. Checks run in this order: existing record (null), calculation not finished
     * (FALSE), no user for the person (FALSE), no period authorisation (FALSE). A candidate that
     * passes all of them is marked TRUE.
     */
    private void genByPerAttPeriod(AttConfirmRecordGenModel attConfirmRecordGenModel,
            Set<Long> fileBoIdSet, List<AttConfirmRecordModel> existAttConfirmRecordModelList,
            Map<Long, AttStateInfoBO> attStateInfoMap,
            Map<Long, List<AttConfirmRecordModel>> genAttConfirmRecordModelMap) {
        //确认期限天数
        Integer confirmLimit = (Integer) attConfirmRecordGenModel.getConfirmScope().getKey();
        if (confirmLimit == null) {
            confirmLimit = 0;
        }
        //确认单的最晚确认日期
        Date confirmEndDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(new Date()), confirmLimit);
        //方案期间数据
        Set<PerAttPeriod> perAttPeriodSet = attConfirmRecordGenModel.getPerAttPeriodSet();
        //关联人员,方案期间
        Map<Long, List<PerAttPeriod>> perAttPeriodMap = perAttPeriodSet.stream().collect(
                Collectors.groupingBy(PerAttPeriod::getFileBoId));
        // Users are looked up for every person that appears in any period, in a single service
        // call.
        Map<Long, Long> personToUserIdMap = getPersonToUserIdMap(
                perAttPeriodSet.stream().map(PerAttPeriod::getPersonId).collect(Collectors.toList()));
        //查询档案基础数据
        Map<Long, DynamicObject> fileBaseDataMap =
                AttFileQueryServiceImpl.getInstance().queryAttFileByIds("boid,name,personnum,number",
                        new ArrayList<>(fileBoIdSet)).stream().collect(
                        Collectors.toMap(d -> d.getLong("boid"), Function.identity(), (a, b) -> a));
        //人员的考勤期间权限集合
        Map<Long, Set<Long>> authPeriodEntryByPerson =
                getAuthPeriodEntryByPerson(attConfirmRecordGenModel, perAttPeriodSet);
        for (Long fileBoId : fileBoIdSet) {
            // The list is registered before any skip, so a file skipped for missing base data
            // still has an empty list and is counted as not run.
            List<AttConfirmRecordModel> attConfirmRecordModelList =
                    genAttConfirmRecordModelMap.computeIfAbsent(fileBoId,
                            key -> Lists.newArrayListWithExpectedSize(10));
            List<PerAttPeriod> perAttPeriodList = perAttPeriodMap.get(fileBoId);
            DynamicObject fileBaseDy = fileBaseDataMap.get(fileBoId);
            if (fileBaseDy == null) {
                //遇到这种就直接不返回
                continue;
            }
            String name = fileBaseDy.getString("name");
            String fileNumber = fileBaseDy.getString("number");
            String personNum = fileBaseDy.getString("personnum");
            // A file with no periods gets one placeholder candidate with null status and a
            // no-period message, so a tip is produced for it.
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                AttConfirmRecordModel attConfirmRecordModel = new AttConfirmRecordModel();
                attConfirmRecordModelList.add(attConfirmRecordModel);
                attConfirmRecordModel.setAttFile(fileBoId);
                attConfirmRecordModel.setPersonNum(personNum);
                attConfirmRecordModel.setName(name);
                attConfirmRecordModel.setFileNumber(fileNumber);
                attConfirmRecordModel.setOpStatus(null);
                attConfirmRecordModel.setMsg(AttConfirmKDString.getNoPerAttPeriodTips());
            } else {
                // Existing records are keyed by their person attendance period id. Duplicate keys
                // keep the first record.
                Map<Long, AttConfirmRecordModel> existRecordModelMap =
                        existAttConfirmRecordModelList.stream().collect(
                                Collectors.toMap(AttConfirmRecordModel::getPerAttPeriod, Function.identity(),
                                        (a, b) -> a));
                for (PerAttPeriod perAttPeriod : perAttPeriodList) {
                    AttConfirmRecordModel attConfirmRecordModel = new AttConfirmRecordModel();
                    attConfirmRecordModelList.add(attConfirmRecordModel);
                    attConfirmRecordModel.setAttFile(fileBoId);
                    attConfirmRecordModel.setPersonNum(personNum);
                    attConfirmRecordModel.setName(name);
                    attConfirmRecordModel.setFileNumber(fileNumber);
                    Date perAttEndDate = perAttPeriod.getPerAttEndDate();
                    attConfirmRecordModel.setStartDate(perAttPeriod.getPerAttBeginDate());
                    attConfirmRecordModel.setEndDate(perAttEndDate);
                    AttConfirmRecordModel existAttConfirmRecordModel =
                            existRecordModelMap.get(perAttPeriod.getPrimaryId());
                    // A period that already has a record is skipped, not failed. The new candidate
                    // keeps its dates but gets no type or receiver.
                    if (existAttConfirmRecordModel != null) {
                        attConfirmRecordModel.setOpStatus(null);
                        attConfirmRecordModel.setMsg(AttConfirmKDString.attConfirmRecordExist());
                        continue;
                    }
                    //判断当前期间的计算过没有，如果计算结束日期小于期间结束时间，就直接舍弃，提供提示.
                    if (attCalNotEnd(attStateInfoMap, fileBoId, perAttEndDate, attConfirmRecordModel)) {
                        continue;
                    }
                    long personId = perAttPeriod.getPersonId();
                    Long userId = personToUserIdMap.get(personId);
                    // A user id of 0 is treated the same as no user, because the person cannot
                    // receive the confirmation.
                    if (userId == null || userId == 0) {
                        attConfirmRecordModel.setOpStatus(false);
                        attConfirmRecordModel.setMsg(AttConfirmKDString.getNotUser());
                        continue;
                    }
                    Set<Long> authPeriodEntryIdSet = authPeriodEntryByPerson.get(personId);
                    // The check uses the attendance period id, not the person period's own primary
                    // id. A person with no authorised set at all also fails.
                    if (WTCCollections.isEmpty(authPeriodEntryIdSet) || !authPeriodEntryIdSet.contains(perAttPeriod.getAttPeriodId())) {
                        attConfirmRecordModel.setMsg(AttConfirmKDString.getNotFileAuth());
                        attConfirmRecordModel.setOpStatus(false);
                        continue;
                    }
                    attConfirmRecordModel.setReceiver(userId);
                    setBaseProperties(attConfirmRecordGenModel, fileBoId, perAttPeriod.getPerAttBeginDate(),
                            perAttEndDate, attConfirmRecordModel);
                    // The record's file version is the file id carried by the period. The
                    // perAttPeriod field stores the period's primary id, which is the key used for
                    // the duplicate check.
                    attConfirmRecordModel.setAttFileVersion(perAttPeriod.getFileId());
                    attConfirmRecordModel.setPerAttPeriod(perAttPeriod.getPrimaryId());
                    attConfirmRecordModel.setOpStatus(true);
                    attConfirmRecordModel.setConfirmEndTime(confirmEndDate);
                    fillGenSourceAndGenRuleId(attConfirmRecordModel, attConfirmRecordGenModel);
                }
            }
        }
    }

    /**
     * Groups the periods by person and keeps, for each person, the attendance period ids that pass
     * checkAttConfirmPeriodAuth. The set is empty when none pass.
     */
    private Map<Long, Set<Long>> getAuthPeriodEntryByPerson(AttConfirmRecordGenModel attConfirmRecordGenModel,
            Set<PerAttPeriod> perAttPeriodSet) {
        Map<Long, List<PerAttPeriod>> groupingByPerson =
                perAttPeriodSet.stream().collect(Collectors.groupingBy(PerAttPeriod::getPersonId));
        Map<Long, Set<Long>> authPeriodEntryByPerson = Maps.newHashMapWithExpectedSize(groupingByPerson.size());
        groupingByPerson.forEach((k, v) -> {
            Set<Long> authPeriodEntryIdSet = Sets.newHashSetWithExpectedSize(v.size());
            for (PerAttPeriod perAttPeriod : v) {
                if (checkAttConfirmPeriodAuth(perAttPeriod, attConfirmRecordGenModel)) {
                    authPeriodEntryIdSet.add(perAttPeriod.getAttPeriodId());
                }
            }
            authPeriodEntryByPerson.put(k, authPeriodEntryIdSet);
        });
        return authPeriodEntryByPerson;
    }

    /**
     * 考勤确认期间的权限判断
     */
    private boolean checkAttConfirmPeriodAuth(PerAttPeriod perAttPeriod,
            AttConfirmRecordGenModel attConfirmRecordGenModel) {
        Map<Long, List<AttConfirmRecordGenModel.AttConfirmAttFile>> attConfirmAuthFileMap =
                attConfirmRecordGenModel.getAttConfirmAuthFileMap();
        // The test uses the attendance period's dates, not the person period's begin and end
        // dates.
        Date attPeriodStartDate = perAttPeriod.getAttPeriodStartDate();
        Date attPeriodEndDate = perAttPeriod.getAttPeriodEndDate();
        //校验是否在考勤期间中
        Long fileBoId = perAttPeriod.getFileBoId();
        List<AttConfirmRecordGenModel.AttConfirmAttFile> attConfirmAttFiles = attConfirmAuthFileMap.get(fileBoId);
        // Takes the authorised file versions listed for this file in the gen model; versions
        // without authorisation are ignored.
        for (AttConfirmRecordGenModel.AttConfirmAttFile attConfirmAttFile : attConfirmAttFiles) {
            if (attConfirmAttFile.isHasAuth()) {
                Date startDate = attConfirmAttFile.getStartDate();
                Date endDate = attConfirmAttFile.getEndDate();
                // The overlap is inclusive at both ends: period [s, e] overlaps version [S, E]
                // when s <= E and e >= S. For example, a period from day 1 to day 30 overlaps a
                // version running from day 30 to day 60.
                if (attPeriodStartDate.compareTo(endDate) <= 0 && attPeriodEndDate.compareTo(startDate) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the gen model's source and rule id onto the candidate. Only candidates that pass
     * every check get them.
     */
    private void fillGenSourceAndGenRuleId(AttConfirmRecordModel attConfirmRecordModel,
            AttConfirmRecordGenModel attConfirmRecordGenModel) {
        attConfirmRecordModel.setGenDataSource(attConfirmRecordGenModel.getGenSource());
        attConfirmRecordModel.setGenRuleId(attConfirmRecordGenModel.getGenRuleId());
    }

    /**
     * Builds one candidate per day per file. Without explicit dates, the days come from the gen
     * scope: per-file roster work days for WORK, or a range of days before today for NORMAL.
     * Checks run in this order: existing record (null), calculation not finished (FALSE), no file
     * version covering the day (FALSE), person not authorised (FALSE), no user (FALSE).
     */
    private void genByDate(AttConfirmRecordGenModel attConfirmRecordGenModel,
            Set<Long> fileBoIdSet, List<AttConfirmRecordModel> existAttConfirmRecordModelList,
            Map<Long, AttStateInfoBO> attStateInfoMap,
            Map<Long, List<AttConfirmRecordModel>> genAttConfirmRecordModelMap) {
        List<Date> dataScope = attConfirmRecordGenModel.getDataScope();
        Integer confirmLimit = (Integer) attConfirmRecordGenModel.getConfirmScope().getKey();
        if (confirmLimit == null) {
            confirmLimit = 0;
        }
        //所有确认单的最晚确认日期
        Date confirmEndDate = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(new Date()), confirmLimit);
        Map<Long, List<Date>> rosterWorkLimitDataMap = Maps.newHashMapWithExpectedSize(fileBoIdSet.size());
        // The gen scope is used only when no explicit dates are given. If it is null as well, the
        // method returns before any file gets a list.
        if (WTCCollections.isEmpty(dataScope)) {
            Tuple<Integer, AttConDayTypeEnum> genScope = attConfirmRecordGenModel.getGenScope();
            if (genScope == null) {
                return;
            }
            // The tuple's key is a day count and its value is the kind of day. A null count is
            // treated as 0.
            AttConDayTypeEnum value = genScope.getValue();
            Integer confirmDateLimit = genScope.getKey();
            if (confirmDateLimit == null) {
                confirmDateLimit = 0;
            }
            if (AttConDayTypeEnum.WORK == value) {
                //一次性处理所有档案的班次日期
                rosterWorkLimitDataMap.putAll(AttConfirmRuleServiceImpl.getInstance()
                        .queryRosterWorkLimitData(fileBoIdSet, confirmDateLimit));
                if (LOG.isInfoEnabled()) {
                    //只记录前10条
                    Map<Long, List<Date>> logMap = new HashMap<>();
                    int ct = 0;
                    for (Map.Entry<Long, List<Date>> entry : rosterWorkLimitDataMap.entrySet()) {
                        if (ct >= 10) {
                            break;
                        }
                        logMap.put(entry.getKey(), entry.getValue());
                        ct++;
                    }
                    LOG.info("AttConfirmAddOpServiceImpl#AttConDayTypeEnum.WORK:{}", JSON.toJSONString(logMap));
                }
            } else if (AttConDayTypeEnum.NORMAL == value) {
                Date nowDate = WTCDateUtils.getZeroDate(new Date());
                // Adds the days before today, oldest first, and never today itself. For example, a
                // count of 3 adds today-3, today-2 and today-1. A count of 0 adds nothing.
                for (int i = confirmDateLimit; i > 0; i--) {
                    Date date = WTCDateUtils.addDays(nowDate, -i);
                    dataScope.add(date);
                }
            }
        }
        //查询档案基础数据
        Map<Long, DynamicObject> fileBaseDataMap =
                AttFileQueryServiceImpl.getInstance().queryAttFileByIds("boid,name,personnum,number",
                        new ArrayList<>(fileBoIdSet)).stream().collect(
                        Collectors.toMap(d -> d.getLong("boid"), Function.identity(), (a, b) -> a));
        //获取可以操作的考勤档案
        Map<Long, List<AttConfirmRecordGenModel.AttConfirmAttFile>> attConfirmAuthFileMap =
                attConfirmRecordGenModel.getAttConfirmAuthFileMap();
        //有权限的,需要生成确认的人员
        Set<Long> authPersonId = getAuthPersonIds(attConfirmRecordGenModel.getPersonIdSet());
        // Users are resolved for the gen model's person set, not per file. A version whose person
        // is missing from that set ends up with no user.
        Map<Long, Long> personToUserIdMap = getPersonToUserIdMap(new ArrayList<>(attConfirmRecordGenModel.getPersonIdSet()));
        //用于重复判断
        Map<Long, List<AttConfirmRecordModel>> existRecordModelMap =
                existAttConfirmRecordModelList.stream().collect(Collectors.groupingBy(AttConfirmRecordModel::getAttFile));
        for (Long fileBoId : fileBoIdSet) {
            //里面是确认记录
            List<AttConfirmRecordModel> attConfirmRecordModelList =
                    genAttConfirmRecordModelMap.computeIfAbsent(fileBoId,
                            key -> Lists.newArrayListWithExpectedSize(10));
            List<AttConfirmRecordModel> recordModelList = existRecordModelMap.get(fileBoId);
            // Keyed by the start date of each existing record. A new day is seen as a duplicate
            // only when its Date is equal to that start date.
            Map<Date, AttConfirmRecordModel> checkMap = Maps.newHashMapWithExpectedSize(16);
            if (WTCCollections.isNotEmpty(recordModelList)) {
                recordModelList.forEach(d -> {
                    AttConfirmRecordModel model = checkMap.put(d.getStartDate(), d);
                });
            }
            //未指定日期时,按档案取各自的班次日期
            List<Date> fileDataScope = dataScope;
            if (WTCCollections.isEmpty(fileDataScope)) {
                fileDataScope = rosterWorkLimitDataMap.get(fileBoId);
                if (null == fileDataScope) {
                    continue;
                }
            }
            // This check follows the date lookup, so a file with dates but no base data is skipped
            // after its empty list has already been registered.
            DynamicObject fileBaseDy = fileBaseDataMap.get(fileBoId);
            if (fileBaseDy == null) {
                //遇到这种就直接不返回
                continue;
            }
            String name = fileBaseDy.getString("name");
            String personNum = fileBaseDy.getString("personnum");
            String fileNumber = fileBaseDy.getString("number");
            for (Date date : fileDataScope) {
                AttConfirmRecordModel attConfirmRecordModel = new AttConfirmRecordModel();
                attConfirmRecordModel.setAttFile(fileBoId);
                attConfirmRecordModelList.add(attConfirmRecordModel);
                attConfirmRecordModel.setStartDate(date);
                attConfirmRecordModel.setEndDate(date);
                attConfirmRecordModel.setName(name);
                attConfirmRecordModel.setFileNumber(fileNumber);
                attConfirmRecordModel.setPersonNum(personNum);
                if (checkMap.get(date) != null) {
                    attConfirmRecordModel.setOpStatus(null);
                    attConfirmRecordModel.setMsg(AttConfirmKDString.attConfirmRecordExist());
                    continue;
                }
                //判断当前期间的计算过没有，如果计算结束日期小于当日时间，就直接舍弃，提供提示.
                if (attCalNotEnd(attStateInfoMap, fileBoId, date, attConfirmRecordModel)) {
                    continue;
                }
                // Base properties are set before the version and user checks, so failed candidates
                // also carry the type, lock and status values.
                setBaseProperties(attConfirmRecordGenModel, fileBoId, date, date, attConfirmRecordModel);
                //按日期生成
                attConfirmRecordModel.setPerAttPeriod(0L);
                //获取生效日期所涵盖的考勤档案
                List<AttConfirmRecordGenModel.AttConfirmAttFile> attConfirmAttFiles =
                        attConfirmAuthFileMap.get(fileBoId);
                // Picks the first version whose start and end dates, both inclusive, contain the
                // day. The list order decides which version wins if ranges overlap.
                Optional<AttConfirmRecordGenModel.AttConfirmAttFile> first =
                        attConfirmAttFiles.stream().filter(
                                        d -> d.getStartDate().compareTo(date) <= 0 && d.getEndDate().compareTo(date) >= 0)
                                .findFirst();
                boolean present = first.isPresent();
                if (!present) {
                    attConfirmRecordModel.setMsg(AttConfirmKDString.getNotFileVersion());
                    attConfirmRecordModel.setOpStatus(false);
                    continue;
                }
                AttConfirmRecordGenModel.AttConfirmAttFile attConfirmAttFile = first.get();
                // The version id is kept even when the person check below fails.
                attConfirmRecordModel.setAttFileVersion(attConfirmAttFile.getId());
                // The person comes from the version that covers the day, so a file that changes
                // person between versions is checked against the right one.
                if (!authPersonId.contains(attConfirmAttFile.getPersonId())) {
                    attConfirmRecordModel.setMsg(AttConfirmKDString.getNotFileVersionAuth());
                    attConfirmRecordModel.setOpStatus(false);
                    continue;
                }
                long personId = attConfirmAttFile.getPersonId();
                Long userId = personToUserIdMap.get(personId);
                if (userId == null || userId == 0) {
                    attConfirmRecordModel.setOpStatus(false);
                    attConfirmRecordModel.setMsg(AttConfirmKDString.getNotUser());
                    continue;
                }
                attConfirmRecordModel.setOpStatus(true);
                attConfirmRecordModel.setReceiver(userId);
                attConfirmRecordModel.setConfirmEndTime(confirmEndDate);
                fillGenSourceAndGenRuleId(attConfirmRecordModel, attConfirmRecordGenModel);
            }
        }
    }

    /**
     * Queries attendance files restricted to the given persons, with permission checked on
     * attfileversion for app wtam and form wtam_attconrecord, and returns the person ids that come
     * back.
     */
    private Set<Long> getAuthPersonIds(Set<Long> filePersonIdSet) {
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setPersonSetIds(filePersonIdSet);
        attFileQueryParam.setProperties("person.id");
        attFileQueryParam.setPermField("attfileversion");
        attFileQueryParam.setAppId("wtam");
        attFileQueryParam.setFormId("wtam_attconrecord");
        return AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam).stream()
                .map(d -> d.getLong("person.id")).collect(Collectors.toSet());
    }

    /**
     * Calls the HR person service's getUserIdByPersonInfo with the ids under the key "person". The
     * reply's data maps each person id to a map whose "user" entry is the user id. Persons with a
     * key of 0, a null entry or a user of 0 are left out, so a missing key always means no usable
     * user.
     */
    private Map<Long, Long> getPersonToUserIdMap(List<Long> personIdList) {
        Map<Long, Long> personToUserIdMap = Maps.newHashMapWithExpectedSize(personIdList.size());
        Map<String, List<Long>> idMaps = new HashMap<>(16);
        idMaps.put("person", personIdList);
        Map<String, Object> userInfo = (Map<String, Object>) WTCServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIPersonService",
                "getUserIdByPersonInfo",
                new Object[]{idMaps});
        // A null reply, a false success flag or null data leaves the map empty, so every person
        // then fails the user check.
        if (userInfo != null && (Boolean) userInfo.get("success") && userInfo.get("data") != null) {
            Map<Long, Object> userData = (Map<Long, Object>) userInfo.get("data");
            userData.forEach((k, v) -> {
                if (k != 0 && v != null) {
                    Map<String, Object> userDataMap = (Map<String, Object>) v;
                    Long userId = (Long) userDataMap.get("user");
                    if (userId != 0L) {
                        personToUserIdMap.put(k, userId);
                    }
                }
            });
        }
        return personToUserIdMap;
    }

    /**
     * Returns true, and marks the candidate FALSE with a not-finished message, when the file has
     * no calculation state, no accountTo, or an accountTo earlier than endDate.
     */
    private boolean attCalNotEnd(Map<Long, AttStateInfoBO> attStateInfoMap, Long fileBoId, Date endDate, AttConfirmRecordModel attConfirmRecordModel) {
        AttStateInfoBO attStateInfoBO = attStateInfoMap.get(fileBoId);
        if (attStateInfoBO == null || attStateInfoBO.getAccountTo() == null) {
            attConfirmRecordModel.setMsg(AttConfirmKDString.getAttCalNotEnd());
            attConfirmRecordModel.setOpStatus(Boolean.FALSE);
            return true;
        }
        //考勤计算完成的时间,归0
        Date accountTo = WTCDateUtils.getZeroDate((Date) attStateInfoBO.getAccountTo());
        //判断考勤计算 小于期间结束时间的，直接不可以生成. BO的期间是归0才能用.
        if (accountTo.before(endDate)) {
            attConfirmRecordModel.setMsg(AttConfirmKDString.getAttCalNotEnd());
            attConfirmRecordModel.setOpStatus(Boolean.FALSE);
            return true;
        }
        return false;
    }

    /**
     * Fills the fields every saved record needs: type, dates, lock and show-last flags, file,
     * overrun handling, GEN status and EFFECT data status. Both generators call it only after the
     * duplicate and calculation checks have passed.
     */
    private void setBaseProperties(AttConfirmRecordGenModel attConfirmRecordGenModel, Long fileBoId, Date startDate, Date endDate, AttConfirmRecordModel attConfirmRecordModel) {
        attConfirmRecordModel.setType(attConfirmRecordGenModel.getType());
        attConfirmRecordModel.setStartDate(startDate);
        attConfirmRecordModel.setEndDate(endDate);
        attConfirmRecordModel.setConfirmLock(attConfirmRecordGenModel.isConfirmLock());
        attConfirmRecordModel.setShowLast(attConfirmRecordGenModel.isShowLast());
        attConfirmRecordModel.setAttFile(fileBoId);
        attConfirmRecordModel.setType(attConfirmRecordGenModel.getType());
        attConfirmRecordModel.setOverHandleType(attConfirmRecordGenModel.getOverHandleType());
        attConfirmRecordModel.setStatus(AttConRecordStatusEnum.GEN);
        attConfirmRecordModel.setDataStatus(AttConfirmDataStatusEnum.EFFECT);
    }

    /**
     * Builds the duplicate lookup query and returns the list of matching records. Date mode limits
     * the query to a date range, and period mode to the given person period ids. Both modes only
     * consider records in GEN, SEND, CONFIRM or NOT_CONFIRM status.
     */
    private List<AttConfirmRecordModel> getExistRecordModelMap(AttConfirmRecordGenModel attConfirmRecordGenModel, Set<Long> fileBoIdSet, AttConRecordTypeEnum type) {
        AttConfirmQueryServiceImpl instance = AttConfirmQueryServiceImpl.getInstance();
        AttConfirmRecordQueryParam attConfirmRecordQueryParam = new AttConfirmRecordQueryParam();
        attConfirmRecordQueryParam.setType(type);
        attConfirmRecordQueryParam.setAttFileBoIdSet(fileBoIdSet);
        if (AttConRecordTypeEnum.BY_DATE == type) {
            List<Date> dataScope = attConfirmRecordGenModel.getDataScope();
            if (WTCCollections.isEmpty(dataScope)) {
                // Without explicit dates, the range runs from 100 days before today up to today.
                // Roster or NORMAL days older than that are not checked for duplicates.
                Date endDte = WTCDateUtils.toDate(LocalDate.now());
                attConfirmRecordQueryParam.setStartDate(WTCDateUtils.addDays(endDte, -100));
                attConfirmRecordQueryParam.setEndDate(endDte);
            } else {
                // The range uses the first and last elements as given. The code assumes the list
                // is sorted from earliest to latest day.
                attConfirmRecordQueryParam.setStartDate(dataScope.get(0));
                attConfirmRecordQueryParam.setEndDate(dataScope.get(dataScope.size() - 1));
            }
        } else {
            attConfirmRecordQueryParam.setPerAttPeriodIdSet(
                    attConfirmRecordGenModel.getPerAttPeriodSet().stream().map(PerAttPeriod::getPrimaryId).collect(
                            Collectors.toSet()));
        }
        attConfirmRecordQueryParam.setStatus(
                AttConfirmRecordQueryParam.getQueryAttConRecordStatusEnum(AttConRecordStatusEnum.GEN,
                        AttConRecordStatusEnum.SEND, AttConRecordStatusEnum.CONFIRM, AttConRecordStatusEnum.NOT_CONFIRM));
        return instance.queryAttConfirmRecordModelList(attConfirmRecordQueryParam);
    }
}
